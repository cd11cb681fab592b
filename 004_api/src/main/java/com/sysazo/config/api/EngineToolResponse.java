/*
 * Empty class, declaring no fields or methods of its own.
 */
package com.sysazo.config.api;

public class EngineToolResponse {
}
