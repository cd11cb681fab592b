/*
 * Pairs an action log filter field with the value it must have, in two final fields. Equality
 * compares the field by reference (==) and the value with Objects.equals, so two rules match when
 * both parts match, including when both values are null.
 */
package com.sysazo.config.api.hub;

import java.io.Serializable;
import java.util.Objects;

/**
 * One action log filter condition: a field and the value it must have.
 */
public class FilterRule implements Serializable {

	private final ActionLogItemFilterField field;
	private final Object value;

	public FilterRule(ActionLogItemFilterField field, Object value) {
		this.field = field;
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		FilterRule that = (FilterRule) o;
		return field == that.field && Objects.equals(value, that.value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(field, value);
	}
}
