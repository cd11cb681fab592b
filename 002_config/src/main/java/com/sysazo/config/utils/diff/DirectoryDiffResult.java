/*
 * Holds the files found added, changed and removed between two directories, and offers a total
 * count and a combined list. The lists are stored as passed in, and the getters return those same
 * lists.
 */
package com.sysazo.config.utils.diff;

import java.util.ArrayList;
import java.util.List;

public class DirectoryDiffResult {

    private final List<String> addedFiles;
    private final List<String> changedFiles;
    private final List<String> removedFiles;
    
    public DirectoryDiffResult(List<String> addedFiles,
            List<String> changedFiles, List<String> removedFiles) {
        this.addedFiles = addedFiles;
        this.changedFiles = changedFiles;
        this.removedFiles = removedFiles;
    }
    
    public int getChangesNum() {
        return addedFiles.size() + changedFiles.size() + removedFiles.size();
    }
    
    /**
     * Builds a fresh list on each call, in the order added, changed, removed; a name present in
     * two lists appears twice.
     */
    public List<String> getAllFiles() {
        List<String> all = new ArrayList<>();
        all.addAll(getAddedFiles());
        all.addAll(getChangedFiles());
        all.addAll(getRemovedFiles());
        return all;
    }

    public List<String> getAddedFiles() {
        return addedFiles;
    }

    public List<String> getChangedFiles() {
        return changedFiles;
    }

    public List<String> getRemovedFiles() {
        return removedFiles;
    }
}
