/*
 * Intersects two string arrays through HashSets, so the result holds each common value once, in no
 * fixed order.
 */
package com.sysazo.config.jgate.util;

import java.util.HashSet;
import java.util.Set;

/**
 * Things that are missing from {@link java.util.Arrays}
 */
public class Arrays {


    public static String[] intersection(String[] a, String[] b) {
        Set<String> aSet = new HashSet<>(java.util.Arrays.asList(a));
        Set<String> bSet = new HashSet<>(java.util.Arrays.asList(b));

        aSet.retainAll(bSet);

        return aSet.toArray(new String[0]);
    }

}
