// Plain stand-in for the Aspose.Words document engine, which is not available here.
// Only the members that com.sysazo.config.core.documents.DocumentGenerator calls. The cursor is a
// paragraph and a character offset in the body or the footer of the first section; paragraph
// format changes apply to the paragraph at the cursor, font changes to the text written next.
package com.aspose.words;

import java.awt.Color;
import java.util.List;

public class DocumentBuilder {
    private final Document document;
    private final ParagraphFormat paragraphFormat = new ParagraphFormat(this::current);
    private final Font font = new Font();
    private List<Paragraph> story;
    private int index;
    private int offset;

    public DocumentBuilder(Document document) {
        this.document = document;
        moveTo(document.sections.get(0).body);
    }

    /** Moves to the footer, the only header/footer DocumentGenerator writes. */
    public void moveToHeaderFooter(int headerFooterType) {
        moveTo(document.sections.get(0).footer);
    }

    public void moveToDocumentStart() {
        moveTo(document.sections.get(0).body);
    }

    private void moveTo(List<Paragraph> target) {
        if (target.isEmpty()) {
            target.add(new Paragraph());
        }
        story = target;
        index = 0;
        offset = 0;
        Paragraph p = current();
        font.size = p.fontSize;
        font.color = p.color;
        font.bold = p.bold;
        font.italic = p.italic;
    }

    private Paragraph current() {
        return story.get(index);
    }

    public ParagraphFormat getParagraphFormat() {
        return paragraphFormat;
    }

    public Font getFont() {
        return font;
    }

    public void setBold(boolean bold) {
        font.bold = bold;
    }

    public void setItalic(boolean italic) {
        font.italic = italic;
    }

    public void write(String text) {
        Paragraph p = current();
        p.text.insert(offset, text);
        offset += text.length();
        applyFont(p);
    }

    private void applyFont(Paragraph p) {
        p.fontSize = font.size;
        p.color = font.color == null ? Color.BLACK : font.color;
        p.bold = font.bold;
        p.italic = font.italic;
    }

    /** Only the PAGE field is known; it is filled in with the page number when the document is saved. */
    public void insertField(String fieldCode, String fieldValue) throws Exception {
        write(String.valueOf(Paragraph.PAGE_FIELD));
    }

    /** Ends the paragraph at the cursor; the cursor moves to the start of the new one. */
    public void insertParagraph() {
        Paragraph p = current();
        applyFont(p);
        Paragraph next = p.copyFormat();
        next.text.append(p.text.substring(offset));
        p.text.setLength(offset);
        story.add(index + 1, next);
        index++;
        offset = 0;
    }

    /** Only page breaks are passed. */
    public void insertBreak(int breakType) {
        if (offset > 0) {
            insertParagraph();
        }
        current().pageBreakBefore = true;
    }

    /** Puts a table of contents in its own paragraph at the cursor; Document.updateFields fills it. */
    public void insertTableOfContents(String switches) throws Exception {
        insertParagraph();
        Paragraph toc = current();
        toc.tocSwitches = switches;
        insertParagraph();
        toc.text.setLength(0);
    }
}
