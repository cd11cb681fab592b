/*
 * Client-side stub that forwards every ConfigRepository call to a remote instance through the
 * inherited callMethod and callMethodAsync. Each method packs into a MethodCalling the inherited
 * nameOfInstance, the remote method name, its plain arguments and a number. Streams and progress
 * handlers go in a second array, and ProgressSwitchers are all false. Sync variants pass null as
 * the last argument and cast the result. Each Async variant sends the same remote name, passes its
 * AsyncHandler in that slot instead, and returns the String from callMethodAsync. A
 * GateMethodInternalException is unwrapped to its cause, while other caught failures become
 * GateReceivedException.
 */
package com.sysazo.config.api.team;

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

/**
 * Has no fields of its own. The only state these methods read is the inherited nameOfInstance, so
 * one proxy talks to one named remote instance.
 */
public class TeamRepositoryServerProxy extends ServiceProxy implements com.sysazo.config.api.hub.ConfigRepository {

    /**
     * Takes no arguments, so both arrays are empty. The MethodCalling number is 0, as in every
     * call here that neither returns nor sends a stream. Callers must handle java.lang.Exception,
     * because the cause of a remote failure is rethrown as itself.
     */
    public String getVersion(  ) throws java.lang.Exception { 
        try {
            // The cast sits inside the try, so a result of another type fails here and is handled
            // by the catch clauses below like any other failure of the call.
            return (String) callMethod(
                        new MethodCalling(nameOfInstance, "getVersion",  new Object[] {  },0),
                         new Object[] {  },
                        new ProgressSwitchers(false, false, false),
                        null);
        } catch (GateMethodInternalException e) {
            // A cause that is an Exception, checked or runtime, reaches the caller unwrapped.
            // Rethrowing from this clause skips the later catch clause, because a catch clause
            // only covers the try body, not its sibling clauses.
            if (e.getCause() instanceof java.lang.Exception)
                throw (java.lang.Exception) e.getCause();
            if (e.getCause() instanceof RuntimeException)
                throw new Exception((RuntimeException) e.getCause());
            // Reached when the cause is not an Exception, such as an Error, or when there is no
            // cause at all; the whole GateMethodInternalException is kept as the cause.
            throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
        } catch (Exception e) {
            // Clauses are tried in order, so this one sees only failures that are not
            // GateMethodInternalException; it wraps them in GateReceivedException.
            throw new GateReceivedException(e);
        }
    }

