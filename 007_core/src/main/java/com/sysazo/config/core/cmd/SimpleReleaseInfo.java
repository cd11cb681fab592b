/*
 * Pairs a release's configuration record with a flag given by whoever creates it;
 * ExternalTestsRunner resolves deployment paths under this record.
 */
package com.sysazo.config.core.cmd;

import com.sysazo.config.core.virtual.VirtualConfigItemRecord;

public class SimpleReleaseInfo {

    private final VirtualConfigItemRecord record;
    private final boolean isNew;

    public SimpleReleaseInfo(VirtualConfigItemRecord record, boolean isNew) {
        this.record = record;
        this.isNew = isNew;
    }

    public VirtualConfigItemRecord getRecord() {
        return record;
    }

    public boolean isNew() {
        return isNew;
    }
}
