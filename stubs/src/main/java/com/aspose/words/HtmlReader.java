// Plain stand-in for the Aspose.Words document engine, which is not available here.
// Reads the text of an HTML page into paragraphs: one per block element, headings, preformatted
// blocks, list items (with "- " or "n. ") and table rows (cells joined with " | "). Inline
// formatting is not kept. A paragraph's style name is the class of the nearest enclosing element
// that has one, "_" and its tag (so an h1 inside <div class="docContent"> is "docContent_h1").
package com.aspose.words;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class HtmlReader {
    private static final Set<String> BLOCKS = Set.of("p", "div", "h1", "h2", "h3", "h4", "h5", "h6", "li", "tr",
            "pre", "table", "ul", "ol", "section", "blockquote", "dl", "dt", "dd", "body", "hr");
    private static final Set<String> VOID = Set.of("br", "img", "hr", "meta", "link", "input", "col", "area", "base", "wbr");
    private static final Pattern TOKEN = Pattern.compile("<!--.*?-->|<!\\[CDATA\\[(.*?)]]>|<![^>]*>|<(/?)([a-zA-Z][a-zA-Z0-9]*)((?:[^>\"']|\"[^\"]*\"|'[^']*')*)>|([^<]+|<)", Pattern.DOTALL);
    private static final Pattern CLASS = Pattern.compile("\\bclass\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTR = Pattern.compile("\\b(alt|src)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')", Pattern.CASE_INSENSITIVE);

    private static class Open {
        final String tag;
        final String cssClass;
        int counter;

        Open(String tag, String cssClass) {
            this.tag = tag;
            this.cssClass = cssClass;
        }
    }

    private final List<Paragraph> paragraphs = new ArrayList<>();
    private final List<Open> stack = new ArrayList<>();
    private final StringBuilder text = new StringBuilder();
    private boolean cellsInRow;

    static List<Paragraph> read(String html) {
        HtmlReader reader = new HtmlReader();
        reader.parse(html);
        return reader.paragraphs;
    }

    private void parse(String html) {
        Matcher m = TOKEN.matcher(html);
        int skipDepth = 0;
        while (m.find()) {
            String tag = m.group(3);
            if (tag == null) {
                String chunk = m.group(1) != null ? m.group(1) : m.group(5);
                if (chunk != null && skipDepth == 0) {
                    text(m.group(1) != null ? chunk : decode(chunk));
                }
                continue;
            }
            tag = tag.toLowerCase(Locale.ROOT);
            boolean closing = !m.group(2).isEmpty();
            // The contents of head, style, script and title are dropped, so CSS from a style
            // element has no effect, unlike Aspose.Words, which applies such styles when it loads
            // HTML.
            if (tag.equals("head") || tag.equals("style") || tag.equals("script") || tag.equals("title")) {
                skipDepth = Math.max(0, skipDepth + (closing ? -1 : 1));
                continue;
            }
            if (skipDepth > 0) {
                continue;
            }
            String attributes = m.group(4);
            if (closing) {
                close(tag);
            } else {
                open(tag, attributes);
            }
        }
        flush();
    }

    private void open(String tag, String attributes) {
        if (tag.equals("br")) {
            if (inside("pre")) {
                text.append('\n');
            } else {
                flush();
            }
            return;
        }
        if (tag.equals("img")) {
            String alt = null;
            String src = null;
            Matcher a = ATTR.matcher(attributes);
            while (a.find()) {
                String value = a.group(2) != null ? a.group(2) : a.group(3);
                if (a.group(1).equalsIgnoreCase("alt")) {
                    alt = value;
                } else {
                    src = value;
                }
            }
            // An image becomes only the text "[picture alt]" (its src when there is no alt),
            // whereas Aspose.Words loads the picture itself into the document.
            text.append("[picture ").append(alt != null && !alt.isEmpty() ? alt : src).append("]");
            return;
        }
        if (BLOCKS.contains(tag)) {
            flush();
        }
        if ((tag.equals("td") || tag.equals("th")) && cellsInRow) {
            text.append(" | ");
        }
        if (tag.equals("td") || tag.equals("th")) {
            cellsInRow = true;
        }
        if (tag.equals("tr")) {
            cellsInRow = false;
        }
        String cssClass = null;
        Matcher c = CLASS.matcher(attributes);
        if (c.find()) {
            cssClass = c.group(1) != null ? c.group(1) : c.group(2) != null ? c.group(2) : c.group(3);
            cssClass = cssClass.trim().split("\\s+")[0];
        }
        if (tag.equals("li")) {
            Open list = nearest("ul", "ol");
            if (list != null && list.tag.equals("ol")) {
                text.append(++list.counter).append(". ");
            } else {
                text.append("- ");
            }
        }
        if (!VOID.contains(tag)) {
            stack.add(new Open(tag, cssClass));
        }
    }

    private void close(String tag) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).tag.equals(tag)) {
                if (BLOCKS.contains(tag)) {
                    flush();
                }
                while (stack.size() > i) {
                    stack.remove(stack.size() - 1);
                }
                return;
            }
        }
    }

    private void text(String chunk) {
        if (inside("pre")) {
            text.append(chunk);
            return;
        }
        String collapsed = chunk.replaceAll("\\s+", " ");
        if (text.length() == 0 || text.charAt(text.length() - 1) == ' ' || text.charAt(text.length() - 1) == '\n') {
            collapsed = collapsed.replaceAll("^ ", "");
        }
        text.append(collapsed);
    }

    /** Ends the paragraph being read, if it has any text. */
    private void flush() {
        String value = text.toString();
        text.setLength(0);
        boolean pre = inside("pre");
        if (!pre) {
            value = value.trim();
        } else {
            value = value.replaceAll("^\n|\n$", "");
        }
        if (value.isEmpty()) {
            return;
        }
        Paragraph p = new Paragraph(value);
        int level = headingLevel();
        int block = stack.size() - 1;
        while (block >= 0 && !BLOCKS.contains(stack.get(block).tag)) {
            block--;
        }
        String blockClass = nearestClass(block);
        String blockTag = block >= 0 ? stack.get(block).tag : "p";
        p.styleName = blockClass != null ? blockClass + "_" + blockTag : level > 0 ? "Heading " + level : "Normal";
        p.preformatted = pre;
        if (level > 0) {
            p.bold = true;
            p.fontSize = new double[] {18, 15, 13, 12, 11, 11}[level - 1];
            p.spaceBefore = 10;
        } else if (pre) {
            p.fontSize = 9;
        }
        // Bold and italic are set for the whole paragraph when its text ends inside b, strong, th,
        // i or em, where Aspose.Words formats only the runs those elements hold.
        p.bold |= inside("th") || inside("b") || inside("strong");
        p.italic = inside("i") || inside("em");
        paragraphs.add(p);
    }

    private int headingLevel() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            String tag = stack.get(i).tag;
            if (tag.length() == 2 && tag.charAt(0) == 'h' && tag.charAt(1) >= '1' && tag.charAt(1) <= '6') {
                return tag.charAt(1) - '0';
            }
        }
        return 0;
    }

    private boolean inside(String tag) {
        return nearest(tag) != null;
    }

    private Open nearest(String... tags) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            for (String tag : tags) {
                if (stack.get(i).tag.equals(tag)) {
                    return stack.get(i);
                }
            }
        }
        return null;
    }

    /** The class of the nearest element below stack index {@code below} that has one. */
    private String nearestClass(int below) {
        for (int i = below - 1; i >= 0; i--) {
            if (stack.get(i).cssClass != null) {
                return stack.get(i).cssClass;
            }
        }
        return null;
    }

    private static String decode(String s) {
        if (s.indexOf('&') < 0) {
            return s;
        }
        Matcher m = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z]+);").matcher(s);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String name = m.group(1);
            String value;
            if (name.startsWith("#x") || name.startsWith("#X")) {
                value = new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
            } else if (name.startsWith("#")) {
                value = new String(Character.toChars(Integer.parseInt(name.substring(1))));
            } else {
                // Only these five names and nbsp are decoded; any other named entity stays as
                // written, while Aspose.Words decodes the full HTML entity set.
                switch (name) {
                    case "lt": value = "<"; break;
                    case "gt": value = ">"; break;
                    case "amp": value = "&"; break;
                    case "quot": value = "\""; break;
                    case "apos": value = "'"; break;
                    case "nbsp": value = "\u00a0"; break;
                    default: value = m.group(); break;
                }
            }
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        m.appendTail(out);
        return out.toString();
    }
}
