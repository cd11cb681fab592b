// Plain stand-in for the Aspose.Words document engine, which is not available here.
// Only the members that com.sysazo.config.core.documents.DocumentGenerator calls.
package com.aspose.words;

public class Document {
    public Document(String path, LoadOptions options) throws Exception {
    }

    public java.util.List<Section> getSections() {
        return new java.util.ArrayList<>();
    }

    public void updateFields() throws Exception {
    }

    public void save(String path) throws Exception {
    }

    public void save(String path, int saveFormat) throws Exception {
    }
}
