/*
 * Ordered list of gate node ids, built from a list or an array of strings and taken from its end
 * one at a time by removeLast.
 */
package com.sysazo.config.jgate.comm.middlelevel.request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GateRoutePath implements Serializable {
	private List<GateRequestRoutePathElement> elements = new ArrayList<GateRequestRoutePathElement>();
	
	public GateRoutePath(List<String> ids) {
		for(String id: ids) {
			elements.add(new GateRequestRoutePathElement(id));
		}
	}
	
	public GateRoutePath(String[] ids) {
		for(String id: ids) {
			elements.add(new GateRequestRoutePathElement(id));
		}
	}

	/**
	 * Returns null when the path is empty. For example, ids A, B, C come back as C, then B, then
	 * A.
	 */
	public String removeLast() {
		if (elements.size() > 0) {
			String id = elements.get(elements.size() - 1).getGateNodeId();
			elements.remove(elements.size() - 1);
			return id;
		} else {
			return null;
		}
	}

	public int size() {
		return elements.size();
	}
	
	/**
	 * Joins the ids with commas, and an empty path gives an empty string.
	 */
	public String toString() {
		String ret = "";
		for(GateRequestRoutePathElement element : elements) {
			if (!ret.equals("")) {
				ret += ",";
			}
			ret += element.getGateNodeId();
		}
		return ret;
	}
}
