/*
 * Turns a profile element into a name-to-text map and fills such maps into text templates.
 * loadPropertyMap stores each child element's inner XML under its tag name. The exception is a
 * THEME element, whose text picks one of the fixed colour substitution blocks from getThemeValue,
 * stored under CSS_SUBSTITUTIONS. process replaces each $$name$$ or $$name(default)$$ placeholder
 * in a template with the mapped value and parses the result into a DOM element. All methods are
 * static and keep no state.
 */
package com.sysazo.config.core.virtual.repositories.deploy;

import com.sysazo.config.utils.DOMUtils;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProfileProcessor {

    /**
     * Only element children count; text, comments and other nodes are skipped. A repeated tag name
     * keeps its last value, since HashMap.put overwrites. <PORT>80</PORT> yields PORT -> 80, and
     * markup inside an element is kept as text.
     */
    public static Map<String, String> loadPropertyMap(Node node) throws Exception {
        NodeList children = node.getChildNodes();
        Map<String, String> map = new HashMap<>();
        if (children != null) {
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    String name = child.getNodeName();
                    // THEME is stored under CSS_SUBSTITUTIONS, and its value is the block chosen
                    // by the theme name rather than the element's own content.
                    if (name.equals("THEME")) {
                        map.put("CSS_SUBSTITUTIONS", getThemeValue(child));
                    } else {
                        // The element is serialised without the XML header and its outer tag cut
                        // off, leaving its inner XML.
                        String value = removeRootTag(DOMUtils.nodetoXMLWithoutHeader(child));
                        map.put(name, value);
                    }
                }
            }
        }

        return map;
    }

    /**
     * Scans the template for $$ pairs and copies the text between them unchanged. Inside a pair,
     * name(default) takes the mapped value when the name is present and the default otherwise; a
     * bare name takes the mapped value or is dropped. Tracing a$$X(5)$$b with an empty map: X(5)
     * splits into X and 5, X is missing, and the text becomes a5b. The filled text must parse as
     * XML, and the result is its root element.
     */
    public static Node process(String document, Map<String, String> map) throws Exception {
        StringBuffer buffer = new StringBuffer();
        int nextPosition = document.indexOf("$$");
        // Marks where plain text resumes after the previous placeholder; inside the loop it
        // briefly holds the closing $$ position.
        int lastPosition = 0;
        while (nextPosition >= 0) {
            buffer.append(document.substring(lastPosition, nextPosition));
            lastPosition = document.indexOf("$$", nextPosition + 2);
            if (lastPosition == -1) {
                try {
                    throw new Exception("Invalid configuration \"" + document.substring(nextPosition + 2, nextPosition + 2 + 10) + "\"");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Spaces around the name are trimmed, so $$ PORT $$ matches PORT.
            String value = document.substring(nextPosition + 2, lastPosition).trim();

            // containsKey decides, so a key mapped to null inserts the text null rather than the
            // default.
            int bracket = value.indexOf("(");
            if (bracket != -1) {
                String realValue = value.substring(0, bracket);
                // The default is the text between the first '(' and the first ')', so it cannot
                // contain ')'; for PORT(8080) the name is PORT and the default 8080.
                String defaultValue = value.substring(bracket + 1, value.indexOf(")"));
                if (map.containsKey(realValue)) {
                    buffer.append(map.get(realValue));
                } else {
                    buffer.append(defaultValue);
                }
            } else {
                // Without a default, a missing name leaves nothing where the placeholder was.
                if (map.containsKey(value)) {
                    buffer.append(map.get(value));
                }
            }

            // Steps past the closing $$ so the next search starts after this placeholder.
            lastPosition = lastPosition + 2;
            nextPosition = document.indexOf("$$", lastPosition);
        }

        // Copies whatever follows the last placeholder, or the whole template when there is none.
        buffer.append(document.substring(lastPosition));

        document = buffer.toString();

        return DOMUtils.loadFromString(document).getDocumentElement();
    }


    /**
     * Returns the text between the first '>' and the last '<': for <A>x</A> the first '>' is at 2
     * and the last '<' at 4, giving substring(3, 4), which is x. A self-closing element such as
     * <A/> gives an empty string instead.
     */
    private static String removeRootTag(String xml) {
        if (xml.endsWith("/>")) {
            return "";
        }

        int start = xml.indexOf(">");
        int end = xml.lastIndexOf("<");

        return xml.substring(start + 1, end);
    }

    /**
     * Matches the element's text exactly and case-sensitively against four theme names, each
     * returning a fixed substitutions block in which every entry pairs an original colour with a
     * replacement under a label.
     */
    public static String getThemeValue(Node node) throws Exception {
        String name = DOMUtils.getTextContent(node);

        // This block has no cssTheme attribute, unlike the other three.
        if (name.equals("Tradewind")) {
            return " <substitutions>\n" +
                    "     <substitution original=\"#348abf\" replacement=\"#66b5b7\" name=\"Full color\"/>\n" +
                    "     <substitution original=\"#67aed6\" replacement=\"#7ed4d6\" name=\"Normal color\"/>\n" +
                    "     <substitution original=\"#c8e6f7\" replacement=\"#c6e8eb\" name=\"Light color\"/>\n" +
                    "     <substitution original=\"#d2ecfb\" replacement=\"#e7f2f3\" name=\"Ultra light color\"/>\n" +
                    "     <substitution original=\"#348abc\" replacement=\"#2a6a7e\" name=\"Dark color\"/>\n" +
                    "     <substitution original=\"#6f8fa4\" replacement=\"#96c5c6\" name=\"No data\"/>\n" +
                    "     <substitution original=\"#edf8ff\" replacement=\"#ffffff\" name=\"Header background\"/>\n" +
                    "     <substitution original=\"#666666\" replacement=\"#676969\" name=\"Header Lines\"/>\n" +
                    "     <substitution original=\"#d7e6fb\" replacement=\"#daf4f5\" name=\"Header Active tab\"/>\n" +
                    "     <substitution original=\"#eeeeef\" replacement=\"#e9f4f5\" name=\"Aggregation background\"/>\n" +
                    "     <substitution original=\"#fffffe\" replacement=\"#e9f4f5\" name=\"Body background\"/>\n" +
                    "     <substitution original=\"#348abe\" replacement=\"#66b5b7\" name=\"Compact header background\"/>\n" +
                    "     <substitution original=\"#4092c4\" replacement=\"#2a6a7e\" name=\"Compact header partners progress bar background\"/>\n" +
                    "     <substitution original=\"#9dcee8\" replacement=\"#7ed4d6\" name=\"Compact header partners progress bar color\"/>\n" +
                    "     <substitution original=\"#4177ce\" replacement=\"#2a6a7e\" name=\"Notify.info background color\"/>\n" +
                    " </substitutions>";
        }
        // Sets cssTheme to black and covers more labels than the first block, including text
        // colours and table glow.
        if (name.equals("GoldenSand")) {
            return " <substitutions cssTheme=\"black\">\n" +
                    "     <substitution original=\"#348abf\" replacement=\"#f9cf7a\" name=\"Full color\"/>\n" +
                    "     <substitution original=\"#67aed6\" replacement=\"#ffde9e\" name=\"Normal color\"/>\n" +
                    "     <substitution original=\"#c8e6f7\" replacement=\"#fff0d2\" name=\"Light color\"/>\n" +
                    "     <substitution original=\"#d2ecfb\" replacement=\"#fffaf2\" name=\"Ultra light color\"/>\n" +
                    "     <substitution original=\"#348abc\" replacement=\"#a8791c\" name=\"Dark color\"/>\n" +
                    "     <substitution original=\"#6f8fa4\" replacement=\"#e4ca98\" name=\"No data\"/>\n" +
                    "     <substitution original=\"#edf8ff\" replacement=\"#f2f3f5\" name=\"Header background\"/>\n" +
                    "     <substitution original=\"#666666\" replacement=\"#676969\" name=\"Header Lines\"/>\n" +
                    "     <substitution original=\"#d7e6fb\" replacement=\"#dce0e5\" name=\"Header Active tab\"/>\n" +
                    "     <substitution original=\"#eeeeef\" replacement=\"#55646f\" name=\"Aggregation background\"/>\n" +
                    "     <substitution original=\"#fffffe\" replacement=\"#fffffe\" name=\"Body background\"/>\n" +
                    "     <substitution original=\"#333334\" replacement=\"#ffffff\" name=\"Text on background\"/>\n" +
                    "     <substitution original=\"#fffffd\" replacement=\"#333333\" name=\"Texts\"/>\n" +
                    "     <substitution original=\"#aaaaab\" replacement=\"#666666\" name=\"Table glow\"/>\n" +
                    "     <substitution original=\"#348abe\" replacement=\"#f9cf7a\" name=\"Compact header background\"/>\n" +
                    "     <substitution original=\"#fffffc\" replacement=\"#333333\" name=\"Compact header demographics\"/>\n" +
                    "     <substitution original=\"#fffffb\" replacement=\"#333333\" name=\"Compact header partners bar text\"/>\n" +
                    "     <substitution original=\"#4092c4\" replacement=\"#ffde9e\" name=\"Compact header partners progress bar background\"/>\n" +
                    "     <substitution original=\"#9dcee8\" replacement=\"#ffffff\" name=\"Compact header partners progress bar color\"/>\n" +
                    "     <substitution original=\"#4177ce\" replacement=\"#a8791c\" name=\"Notify.info background color\"/>\n" +
                    " </substitutions>";
        }

        // Also sets cssTheme to black, with its own replacements and no Text on background or
        // Table glow entries.
        if (name.equals("FringyFlower")) {
            return " <substitutions cssTheme=\"black\">\n" +
                    "     <substitution original=\"#348abf\" replacement=\"#b8e0c7\" name=\"Full color\"/>\n" +
                    "     <substitution original=\"#67aed6\" replacement=\"#d7f5e2\" name=\"Normal color\"/>\n" +
                    "     <substitution original=\"#c8e6f7\" replacement=\"#e8f6ed\" name=\"Light color\"/>\n" +
                    "     <substitution original=\"#d2ecfb\" replacement=\"#eaedeb\" name=\"Ultra light color\"/>\n" +
                    "     <substitution original=\"#348abc\" replacement=\"#2d543c\" name=\"Dark color\"/>\n" +
                    "     <substitution original=\"#6f8fa4\" replacement=\"#bbcec2\" name=\"No data\"/>\n" +
                    "     <substitution original=\"#edf8ff\" replacement=\"#fffffe\" name=\"Header background\"/>\n" +
                    "     <substitution original=\"#666666\" replacement=\"#666666\" name=\"Header Lines\"/>\n" +
                    "     <substitution original=\"#d7e6fb\" replacement=\"#c1e0cd\" name=\"Header Active tab\"/>\n" +
                    "     <substitution original=\"#eeeeef\" replacement=\"#f7f7f2\" name=\"Aggregation background\"/>\n" +
                    "     <substitution original=\"#fffffe\" replacement=\"#f7f7f2\" name=\"Body background\"/>\n" +
                    "     <substitution original=\"#fffffd\" replacement=\"#444444\" name=\"Texts\"/>\n" +
                    "     <substitution original=\"#348abe\" replacement=\"#b8e0c7\" name=\"Compact header background\"/>\n" +
                    "     <substitution original=\"#fffffc\" replacement=\"#444444\" name=\"Compact header demographics\"/>\n" +
                    "     <substitution original=\"#fffffb\" replacement=\"#444444\" name=\"Compact header partners bar text\"/>\n" +
                    "     <substitution original=\"#4092c4\" replacement=\"#cfefda\" name=\"Compact header partners progress bar background\"/>\n" +
                    "     <substitution original=\"#9dcee8\" replacement=\"#ffffff\" name=\"Compact header partners progress bar color\"/>\n" +
                    "     <substitution original=\"#4177ce\" replacement=\"#749e84\" name=\"Notify.info background color\"/>\n" +
                    " </substitutions>";
        }

        // Sets cssTheme to classic and uses the same labels as the previous block.
        if (name.equals("ClassicResonance")) {
            return " <substitutions cssTheme=\"classic\">\n" +
                    "     <substitution original=\"#348abf\" replacement=\"#ffffff\" name=\"Full color\"/>\n" +
                    "     <substitution original=\"#67aed6\" replacement=\"#ffffff\" name=\"Normal color\"/>\n" +
                    "     <substitution original=\"#c8e6f7\" replacement=\"#e8f6ed\" name=\"Light color\"/>\n" +
                    "     <substitution original=\"#d2ecfb\" replacement=\"#eaedeb\" name=\"Ultra light color\"/>\n" +
                    "     <substitution original=\"#348abc\" replacement=\"#ffffff\" name=\"Dark color\"/>\n" +
                    "     <substitution original=\"#6f8fa4\" replacement=\"#bbcec2\" name=\"No data\"/>\n" +
                    "     <substitution original=\"#edf8ff\" replacement=\"#fffffe\" name=\"Header background\"/>\n" +
                    "     <substitution original=\"#666666\" replacement=\"#666666\" name=\"Header Lines\"/>\n" +
                    "     <substitution original=\"#d7e6fb\" replacement=\"#d3d3d3\" name=\"Header Active tab\"/>\n" +
                    "     <substitution original=\"#eeeeef\" replacement=\"#ffffff\" name=\"Aggregation background\"/>\n" +
                    "     <substitution original=\"#fffffe\" replacement=\"#f7f7f2\" name=\"Body background\"/>\n" +
                    "     <substitution original=\"#fffffd\" replacement=\"#444444\" name=\"Texts\"/>\n" +
                    "     <substitution original=\"#348abe\" replacement=\"#e8ebf5\" name=\"Compact header background\"/>\n" +
                    "     <substitution original=\"#fffffc\" replacement=\"#30649B\" name=\"Compact header demographics\"/>\n" +
                    "     <substitution original=\"#fffffb\" replacement=\"#656565\" name=\"Compact header partners bar text\"/>\n" +
                    "     <substitution original=\"#4092c4\" replacement=\"#ffffff\" name=\"Compact header partners progress bar background\"/>\n" +
                    "     <substitution original=\"#9dcee8\" replacement=\"#30649B\" name=\"Compact header partners progress bar color\"/>\n" +
                    "     <substitution original=\"#4177ce\" replacement=\"#ffffff\" name=\"Notify.info background color\"/>\n" +
                    " </substitutions>";
        }

        // Any other name yields an empty string, which loadPropertyMap still stores under
        // CSS_SUBSTITUTIONS.
        return "";
    }
}
