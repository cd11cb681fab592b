package com.sysazo.config.api.system;

import com.sysazo.config.api.hub.JarRecord;
import com.sysazo.config.utils.FileUtils;
import com.sysazo.config.utils.HashException;
import com.sysazo.config.utils.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class BatchClassPathExtractor {

  /**
   * Extracts jars from batch file (windows / linux supported).
   * @param batchFile batch file to parse.
   * @return list of jars.
   * @throws IOException if an I/O error occurs reading from the file.
   * @throws HashException if an error occurs during calculating hash of found jar.
   */
  public static List<JarRecord> getJars(File batchFile) throws IOException, HashException {
    String batch;
    try (InputStream inputStream = new FileInputStream(batchFile)) {
      byte[] data = StreamUtils.loadInputStreamToBytes(inputStream);
      batch = new String(data, StandardCharsets.UTF_8);
    }

    // Takes the first "-cp" anywhere in the file, even one that appears inside an earlier,
    // unrelated token.
    int index = batch.indexOf("-cp");
    if (index == -1) {
      throw new IOException("No classpath found in " + batchFile.getAbsolutePath());
    }

    // Skips the three characters of "-cp".
    String tmpData = batch.substring(index + 3);
    tmpData = tmpData.trim();

    //classpath ends where the engine main class starts.
    String cpEnd = " com.sysazo.medicalflow.MedicalBoxManager";
    index = tmpData.indexOf(cpEnd);
    // If the main class is not found, indexOf returns -1 and an IOException is thrown.
    if (index == -1) {
      throw new IOException("No main class found after classpath in " + batchFile.getAbsolutePath());
    }
    tmpData = tmpData.substring(0, index);

    String delimiter;

    // With an argument file, the classpath comes from classpath.txt next to the batch file. Line
    // breaks are removed, so entries must be joined by the delimiter, not by newlines.
    if (tmpData.contains("@classpath.txt")) {
      tmpData = FileUtils.loadFileToString(new File(batchFile.getParentFile(), "classpath.txt"));
      tmpData = tmpData.replaceAll("\\r?\\n", "");
    }

    if (batchFile.getName().endsWith(".sh")) {
      delimiter = ":"; // separator on linux
    } else if (batchFile.getName().endsWith(".bat")) {
      delimiter = ";"; // separator on windows
    } else {
      throw new IOException("Unknown batch file type");
    }

    // An empty classpath still yields one empty path, which resolves to the batch file's directory.
    String[] paths = tmpData.split(delimiter);
    File deploymentDir = batchFile.getParentFile();
    List<JarRecord> ret = new ArrayList<>();
    for (String path: paths) {
      if (path.startsWith("\"")) {
        path = path.substring(1);
      }

      if (path.endsWith("\"")) {
        path = path.substring(0, path.length() - 1);
      }

      File jarFile;
      Path jarPath = Paths.get(path);
      if (jarPath.isAbsolute()) {
        jarFile = new File(path);
      } else {
        // Relative entries resolve against the batch file's directory, not the working directory.
        jarFile = new File(deploymentDir, path).getAbsoluteFile();
      }

      String jarName = jarFile.getName();
      index = jarName.indexOf(".jar");
      // Keeps the name up to and including the first ".jar"; for example "x.jar.bak" becomes
      // "x.jar". A name without ".jar" is kept whole.
      if (index != -1) {
        jarName = jarName.substring(0, index + 4);
      }

      JarRecord jarRecord = new JarRecord();
      // The name set here is overwritten by the trimmed jar name on the next line.
      jarRecord.setJarFile(jarFile, true);
      jarRecord.setName(jarName);
      ret.add(jarRecord);
    }

    return ret;
  }

}
