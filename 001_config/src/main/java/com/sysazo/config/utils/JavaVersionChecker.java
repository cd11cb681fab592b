/*
 * Finds the major Java version of an external java executable by running it with -version and
 * parsing the first output line that mentions "version". It also compares a version against a
 * semicolon-separated list of supported ones and reads the major version of the JVM running this
 * code. Empty strings stand for an unknown version from the parsers, and for an accepted or
 * unchecked version from checkJavaVersion.
 */
package com.sysazo.config.utils;

import java.io.File;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaVersionChecker {
    private static final Logger logger = LoggerFactory.getLogger(JavaVersionChecker.class);
    /**
     * Only the first output line containing "version" is parsed, and its third space-separated
     * word is the version, so "17.0.3" gives "17". When no line matches or the line has too few
     * words, the result is an empty string.
     */
    private static String callJavaAndGetVersion(String javaExecutable) throws Exception {
        String[] commandArr = new String[]{javaExecutable, "-version"};
        String result = RuntimeUtils.runCmdSync(commandArr, new File("./"));
        String[] lines =  result.split("\n");
        for (String line : lines) {
            if (line.contains("version")) {
                logger.debug("Trying to find Java major version in string \"{}\"", line);
                /* example of string that we want to parse:
                openjdk version "17.0.3" 2022-04-19
                */
                // split by spaces
                String[] words = line.split(" ");
                if (words.length < 3) {
                    return "";
                }
                // remove quotes
                String versionString = words[2].replaceAll("\"", "");
                // split by dots
                String[] version = versionString.split("\\.");
                if (version.length < 1) {
                    return "";
                }
                if (version[0].equals("1") && version.length > 1) {
                    // versions reported as "1.x", e.g. "1.8.0_392" gives "8"
                    return version[1];
                }
                if (version[0].endsWith("-ea")) {
                    // special case of early access versions, such as 24-ea
                    return version[0].replaceAll("-ea", "");
                }
                return version[0];
            }
        }
        return "";
    }

    public static String getJavaVersion(String pathToJavaBinDir) throws Exception {
        // A null or empty directory runs plain "java", found by the operating system's command
        // search; otherwise the binary is taken from the given directory, with ".exe" on Windows.
        if ((pathToJavaBinDir != null)&&(!pathToJavaBinDir.isEmpty())) {
            String fileExtension = "";
            if (System.getProperty("os.name").toLowerCase().contains("win")) {
                fileExtension = ".exe";
            }
            String javaExecutablePath = pathToJavaBinDir + System.getProperty("file.separator") + "java" + fileExtension;
            String result = callJavaAndGetVersion(javaExecutablePath);
            return result;
        }

        return callJavaAndGetVersion("java");
    }

    /**
     * Returns "" when the version is accepted or either argument is null or empty, otherwise
     * "actual:supported"; "11" against "17;21" gives "11:17;21". Matching is on exact text, so
     * "17; 21" would not accept "21".
     */
    public static String checkJavaVersion(String actualVersion, String supportedVersionString) {
        if ((supportedVersionString == null)||(supportedVersionString.isEmpty())) {
            return "";
        }

        String[] supportedVersions = supportedVersionString.split(";");
        if ((actualVersion == null)||(actualVersion.isEmpty())) {
            return "";
        }

        // supported if any of the listed versions matches
        for (String version : supportedVersions) {
            if (Objects.equals(version, actualVersion)) {
                return "";
            }
        }

        return actualVersion + ":" + supportedVersionString;
    }

    public static String getJavaMajorVersion() {
        // A java.version of "17.0.3" gives "17" and "1.8.0_392" gives "8"; an "-ea" suffix is not
        // removed here.
        String[] resultSplitByDots = System.getProperty("java.version").split("[.]");
        if (resultSplitByDots.length > 0) {
            // handling old Java versions, such as 1.8.
            if (resultSplitByDots[0].equals("1")) {
                return resultSplitByDots[1];
            }
            return resultSplitByDots[0];
        }
        return "";
    }
}
