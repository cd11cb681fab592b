/*
 * Caches incoming release-notes streams as XML files in a directory, one file per item, named from
 * its cache name plus .xml. put copies the stream into a hidden temp file in the same directory,
 * reporting progress through the handler, and then renames it to the final name, so the real name
 * only ever points at a complete file. If the copy fails, put deletes the temp file and returns
 * null. exists, get and filter check only whether the final file is present, without looking at
 * its content. A static lock shared by every instance makes put calls run one at a time across the
 * whole JVM.
 */
package com.sysazo.config.api;

import com.sysazo.config.api.hub.TransferableFileInfo;
import com.sysazo.config.jgate.util.GateUtils;
import com.sysazo.config.jgate.proxy.ServiceCallMethodHandler;
import com.sysazo.config.utils.streams.SizedInputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ReleaseNotesTransferableFileStorage implements Serializable, TransferableFileStorage {

    /**
     * Static, so instances that share a directory still cannot write the same entry at the same
     * time.
     */
    private static final Lock lock = new ReentrantLock();

    private final File cacheDir;

    public ReleaseNotesTransferableFileStorage(File cacheDir) {
        this.cacheDir = cacheDir;
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }


    public File put(TransferableFileInfo info, InputStream inputStream,
            ServiceCallMethodHandler handler) throws Exception {
        // The presence check happens under the lock, so a second caller for the same item waits
        // for the first copy to finish and then gets the stored file instead of copying again.
        lock.lock();
        if (exists(info)) {
            lock.unlock();
            return get(info);
        }

        FileOutputStream tmpOutputStream = null;
        try {
            checkAndCreateCacheDir();

            // The dot-prefixed temp file is created inside the cache directory so that the later
            // rename happens within one directory. createTempFile adds a unique part to each name.
            File tmpFile = File.createTempFile("." + info.toCacheName(), ".tmp", cacheDir);

            tmpOutputStream = new FileOutputStream(tmpFile);
            // The stream must be a SizedInputStream because its size is passed as the expected
            // length, together with a fixed 10000. A false result means the copy did not complete.
            if (!GateUtils.inputStreamToOutputStreamWithHandler(inputStream,
                    tmpOutputStream, handler, "", 
                    ((SizedInputStream)inputStream).getSize(), 10000)) {
                tmpOutputStream.close();
                tmpFile.delete();
                return null;
            }
            tmpOutputStream.close();
            String xmlReleaseFile = info.toCacheName() + ".xml";
            File toFile = new File(cacheDir, xmlReleaseFile);
            if (!tmpFile.renameTo(toFile)) {
                throw new Exception("Error move " + tmpFile.getAbsolutePath() + " to " + toFile.getAbsolutePath());
            }            
            // Clearing the reference tells the finally block that the stream is already closed.
            tmpOutputStream = null;            
           
            return toFile;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (tmpOutputStream != null) {
                try {
                    tmpOutputStream.close();
                } catch (IOException e) {
                }
            }
            lock.unlock();
        }
    }

    private void checkAndCreateCacheDir() {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

   
    public <T extends TransferableFileInfo> List<T> filter(List<T> items) throws Exception {
        List<T> ret = new ArrayList<T>();
        for (T item : items) {
            if (!exists(item)) {
                ret.add(item);
            }
        }
        return ret;
    }

    

    @Override
    public File get(TransferableFileInfo info) throws Exception {
        File xmlFile = getFile(info);
        if (!exists(info)) {
            return null;
        }
        return xmlFile;
    }

    public boolean exists(TransferableFileInfo info) throws Exception {
        return getFile(info).exists();
    }

    private File getFile(TransferableFileInfo info) {
        return new File(cacheDir, info.toCacheName() + ".xml");
    }

}
