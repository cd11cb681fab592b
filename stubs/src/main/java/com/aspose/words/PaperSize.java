// Plain stand-in for the Aspose.Words document engine, which is not available here.
// Only the members that com.sysazo.config.core.documents.DocumentGenerator calls.
package com.aspose.words;

public class PaperSize {
    public static final int A4 = 1;
}
