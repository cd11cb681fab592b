/*
 * Reads a generated run script back and turns the class path after its "-cp" flag into one
 * JarRecord per class path entry. The text between "-cp" and the fixed main class name is split by
 * the separator that matches the file extension (":" for .sh, ";" for .bat). Surrounding quotes
 * are stripped from each entry, and relative entries are resolved against the script's own
 * directory. It reverses the layout that OperatingSystem.createRunScript writes.
 */
package com.sysazo.config.api.system;

import com.sysazo.config.api.hub.JarRecord;
import com.sysazo.config.utils.HashException;
import com.sysazo.config.utils.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class BatchClassPathExtractor {

    public static List<JarRecord> getJars(File batchFile) throws IOException, HashException {
        String batch;
        try (InputStream inputStream = new FileInputStream(batchFile)) {
            byte[] data = StreamUtils.loadInputStreamToBytes(inputStream);
            batch = new String(data, StandardCharsets.UTF_8);
        }

        // Only the first "-cp" counts. Skipping its 3 characters and trimming leaves text that
        // starts at the first class path entry.
        int index = batch.indexOf("-cp");
        if (index == -1) {
            throw new IOException("No classpath found in " + batchFile.getAbsolutePath());
        }
        String tmpData = batch.substring(index + 3).trim();
        // The leading space makes the class path end just before the main class. For example,
        // '"lib/a.jar":"lib/b.jar" com.sysazo.medicalflow.MedicalBoxManager "r"' is cut to
        // '"lib/a.jar":"lib/b.jar"'.
        String cpEnd = " com.sysazo.medicalflow.MedicalBoxManager";
        index = tmpData.indexOf(cpEnd);
        if (index == -1) {
            throw new IOException("No main class found after classpath in " + batchFile.getAbsolutePath());
        }
        tmpData = tmpData.substring(0, index);

        String delimiter;
        if (batchFile.getName().endsWith(".sh")) {
            delimiter = ":";
        } else if (batchFile.getName().endsWith(".bat")) {
            delimiter = ";";
        } else {
            throw new IOException("Unknown batch file type");
        }

        // split takes a regex, but ":" and ";" carry no regex meaning, so the split is literal.
        String[] paths = tmpData.split(delimiter);

        File deploymentDir = batchFile.getParentFile();

        List<JarRecord> ret = new ArrayList<>();

        for (String path : paths) {
            // Each entry is quoted on its own in the written script, so quotes are removed per
            // entry rather than from the whole string.
            if (path.startsWith("\"")) {
                path = path.substring(1);
            }
            if (path.endsWith("\"")) {
                path = path.substring(0, path.length() - 1);
            }

            File jarFile;
            if (Paths.get(path).isAbsolute()) {
                jarFile = new File(path);
            } else {
                // Relative entries are resolved against the script's folder, which matches how
                // createRelativeClassPath relativizes against the destination directory.
                jarFile = new File(deploymentDir, path).getAbsoluteFile();
            }
            String jarName = jarFile.getName();
            index = jarName.indexOf(".jar");
            // Keeps the name up to and including ".jar", e.g. "a.jar.bak" becomes "a.jar". A name
            // without ".jar" is kept whole.
            if (index != -1) {
                jarName = jarName.substring(0, index + 4);
            }
            JarRecord jarRecord = new JarRecord();
            jarRecord.setJarFile(jarFile, true);
            jarRecord.setName(jarName);
            ret.add(jarRecord);
        }
        return ret;
    }

}
