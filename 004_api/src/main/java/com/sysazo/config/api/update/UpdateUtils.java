package com.sysazo.config.api.update;

import com.sysazo.config.api.system.OperatingSystem;
import com.sysazo.config.api.system.OperatingSystemFactory;
import com.sysazo.config.api.system.WindowsOperatingSystem;
import com.sysazo.config.settings.SettingsProvider;
import com.sysazo.config.utils.FileUtils;
import com.sysazo.config.utils.Hash;
import com.sysazo.config.utils.StreamUtils;
import com.sysazo.config.utils.streams.SizedInputStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Self-update of a node: files are staged in the update path (jars under libs/), checked against
 * their hashes, then the node's redeploy.sh takes over and this process exits.
 */
public class UpdateUtils {

    /**
     * Any earlier staged update is wiped so that only files from this update are present. libs/ is
     * created up front because getJarSize looks for staged jars there.
     */
    public static void startUpdateVersion(File updatePath) {
        FileUtils.deleteDir(updatePath);
        updatePath.mkdir();
        new File(updatePath, "libs").mkdir();
    }

    /**
     * Leaves an empty update path without libs/, so getJarSize then reports 0 for every jar.
     */
    public static void skipUpdateVersion(File updatePath) {
        FileUtils.deleteDir(updatePath);
        updatePath.mkdir();
    }

    /**
     * Every listed file must lie inside the update path, exist and match its hash; any failure
     * wipes the staged update before rethrowing. On success redeploy.sh runs (not on Windows) and
     * the process exits with status 0.
     */
    public static void stopUpdateVersion(Map<String, String> pathToSha, File updatePath, File nodeRoot, Logger log) throws Exception {
        try {
            for (Map.Entry<String, String> entry : pathToSha.entrySet()) {
                String path = entry.getKey();
                String hash = entry.getValue();

                File file = new File(updatePath, path);
                // The containment check comes before the existence check, so a key like
                // "libs/../../a.jar" is reported as outside the path rather than as missing.
                if (!isInsideDir(updatePath, file))
                    throw new Exception("Update file path '" + path + "' is outside allowed update path!");
                if (!file.exists())
                    throw new FileNotFoundException("Update file '" + path + "' not found!");

                // This is an exact string comparison, so the expected hash must be in the same
                // text form that Hash.toHex returns.
                String fileHash = Hash.toHex(Hash.forFile(file));
                if (!fileHash.equals(hash))
                    throw new Exception("Update file hash '" + fileHash + "' differs from expected hash '" + hash + "'");
            }
        } catch (Exception e) {
            // Any failure discards every staged file, not only the bad one, and the original
            // exception is rethrown.
            log.warn("Skipping update, error occurred during pre-check", e);
            skipUpdateVersion(updatePath);
            throw e;
        }

        // This is reached only when every entry passed, so an empty map goes straight on to
        // redeploy and exit.
        OperatingSystem os = OperatingSystemFactory.getCurrentOperatingSystem(new SettingsProvider());
        if (!(os instanceof WindowsOperatingSystem))
            os.runScriptNatively(nodeRoot, "redeploy.sh");

        // The process also exits on Windows, where no script has been run.
        System.exit(0);
    }

    /**
     * Stores one update file under the update path; the hash is checked after the copy, and a
     * mismatching file is left on disk while the call fails. Shell scripts are made executable.
     */
    public static void uploadUpdateFile(String path, String hash, SizedInputStream inputStream, File updatePath, Logger log) throws Exception {
        log.info("Receiving update file '" + path + "' [" + hash + "] of size " + inputStream.getSize());

        File destFile = new File(updatePath, path);
        if (!isInsideDir(updatePath, destFile)) {
            String msg = "Destination path '" + path + "' is outside allowed update path!";
            log.warn(msg);
            throw new Exception(msg);
        }

        File destDir = destFile.getParentFile();
        // exists() is checked first because mkdirs() returns false for a directory that is already
        // there.
        if (!destDir.exists() && !destDir.mkdirs()) {
            String msg = "Unable to create directory '" + destDir.getAbsolutePath() + "'";
            log.warn(msg);
            throw new Exception(msg);
        }

        // FileOutputStream truncates an existing file, so a re-sent file replaces the earlier
        // copy. The hash is read back from disk after the stream is closed.
        try (FileOutputStream fileOutputStream = new FileOutputStream(destFile)) {
            StreamUtils.inputStreamToOutputStream(inputStream, fileOutputStream);
        }
        String fileHash = Hash.toHex(Hash.forFile(destFile));
        if (!fileHash.equals(hash)) {
            String msg = "Received file hash is different from stored file hash!";
            log.warn(msg);
            throw new Exception(msg);
        }

        // Only paths ending in ".sh" are marked executable, and only after the hash matched.
        if (path.endsWith(".sh") && !destFile.setExecutable(true)) {
            String msg = "Unable to set file '" + path + "' as executable";
            log.warn(msg);
            throw new Exception(msg);
        }

        log.info("Update file '" + destFile + "' successfully stored");
    }

    /**
     * Size of an already staged jar in libs/, 0 when it is not there.
     */
    public static long getJarSize(String name, File updatePath) throws Exception {
        File libs = new File(updatePath, "libs");
        File file = new File(libs, name);
        // Containment is checked against libs/, not the update path, so "../x.jar" is rejected
        // even though it would still be inside the update path.
        if (!isInsideDir(libs, file))
            throw new Exception("Jar name '" + name + "' is outside allowed update path!");
        return file.exists() ? file.length() : 0L;
    }

    /**
     * This is a purely lexical check: ".." is resolved by normalize(). Path.startsWith compares
     * whole name elements, so "upd2/x" is not inside "upd". The directory itself counts as inside.
     */
    private static boolean isInsideDir(File dir, File file) {
        Path dirPath = dir.toPath().toAbsolutePath().normalize();
        Path filePath = file.toPath().toAbsolutePath().normalize();
        return filePath.startsWith(dirPath);
    }
}
