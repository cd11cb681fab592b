// Plain stand-in for the Aspose.Words document engine, which is not available here.
// Only the members that com.sysazo.config.core.documents.DocumentGenerator calls.
package com.aspose.words;

import java.util.ArrayList;
import java.util.List;

public class Section {
    private final PageSetup pageSetup = new PageSetup();
    final List<Paragraph> body = new ArrayList<>();
    final List<Paragraph> footer = new ArrayList<>();

    public PageSetup getPageSetup() {
        return pageSetup;
    }
}
