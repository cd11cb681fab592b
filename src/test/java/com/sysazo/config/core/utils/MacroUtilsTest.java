/*
 * Loads a macros text with loadMacrosMap and expands macros with replaceMacros, covering a nested
 * macro, a parameter default and parameters given at the call.
 */
package com.sysazo.config.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sysazo.config.utils.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What MacroUtils.main does, on a macros file in a temp folder instead of the working-directory
 * ./hieengine_config/src/com/sysazo/config/modules/configs/macros.txt: loads the macros and replaces
 * MACRO="@@IHE_PARTNER_COMMON_PARAMS@@" in the main's sample document.
 */
class MacroUtilsTest {

    @Test
    void replacesTheSampleMacroWithNestedMacroAndParameters(@TempDir Path tmp) throws Exception {
        File macros = tmp.resolve("macros.txt").toFile();
        // The first line is plain text. Each @@NAME(body)@@ line defines a macro:
        // {host(localhost)} is a parameter with a default, {port} is one without, and
        // <<IHE_ENDPOINT(port=8080)>> calls another macro inside a body.
        Files.writeString(macros.toPath(), "Partner macros.\n"
                + "@@IHE_ENDPOINT(<endpoint host=\"{host(localhost)}\" port=\"{port}\"/>)@@\n"
                + "@@IHE_PARTNER_COMMON_PARAMS(oid=\"1.2.3\" <<IHE_ENDPOINT(port=8080)>>)@@\n");

        Map<String, String> map = MacroUtils.loadMacrosMap(FileUtils.loadFileToString(macros));

        // The whole MACRO="@@...@@" attribute, quotes included, gives way to the body. The nested
        // call inside it expands with host from its default localhost and port 8080.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + " <aurionPartner oid=\"1.2.3\" <endpoint host=\"localhost\" port=\"8080\"/>\n"
                + "                   </aurionPartner>",
                MacroUtils.replaceMacros("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                        + " <aurionPartner MACRO=\"@@IHE_PARTNER_COMMON_PARAMS@@\"\n"
                        + "                   </aurionPartner>", map));
        // Parameters given at the call, host=h and port=1, fill both braces and override the
        // default.
        assertEquals("<endpoint host=\"h\" port=\"1\"/>", MacroUtils.replaceMacros("@@IHE_ENDPOINT(host=h,port=1)@@", map));
    }
}
