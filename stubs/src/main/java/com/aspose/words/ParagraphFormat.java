// Plain stand-in for the Aspose.Words document engine, which is not available here.
// Only the members that com.sysazo.config.core.documents.DocumentGenerator calls.
package com.aspose.words;

public class ParagraphFormat {
    int alignment = ParagraphAlignment.LEFT;
    String styleName = "Normal";
    double spaceBefore;
    double spaceAfter = 4;

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setStyleName(String name) {
        this.styleName = name;
    }

    public void setSpaceBefore(double points) {
        this.spaceBefore = points;
    }

    public void setSpaceAfter(double points) {
        this.spaceAfter = points;
    }
}
