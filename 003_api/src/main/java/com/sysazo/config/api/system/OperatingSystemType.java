package com.sysazo.config.api.system;

public enum OperatingSystemType {
    /**
     * valueOf needs these exact names, case included.
     */
    Windows, Unix
}
