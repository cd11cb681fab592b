/*
 * Orders dot-separated version strings part by part, comparing digit-only parts as integers and
 * all other parts as text. The ordering is reversed: compare returns a positive value when the
 * first string is the lower version, so sorting with it puts the highest version first. main
 * prints its results with that reading.
 */
package com.sysazo.config.utils;

import java.util.Comparator;

/**
 * Comparator for strings of type x.x.x.x where all x's can easily be cast into
 * integers. Parts that are not numeric are compared as strings.
 * 
 * examples:
 * 
 * 1.2.3 < 1.2.3.4
 * 
 * 1.2.3 < 1.2.4
 * 
 * 1.2.4 > 1.2.3
 * 
 */
public class VersionStringsComparator implements Comparator {

    public static void main(String[] args) {
        String[][] data = {
                {"1.2.3", "1.2.3"},
                {"1.2.3", "1.2.4"},
                {"1.2.4", "1.2.3"},
                {"1.2.3", "1.2.3.1"},
                {"2020.2.3.1", "1.2.3"},
                {"10.2.3.A", "1.2.3.B"}
        };
        VersionStringsComparator c = new VersionStringsComparator();
        for (String[] item : data) {
            int res = c.compare(item[0], item[1]);
            String sign = "=";
            if (res < 0) {
                sign = ">";
            } else if (res > 0) {
                sign = "<";
            }
            System.out.println(""+item[0] + " "+sign+" " + item[1]);
        }
    }

    @Override
    public int compare(Object v1, Object v2) {
        return compareVersionStrings((String) v1, (String) v2);
    }

    /**
     * Parts are walked left to right and the first differing part decides; e.g. "1.2.3" vs "1.2.4"
     * gives 4 - 3 = 1, and "10.2.3.A" vs "1.2.3.B" gives 1 - 10 = -9.
     */
    public int compareVersionStrings(String v1, String v2) {
        String[] v1Parts = v1.split("\\.");
        String[] v2Parts = v2.split("\\.");
        int num = (v1Parts.length > v2Parts.length ? v1Parts.length
                : v2Parts.length);
        for (int i = 0; i < num; i++) {
            if (v1Parts.length <= i) {
                return 1;
            } else if (v2Parts.length <= i) {
                return -1;
            } else {
                String v1Part = v1Parts[i];
                String v2Part = v2Parts[i];
                if (isNumeric(v1Part) && isNumeric(v2Part)) {
                    int v1Num = Integer.valueOf(v1Part);
                    int v2Num = Integer.valueOf(v2Part);
                    if (v1Num != v2Num) {
                        return v2Num - v1Num;
                    }
                } else {
                    // The arguments are swapped so that text parts keep the same reversed order as
                    // numeric parts.
                    int res = v2Part.compareTo(v1Part);
                    if (res != 0) {
                        return res;
                    }
                }
            }
        }
        return 0;
    }

    protected boolean isNumeric(String value) {
        for (char c : value.toCharArray()) {
            if (!Character.isDigit(c)) {
                return false;
            }
        }
        return true;
    }
}
