/*
 * Thrown when an XML model file has changed on disk since it was last recorded.
 */
package com.sysazo.config.core.xmlstorage;

public class XmlFileChangedException extends Exception {

    public XmlFileChangedException(String msg) {
        super(msg);
    }
}
