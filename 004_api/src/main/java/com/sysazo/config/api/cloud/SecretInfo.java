/*
 * Identifies a secret by name and an optional item within it, usable in hash-based and sorted
 * collections. Equality, hash and ordering all follow the same name and item pair.
 */
package com.sysazo.config.api.cloud;

import java.io.Serializable;

public class SecretInfo implements Comparable<SecretInfo>, Serializable {

    public final String name;
    public final String item;

    public SecretInfo(String name) {
        this(name, null);
    }

    public SecretInfo(String name, String item) {
        this.name = name;
        // A blank item is stored as null, so SecretInfo("db", " ") equals SecretInfo("db").
        this.item = (item == null || item.isBlank()) ? null : item;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof SecretInfo)) {
            return false;
        }
        SecretInfo info = (SecretInfo) obj;
        if (this.name == null && info.name != null) {
            return false;
        }
        if (this.name != null && !this.name.equals(info.name)) {
            return false;
        }
        if (this.item == null && info.item != null) {
            return false;
        }
        if (this.item != null && !this.item.equals(info.item)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the "name::item" text, e.g. "db::null" for a missing item, matching equals.
        return String.format("%s::%s", this.name, this.item).hashCode();
    }

    @Override
    public int compareTo(SecretInfo o) {
        // A null argument returns -1 instead of throwing; otherwise the "name::item" texts are
        // compared as strings.
        if (o == null) {
            return -1;
        }


        String o1Data = String.format("%s::%s", this.name, this.item);
        String o2Data = String.format("%s::%s", o.name, o.item);

        return o1Data.compareTo(o2Data);
    }

}
