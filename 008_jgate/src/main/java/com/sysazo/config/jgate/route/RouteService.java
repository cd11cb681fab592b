/*
 * Contract for turning a path string into a RoutePath; implementations may throw any Exception.
 */
package com.sysazo.config.jgate.route;

public interface RouteService {


    public RoutePath route(String path) throws Exception;


}
