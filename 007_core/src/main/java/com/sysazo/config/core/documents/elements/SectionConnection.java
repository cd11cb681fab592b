package com.sysazo.config.core.documents.elements;

/**
 * A connection of a section to a module or a parameter; the type says which, and the target
 * names it.
 */
public class SectionConnection {

	private SectionConnectionType type;
	private String target;

	public SectionConnection() {
	}

	public void setType(SectionConnectionType type) {
		this.type = type;
	}

	public void setTarget(String target) {
		this.target = target;
	}
}
