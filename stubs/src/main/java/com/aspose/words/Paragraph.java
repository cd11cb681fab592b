// Plain stand-in for the Aspose.Words document engine, which is not available here.
// One paragraph of the stand-in's document model: its text and the formatting it was written with.
package com.aspose.words;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

class Paragraph {
    /** The PAGE field; replaced by the page number when the document is saved. */
    static final char PAGE_FIELD = '\u0001';

    final StringBuilder text = new StringBuilder();
    String styleName = "Normal";
    boolean preformatted;
    boolean pageBreakBefore;
    boolean bold;
    boolean italic;
    double fontSize = 10;
    Color color = Color.BLACK;
    int alignment = ParagraphAlignment.LEFT;
    double spaceBefore;
    double spaceAfter = 4;
    /** Left indent in points. */
    double leftIndent;
    /** Switches of a table of contents field held by this paragraph, or null. */
    String tocSwitches;
    /** Entries of the table of contents, filled by Document.updateFields. */
    final List<Paragraph> tocEntries = new ArrayList<>();

    Paragraph() {
    }

    Paragraph(String text) {
        this.text.append(text);
    }

    /** A new paragraph with this one's formatting and no text. */
    Paragraph copyFormat() {
        Paragraph p = new Paragraph();
        p.styleName = styleName;
        p.bold = bold;
        p.italic = italic;
        p.fontSize = fontSize;
        p.color = color;
        p.alignment = alignment;
        p.spaceBefore = spaceBefore;
        p.spaceAfter = spaceAfter;
        p.preformatted = preformatted;
        return p;
    }

    /** The text as printed on the given page. */
    String printedText(int page) {
        return text.toString().replace(String.valueOf(PAGE_FIELD), page > 0 ? String.valueOf(page) : "");
    }
}
