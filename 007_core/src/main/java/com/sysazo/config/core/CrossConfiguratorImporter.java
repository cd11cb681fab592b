/*
 * Declares an empty class with no fields or methods.
 */
package com.sysazo.config.core;

public class CrossConfiguratorImporter {

}
