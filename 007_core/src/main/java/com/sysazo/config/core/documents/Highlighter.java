/*
 * Turns an XML source string into syntax-highlighted XHTML markup using jhighlight's
 * XmlXhtmlRenderer, with UTF-8 for both the input bytes and the output bytes.
 */
package com.sysazo.config.core.documents;

import com.uwyn.jhighlight.renderer.XmlXhtmlRenderer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class Highlighter
{
    public static String xml2html(String value) throws Exception
    {
        XmlXhtmlRenderer r = new XmlXhtmlRenderer();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        r.highlight("xml", new ByteArrayInputStream(value.getBytes("UTF-8")), baos, "UTF-8", true);

        return new String(baos.toByteArray(), "UTF-8");
    }
}
