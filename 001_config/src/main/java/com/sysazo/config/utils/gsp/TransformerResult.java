package com.sysazo.config.utils.gsp;

/**
 * The Groovy source made from a template.
 */
public class TransformerResult {

	/**
	 * null until setCode is called.
	 */
	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
