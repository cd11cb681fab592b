/*
 * Contract for objects that render themselves as an XML text fragment.
 */
package com.sysazo.config.auditor.api;

public interface XmlSerializable {

    String toXml();

}
