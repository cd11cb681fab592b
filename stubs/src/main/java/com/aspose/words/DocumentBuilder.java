// Plain stand-in for the Aspose.Words document engine, which is not available here.
// Only the members that com.sysazo.config.core.documents.DocumentGenerator calls.
package com.aspose.words;

public class DocumentBuilder {
    public DocumentBuilder(Document document) {
    }

    public boolean moveToHeaderFooter(int headerFooterType) {
        return true;
    }

    public ParagraphFormat getParagraphFormat() {
        return new ParagraphFormat();
    }

    public Font getFont() {
        return new Font();
    }

    public void setBold(boolean bold) {
    }

    public void setItalic(boolean italic) {
    }

    public void write(String text) {
    }

    public Object insertField(String fieldCode, String fieldValue) throws Exception {
        return null;
    }

    public void moveToDocumentStart() {
    }

    public Object insertParagraph() {
        return null;
    }

    public void insertBreak(int breakType) {
    }

    public Object insertTableOfContents(String switches) throws Exception {
        return null;
    }
}
