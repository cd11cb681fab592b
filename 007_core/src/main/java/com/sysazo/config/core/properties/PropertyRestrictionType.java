/*
 * Named regular-expression restrictions on property values, looked up by name and applied as a
 * whole-string match.
 */
package com.sysazo.config.core.properties;

public enum PropertyRestrictionType {

    PARTNER_IDENTIFICATOR("[A-Za-z][\\w-]*");

    private final String regEx;

    private PropertyRestrictionType(String regEx) {
        this.regEx = regEx;
    }

    /**
     * Matches names ignoring case; returns null for a null or unknown name.
     */
    public static PropertyRestrictionType resolve(String name) {
        PropertyRestrictionType found = null;
        for (PropertyRestrictionType propertyRestrictionType : PropertyRestrictionType.values()) {
            if (propertyRestrictionType.name().equalsIgnoreCase(name)) {
                found = propertyRestrictionType;
                break;
            }
        }
        return found;
    }

    public boolean validate(String value) {
        // String.matches requires the whole value to fit: "partner-1" passes, while "1partner"
        // fails because the first character must be a letter. A null value is tested as the empty
        // string.
        return value == null ? "".matches(regEx) : value.matches(regEx);
    }
}
