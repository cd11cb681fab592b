/*
 * Substitutes the two registered run-script macros with values from the caller's map. A macro that
 * is missing from the map, or mapped to null, stays in the text unchanged.
 */
package com.sysazo.config.api.deployment;

import java.util.List;
import java.util.Map;

public class RunScriptMacroReplacer {

    private static final List<String> REGISTERED_MACROS = List.of("%ROOT%", "%PERSISTENCE_ROOT%");

    public static String replaceMacros(String stringToReplace, Map<String, String> replaceValues) {
        if (replaceValues.isEmpty()) {
            return stringToReplace;
        }

        for (String registeredMacro : REGISTERED_MACROS) {
            String value = replaceValues.getOrDefault(registeredMacro, null);

            if (value == null) {
                continue;
            }

            // Replaces every literal occurrence of the macro. "%ROOT%" is replaced first, so a
            // "%PERSISTENCE_ROOT%" inside its value would still be replaced on the next pass.
            stringToReplace = stringToReplace.replace(registeredMacro, value);
        }

        return stringToReplace;
    }

}
