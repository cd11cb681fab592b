/*
 * Expands text macros. Definitions are written as @@name(body)@@ blocks, read from a string or
 * from all files of a folder. A body can use earlier definitions through <<...>> and take
 * parameters as {param} or {param(default)}. replaceMacros expands @@name@@ or @@name(a=1,b=2)@@
 * references in a document, first in the MACRO="@@...@@" attribute form and then in the bare form.
 * An unclosed marker, an unknown macro or a missing required parameter throws an Exception.
 */
package com.sysazo.config.core.utils;

import com.sysazo.config.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MacroUtils {

    /**
     * Loads definitions from a relative file path and prints the expansion of a sample XML
     * fragment that uses the attribute form.
     */
    public static void main(String[] args) throws Exception {
        Map<String, String> map = loadMacrosMap(FileUtils.loadFileToString(new File("./hieengine_config/src/com/sysazo/config/modules/configs/macros.txt")));
        System.out.println(MacroUtils.replaceMacros("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                " <aurionPartner MACRO=\"@@IHE_PARTNER_COMMON_PARAMS@@\"\n" +
                "                   </aurionPartner>", map));

    }

    //Loads macros from all files of the folder, in the order of file names
    public static Map<String, String> loadMacros(File macrosRoot) throws Exception {
        // File.listFiles returns null when macrosRoot is not a readable directory, so the root
        // must be one.
        File[] macroFiles = macrosRoot.listFiles();

        // Sorting puts the file contents in path-name order, with no separator between files. That
        // order matters, because a definition can only use definitions that come before it.
        Arrays.sort(macroFiles);

        StringBuilder macroStr = new StringBuilder();
        for (File macroFile : macroFiles) {
            macroStr.append(new String(FileUtils.loadFileToBytes(macroFile), "UTF-8"));
        }

        return loadMacrosMap(macroStr.toString());
    }

    public static String replaceMacros(String document, Map<String, String> map) throws Exception {
        // The attribute form goes first, so the whole MACRO="@@X@@" text, quotes included, is
        // replaced by the expansion. The bare pass then handles any @@X@@ left over.
        document = replaceMacros("MACRO=\"@@", "@@\"", document, map);
        return replaceMacros("@@", "@@", document, map);
    }

    /**
     * Each body is expanded against the map built so far, so a <<name>> reference resolves only to
     * a macro defined earlier. A forward or self reference throws "Missing macro". A repeated name
     * overwrites the earlier entry.
     */
    public static Map<String, String> replaceInnerMacros(List<Macro> macros) throws Exception {
        Map<String, String> ret = new HashMap<String, String>();
        for (Macro macro : macros) {
            String document = macro.getValue();
            document = replaceMacros("MACRO=\"<<", ">>\"", document, ret);
            document = replaceMacros("<<", ">>", document, ret);
            ret.put(macro.getName(), document);
        }
        return ret;
    }

    public static String replaceMacros(String startSequennce, String endSequennce, String document, Map<String, String> map) throws Exception {
        StringBuilder buffer = new StringBuilder();

        int nextPosition = document.indexOf(startSequennce);
        int lastPosition = 0;
        while (nextPosition >= 0) {

            buffer.append(document.substring(lastPosition, nextPosition));
            // The end marker is searched only after the start marker, so when both are "@@" the
            // opening marker is not taken as the end.
            lastPosition = document.indexOf(endSequennce, nextPosition + startSequennce.length());
            if (lastPosition == -1) {
                throw new Exception("Invalid macro \"" + document.substring(nextPosition + startSequennce.length(), Math.min(document.length(), nextPosition + startSequennce.length() + 10)) + "\"");
            } else {
                String value = document.substring(nextPosition + startSequennce.length(), lastPosition).trim();
                int bracket = value.indexOf("(");
                if (bracket != -1) {
                    value = value.substring(0, value.length() - 1);
                    String macroName = value.substring(0, bracket);
                    String macroParam = value.substring(bracket + 1);
                    if (!map.containsKey(macroName)) {
                        throw new Exception("Missing macro \"" + macroName + "\"");
                    }
                    String macroValue = map.get(macroName);
                    Map<String, String> params = parseParams(macroParam);
                    macroValue = replaceMacroContent(macroValue, params);
                    buffer.append(macroValue);
                } else {
                    if (!map.containsKey(value)) {
                        throw new Exception("Missing macro \"" + value + "\"");
                    }
                    String macroValue = map.get(value);
                    // Without parameters the body is expanded with an empty map, so only
                    // {x(default)} placeholders resolve and a plain {x} throws.
                    macroValue = replaceMacroContent(macroValue, new HashMap<String, String>());
                    buffer.append(macroValue);
                }
                // Scanning resumes after the end marker, so text produced by an expansion is not
                // scanned again within this pass.
                lastPosition = lastPosition + endSequennce.length();
            }
            nextPosition = document.indexOf(startSequennce, lastPosition);
        }
        // The rest of the document is appended; a document with no start marker comes back
        // unchanged.
        buffer.append(document.substring(lastPosition));
        return buffer.toString();
    }


    public static Map<String, String> loadMacrosMap(String document) throws Exception {
        List<Macro> macros = loadMacros(document);
        return replaceInnerMacros(macros);
    }

    public static List<Macro> loadMacros(String document) throws Exception {
        List<Macro> ret = new ArrayList<Macro>();

        String startSequennce = "@@";
        String endSequennce = ")@@";


        int nextPosition = document.indexOf(startSequennce);
        int lastPosition = 0;
        while (nextPosition >= 0) {
            lastPosition = document.indexOf(endSequennce, nextPosition + startSequennce.length());
            if (lastPosition == -1) {
                throw new Exception("Invalid macro \"" + document.substring(nextPosition + startSequennce.length(), Math.min(document.length(), nextPosition + startSequennce.length() + 10)) + "\"");
            } else {
                String value = document.substring(nextPosition + startSequennce.length(), lastPosition).trim();
                int bracket = value.indexOf("(");
                if (bracket != -1) {
                    String macroName = value.substring(0, bracket);
                    String macroValue = value.substring(bracket + 1);
                    ret.add(new Macro(macroName, macroValue));
                }
                lastPosition = lastPosition + endSequennce.length();
            }
            nextPosition = document.indexOf(startSequennce, lastPosition);
        }
        return ret;
    }


    /**
     * {name} must be in the map. {name(default)} uses the mapped value when there is one, and
     * otherwise the default, e.g. "{port(80)}" with no parameters gives "80". Any "{" in a body
     * needs a matching "}", or this throws.
     */
    private static String replaceMacroContent(String document, Map<String, String> map) throws Exception {
        String startSequennce = "{";
        String endSequennce = "}";

        StringBuilder buffer = new StringBuilder();

        int nextPosition = document.indexOf(startSequennce);
        int lastPosition = 0;
        while (nextPosition >= 0) {

            buffer.append(document.substring(lastPosition, nextPosition));
            lastPosition = document.indexOf(endSequennce, nextPosition + startSequennce.length());
            if (lastPosition == -1) {
                throw new Exception("Invalid macro content \"" + document.substring(nextPosition + startSequennce.length(), Math.min(document.length(), nextPosition + startSequennce.length() + 10)) + "\"");
            } else {
                String value = document.substring(nextPosition + startSequennce.length(), lastPosition).trim();
                int bracket = value.indexOf("(");
                if (bracket != -1) {
                    value = value.substring(0, value.length() - 1);
                    String macroName = value.substring(0, bracket);
                    String macroDefaultValue = value.substring(bracket + 1);
                    if (map.containsKey(macroName)) {
                        buffer.append(map.get(macroName));
                    } else {
                        buffer.append(macroDefaultValue);
                    }
                } else {
                    if (!map.containsKey(value)) {
                        throw new Exception("Missing macro parameter \"" + value + "\"");
                    }
                    buffer.append(map.get(value));
                }
                lastPosition = lastPosition + endSequennce.length();
            }
            nextPosition = document.indexOf(startSequennce, lastPosition);
        }
        buffer.append(document.substring(lastPosition));
        return buffer.toString();
    }


    /**
     * Splits "a=1,b=2" into a map and returns an empty map for an empty string. Each piece must
     * contain exactly one "=", so values cannot hold "," or "=". Keys and values are not trimmed,
     * so "a = 1" gives the key "a ".
     */
    private static Map<String, String> parseParams(String s) throws Exception {
        Map<String, String> ret = new HashMap<String, String>();
        if (s.equals("")) {
            return ret;
        }

        String[] params = s.split(",");
        for (String param : params) {
            String[] oneParam = param.split("=");
            if (oneParam.length != 2) {
                throw new Exception("Invalid macro definition:" + s);
            }
            ret.put(oneParam[0], oneParam[1]);
        }
        return ret;
    }
}
