/*
 * Declares one method that returns a display name for implementers.
 */
package com.sysazo.config.utils;

public interface NamedEnum {
	public String getDisplayName();
}
