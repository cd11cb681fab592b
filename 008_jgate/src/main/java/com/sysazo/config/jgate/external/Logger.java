/*
 * Callback that receives one record per gated method call, carrying a result code from the
 * constants declared here.
 */
package com.sysazo.config.jgate.external;

import java.lang.reflect.Method;

public interface Logger {
    int OK = 0;
    int ERROR_ACCESS_DENIED = 1;
    int ERROR_INVALID_METHOD_NAME = 2;
    int ERROR_RESOLVER_ERROR = 3;
    int ERROR_INSIDE_METHOD = 4;

    public void logMethod( int result, String executorAddress, Exception error, String rule, Object target, Method method, Object[] arguments, String login );
    
}
