package com.sysazo.config.core.documents.elements;

/**
 * A connection of a section to a module or a parameter; the type says which.
 */
public class SectionConnection {

	/**
	 * This is written only by setType and stays null until it is called.
	 */
	private SectionConnectionType type;

	public SectionConnection() {
	}

	public void setType(SectionConnectionType type) {
		this.type = type;
	}
}
