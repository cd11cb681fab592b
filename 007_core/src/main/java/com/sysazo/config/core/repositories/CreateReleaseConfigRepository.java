/*
 * Declares an empty class in the repositories package, with no members.
 */
package com.sysazo.config.core.repositories;

public class CreateReleaseConfigRepository {
}
