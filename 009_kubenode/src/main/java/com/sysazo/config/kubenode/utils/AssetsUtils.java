/*
 * Loads files bundled on the classpath under a fixed assets package and renders text templates
 * from them by replacing %%key%% placeholders; both methods return null for a missing asset.
 */
package com.sysazo.config.kubenode.utils;

import com.sysazo.config.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class AssetsUtils {
    public static byte[] getResource(String file) throws IOException {
        final String resourcePath = "/com/sysazo/config/kubenode/assets/"+file;
        try (InputStream in = AssetsUtils.class.getResourceAsStream(resourcePath)
        ) {
            // getResourceAsStream returns null when no resource exists at the path.
            if (in == null) {
                return null;
            }

            return StreamUtils.loadInputStreamToBytes(in);
        }
    }

    public static String renderTemplate(String file, Map<String,String> data) throws Exception {
        byte[] bytes = getResource(file);
        if (bytes == null) return null;

        String tpl = new String(bytes, StandardCharsets.UTF_8);
        if (data != null) {
            for(Map.Entry<String,String> entry : data.entrySet()) {
                String wildcard = "%%" + entry.getKey() + "%%";
                // Key host with value node1 turns %%host%% into node1; placeholders without an
                // entry stay as written.
                tpl = tpl.replace(wildcard, entry.getValue());
            }
        }

        // This runs after substitution, so CRLF in inserted values also becomes LF.
        tpl = tpl.replaceAll("\r\n", "\n");

        return tpl;
    }
}
