package com.sysazo.config.jgate;

import com.sysazo.config.jgate.proxy.ServiceProxy;
import com.sysazo.config.jgate.comm.middlelevel.base.MethodCalling;
import com.sysazo.config.jgate.comm.middlelevel.base.ProgressSwitchers;
import com.sysazo.config.jgate.proxy.handlers.AsyncHandler;
import com.sysazo.config.jgate.proxy.handlers.AsyncMethodHandler;
import com.sysazo.config.jgate.proxy.handlers.AsyncProgressMethodHandler;
import com.sysazo.config.jgate.proxy.handlers.SyncMethodHandler;
import com.sysazo.config.jgate.proxy.handlers.SyncProgressMethodHandler;
import com.sysazo.config.jgate.proxy.progress.ProgressWorker;

import com.sysazo.config.jgate.exceptions.*;

public class EchoServiceProxy extends ServiceProxy {

    /**
     * add(3, 4) returns 7: the boxed result is cast to Integer and unboxed. null is passed as the
     * handler because add reports no progress, and the empty second array means no extra objects,
     * unlike upload.
     */
    public int add( int param0, int param1 ) throws java.lang.Exception { 
        try {
            // The trailing 0 is what the plain methods pass; upload passes 2 and download passes
            // 1.
            return (Integer) callMethod(
                        new MethodCalling(nameOfInstance, "add",  new Object[] { param0, param1 },0),
                         new Object[] {  },
                        new ProgressSwitchers(false, false, false),
                        null);
        } catch (GateMethodInternalException e) {
            // The remote failure arrives as the cause, and a cause that is an Exception is
            // rethrown unwrapped. Exceptions thrown inside this clause skip the catch (Exception)
            // below, since sibling catch clauses never cover each other.
            if (e.getCause() instanceof java.lang.Exception)
                throw (java.lang.Exception) e.getCause();
            if (e.getCause() instanceof RuntimeException)
                throw new Exception((RuntimeException) e.getCause());
            // Any other cause, such as an Error or a null cause (instanceof is false for null),
            // becomes a GateMethodInvocationException carrying the internal exception.
            throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
        } catch (Exception e) {
            // Every other exception from the call, checked or not, is wrapped once in
            // GateReceivedException.
            throw new GateReceivedException(e);
        }
    }

    /**
     * Same MethodCalling and switches as add, but the outcome goes to the handler, and the String
     * from callMethodAsync is returned instead of the sum.
     */
    public String addAsync( int param0, int param1, final AsyncHandler handler ) throws java.lang.Exception { 
        try {
            return callMethodAsync(
                        new MethodCalling(nameOfInstance, "add",  new Object[] { param0, param1 },0),
                         new Object[] {  },
                        new ProgressSwitchers(false, false, false),
                        handler);
        } catch (GateMethodInternalException e) {
            if (e.getCause() instanceof java.lang.Exception)
                throw (java.lang.Exception) e.getCause();
            if (e.getCause() instanceof RuntimeException)
                throw new Exception((RuntimeException) e.getCause());
            throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
        } catch (Exception e) {
            throw new GateReceivedException(e);
        }
    }

    /**
     * The handler's runtime type picks the path; both paths set the third ProgressSwitchers flag.
     */
    public String count( int param0, final SyncMethodHandler handler ) throws java.lang.Exception { 
        try {
        // Progress handlers go through doWorkerProgress, with the ProgressWorker making the actual
        // call; the cast to SyncProgressMethodHandler relies on this check.
        if ( handler instanceof SyncProgressMethodHandler ) {
            // Held in a final local so the anonymous worker can capture it. This path uses the
            // three-argument MethodCalling and passes no second array.
            final Object[] objects =  new Object[] { param0 };
            return (String) doWorkerProgress( new  ProgressWorker() {
                public Object callMethodInWorker() throws Exception {
                    return (String) callMethod(
                        new MethodCalling(nameOfInstance, "count", objects ),
                        new ProgressSwitchers(false, false, true),
                        handler);
                }
            },  (SyncProgressMethodHandler) handler);
        } else {
            // Any other handler, or null, since instanceof is false for null, takes the direct
            // blocking call.
            return (String) callMethod(
                        new MethodCalling(nameOfInstance, "count",  new Object[] { param0 },0),
                         new Object[] {  },
                        new ProgressSwitchers(false, false, true),
                        handler);
        }
        } catch (GateMethodInternalException e) {
            if (e.getCause() instanceof java.lang.Exception)
                throw (java.lang.Exception) e.getCause();
            if (e.getCause() instanceof RuntimeException)
                throw new Exception((RuntimeException) e.getCause());
            throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
        } catch (Exception e) {
            throw new GateReceivedException(e);
        }
    }

