// Plain stand-in for the Aspose.Words document engine, which is not available here.
// Only the members that com.sysazo.config.core.documents.DocumentGenerator calls.
package com.aspose.words;

import java.io.InputStream;

public class License {
    /**
     * Always refuses: no licence file ships with this repository, and the stand-in has no licence
     * to check a file against. Documents are converted all the same.
     */
    public void setLicense(InputStream in) throws Exception {
        throw new IllegalStateException("Aspose.Words licences are not checked by the stand-in; the licence is not applied");
    }
}
