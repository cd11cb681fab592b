// Plain stand-in for the Aspose.Words document engine, which is not available here.
// Only the members that com.sysazo.config.core.documents.DocumentGenerator calls. The format of the
// paragraph at the builder's cursor: each setter changes that paragraph.
package com.aspose.words;

import java.util.function.Supplier;

public class ParagraphFormat {
    private final Supplier<Paragraph> paragraph;

    ParagraphFormat(Supplier<Paragraph> paragraph) {
        this.paragraph = paragraph;
    }

    public void setAlignment(int alignment) {
        paragraph.get().alignment = alignment;
    }

    public void setStyleName(String name) {
        paragraph.get().styleName = name;
    }

    public void setSpaceBefore(double points) {
        paragraph.get().spaceBefore = points;
    }

    public void setSpaceAfter(double points) {
        paragraph.get().spaceAfter = points;
    }
}
