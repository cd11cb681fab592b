/*
 * Reads classpath resources into bytes and fills simple text templates by placeholder replacement.
 */
package com.sysazo.config.api.assets;

import com.sysazo.config.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class AssetsUtils {
    /**
     * The prefix is joined to the name as is, so it must end with a slash; a missing resource
     * yields null rather than an exception.
     */
    public static byte[] getResourceWithCustomPackage(String file, String prefix) throws IOException {
        String resourcePath = prefix + file;
        try (InputStream in = AssetsUtils.class.getResourceAsStream(resourcePath)) {
            if(in == null){
                return null;
            }
            return StreamUtils.loadInputStreamToBytes(in);
        }
    }

    public static byte[] getResource(String file) throws IOException {
        return getResourceWithCustomPackage(file, "/com/sysazo/config/api/assets/");

    }

    /**
     * Each "%%key%%" is replaced by its value, e.g. "%%name%%" with name=x becomes "x";
     * placeholders without a key stay. Line endings are turned into LF after substitution, so
     * values are normalised too.
     */
    public static String renderTemplate(String file, Map<String, String> data) throws Exception {
        byte[] bytes = getResource(file);
        if(bytes == null){
            return null;
        }
        String tpl = new String(bytes, StandardCharsets.UTF_8);
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                tpl = tpl.replace("%%" + entry.getKey() + "%%", entry.getValue());
            }
        }
        tpl = tpl.replaceAll("\r\n", "\n");
        return tpl;
    }
}
