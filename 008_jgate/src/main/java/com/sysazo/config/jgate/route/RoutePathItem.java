/*
 * Serializable route step holding a node id and a url; toString prints them as id(url), e.g. id a
 * with url b gives a(b).
 */
package com.sysazo.config.jgate.route;

import java.io.Serializable;

public class RoutePathItem implements Serializable {


    private String id;


    private String url;


    public String getId() {
        return id;
    }


    public void setId(String id) {
        this.id = id;
    }


    public void setUrl(String url) {
        this.url = url;
    }


    @Override
    public String toString() {
        return id + "(" + url + ")";
    }


}
