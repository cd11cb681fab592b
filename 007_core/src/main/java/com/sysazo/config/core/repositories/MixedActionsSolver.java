/*
 * Declares an empty class with no fields or methods.
 */
package com.sysazo.config.core.repositories;

public class MixedActionsSolver {
}
