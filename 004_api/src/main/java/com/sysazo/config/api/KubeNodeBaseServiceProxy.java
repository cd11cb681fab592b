/*
 * Client-side stubs for three remote methods on a gate service: getVersion, stop and
 * isMainServiceLoaded. Each method has a blocking form and an async form that hands an
 * AsyncHandler to the inherited callMethodAsync. Every stub builds a MethodCalling from the
 * instance name, the method name, an empty argument array and 0. It turns off all three progress
 * switches and delegates to the inherited ServiceProxy call methods. All six stubs translate
 * exceptions in the same way.
 */
package com.sysazo.config.api;

import com.sysazo.config.jgate.comm.middlelevel.base.MethodCalling;
import com.sysazo.config.jgate.comm.middlelevel.base.ProgressSwitchers;
import com.sysazo.config.jgate.exceptions.GateMethodInternalException;
import com.sysazo.config.jgate.exceptions.GateMethodInvocationException;
import com.sysazo.config.jgate.exceptions.GateReceivedException;
import com.sysazo.config.jgate.proxy.ServiceProxy;
import com.sysazo.config.jgate.proxy.handlers.AsyncHandler;

public class KubeNodeBaseServiceProxy extends ServiceProxy {

    public  int getVersion() throws Exception {
        try {
            // The remote result comes back as Object and is cast to Integer and unboxed. A null or
            // non-Integer result therefore throws, and the generic catch below turns that into a
            // GateReceivedException.
            return  (Integer) this.callMethod(new MethodCalling(this.nameOfInstance, "getVersion", new Object[0], 0), new Object[0], new ProgressSwitchers(false, false, false), null);
        } catch (GateMethodInternalException e) {
            // An Exception cause is rethrown unwrapped. A cause that is not an Exception, such as
            // an Error or a missing cause, becomes a GateMethodInvocationException that wraps the
            // original.
            if(e.getCause() instanceof Exception) {
                throw (Exception)e.getCause();
            } else if(e.getCause() instanceof RuntimeException) {
                throw new Exception((RuntimeException)e.getCause());
            } else {
                throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
            }
        } catch (Exception e) {
            // Exceptions thrown from the catch clause above are not caught here, because sibling
            // catch clauses do not cover each other. This clause wraps every other failure of the
            // call in GateReceivedException.
            throw new GateReceivedException(e);
        }
    }

    /**
     * Calls the same remote method as getVersion. The String returned is whatever callMethodAsync
     * gives, not the int version.
     */
    public  String getVersionAsync(AsyncHandler asyncHandler) throws Exception {
        try {
            return  this.callMethodAsync(new MethodCalling(this.nameOfInstance, "getVersion", new Object[0], 0), new Object[0], new ProgressSwitchers(false, false, false), asyncHandler);
        } catch (GateMethodInternalException e) {
            if(e.getCause() instanceof Exception) {
                throw (Exception)e.getCause();
            } else if(e.getCause() instanceof RuntimeException) {
                throw new Exception((RuntimeException)e.getCause());
            } else {
                throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
            }
        } catch (Exception e) {
            throw new GateReceivedException(e);
        }
    }

    /**
     * Blocking call whose remote result is discarded; failures go through the same translation as
     * getVersion.
     */
    public  void stop() throws Exception {
        try {
            this.callMethod(new MethodCalling(this.nameOfInstance, "stop", new Object[0], 0), new Object[0], new ProgressSwitchers(false, false, false), null);
        } catch (GateMethodInternalException e) {
            if(e.getCause() instanceof Exception) {
                throw (Exception)e.getCause();
            } else if(e.getCause() instanceof RuntimeException) {
                throw new Exception((RuntimeException)e.getCause());
            } else {
                throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
            }
        } catch (Exception e) {
            throw new GateReceivedException(e);
        }
    }

    public  String stopAsync(AsyncHandler asyncHandler) throws Exception {
        try {
            // The returned String comes from callMethodAsync, as in the other async stubs.
            return  this.callMethodAsync(new MethodCalling(this.nameOfInstance, "stop", new Object[0], 0), new Object[0], new ProgressSwitchers(false, false, false), asyncHandler);
        } catch (GateMethodInternalException e) {
            if(e.getCause() instanceof Exception) {
                throw (Exception)e.getCause();
            } else if(e.getCause() instanceof RuntimeException) {
                throw new Exception((RuntimeException)e.getCause());
            } else {
                throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
            }
        } catch (Exception e) {
            throw new GateReceivedException(e);
        }
    }

    public  boolean isMainServiceLoaded() throws Exception {
        try {
            // As with getVersion, a null result fails when the Boolean is unboxed and ends up
            // wrapped in GateReceivedException.
            return  (Boolean) this.callMethod(new MethodCalling(this.nameOfInstance, "isMainServiceLoaded", new Object[0], 0), new Object[0], new ProgressSwitchers(false, false, false), null);
        } catch (GateMethodInternalException e) {
            if(e.getCause() instanceof Exception) {
                throw (Exception)e.getCause();
            } else if(e.getCause() instanceof RuntimeException) {
                throw new Exception((RuntimeException)e.getCause());
            } else {
                throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
            }
        } catch (Exception e) {
            throw new GateReceivedException(e);
        }
    }

    public  String isMainServiceLoadedAsync(AsyncHandler asyncHandler) throws Exception {
        try {
            // Passes asyncHandler straight to callMethodAsync, like the other async stubs.
            return  this.callMethodAsync(new MethodCalling(this.nameOfInstance, "isMainServiceLoaded", new Object[0], 0), new Object[0], new ProgressSwitchers(false, false, false), asyncHandler);
        } catch (GateMethodInternalException e) {
            if(e.getCause() instanceof Exception) {
                throw (Exception)e.getCause();
            } else if(e.getCause() instanceof RuntimeException) {
                throw new Exception((RuntimeException)e.getCause());
            } else {
                throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
            }
        } catch (Exception e) {
            throw new GateReceivedException(e);
        }
    }
}
