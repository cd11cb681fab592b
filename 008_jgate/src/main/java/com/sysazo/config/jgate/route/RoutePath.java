/*
 * Ordered list of route items, each pairing an id with a url, which can be built from parallel
 * arrays. It can be turned into a GateRoutePath that holds the ids in reverse order. Serializing
 * it also serializes every RoutePathItem in the list.
 */
package com.sysazo.config.jgate.route;

import com.sysazo.config.jgate.comm.middlelevel.request.GateRoutePath;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RoutePath implements Serializable {


    private List<RoutePathItem> elements = new ArrayList<>();


    public RoutePath() {
    }


    /**
     * ids drives the loop, so urls must be at least as long as ids; extra urls are ignored.
     */
    public RoutePath(String[] ids, String[] urls) {
        for (int i=0; i< ids.length; i++) {
            RoutePathItem routePathItem = new RoutePathItem();
            routePathItem.setId(ids[i]);
            routePathItem.setUrl(urls[i]);
            add(routePathItem);
        }
    }


    /**
     * Collects ids from the last element down to index, inclusive. With four elements and index 1,
     * the list holds the ids of elements 3, 2 and 1. An index at or past size() yields an empty
     * list.
     */
    public GateRoutePath constructPathForGate(int index) {
        List<String> ids = new ArrayList<>();
        for (int i=size()-1; i>=index; i--) {
            ids.add(get(i).getId());
        }
        return new GateRoutePath(ids);
    }


    public RoutePathItem get(int index) {
        return elements.get(index);
    }


    public void add(RoutePathItem routePathItem) {
        elements.add(routePathItem);
    }


    public int size() {
        return elements.size();
    }


    @Override
    public String toString() {
        // Items are joined with commas and no surrounding brackets.
        String ret = "";
        for (RoutePathItem element : elements) {
            if (!ret.equals("")) {
                ret += ",";
            }
            ret += element.toString();
        }
        return ret;
    }


}
