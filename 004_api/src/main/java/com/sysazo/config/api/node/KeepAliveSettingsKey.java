/*
 * Immutable key pairing a name with whether it names an engine or a group. An engine and a group
 * with the same name give different keys, because equals and hashCode both include the type.
 */
package com.sysazo.config.api.node;

import java.io.Serializable;
import java.util.Objects;

/**
 * Names an engine or an engine group in the keep-alive settings.
 */
public final class KeepAliveSettingsKey implements Serializable {

    public enum Type {
        ENGINE, GROUP
    }

    private final String name;
    private final Type type;

    public KeepAliveSettingsKey(String name, Type type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is enough here because the class is final, so no subclass can break symmetry;
        // it also returns false for null.
        if (!(o instanceof KeepAliveSettingsKey)) {
            return false;
        }
        KeepAliveSettingsKey that = (KeepAliveSettingsKey) o;
        return Objects.equals(name, that.name) && type == that.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type);
    }
}
