/*
 * Gives ConfigDirInfo entries a local cached copy of their directory. A first pass reuses copies
 * already in storage and counts the dirs still missing. A second pass downloads each remaining dir
 * through its own repository and stores it, reporting progress to the handler. Every info's
 * configDir must already be set.
 */
package com.sysazo.config.core.virtual.repositories.deploy;

import com.sysazo.config.api.TransferableFileStorage;
import com.sysazo.config.api.hub.ConfigDir;
import com.sysazo.config.api.hub.MultipleDownloaderHandler;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;

public class ConfigDirsDownloader {

    private final TransferableFileStorage dirStorage;

    public ConfigDirsDownloader(TransferableFileStorage dirStorage) {
        this.dirStorage = dirStorage;
    }


    /**
     * Returns false at the first null put or any exception; cache files set before that stay set.
     * Returns true only after both passes finish.
     */
    public boolean ensureFolders(MultipleDownloaderHandler dirHandler, Collection<ConfigDirInfo> dirInfos) {
        //checking already downloaded folders
        try {
            // Counts dirs that need a download and are not yet stored; this is the denominator for
            // progress.
            int numberOfAll = 0;
            for(ConfigDirInfo configDirInfo : dirInfos) {
                ConfigDir configDir = configDirInfo.getConfigDir();
                if(configDir.needDownload()) {
                    if(dirStorage.exists(configDir)) {
                        configDirInfo.setCacheFile(dirStorage.get(configDir));
                        continue;
                    }
                    numberOfAll++;
                }
            }
            int counter = 0;
            //downloading folders which are not cached yet
            for(ConfigDirInfo configDirInfo : dirInfos) {
                ConfigDir configDir = configDirInfo.getConfigDir();
                // Dirs with a source dir are never fetched, and dirs found in storage in the first
                // pass are skipped by the cache-file check.
                if(configDir.getSourceDir() != null) continue;
                if(configDirInfo.getCacheFile() != null) continue;
                // Progress before this download, rounded up: with 4 to fetch, the third gets
                // ceil(2/4*100) = 50. If numberOfAll is 0, 0.0/0.0 is NaN and the cast yields 0.
                int percent = (int)Math.ceil(((double) counter/(double) numberOfAll)*100d);
                counter++;
                String name = String.format("%s/%s/%s", configDirInfo.getReleaseId(), configDir.getType(), configDir.getName());
                dirHandler.processAll(percent, "Downloading folder", "Downloading folder " + name);
                InputStream inputStream = configDirInfo.getRepository().downloadDir(configDirInfo.getRecord(), configDirInfo.getReleaseId());
                File cacheFile = dirStorage.put(configDir, inputStream, dirHandler);
                // A null result ends the whole run with false and without processFinish.
                if (cacheFile == null) {
                    System.out.println("Skipped directory:" + configDir.getName());
                    return false;
                }
                configDirInfo.setCacheFile(cacheFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            dirHandler.processError(e);
            return false;
        }
        // processFinish is reached only when every download succeeded.
        if(dirHandler != null) dirHandler.processFinish();
        return true;
    }
}
