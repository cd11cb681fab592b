/*
 * Holds the paging, sorting and filter-rule state for a log listing. By default it asks for page
 * 0, ordered by "date" descending, with a fixed page size of 40. Rules accumulate through
 * addFilterRule until clearRules empties them.
 */
package com.sysazo.config.api.hub;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActionLogItemFilter implements Serializable {

	private int page = 0;
	private String orderBy = "date";
	private boolean asc = false;

	/**
	 * The list is final and getFilterRules returns this same instance, so callers that change the
	 * returned list change the filter's rules.
	 */
	private final List<FilterRule> filterRules = new ArrayList<>();

	private boolean isFiltering = false;
	private final int pageSize = 40;


	public boolean isFiltering() {
		return isFiltering;
	}

	public void setFiltering(boolean filtering) {
		isFiltering = filtering;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public boolean isAsc() {
		return asc;
	}

	public void setAsc(boolean asc) {
		this.asc = asc;
	}

	public List<FilterRule> getFilterRules() {
		return filterRules;
	}

	/**
	 * Delegates to List.contains, so whether a match is found depends on how FilterRule defines
	 * equals.
	 */
	public boolean contains(Object o) {
		return filterRules.contains(o);
	}

	public void clearRules() {
		filterRules.clear();
	}

	public void addFilterRule(Object value, ActionLogItemFilterField field) {
		FilterRule f = new FilterRule(field, value);
		filterRules.add(f);
	}

	public int getPageSize() {
		return pageSize;
	}
}
