/*
 * Declares an empty public class with no fields or methods.
 */
package com.sysazo.config.utils;

public class StringEscapeUtils {
}
