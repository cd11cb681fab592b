/*
 * Static helpers for section numbering, escaping angle brackets and reading a child element's
 * text.
 */
package com.sysazo.config.core.documents;

import com.sysazo.config.utils.DOMUtils;

import org.w3c.dom.Node;

public class Utils
{
    /**
     * Example: ("", 1) gives "1.", ("1.", 2) gives "1.2", and ("1.2", 3) gives "1.2.3". Only
     * top-level prefixes end with a dot.
     */
    public static String createPrefix(String prefix, int counter)
    {
        if (prefix.equals(""))
        {
            return counter + ".";
        }

        if (prefix.endsWith("."))
        {
            return prefix + counter;
        }

        return prefix + "." + counter;
    }

    /**
     * Escapes only "<" and ">". Ampersands and quotes pass through unchanged.
     */
    public static String replaceTags(String s)
    {
        String ret = s;

        ret = ret.replaceAll("<", "&lt;");
        ret = ret.replaceAll(">", "&gt;");

        return ret;
    }

    /**
     * Prefers the named child's CDATA text and falls back to its plain text. Returns "" when no
     * such child is found.
     */
    public static String getTextContent(Node parent, String name)
    {
        Node defaultNode = DOMUtils.getOneNodeChild(parent, name);

        String text = "";

        if (defaultNode != null)
        {
            text = DOMUtils.getCDATATextContent(defaultNode);

            if (text.equals(""))
            {
                text = DOMUtils.getTextContent(defaultNode);
            }
        }

        return text;
    }
}
