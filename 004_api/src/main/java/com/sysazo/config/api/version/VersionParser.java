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
 * filtering. Values the build did not fill (still "${...}") or a missing file give "unknown" and
 * a null date.
 */
public class VersionParser {

    private static final String RESOURCE = "/com/sysazo/config/version/version.properties";
    private static final String UNKNOWN = "unknown";

    public static Version getVersion() {
        Properties properties = new Properties();
        try (InputStream in = VersionParser.class.getResourceAsStream(RESOURCE)) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException ignored) {
            // reported as unknown below
        }

        Version version = new Version();
        version.version = value(properties, "version");
        version.gitVersion = value(properties, "gitVersion");
        String builtOn = value(properties, "builtOn");
        if (!builtOn.equals(UNKNOWN)) {
            // Maven's default maven.build.timestamp format, always UTC.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                version.builtOn = format.parse(builtOn);
            } catch (ParseException ignored) {
                // left null
            }
        }
        return version;
    }

    private static String value(Properties properties, String key) {
        String value = properties.getProperty(key, "").trim();
        return value.isEmpty() || value.startsWith("${") ? UNKNOWN : value;
    }
}
