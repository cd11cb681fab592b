// Plain stand-in for the Aspose.Words document engine, which is not available here.
// Only the members that com.sysazo.config.core.documents.DocumentGenerator calls.
package com.aspose.words;

/** The stand-in reads HTML only, so the load format is not kept. */
public class LoadOptions {
    /**
     * The argument is ignored here; Aspose.Words keeps the load format.
     */
    public void setLoadFormat(int format) {
    }
}
