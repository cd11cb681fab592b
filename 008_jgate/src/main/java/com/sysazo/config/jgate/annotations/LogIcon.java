package com.sysazo.config.jgate.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Icon name for the method's log entries
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface LogIcon {

	/**
	 * Kept at runtime so it can be read by reflection. An empty string is the default, used when
	 * no icon is named.
	 */
	String value() default ""; 
}
