/*
 * Stores jar streams under short numbered names and keeps a small .info file per item that records
 * which numbered file holds it. put copies the stream to a hidden temp file, checks its hash
 * against the info, takes the next number from counter.txt, renames the temp file to that number
 * plus .jar, and then writes that name into the item's .info file. exists and filter look only at
 * the .info file, and get reads the stored name back from it. A static lock shared by all
 * instances makes put, and with it every counter update, run one at a time.
 */
package com.sysazo.config.api;

import com.sysazo.config.api.hub.TransferableFileInfo;
import com.sysazo.config.jgate.util.GateUtils;
import com.sysazo.config.utils.FileUtils;
import com.sysazo.config.utils.Hash;
import com.sysazo.config.jgate.proxy.ServiceCallMethodHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransferableFileStorageWithShortNames implements Serializable, TransferableFileStorage {

    private static final Lock lock = new ReentrantLock();
    private final File cacheDir;

    private static final Logger log = LoggerFactory.getLogger(TransferableFileStorageWithShortNames.class);
    public TransferableFileStorageWithShortNames(File cacheDir) {
        this.cacheDir = cacheDir;
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }


    public File put(TransferableFileInfo info, InputStream inputStream,
            ServiceCallMethodHandler handler) throws Exception {
        // The presence check runs under the lock, so a concurrent caller for the same item waits
        // and then receives the stored file instead of uploading again.
        lock.lock();
        if (exists(info)) {
            lock.unlock();
            return get(info);
        }
        File infoFile = getFile(info);

        FileOutputStream tmpOutputStream = null;
        try {
            checkAndCreateCacheDir();

            File tmpFile = File.createTempFile("." + info.toCacheName(), ".tmp", cacheDir);

            tmpOutputStream = new FileOutputStream(tmpFile);
            if (!GateUtils.inputStreamToOutputStreamWithHandler(inputStream,
                    tmpOutputStream, handler, "", info.getSize(), 10000)) {
                tmpOutputStream.close();
                tmpFile.delete();
                return null;
            }
            tmpOutputStream.close();

            // The whole temp file is loaded into memory to hash it.
            String hash = Hash.toHex(Hash.forByteArray(FileUtils.loadFileToBytes(tmpFile)));
            if (!hash.equals(info.getHash())) {
                throw new Exception("Uploaded file hash differs (" + hash + "<>" + info.getHash() + ")!");
            }
            
            // A number is taken only after the hash check passes, so a rejected upload uses up no
            // counter value.
            String shortKey = getUniqueShortKey();
            File toFile = new File(cacheDir, shortKey);
            if (!tmpFile.renameTo(toFile)) {
                throw new Exception("Error move " + tmpFile.getAbsolutePath() + " to " + toFile.getAbsolutePath());
            }            
            // The .info file is written after the rename, so it only ever names a file already in
            // place. It holds just the short name, for example 7.jar.
            FileUtils.saveBytesToFile(infoFile, shortKey.getBytes("UTF-8"));
            tmpOutputStream = null;            
            return toFile;
        } catch (Exception ex) {
            log.warn("", ex);
            throw ex;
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

    /**
     * Reads the last used number from counter.txt, starting from 0 when the file is absent, adds
     * one, writes it back and returns it with .jar appended; a stored 6 is saved as 7 and 7.jar is
     * returned. Any failure, such as non-numeric content, becomes a Cache corrupted exception that
     * drops the cause. The read, increment and write are separate steps, so callers must hold the
     * lock.
     */
    private String getUniqueShortKey() throws Exception {
        try {
            File file = new File(cacheDir, "counter.txt");
            int counter = 0;
            if (file.exists()) {
                // parseInt rejects surrounding whitespace or a trailing newline, so the file must
                // contain only the digits exactly as written below.
                counter = Integer.parseInt(new String(FileUtils.loadFileToBytes(file), "UTF-8"));
            }
            counter++;
            FileUtils.saveBytesToFile(file, String.valueOf(counter).getBytes("UTF-8"));
            return counter + ".jar";
        } catch (Exception e) {
            throw new Exception("Cache corrupted");
        }
    }


    private void checkAndCreateCacheDir() {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * Returns the items that are not present in the cache yet.
     */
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
        File infoFile = getFile(info);
        if (!exists(info)) {
            return null;
        }
        // The .info content is used directly as a file name inside the cache directory.
        String fileName = new String(FileUtils.loadFileToBytes(infoFile), "UTF-8");
        return new File(cacheDir, fileName);
    }

    public boolean exists(TransferableFileInfo info) throws Exception {
        return getFile(info).exists();
    }

    private File getFile(TransferableFileInfo info) {
        return new File(cacheDir, info.toCacheName() + ".info");
    }

}
