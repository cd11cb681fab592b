package com.sysazo.config.jgate.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indicator for method parameters what should be logged as additional
 * information
 *
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface LogParam {

	/**
	 * Text names to parameters
	 *
	 * @return
	 */
	String[] names();

	/**
	 * Method parameters to log
	 *
	 * @return
	 */
	int[] params();
}
