package com.sysazo.config.settings;

/**
 * Default values for settings
 * <p/>
 */
public class Defaults {
    /**
     * Pattern for java.text.SimpleDateFormat, e.g. "03/07/2024 14:05" (month first).
     */
    public static final String DATE_FORMAT = "MM/dd/yyyy HH:mm";
}
