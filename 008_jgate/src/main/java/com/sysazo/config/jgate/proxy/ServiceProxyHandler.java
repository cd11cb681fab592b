/*
 * Declares how a proxied service method is invoked. callMethod runs a MethodCalling with its
 * parameters and returns the result or throws, reporting progress through a SyncMethodHandler.
 * callMethodAsync instead takes an AsyncHandler, whose callbacks carry a String call id, and
 * itself returns a String. Both also take progress switches, the caller's class loader and a route
 * path.
 */
package com.sysazo.config.jgate.proxy;

import com.sysazo.config.jgate.comm.middlelevel.base.MethodCalling;
import com.sysazo.config.jgate.comm.middlelevel.base.ProgressSwitchers;
import com.sysazo.config.jgate.comm.middlelevel.request.GateRoutePath;
import com.sysazo.config.jgate.proxy.handlers.AsyncHandler;
import com.sysazo.config.jgate.proxy.handlers.SyncMethodHandler;

public interface ServiceProxyHandler {
    Object callMethod(MethodCalling methodCalling,
                      Object[] params,
                      ProgressSwitchers progressSwitchers,
                      SyncMethodHandler progressHandler,
                      ClassLoader classLoaderOutsideProxy,
                      GateRoutePath routePath) throws Exception;
    String callMethodAsync(MethodCalling methodCalling,
                      Object[] params,
                      ProgressSwitchers progressSwitchers,
                      AsyncHandler progressHandler,
                      ClassLoader classLoaderOutsideProxy,
                      GateRoutePath routePath);

    String getClientId();
}
