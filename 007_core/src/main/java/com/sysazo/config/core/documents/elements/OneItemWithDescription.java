/*
 * Immutable pair of a row name and its description text, fixed in the constructor and only read
 * back through the two getters.
 */
package com.sysazo.config.core.documents.elements;

/**
 * One row of an items-with-description table.
 */
public class OneItemWithDescription {

	private final String name;
	private final String description;

	public OneItemWithDescription(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