    /**
     * Sends the remote name "getVersion", not "getVersionAsync", so both variants address the same
     * remote method. The AsyncHandler takes the slot that holds null in getVersion, and the String
     * returned is passed through without a cast.
     */
    public String getVersionAsync( final AsyncHandler handler ) throws java.lang.Exception { 
        try {
            return callMethodAsync(
                        new MethodCalling(nameOfInstance, "getVersion",  new Object[] {  },0),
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
     * Returns one ConfigItemRecord. The ConfigItemRecord argument and the String go in the plain
     * argument array in declaration order; a null argument is placed there as null without any
     * check in this method.
     */
    public com.sysazo.config.api.hub.ConfigItemRecord getItem( com.sysazo.config.api.hub.ConfigItemRecord param0, String param1 ) throws java.lang.Exception { 
        try {
            return (com.sysazo.config.api.hub.ConfigItemRecord) callMethod(
                        new MethodCalling(nameOfInstance, "getItem",  new Object[] { param0, param1 },0),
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
     * Same remote name and argument array as getItem, with the handler added as the last
     * parameter. Its return value is the String from callMethodAsync, not a ConfigItemRecord.
     */
    public String getItemAsync( com.sysazo.config.api.hub.ConfigItemRecord param0, String param1, final AsyncHandler handler ) throws java.lang.Exception { 
        try {
            return callMethodAsync(
                        new MethodCalling(nameOfInstance, "getItem",  new Object[] { param0, param1 },0),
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
     * The cast to a parameterized List is unchecked: only the List type is tested at runtime. An
     * element of the wrong type would surface as a ClassCastException later, where the element is
     * read, outside this try and its handlers.
     */
    public java.util.List<com.sysazo.config.api.hub.ConfigItemRecord> getItems( java.util.List<com.sysazo.config.api.hub.ConfigItemRecord> param0, String param1 ) throws java.lang.Exception { 
        try {
            return (java.util.List<com.sysazo.config.api.hub.ConfigItemRecord>) callMethod(
                        new MethodCalling(nameOfInstance, "getItems",  new Object[] { param0, param1 },0),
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
     * Sends the list and String in the same order as getItems. Any change to the argument array of
     * one variant needs the same change in the other, since both address the remote "getItems".
     */
    public String getItemsAsync( java.util.List<com.sysazo.config.api.hub.ConfigItemRecord> param0, String param1, final AsyncHandler handler ) throws java.lang.Exception { 
        try {
            return callMethodAsync(
                        new MethodCalling(nameOfInstance, "getItems",  new Object[] { param0, param1 },0),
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
     * Casts the result to String. A null result passes the cast and is returned as null, so
     * callers must allow a missing id.
     */
    public String getRepositoryId(  ) throws java.lang.Exception { 
        try {
            return (String) callMethod(
                        new MethodCalling(nameOfInstance, "getRepositoryId",  new Object[] {  },0),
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
     * Async counterpart of getRepositoryId, with empty argument arrays; only the handler differs
     * from the sync call.
     */
    public String getRepositoryIdAsync( final AsyncHandler handler ) throws java.lang.Exception { 
        try {
            return callMethodAsync(
                        new MethodCalling(nameOfInstance, "getRepositoryId",  new Object[] {  },0),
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
     * Sends the operation type, the target record and the record list as three plain arguments, in
     * that order, and returns the String that the remote doOperation gives back.
     */
    public String doOperation( com.sysazo.config.api.hub.ConfigItemOperationType param0, com.sysazo.config.api.hub.ConfigItemRecord param1, java.util.List<com.sysazo.config.api.hub.ConfigItemRecord> param2 ) throws java.lang.Exception { 
        try {
            return (String) callMethod(
                        new MethodCalling(nameOfInstance, "doOperation",  new Object[] { param0, param1, param2 },0),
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
     * Shares the remote name and the three-argument array with doOperation. Both variants must be
     * kept in the same argument order.
     */
    public String doOperationAsync( com.sysazo.config.api.hub.ConfigItemOperationType param0, com.sysazo.config.api.hub.ConfigItemRecord param1, java.util.List<com.sysazo.config.api.hub.ConfigItemRecord> param2, final AsyncHandler handler ) throws java.lang.Exception { 
        try {
            return callMethodAsync(
                        new MethodCalling(nameOfInstance, "doOperation",  new Object[] { param0, param1, param2 },0),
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
     * Unlike doOperation, the stream and the progress handler are not in the first array. They go
     * in the second array, and the MethodCalling number is 2, as in uploadNodeVersionJar, the only
     * other call here that sends a stream. The method is void, so the result of callMethod is
     * discarded.
     */
    public void importOperationWithStream( com.sysazo.config.api.hub.ConfigItemOperationType param0, com.sysazo.config.api.hub.ConfigItemRecord param1, java.util.List<com.sysazo.config.api.hub.ConfigItemRecord> param2, com.sysazo.config.utils.streams.SizedInputStream param3, com.sysazo.config.utils.ProgressHandler param4 ) throws java.lang.Exception { 
        try {
            // The stream comes before the progress handler in the second array;
            // uploadNodeVersionJar uses the same order.
            callMethod(
                        new MethodCalling(nameOfInstance, "importOperationWithStream",  new Object[] { param0, param1, param2 },2),
                         new Object[] { param3, param4 },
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
     * Returns a String although the sync variant is void. The stream and the handler travel in the
     * second array exactly as in importOperationWithStream, and the AsyncHandler is a separate,
     * last argument.
     */
    public String importOperationWithStreamAsync( com.sysazo.config.api.hub.ConfigItemOperationType param0, com.sysazo.config.api.hub.ConfigItemRecord param1, java.util.List<com.sysazo.config.api.hub.ConfigItemRecord> param2, com.sysazo.config.utils.streams.SizedInputStream param3, com.sysazo.config.utils.ProgressHandler param4, final AsyncHandler handler ) throws java.lang.Exception { 
        try {
            return callMethodAsync(
                        new MethodCalling(nameOfInstance, "importOperationWithStream",  new Object[] { param0, param1, param2 },2),
                         new Object[] { param3, param4 },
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
     * Sends the same three arguments as doOperation, but the result is cast to Boolean and
     * unboxed. A null result throws NullPointerException during unboxing inside the try, so it
     * goes through the catch clauses below rather than returning false.
     */
    public boolean checkOperation( com.sysazo.config.api.hub.ConfigItemOperationType param0, com.sysazo.config.api.hub.ConfigItemRecord param1, java.util.List<com.sysazo.config.api.hub.ConfigItemRecord> param2 ) throws java.lang.Exception { 
        try {
            return (Boolean) callMethod(
                        new MethodCalling(nameOfInstance, "checkOperation",  new Object[] { param0, param1, param2 },0),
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
     * Async counterpart of checkOperation. Here no unboxing happens, so a null reply cannot fail
     * in this method.
     */
    public String checkOperationAsync( com.sysazo.config.api.hub.ConfigItemOperationType param0, com.sysazo.config.api.hub.ConfigItemRecord param1, java.util.List<com.sysazo.config.api.hub.ConfigItemRecord> param2, final AsyncHandler handler ) throws java.lang.Exception { 
        try {
            return callMethodAsync(
                        new MethodCalling(nameOfInstance, "checkOperation",  new Object[] { param0, param1, param2 },0),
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
     * Returns the remote list of ConfigDir for a record list and a String. As in getItems, the
     * cast does not check the element type.
     */
    public java.util.List<com.sysazo.config.api.hub.ConfigDir> getDirs( java.util.List<com.sysazo.config.api.hub.ConfigItemRecord> param0, String param1 ) throws java.lang.Exception { 
        try {
            return (java.util.List<com.sysazo.config.api.hub.ConfigDir>) callMethod(
                        new MethodCalling(nameOfInstance, "getDirs",  new Object[] { param0, param1 },0),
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
     * Same remote name and arguments as getDirs; the handler replaces the null last argument.
     */
    public String getDirsAsync( java.util.List<com.sysazo.config.api.hub.ConfigItemRecord> param0, String param1, final AsyncHandler handler ) throws java.lang.Exception { 
        try {
            return callMethodAsync(
                        new MethodCalling(nameOfInstance, "getDirs",  new Object[] { param0, param1 },0),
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
     * The MethodCalling number is 1 here, as in readItemWithContent: these are the two calls whose
     * result is cast to SizedInputStream. The second array stays empty because nothing is sent as
     * a stream.
     */
    public com.sysazo.config.utils.streams.SizedInputStream downloadDir( com.sysazo.config.api.hub.ConfigItemRecord param0, String param1 ) throws java.lang.Exception { 
        try {
            return (com.sysazo.config.utils.streams.SizedInputStream) callMethod(
                        new MethodCalling(nameOfInstance, "downloadDir",  new Object[] { param0, param1 },1),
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
     * Keeps the number 1 of downloadDir, so both variants describe the remote call the same way.
     * Only the String from callMethodAsync comes back here.
     */
    public String downloadDirAsync( com.sysazo.config.api.hub.ConfigItemRecord param0, String param1, final AsyncHandler handler ) throws java.lang.Exception { 
        try {
            return callMethodAsync(
                        new MethodCalling(nameOfInstance, "downloadDir",  new Object[] { param0, param1 },1),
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
     * Like downloadDir, it uses the number 1 and casts the result to SizedInputStream. It takes a
     * list of records instead of a single record, together with a String.
     */
    public com.sysazo.config.utils.streams.SizedInputStream readItemWithContent( java.util.List<com.sysazo.config.api.hub.ConfigItemRecord> param0, String param1 ) throws java.lang.Exception { 
        try {
            return (com.sysazo.config.utils.streams.SizedInputStream) callMethod(
                        new MethodCalling(nameOfInstance, "readItemWithContent",  new Object[] { param0, param1 },1),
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
     * Async counterpart of readItemWithContent with the same number 1 and argument order.
     */
    public String readItemWithContentAsync( java.util.List<com.sysazo.config.api.hub.ConfigItemRecord> param0, String param1, final AsyncHandler handler ) throws java.lang.Exception { 
        try {
            return callMethodAsync(
                        new MethodCalling(nameOfInstance, "readItemWithContent",  new Object[] { param0, param1 },1),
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
     * A plain call with number 0 that returns a FileInfo. It takes the same list and String as
     * readItemWithContent but gets no stream back.
     */
    public com.sysazo.config.api.FileInfo getFileInfo( java.util.List<com.sysazo.config.api.hub.ConfigItemRecord> param0, String param1 ) throws java.lang.Exception { 
        try {
            return (com.sysazo.config.api.FileInfo) callMethod(
                        new MethodCalling(nameOfInstance, "getFileInfo",  new Object[] { param0, param1 },0),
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
     * Async counterpart of getFileInfo; the number stays 0, since no stream is involved.
     */
    public String getFileInfoAsync( java.util.List<com.sysazo.config.api.hub.ConfigItemRecord> param0, String param1, final AsyncHandler handler ) throws java.lang.Exception { 
        try {
            return callMethodAsync(
                        new MethodCalling(nameOfInstance, "getFileInfo",  new Object[] { param0, param1 },0),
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
     * The first argument is a list of lists of records, sent as one plain argument alongside the
     * String and the GetMultipleItemsType. The single ConfigItemsBulk result is cast without
     * further checks.
     */
    public com.sysazo.config.api.hub.ConfigItemsBulk getMultipleItems( java.util.List<java.util.List<com.sysazo.config.api.hub.ConfigItemRecord>> param0, String param1, com.sysazo.config.api.hub.GetMultipleItemsType param2 ) throws java.lang.Exception { 
        try {
            return (com.sysazo.config.api.hub.ConfigItemsBulk) callMethod(
                        new MethodCalling(nameOfInstance, "getMultipleItems",  new Object[] { param0, param1, param2 },0),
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
     * Async counterpart of getMultipleItems, with the same three-element argument array and the
     * handler appended.
     */
    public String getMultipleItemsAsync( java.util.List<java.util.List<com.sysazo.config.api.hub.ConfigItemRecord>> param0, String param1, com.sysazo.config.api.hub.GetMultipleItemsType param2, final AsyncHandler handler ) throws java.lang.Exception { 
        try {
            return callMethodAsync(
                        new MethodCalling(nameOfInstance, "getMultipleItems",  new Object[] { param0, param1, param2 },0),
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
     * A one-argument call whose Boolean result is unboxed as in checkOperation, so a null reply
     * throws NullPointerException here instead of returning false.
     */
    public boolean canUserEditOnPath( java.util.List<com.sysazo.config.api.hub.ConfigItemRecord> param0 ) throws java.lang.Exception { 
        try {
            return (Boolean) callMethod(
                        new MethodCalling(nameOfInstance, "canUserEditOnPath",  new Object[] { param0 },0),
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
     * Async counterpart of canUserEditOnPath; the record list is the only plain argument.
     */
    public String canUserEditOnPathAsync( java.util.List<com.sysazo.config.api.hub.ConfigItemRecord> param0, final AsyncHandler handler ) throws java.lang.Exception { 
        try {
            return callMethodAsync(
                        new MethodCalling(nameOfInstance, "canUserEditOnPath",  new Object[] { param0 },0),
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
     * A void call that sends a list of ConfigRepository objects as one plain argument and ignores
     * whatever callMethod returns.
     */
    public void setAllRepositories( java.util.List<com.sysazo.config.api.hub.ConfigRepository> param0 ) throws java.lang.Exception { 
        try {
            callMethod(
                        new MethodCalling(nameOfInstance, "setAllRepositories",  new Object[] { param0 },0),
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
     * Async counterpart of setAllRepositories, returning the String from callMethodAsync instead
     * of nothing.
     */
    public String setAllRepositoriesAsync( java.util.List<com.sysazo.config.api.hub.ConfigRepository> param0, final AsyncHandler handler ) throws java.lang.Exception { 
        try {
            return callMethodAsync(
                        new MethodCalling(nameOfInstance, "setAllRepositories",  new Object[] { param0 },0),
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
     * The java.io.File and the TransferableFileStorage are sent as ordinary arguments with number
     * 0. They are not placed in the second array, which the upload methods use for their streams.
     */
    public com.sysazo.config.api.hub.Release getRelease( String param0, com.sysazo.config.api.TransferableFileStorage param1, java.io.File param2 ) throws java.lang.Exception { 
        try {
            return (com.sysazo.config.api.hub.Release) callMethod(
                        new MethodCalling(nameOfInstance, "getRelease",  new Object[] { param0, param1, param2 },0),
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
     * Async counterpart of getRelease; the same String, storage and File go in the same order.
     */
    public String getReleaseAsync( String param0, com.sysazo.config.api.TransferableFileStorage param1, java.io.File param2, final AsyncHandler handler ) throws java.lang.Exception { 
        try {
            return callMethodAsync(
                        new MethodCalling(nameOfInstance, "getRelease",  new Object[] { param0, param1, param2 },0),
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
     * Sends one String and returns the remote list of EngineModule. The cast only checks that the
     * result is a List.
     */
    public java.util.List<com.sysazo.config.api.hub.EngineModule> getModules( String param0 ) throws java.lang.Exception { 
        try {
            return (java.util.List<com.sysazo.config.api.hub.EngineModule>) callMethod(
                        new MethodCalling(nameOfInstance, "getModules",  new Object[] { param0 },0),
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
     * Async counterpart of getModules, with the String as the only plain argument.
     */
    public String getModulesAsync( String param0, final AsyncHandler handler ) throws java.lang.Exception { 
        try {
            return callMethodAsync(
                        new MethodCalling(nameOfInstance, "getModules",  new Object[] { param0 },0),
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
     * No arguments and no result. A failure shows up only through the exceptions handled below, in
     * the same way as in getVersion.
     */
    public void startUpdateVersion(  ) throws java.lang.Exception { 
        try {
            callMethod(
                        new MethodCalling(nameOfInstance, "startUpdateVersion",  new Object[] {  },0),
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
     * Async counterpart of startUpdateVersion, under the same remote name.
     */
    public String startUpdateVersionAsync( final AsyncHandler handler ) throws java.lang.Exception { 
        try {
            return callMethodAsync(
                        new MethodCalling(nameOfInstance, "startUpdateVersion",  new Object[] {  },0),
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
     * Same shape as startUpdateVersion, under the remote name "skipUpdateVersion"; the start, skip
     * and stop calls differ only in that name.
     */
    public void skipUpdateVersion(  ) throws java.lang.Exception { 
        try {
            callMethod(
                        new MethodCalling(nameOfInstance, "skipUpdateVersion",  new Object[] {  },0),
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
     * Async counterpart of skipUpdateVersion; the remote name keeps no Async suffix.
     */
    public String skipUpdateVersionAsync( final AsyncHandler handler ) throws java.lang.Exception { 
        try {
            return callMethodAsync(
                        new MethodCalling(nameOfInstance, "skipUpdateVersion",  new Object[] {  },0),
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
     * Same argument-free, void shape as the start and skip calls, under the remote name
     * "stopUpdateVersion".
     */
    public void stopUpdateVersion(  ) throws java.lang.Exception { 
        try {
            callMethod(
                        new MethodCalling(nameOfInstance, "stopUpdateVersion",  new Object[] {  },0),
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
     * Async counterpart of stopUpdateVersion, returning the String from callMethodAsync.
     */
    public String stopUpdateVersionAsync( final AsyncHandler handler ) throws java.lang.Exception { 
        try {
            return callMethodAsync(
                        new MethodCalling(nameOfInstance, "stopUpdateVersion",  new Object[] {  },0),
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
     * The String goes in the plain array, while the SizedInputStream and the ProgressHandler go in
     * the second array with number 2, matching importOperationWithStream. The result is discarded.
     */
    public void uploadNodeVersionJar( String param0, com.sysazo.config.utils.streams.SizedInputStream param1, com.sysazo.config.utils.ProgressHandler param2 ) throws java.lang.Exception { 
        try {
            callMethod(
                        new MethodCalling(nameOfInstance, "uploadNodeVersionJar",  new Object[] { param0 },2),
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
     * Async counterpart of uploadNodeVersionJar with the same split of arguments between the two
     * arrays. It returns a String where the sync variant returns nothing.
     */
    public String uploadNodeVersionJarAsync( String param0, com.sysazo.config.utils.streams.SizedInputStream param1, com.sysazo.config.utils.ProgressHandler param2, final AsyncHandler handler ) throws java.lang.Exception { 
        try {
            return callMethodAsync(
                        new MethodCalling(nameOfInstance, "uploadNodeVersionJar",  new Object[] { param0 },2),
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

}