    /**
     * Same split as count, keyed on AsyncProgressMethodHandler; both branches return the String
     * from callMethodAsync.
     */
    public String countAsync( int param0, final AsyncMethodHandler handler ) throws java.lang.Exception { 
        try {
        if ( handler instanceof AsyncProgressMethodHandler ) {
            final Object[] objects =  new Object[] { param0 };
            return (String) doWorkerProgress( new  ProgressWorker() {
                public Object callMethodInWorker() throws Exception {
                    return callMethodAsync(
                        new MethodCalling(nameOfInstance, "count", objects ),
                        new ProgressSwitchers(false, false, true),
                        handler);
                }
            },  (AsyncProgressMethodHandler) handler);
        } else {
            // A plain AsyncMethodHandler, or null, goes straight to callMethodAsync.
            return callMethodAsync(
                        new MethodCalling(nameOfInstance, "count",  new Object[] { param0 },0),
                         new Object[] {  },
                        new ProgressSwitchers(false, false, true),
                        handler);
        }
        } catch (GateMethodInternalException e) {
            if (e.getCause() instanceof java.lang.Exception)
                throw (java.lang.Exception) e.getCause();
            if (e.getCause() instanceof RuntimeException)
                throw new Exception((RuntimeException) e.getCause());
            throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
        } catch (Exception e) {
            throw new GateReceivedException(e);
        }
    }

    /**
     * The remote fail always throws IllegalStateException with the given message. What the caller
     * gets depends on how callMethod reports that to the catch clauses below.
     */
    public String fail( String param0 ) throws java.lang.Exception { 
        try {
            return (String) callMethod(
                        new MethodCalling(nameOfInstance, "fail",  new Object[] { param0 },0),
                         new Object[] {  },
                        new ProgressSwitchers(false, false, false),
                        null);
        } catch (GateMethodInternalException e) {
            if (e.getCause() instanceof java.lang.Exception)
                throw (java.lang.Exception) e.getCause();
            if (e.getCause() instanceof RuntimeException)
                throw new Exception((RuntimeException) e.getCause());
            throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
        } catch (Exception e) {
            throw new GateReceivedException(e);
        }
    }

    public String failAsync( String param0, final AsyncHandler handler ) throws java.lang.Exception { 
        try {
            return callMethodAsync(
                        new MethodCalling(nameOfInstance, "fail",  new Object[] { param0 },0),
                         new Object[] {  },
                        new ProgressSwitchers(false, false, false),
                        handler);
        } catch (GateMethodInternalException e) {
            if (e.getCause() instanceof java.lang.Exception)
                throw (java.lang.Exception) e.getCause();
            if (e.getCause() instanceof RuntimeException)
                throw new Exception((RuntimeException) e.getCause());
            throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
        } catch (Exception e) {
            throw new GateReceivedException(e);
        }
    }

    /**
     * Returns the service's greeting, a space and param0; for example, Hi from B, C for C.
     */
    public String hello( String param0 ) throws java.lang.Exception { 
        try {
            return (String) callMethod(
                        new MethodCalling(nameOfInstance, "hello",  new Object[] { param0 },0),
                         new Object[] {  },
                        new ProgressSwitchers(false, false, false),
                        null);
        } catch (GateMethodInternalException e) {
            if (e.getCause() instanceof java.lang.Exception)
                throw (java.lang.Exception) e.getCause();
            if (e.getCause() instanceof RuntimeException)
                throw new Exception((RuntimeException) e.getCause());
            throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
        } catch (Exception e) {
            throw new GateReceivedException(e);
        }
    }

