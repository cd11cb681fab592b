// Plain stand-in for the Aspose.Words document engine, which is not available here.
// Only the members that com.sysazo.config.core.documents.DocumentGenerator calls.
package com.aspose.words;

public class LoadOptions {
    int loadFormat;

    public void setLoadFormat(int format) {
        this.loadFormat = format;
    }
}
