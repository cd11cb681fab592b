/*
 * Given a record and a ConfigContext, returns the records inside it; may throw any exception.
 */
package com.sysazo.config.core.virtual;

import java.util.List;

public interface VirtualConfigRepository {
    List<VirtualConfigItemRecord> goInside(VirtualConfigItemRecord virtualConfigItem,
            ConfigContext context) throws Exception;
}