    /**
     * Asynchronous hello: the greeting goes to the handler, not to the return value.
     */
    public String helloAsync( String param0, final AsyncHandler handler ) throws java.lang.Exception { 
        try {
            return callMethodAsync(
                        new MethodCalling(nameOfInstance, "hello",  new Object[] { param0 },0),
                         new Object[] {  },
                        new ProgressSwitchers(false, false, false),
                        handler);
        } catch (GateMethodInternalException e) {
            if (e.getCause() instanceof java.lang.Exception)
                throw (java.lang.Exception) e.getCause();
            if (e.getCause() instanceof RuntimeException)
                throw new Exception((RuntimeException) e.getCause());
            throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
        } catch (Exception e) {
            throw new GateReceivedException(e);
        }
    }

    /**
     * upload is void, so the result is dropped. Only the name is in the argument array; the stream
     * and the ProgressHandler go in the second array, and the trailing number is 2. The service's
     * own upload takes no ProgressHandler.
     */
    public void upload( String param0, com.sysazo.config.utils.streams.SizedInputStream param1, com.sysazo.config.utils.ProgressHandler param2 ) throws java.lang.Exception { 
        try {
            callMethod(
                        new MethodCalling(nameOfInstance, "upload",  new Object[] { param0 },2),
                         new Object[] { param1, param2 },
                        new ProgressSwitchers(false, false, false),
                        null);
        } catch (GateMethodInternalException e) {
            if (e.getCause() instanceof java.lang.Exception)
                throw (java.lang.Exception) e.getCause();
            if (e.getCause() instanceof RuntimeException)
                throw new Exception((RuntimeException) e.getCause());
            throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
        } catch (Exception e) {
            throw new GateReceivedException(e);
        }
    }

    /**
     * Same arrays and trailing 2 as upload, with the outcome sent to the handler.
     */
    public String uploadAsync( String param0, com.sysazo.config.utils.streams.SizedInputStream param1, com.sysazo.config.utils.ProgressHandler param2, final AsyncHandler handler ) throws java.lang.Exception { 
        try {
            return callMethodAsync(
                        new MethodCalling(nameOfInstance, "upload",  new Object[] { param0 },2),
                         new Object[] { param1, param2 },
                        new ProgressSwitchers(false, false, false),
                        handler);
        } catch (GateMethodInternalException e) {
            if (e.getCause() instanceof java.lang.Exception)
                throw (java.lang.Exception) e.getCause();
            if (e.getCause() instanceof RuntimeException)
                throw new Exception((RuntimeException) e.getCause());
            throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
        } catch (Exception e) {
            throw new GateReceivedException(e);
        }
    }

    /**
     * download returns a SizedInputStream: the trailing number is 1, the second array is empty,
     * and the Object from callMethod is cast to that type.
     */
    public com.sysazo.config.utils.streams.SizedInputStream download( int param0 ) throws java.lang.Exception { 
        try {
            return (com.sysazo.config.utils.streams.SizedInputStream) callMethod(
                        new MethodCalling(nameOfInstance, "download",  new Object[] { param0 },1),
                         new Object[] {  },
                        new ProgressSwitchers(false, false, false),
                        null);
        } catch (GateMethodInternalException e) {
            if (e.getCause() instanceof java.lang.Exception)
                throw (java.lang.Exception) e.getCause();
            if (e.getCause() instanceof RuntimeException)
                throw new Exception((RuntimeException) e.getCause());
            throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
        } catch (Exception e) {
            throw new GateReceivedException(e);
        }
    }

    /**
     * Same MethodCalling as download; the outcome goes to the handler, and the String from
     * callMethodAsync is returned.
     */
    public String downloadAsync( int param0, final AsyncHandler handler ) throws java.lang.Exception { 
        try {
            return callMethodAsync(
                        new MethodCalling(nameOfInstance, "download",  new Object[] { param0 },1),
                         new Object[] {  },
                        new ProgressSwitchers(false, false, false),
                        handler);
        } catch (GateMethodInternalException e) {
            if (e.getCause() instanceof java.lang.Exception)
                throw (java.lang.Exception) e.getCause();
            if (e.getCause() instanceof RuntimeException)
                throw new Exception((RuntimeException) e.getCause());
            throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
        } catch (Exception e) {
            throw new GateReceivedException(e);
        }
    }

}

