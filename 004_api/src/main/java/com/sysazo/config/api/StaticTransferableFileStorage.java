/*
 * Caches jar streams in a directory under their cache name plus .jar and checks each one against
 * the expected hash. put copies the stream into a hidden temp file, hashes it, and renames it into
 * place only when the hash matches the one in the info; otherwise it throws. If the copy fails,
 * put deletes the temp file and returns null. exists reads and hashes the stored jar on every call
 * and deletes it when the hash differs, so filter, get and put all treat a corrupted entry as
 * missing and a later put writes it again. One static lock shared by all instances makes put calls
 * run one at a time.
 */
package com.sysazo.config.api;

import com.sysazo.config.api.hub.TransferableFileInfo;
import com.sysazo.config.jgate.util.GateUtils;
import com.sysazo.config.utils.FileUtils;
import com.sysazo.config.utils.Hash;
import com.sysazo.config.jgate.proxy.ServiceCallMethodHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StaticTransferableFileStorage implements Serializable, TransferableFileStorage {


    private static final Lock lock = new ReentrantLock();
    private final File cacheDir;
    private static final Logger log = LoggerFactory.getLogger(StaticTransferableFileStorage.class);

    public StaticTransferableFileStorage(File cacheDir) {
        this.cacheDir = cacheDir;
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }


    public File put(TransferableFileInfo info, InputStream inputStream,
            ServiceCallMethodHandler handler) throws Exception {
        // The existence check runs inside the try, so the finally releases the lock on every path,
        // including the early return of the cached file.
        lock.lock();
        try {
            if (exists(info)) {
                return get(info);
            }
            File jarFile = getFile(info);

            checkAndCreateCacheDir();

            File tmpFile = File.createTempFile("." + info.toCacheName(), ".tmp", cacheDir);

            // try-with-resources closes the temp stream before the file is hashed or renamed, and
            // also on the early null return.
            try (FileOutputStream tmpOutputStream = new FileOutputStream(tmpFile);) {
                if (!GateUtils.inputStreamToOutputStreamWithHandler(inputStream,
                        tmpOutputStream, handler, "", info.getSize(), 
                        10000)) {
                    tmpFile.delete();
                    return null;
                }
            }
            String hash = Hash.toHex(Hash.forFile(tmpFile));
            if (!hash.equals(info.getHash())) {
                throw new Exception("Uploaded file hash differs (" + hash + "<>" + info.getHash() + ")!");
            }
            // A rename failure is reported as an exception rather than as a null result.
            if (!tmpFile.renameTo(jarFile)) {
                throw new Exception("Error move " + tmpFile.getAbsolutePath() + " to " + jarFile.getAbsolutePath());
            }
            return jarFile;
        } catch (Exception ex) {
            log.warn("", ex);
            throw ex;
        } finally {
            lock.unlock();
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
        File jarFile = getFile(info);
        if (!exists(info)) {
            return null;
        }
        return jarFile;
    }    

    public boolean exists(TransferableFileInfo info) throws Exception {
        File jarFile = getFile(info);
        // The stored file is loaded fully into memory to be hashed, so every exists, get and
        // filter call costs time and memory in proportion to the jar size.
        if (getFile(info).exists()) {
            String hash = Hash.toHex(Hash.forByteArray(FileUtils.loadFileToBytes(jarFile.getAbsoluteFile())));
            if (!hash.equals(info.getHash())) {
                //invalid or corrupted cache, delete it
                jarFile.delete();
                return false;
            }
            return true;
        }
        return false;
    }

    private File getFile(TransferableFileInfo info) {
		return new File(cacheDir, info.toCacheName()+ ".jar");
    }

}
