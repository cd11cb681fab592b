// Plain stand-in for the Aspose.Words document engine, which is not available here.
// Only the members that com.sysazo.config.core.documents.DocumentGenerator calls.
package com.aspose.words;

import java.awt.Color;

public class Font {
    double size = 10;
    Color color = Color.BLACK;
    boolean bold;
    boolean italic;

    public void setSize(double size) {
        this.size = size;
    }

    public void setColor(Color color) {
        this.color = color;
    }
}
