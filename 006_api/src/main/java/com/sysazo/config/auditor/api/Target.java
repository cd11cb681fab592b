/*
 * Common type for targets; it adds nothing beyond XmlSerializable's toXml.
 */
package com.sysazo.config.auditor.api;

public interface Target extends XmlSerializable {

}
