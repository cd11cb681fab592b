/*
 * Compares two directories by the per-file hashes Hash.getDirFilesHashes returns for each, and
 * sorts the keys into added, changed and removed lists.
 */
package com.sysazo.config.utils;

import com.sysazo.config.utils.diff.DirectoryDiffResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Diff {

    public static DirectoryDiffResult forDirs(File dir1, File dir2, boolean deep) throws HashException {
        List<String> changedFiles = new ArrayList<>();
        List<String> removedFiles = new ArrayList<>();
        Map<String, String> files1 = Hash.getDirFilesHashes(dir1, true, deep);
        Map<String, String> files2 = Hash.getDirFilesHashes(dir2, true, deep);
        Iterator<Map.Entry<String, String>> iter = files1.entrySet().iterator();
        // Each visited key is removed from the first map, and matched keys are also removed from
        // the second, so afterwards files2 holds only keys unique to the second directory.
        // Example: {a:1,b:2} against {b:3,c:4} gives [c], changed [b], removed [a].
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            if (!files2.containsKey(key)) {
                removedFiles.add(key);
                iter.remove();
            } else {
                String hash1 = entry.getValue();
                String hash2 = files2.get(key);
                if (!hash1.equals(hash2)) {
                    changedFiles.add(key);
                }
                iter.remove();
                files2.remove(key);
            }
        }
        return new DirectoryDiffResult(new ArrayList<>(files2.keySet()), changedFiles, removedFiles);
    }

}
