package com.sysazo.config.core.properties;

import java.util.Objects;

/**
 * A parameter id with its value; two parameters are equal when both id and value are equal.
 */
public class Parameter {

    private final String id;
    private final String value;

    public Parameter(String id, String value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    /**
     * A null id or value is allowed, and two nulls compare equal. hashCode uses the same two
     * fields, so equal parameters hash alike. Because of instanceof, a subclass instance can equal
     * a Parameter.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Parameter)) {
            return false;
        }
        Parameter other = (Parameter) o;
        return Objects.equals(id, other.id) && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, value);
    }
}
