/*
 * Loads the bundled version.properties classpath resource and copies its version, gitVersion and
 * builtOn entries into a new Version, parsing builtOn as a UTC timestamp; each call reads the
 * resource afresh.
 */
package com.sysazo.config.api.version;

import com.sysazo.config.version.Version;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Reads the version of this build from version.properties, which the build fills by resource
 * filtering.
 */
public class VersionParser {

    private static final String RESOURCE = "/com/sysazo/config/version/version.properties";

    public static Version getVersion() throws IOException, ParseException {
        Properties properties = new Properties();
        // If the resource is absent the stream is null and Properties.load throws
        // NullPointerException; the try-with-resources closes the stream on both paths.
        try (InputStream in = VersionParser.class.getResourceAsStream(RESOURCE)) {
            properties.load(in);
        }

        Version version = new Version();
        version.version = properties.getProperty("version");
        version.gitVersion = properties.getProperty("gitVersion");
        // Maven's default maven.build.timestamp format, always UTC.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // A builtOn value not matching the pattern above makes parse throw ParseException, which
        // passes to the caller.
        version.builtOn = format.parse(properties.getProperty("builtOn"));
        return version;
    }
}
