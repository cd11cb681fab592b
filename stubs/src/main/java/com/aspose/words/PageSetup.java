// Plain stand-in for the Aspose.Words document engine, which is not available here.
// Only the members that com.sysazo.config.core.documents.DocumentGenerator calls.
package com.aspose.words;

public class PageSetup {
    /** Page size and margins in points; Letter until setPaperSize is called. */
    double pageWidth = 612;
    double pageHeight = 792;
    double topMargin = 72;
    double bottomMargin = 72;
    double leftMargin = 72;
    double rightMargin = 72;

    /**
     * Sizes other than A4 leave the page unchanged, unlike Aspose.Words.
     */
    public void setPaperSize(int paperSize) {
        if (paperSize == PaperSize.A4) {
            pageWidth = 595.3;
            pageHeight = 841.9;
        }
    }

    public void setBottomMargin(double points) {
        bottomMargin = points;
    }

    public void setTopMargin(double points) {
        topMargin = points;
    }

    public void setLeftMargin(double points) {
        leftMargin = points;
    }

    public void setRightMargin(double points) {
        rightMargin = points;
    }
}
