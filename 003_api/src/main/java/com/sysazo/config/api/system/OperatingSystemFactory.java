/*
 * Hands out OperatingSystem instances. getOperatingSystem builds a new one for an explicit type on
 * each call, initialised with a fresh SettingsProvider. getCurrentOperatingSystem detects the host
 * from os.name and caches one instance; it keeps the provider passed on the first call, and later
 * calls ignore their argument.
 */
package com.sysazo.config.api.system;

import com.sysazo.config.settings.SettingsProvider;

public class OperatingSystemFactory {

    /**
     * Set once under the class lock and never reset.
     */
    private static OperatingSystem currentOperatingSystem;

    public static OperatingSystem getOperatingSystem(OperatingSystemType operatingSystemType) throws Exception {
        OperatingSystem result;

        // A null type makes the switch throw NullPointerException before the default branch is
        // reached.
        switch (operatingSystemType) {
            case Windows:
                result = new WindowsOperatingSystem();
                break;
            case Unix:
                result = new UnixOperatingSystem();
                break;
            default:
                throw new Exception("Unknown operating system");
        }
        result.init(new SettingsProvider());

        return result;
    }

    public static OperatingSystem getCurrentOperatingSystem(SettingsProvider settingsProvider) throws Exception {
        // The lock ensures that concurrent first calls create and initialise only one instance.
        synchronized (OperatingSystemFactory.class) {
            if (currentOperatingSystem == null) {
                String osName = System.getProperty("os.name");
                String osNameMatch = osName.toLowerCase();

                OperatingSystem operatingSystem;
                // Linux, Solaris/SunOS and macOS all map to the Unix variant, e.g. "Mac OS X"
                // matches "mac os"; any other name, such as "AIX", throws.
                if (osNameMatch.contains("linux")) {
                    operatingSystem = new UnixOperatingSystem();
                } else if (osNameMatch.contains("windows")) {
                    operatingSystem = new WindowsOperatingSystem();
                } else if (osNameMatch.contains("solaris") || osNameMatch.contains("sunos")) {
                    operatingSystem = new UnixOperatingSystem();
                } else if(osNameMatch.contains("mac os") || osNameMatch.contains("macos") || osNameMatch.contains("darwin")) {
                    operatingSystem = new UnixOperatingSystem();
                } else {
                    throw new Exception("Unsupported operating system");
                }
                operatingSystem.init(settingsProvider);

                currentOperatingSystem = operatingSystem;
            }

            return currentOperatingSystem;
        }
    }
}
