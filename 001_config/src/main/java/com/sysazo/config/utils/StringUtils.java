package com.sysazo.config.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StringUtils {

    public static String arrayToString(String[] array, String separator) {
        return String.join(separator, array);
    }

    public static String listToString(Collection<String> list, String separator) {
        return String.join(separator, list);
    }

    public static String emptyStringIfNull(String s) {
        return s == null ? "" : s;
    }

    public static boolean isDefined(String s) {
        return s != null && !s.isEmpty();
    }

    public static String repeat(String s, int count) {
        return s.repeat(count);
    }

    /**
     * Splits on whitespace; single or double quotes group an argument and are removed.
     */
    public static String[] parseCommandline(String commandline) {
        List<String> result = new ArrayList<>();
        // null gives an empty array. An all-whitespace line gives an empty array too.
        if (commandline == null) {
            return new String[0];
        }
        StringBuilder current = new StringBuilder();
        boolean inArgument = false;
        char quote = 0;
        for (char c : commandline.toCharArray()) {
            // Inside quotes everything, whitespace included, is kept up to the same quote char.
            // The other quote char is taken literally.
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                } else {
                    current.append(c);
                }
            } else if (c == '"' || c == '\'') {
                // Quotes may start mid-word: ab"c d" gives the single argument "abc d".
                quote = c;
                // Set here so that an empty quoted pair still yields an argument: a "" b gives [a,
                // "", b].
                inArgument = true;
            } else if (Character.isWhitespace(c)) {
                if (inArgument) {
                    result.add(current.toString());
                    current.setLength(0);
                    inArgument = false;
                }
            } else {
                current.append(c);
                inArgument = true;
            }
        }
        // An unclosed quote is not an error; its text up to the end becomes the last argument.
        if (inArgument) {
            result.add(current.toString());
        }
        return result.toArray(new String[0]);
    }
}
