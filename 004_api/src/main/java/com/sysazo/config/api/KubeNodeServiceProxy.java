/*
 * Forwards each call on a deployment node to a remote service instance through the inherited jgate
 * proxy machinery. Each method packs its arguments into a MethodCalling addressed to
 * nameOfInstance and a remote method name, then hands it to callMethod or callMethodAsync. Methods
 * come in pairs: the plain form blocks and casts the result to its declared type, and the Async
 * form passes the caller's handler along and returns only the String that callMethodAsync yields.
 * Streams and their progress handlers travel in a second Object array, apart from the ordinary
 * arguments. Every method maps failures the same way, and the two methods that take a method
 * handler send progress-capable handlers through doWorkerProgress instead.
 */
package com.sysazo.config.api;

import com.sysazo.config.api.cloud.KubeEntityInfo;
import com.sysazo.config.api.cloud.KubeEvent;
import com.sysazo.config.api.cloud.PodStatus;
import com.sysazo.config.api.cloud.config.KubeConnectorConfigurationDTO;
import com.sysazo.config.api.hub.ConfigDir;
import com.sysazo.config.api.hub.JarRecord;
import com.sysazo.config.jgate.comm.middlelevel.base.MethodCalling;
import com.sysazo.config.jgate.comm.middlelevel.base.ProgressSwitchers;
import com.sysazo.config.jgate.proxy.handlers.AsyncProgressMethodHandler;
import com.sysazo.config.jgate.proxy.handlers.SyncProgressMethodHandler;

import java.util.List;

/**
 * Holds no fields of its own; nameOfInstance, callMethod, callMethodAsync and doWorkerProgress are
 * used here but not declared in this class. The remote side is chosen only by the remote method
 * name string, so renaming a Java method is harmless, but editing a quoted name changes which
 * remote method is reached.
 */
public class KubeNodeServiceProxy extends com.sysazo.config.jgate.proxy.ServiceProxy implements DeploymentNodeProxy
{

    /**
     * Blocking call to the remote listFiles with namespace, extMask and pod, in that order. The
     * remote side reads arguments by position, so reordering this array changes which value it
     * receives. The cast checks only that the result is a List. Element types are not checked, so
     * a list holding other types fails later at the caller, outside this try.
     */
    public List<com.sysazo.config.api.FileInfo> listFiles(final String namespace, final String extMask, final String pod) throws Exception
    {
        try
        {
            // Passes an empty second array and a null method handler, the pattern every blocking
            // call without a stream follows. The trailing 0 in MethodCalling is the value used by
            // every call that neither sends nor returns a stream.
            return (List<com.sysazo.config.api.FileInfo>) callMethod(new MethodCalling(nameOfInstance, "listFiles", new Object[]{namespace, extMask, pod}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            // Whatever this catch throws leaves the method directly. The catch (Exception) below
            // belongs to the same try and never sees it, so an unwrapped cause reaches the caller
            // as its own type: an IOException cause arrives as IOException, not as
            // GateReceivedException.
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                // Reached when the cause is null or is a Throwable that is not an Exception, such
                // as an Error, because instanceof is false for both. The
                // GateMethodInternalException itself is kept as the cause of the new exception.
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            // Catches every other Exception raised inside the try, from callMethod itself or from
            // the cast. For example, a non-List result raises a ClassCastException, which is
            // wrapped exactly once here.
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Same remote method and argument order as listFiles, but the caller's handler is given to
     * callMethodAsync. The String returned is callMethodAsync's value, not the file list, since
     * the declared return type differs from listFiles. Failures are mapped by the same three
     * branches.
     */
    public String listFilesAsync(final String namespace, final String extMask, final String pod, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // The remote name stays "listFiles". The Async suffix exists only on this Java method,
            // so both forms reach the same remote entry and differ only in the call path and the
            // handler.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "listFiles", new Object[]{namespace, extMask, pod}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                // A cause that is an Exception is rethrown unchanged, so an async caller sees the
                // same exception types at call time as the blocking form does.
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Asks the remote instance for its version with no arguments. A null result is returned as
     * null, because a reference cast never fails on null.
     */
    public String getVersion() throws Exception
    {
        try
        {
            // Both arrays are empty and the handler is null, so the whole request is just the
            // instance name, the remote method name and the default switches.
            return (String) callMethod(new MethodCalling(nameOfInstance, "getVersion", new Object[]{}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                // The cause is rethrown as declared by this method's throws Exception, so callers
                // must handle checked exceptions from the remote side without knowing their type
                // in advance.
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            // Wraps failures that did not come packaged as GateMethodInternalException, for
            // example a ClassCastException when the remote value is not a String.
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Non-blocking form of getVersion whose only input is the handler, passed unchanged to
     * callMethodAsync. The returned value is cast to String, and if it is some other type the
     * ClassCastException is wrapped by the last catch.
     */
    public String getVersionAsync(final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // The remote method name matches the blocking form, so both forms share one remote
            // entry point.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "getVersion", new Object[]{}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Fetches an EngineProcessState for one pod, with namespace sent first and podName second. A
     * null result passes through as null, so callers must check for it rather than rely on an
     * exception.
     */
    public com.sysazo.config.api.EngineProcessState getState(final String namespace, final String podName) throws Exception
    {
        try
        {
            // A result of another class fails this cast and surfaces as GateReceivedException, not
            // as a remote error.
            return (com.sysazo.config.api.EngineProcessState) callMethod(new MethodCalling(nameOfInstance, "getState", new Object[]{namespace, podName}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                // The message text is the same in every method here, so the wrapped
                // GateMethodInternalException is the only way to tell which remote call failed.
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Returns String although getState returns EngineProcessState, so the value here comes from
     * callMethodAsync and is not the state. The arguments match getState exactly.
     */
    public String getStateAsync(final String namespace, final String podName, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // Namespace and podName keep the blocking form's order, which the remote side reads by
            // position.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "getState", new Object[]{namespace, podName}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Returns a primitive boolean from the remote Boolean by unboxing inside the try. If the
     * remote result is null, unboxing throws a NullPointerException, which the last catch wraps,
     * so the caller sees GateReceivedException rather than false.
     */
    public boolean isReadOnly() throws Exception
    {
        try
        {
            // The (Boolean) cast runs before unboxing, so a non-Boolean result fails as a
            // ClassCastException; both failures end in the same wrapper.
            return (Boolean) callMethod(new MethodCalling(nameOfInstance, "isReadOnly", new Object[]{}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            // This is also where the unboxing NullPointerException ends up, since it is an
            // Exception raised inside the try.
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * No unboxing happens in the async form; the String cast is the only check applied to
     * callMethodAsync's value.
     */
    public String isReadOnlyAsync(final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // Same remote name as isReadOnly, so the same remote entry handles both forms.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "isReadOnly", new Object[]{}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Sends pod, the command array and dirPath to the remote exec and returns its String reply.
     * The command array is one element of the argument array, so it travels in the middle slot
     * whatever its length.
     */
    public String exec(final String pod, final String[] command, final String dirPath) throws Exception
    {
        try
        {
            // Object[]{pod, command, dirPath} always holds exactly three entries. An empty command
            // array still travels as one entry, and a five-element array does not become seven
            // arguments.
            return (String) callMethod(new MethodCalling(nameOfInstance, "exec", new Object[]{pod, command, dirPath}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                // Remote failures whose cause is an Exception are rethrown unchanged here, so
                // callers of exec can catch them by their original type.
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Same argument layout as exec, so the remote side receives identical arguments from both
     * forms. Only the handler and the call path differ.
     */
    public String execAsync(final String pod, final String[] command, final String dirPath, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // The command array reference is placed in the argument array as is; this method makes
            // no copy of it before calling callMethodAsync.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "exec", new Object[]{pod, command, dirPath}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Returns the events for the given name as a List of KubeEvent. Only the List type is checked
     * by the cast; element types are trusted until the caller reads them.
     */
    public List<KubeEvent> getEvents(final String name) throws Exception
    {
        try
        {
            // A single-argument call: name is the only entry, and the second array stays empty
            // because nothing streams.
            return (List<KubeEvent>) callMethod(new MethodCalling(nameOfInstance, "getEvents", new Object[]{name}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            // Also wraps a ClassCastException raised when the remote result is not a List.
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of getEvents. The String it returns is callMethodAsync's value, not the event
     * list, whose declared type differs.
     */
    public String getEventsAsync(final String name, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // The name argument is sent exactly as in getEvents.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "getEvents", new Object[]{name}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    @Override
    public void uploadDir(final ConfigDir folder, final com.sysazo.config.utils.streams.SizedInputStream content, final com.sysazo.config.utils.ProgressHandler handler) throws Exception
    {
        try
        {
            // Stream first, handler second, as in uploadJar and uploadUpdateFile; swapping them
            // would put the handler in the stream's slot. The fourth callMethod argument stays
            // null, because the ProgressHandler travels as data in the second array, not as the
            // method handler.
            callMethod(new MethodCalling(nameOfInstance, "uploadDir", new Object[]{folder}, 2), new Object[]{content, handler}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            // Any failure while the stream is being handed over, apart from an unwrapped
            // GateMethodInternalException, is wrapped here. This method does not close the stream
            // on any path.
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Takes two handlers. handler is the ProgressHandler that rides with the stream in the second
     * array, and resultHandler is given to callMethodAsync. Mixing them up attaches each to the
     * wrong role.
     */
    public String uploadDirAsync(final ConfigDir folder, final com.sysazo.config.utils.streams.SizedInputStream content, final com.sysazo.config.utils.ProgressHandler handler, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler resultHandler) throws Exception
    {
        try
        {
            // The second array and the trailing 2 are identical to the blocking uploadDir; only
            // the last callMethodAsync argument differs.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "uploadDir", new Object[]{folder}, 2), new Object[]{content, handler}, new ProgressSwitchers(false, false, false), resultHandler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    @Override
    public void uploadJar(final JarRecord jar, final com.sysazo.config.utils.streams.SizedInputStream content, final com.sysazo.config.utils.ProgressHandler handler) throws Exception
    {
        try
        {
            // The trailing 2 pairs with the two-element second array; methods sending no stream
            // use 0 and an empty second array.
            callMethod(new MethodCalling(nameOfInstance, "uploadJar", new Object[]{jar}, 2), new Object[]{content, handler}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of uploadJar. handler is the ProgressHandler carried with the stream, and
     * resultHandler is the one passed to callMethodAsync.
     */
    public String uploadJarAsync(final JarRecord jar, final com.sysazo.config.utils.streams.SizedInputStream content, final com.sysazo.config.utils.ProgressHandler handler, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler resultHandler) throws Exception
    {
        try
        {
            // The JarRecord is the only ordinary argument. The second array order matches the
            // blocking form: content, then progress handler.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "uploadJar", new Object[]{jar}, 2), new Object[]{content, handler}, new ProgressSwitchers(false, false, false), resultHandler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Sends a version String and returns the remote reply unchanged. Nothing here compares
     * versions; whatever check the name suggests happens on the remote side.
     */
    public String checkApi(final String version) throws Exception
    {
        try
        {
            // A null version is placed in the array as is; this method does not check it.
            return (String) callMethod(new MethodCalling(nameOfInstance, "checkApi", new Object[]{version}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of checkApi with the same single argument. The handler goes to callMethodAsync,
     * and the result is cast to String.
     */
    public String checkApiAsync(final String version, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // The same remote name as the blocking form, so one remote method serves both.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "checkApi", new Object[]{version}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Void remote call for a namespace. The value callMethod returns is discarded, so success
     * shows only as returning without an exception.
     */
    public void stopAll(final String namespace) throws Exception
    {
        try
        {
            // The result is not cast, so no ClassCastException can arise here; only transport or
            // remote failures reach the catches.
            callMethod(new MethodCalling(nameOfInstance, "stopAll", new Object[]{namespace}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof  RuntimeException)
            {
                // Throw exception
                throw new Exception(( RuntimeException)ex.getCause());

            }else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of stopAll. It returns callMethodAsync's String, which the blocking form has no
     * counterpart for.
     */
    public String stopAllAsync(final String namespace, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // The namespace travels alone, as in stopAll.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "stopAll", new Object[]{namespace}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof  RuntimeException)
            {
                // Throw exception
                throw new Exception(( RuntimeException)ex.getCause());

            }else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Void remote call for a namespace. Like stopAll, it signals failure only through the mapped
     * exceptions and discards any returned value.
     */
    public void runAll(final String namespace) throws Exception
    {
        try
        {
            // No cast is applied to the result, so only the call itself can raise an exception.
            callMethod(new MethodCalling(nameOfInstance, "runAll", new Object[]{namespace}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of runAll, sending the same namespace argument with the caller's handler.
     */
    public String runAllAsync(final String namespace, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // The remote name is unchanged from the blocking form.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "runAll", new Object[]{namespace}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Void remote call whose single argument is named name here. It is sent in the only argument
     * slot, the same slot stopAll and runAll use for namespace.
     */
    public void restartAll(final String name) throws Exception
    {
        try
        {
            // The return value is ignored, so success is only the absence of an exception.
            callMethod(new MethodCalling(nameOfInstance, "restartAll", new Object[]{name}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of restartAll, passing name and the caller's handler.
     */
    public String restartAllAsync(final String name, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // Same remote name and argument as the blocking form.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "restartAll", new Object[]{name}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Returns a list of KubeEntityInfo for the namespace. The cast checks only List, so element
     * types are not checked until use.
     */
    public List<com.sysazo.config.api.cloud.KubeEntityInfo> getPods(final String namespace) throws Exception
    {
        try
        {
            // Written with the fully qualified type although KubeEntityInfo is imported; both
            // refer to the same class.
            return (List<com.sysazo.config.api.cloud.KubeEntityInfo>) callMethod(new MethodCalling(nameOfInstance, "getPods", new Object[]{namespace}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of getPods. The String returned is not the pod list, because the declared types
     * differ.
     */
    public String getPodsAsync(final String namespace, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // The namespace is the only argument, as in the blocking form.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "getPods", new Object[]{namespace}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Sends a FileInfo object, not a path, as the middle argument between namespace and pod. The
     * remote side receives the whole object in that slot.
     */
    public void deleteFile(final String namespace, final com.sysazo.config.api.FileInfo fileInfo, final String pod) throws Exception
    {
        try
        {
            // Void call: the remote result is discarded, and only exceptions report a failed
            // delete.
            callMethod(new MethodCalling(nameOfInstance, "deleteFile", new Object[]{namespace, fileInfo, pod}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of deleteFile with the same three-argument order.
     */
    public String deleteFileAsync(final String namespace, final com.sysazo.config.api.FileInfo fileInfo, final String pod, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // The handler goes to callMethodAsync; the FileInfo is sent exactly as in the blocking
            // form.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "deleteFile", new Object[]{namespace, fileInfo, pod}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Sends configPath, a UserInfo and the pod name. The user object travels as an ordinary
     * argument, so the remote side receives it in the middle slot.
     */
    public void stopPod(final String configPath, final UserInfo user, final String pod) throws Exception
    {
        try
        {
            // Void remote call; nothing returned by callMethod is used.
            callMethod(new MethodCalling(nameOfInstance, "stopPod", new Object[]{configPath, user, pod}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of stopPod. It keeps configPath, user and pod in the same order.
     */
    public String stopPodAsync(final String configPath, final UserInfo user, final String pod, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // Only the last callMethodAsync argument differs from the blocking call.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "stopPod", new Object[]{configPath, user, pod}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Returns a SizedInputStream from the remote call. It is one of three remote methods here that
     * pass 1 as the last MethodCalling argument, and all three return SizedInputStream. The stream
     * is handed to the caller as returned, and nothing here reads or closes it.
     */
    public com.sysazo.config.utils.streams.SizedInputStream getJstack(final String configPath, final String pod) throws Exception
    {
        try
        {
            // No stream is sent, so the second array is empty even though the trailing value is 1
            // rather than 0.
            return (com.sysazo.config.utils.streams.SizedInputStream) callMethod(new MethodCalling(nameOfInstance, "getJstack", new Object[]{configPath, pod}, 1), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Keeps the 1 used by getJstack, although this form returns only a String, so the remote call
     * is described identically in both forms.
     */
    public String getJstackAsync(final String configPath, final String pod, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // configPath and pod are in the same order as in the blocking form.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "getJstack", new Object[]{configPath, pod}, 1), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Sends configPath, a UserInfo and a pod, with the same argument layout as stopPod but a
     * different remote method name.
     */
    public void killEngine(final String configPath, final UserInfo user, final String pod) throws Exception
    {
        try
        {
            // Void call; completion without an exception is the only success signal.
            callMethod(new MethodCalling(nameOfInstance, "killEngine", new Object[]{configPath, user, pod}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of killEngine, passing the caller's handler.
     */
    public String killEngineAsync(final String configPath, final UserInfo user, final String pod, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // Argument order matches the blocking form.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "killEngine", new Object[]{configPath, user, pod}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Returns the remote file content as a byte array for fileName, configPath and pod. The whole
     * content comes back in one array, unlike readPodFile, which returns a stream.
     */
    public byte[] readFile(final String fileName, final String configPath, final String pod) throws Exception
    {
        try
        {
            // A null result passes the byte[] cast and is returned as null.
            return (byte[]) callMethod(new MethodCalling(nameOfInstance, "readFile", new Object[]{fileName, configPath, pod}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of readFile. The String returned is not the file content, whose declared type is
     * byte[].
     */
    public String readFileAsync(final String fileName, final String configPath, final String pod, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // Same three arguments, in the same order, as readFile.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "readFile", new Object[]{fileName, configPath, pod}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Returns a primitive long unboxed from a Long. A null result becomes a NullPointerException
     * wrapped in GateReceivedException. An Integer result, for example 5, fails the (Long) cast
     * instead of widening to 5L, and is wrapped the same way.
     */
    public long getJarSize(final String name) throws Exception
    {
        try
        {
            // The cast and the unboxing both run inside the try, which is why their failures reach
            // the last catch.
            return (Long) callMethod(new MethodCalling(nameOfInstance, "getJarSize", new Object[]{name}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of getJarSize. No unboxing takes place, so a null remote value cannot fail here.
     */
    public String getJarSizeAsync(final String name, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // The name argument is passed exactly as in the blocking form.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "getJarSize", new Object[]{name}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Returns the KubeConnectorConfigurationDTO for a configPath. A null result is returned as
     * null.
     */
    public KubeConnectorConfigurationDTO getConfiguration(final String configPath) throws Exception
    {
        try
        {
            // A result of another type fails the cast and is wrapped as GateReceivedException.
            return (KubeConnectorConfigurationDTO) callMethod(new MethodCalling(nameOfInstance, "getConfiguration", new Object[]{configPath}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of getConfiguration. It returns a String, not the DTO.
     */
    public String getConfigurationAsync(final String configPath, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // Same remote name and single argument as the blocking form.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "getConfiguration", new Object[]{configPath}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Sends namespace, the configuration DTO and oldMaster, and returns the remote Boolean unboxed
     * to boolean. A null reply therefore becomes a wrapped NullPointerException instead of false.
     */
    public boolean saveConnectorConfiguration(final String namespace, final KubeConnectorConfigurationDTO config, final String oldMaster) throws Exception
    {
        try
        {
            // The DTO travels as one argument object in the middle slot, between namespace and
            // oldMaster.
            return (Boolean) callMethod(new MethodCalling(nameOfInstance, "saveConnectorConfiguration", new Object[]{namespace, config, oldMaster}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of saveConnectorConfiguration. It sends the same three arguments, and no unboxing
     * occurs because the result is cast to String.
     */
    public String saveConnectorConfigurationAsync(final String namespace, final KubeConnectorConfigurationDTO config, final String oldMaster, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // Only the last callMethodAsync argument differs from the blocking call.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "saveConnectorConfiguration", new Object[]{namespace, config, oldMaster}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Void call sending a single master string to the remote newConnectorConfiguration.
     */
    public void newConnectorConfiguration(final String master) throws Exception
    {
        try
        {
            // The result is discarded, so any failure shows only as a mapped exception.
            callMethod(new MethodCalling(nameOfInstance, "newConnectorConfiguration", new Object[]{master}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of newConnectorConfiguration with the same single argument.
     */
    public String newConnectorConfigurationAsync(final String master, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // The handler goes to callMethodAsync unchanged.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "newConnectorConfiguration", new Object[]{master}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Sends origMaster then newMaster. The remote side reads them by position, so passing them
     * swapped sends each name in the other's role.
     */
    public void renameConnector(final String origMaster, final String newMaster) throws Exception
    {
        try
        {
            // Void call; the remote outcome is signalled only by exceptions.
            callMethod(new MethodCalling(nameOfInstance, "renameConnector", new Object[]{origMaster, newMaster}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of renameConnector, keeping origMaster first and newMaster second.
     */
    public String renameConnectorAsync(final String origMaster, final String newMaster, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // Same remote name as the blocking form.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "renameConnector", new Object[]{origMaster, newMaster}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Returns the remote list of connector names as List<String>. As with the other list results,
     * only the List type is checked.
     */
    public List<String> getConnectors() throws Exception
    {
        try
        {
            // No arguments are sent; both arrays are empty.
            return (List<String>) callMethod(new MethodCalling(nameOfInstance, "getConnectors", new Object[]{}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of getConnectors, whose only input is the handler.
     */
    public String getConnectorsAsync(final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // The String cast applies to callMethodAsync's value, not to the connector list.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "getConnectors", new Object[]{}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Returns a boxed Boolean, unlike isReadOnly and isUsingJarsEnabled, so a null remote result
     * reaches the caller as null instead of failing on unboxing.
     */
    public Boolean isHieDeploymentPresent(final String namespace) throws Exception
    {
        try
        {
            // The namespace is the only argument.
            return (Boolean) callMethod(new MethodCalling(nameOfInstance, "isHieDeploymentPresent", new Object[]{namespace}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of isHieDeploymentPresent, passing namespace and the caller's handler.
     */
    public String isHieDeploymentPresentAsync(final String namespace, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // Same remote name as the blocking form.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "isHieDeploymentPresent", new Object[]{namespace}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * One of the two methods that take a SyncMethodHandler. A SyncProgressMethodHandler sends the
     * call through doWorkerProgress, while any other handler, including null because instanceof is
     * false for null, takes the direct call. Both branches send solution, engine, namespace and
     * user in that order.
     */
    public Boolean deploySolution(final Solution solution, final String engine, final String namespace, final UserInfo user, final com.sysazo.config.jgate.proxy.handlers.SyncMethodHandler handler) throws Exception
    {
        try
        {
            // The branch depends only on the runtime type of handler. A subclass of
            // SyncProgressMethodHandler also takes the worker path.
            if (handler instanceof SyncProgressMethodHandler)
            {
                // The arguments are gathered once, before the anonymous worker is built, so the
                // worker sends the same four values as the direct branch.
                final Object[] objects = {solution, engine, namespace, user};

                // The value from doWorkerProgress is cast to Boolean again here. A non-Boolean
                // result raises a ClassCastException that the last catch wraps.
                return (Boolean) doWorkerProgress(new com.sysazo.config.jgate.proxy.progress.ProgressWorker()
                {
                    public Object callMethodInWorker() throws Exception
                    {
                        // Inside the worker, the three-argument callMethod is used with a
                        // MethodCalling that has no trailing number and no second array, unlike
                        // the direct branch. The same handler is given both to this call and to
                        // doWorkerProgress.
                        return (Boolean) callMethod(new MethodCalling(nameOfInstance, "deploySolution", objects), new ProgressSwitchers(false, false, true), handler);
                    }
                }, (SyncProgressMethodHandler) handler);

            } else
            {
                // As in runProcessSync, the third ProgressSwitchers flag is true and the caller's
                // handler is passed, whereas the other blocking methods pass false and null.
                return (Boolean) callMethod(new MethodCalling(nameOfInstance, "deploySolution", new Object[]{solution, engine, namespace, user}, 0), new Object[]{}, new ProgressSwitchers(false, false, true), handler);
            }
        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            // Also catches whatever doWorkerProgress throws that is not a
            // GateMethodInternalException, so worker-path failures are wrapped the same way as
            // direct ones.
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async counterpart of deploySolution. It takes an AsyncMethodHandler rather than the
     * AsyncHandler the other async methods use, and it branches on AsyncProgressMethodHandler in
     * the same way.
     */
    public String deploySolutionAsync(final Solution solution, final String engine, final String namespace, final UserInfo user, final com.sysazo.config.jgate.proxy.handlers.AsyncMethodHandler handler) throws Exception
    {
        try
        {
            // A null handler fails this instanceof and takes the direct callMethodAsync path
            // below.
            if (handler instanceof AsyncProgressMethodHandler)
            {
                // Built outside the anonymous class so that the worker sends the same four values
                // in the same order as the direct branch.
                final Object[] objects = {solution, engine, namespace, user};

                return (String) doWorkerProgress(new com.sysazo.config.jgate.proxy.progress.ProgressWorker()
                {
                    public Object callMethodInWorker() throws Exception
                    {
                        // The worker returns callMethodAsync's value uncast; the String cast is
                        // applied afterwards to what doWorkerProgress returns.
                        return callMethodAsync(new MethodCalling(nameOfInstance, "deploySolution", objects), new ProgressSwitchers(false, false, true), handler);
                    }
                }, (AsyncProgressMethodHandler) handler);

            } else
            {
                // The direct path keeps the trailing 0, the empty second array and the third
                // switch set to true, matching the blocking direct path.
                return (String) callMethodAsync(new MethodCalling(nameOfInstance, "deploySolution", new Object[]{solution, engine, namespace, user}, 0), new Object[]{}, new ProgressSwitchers(false, false, true), handler);
            }
        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Returns the remote Boolean unboxed to boolean. A null reply is not read as false: it becomes
     * a NullPointerException wrapped in GateReceivedException.
     */
    public boolean isUsingJarsEnabled() throws Exception
    {
        try
        {
            // No arguments; both the cast and the unboxing happen inside the try.
            return (Boolean) callMethod(new MethodCalling(nameOfInstance, "isUsingJarsEnabled", new Object[]{}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of isUsingJarsEnabled, with the handler as its only input.
     */
    public String isUsingJarsEnabledAsync(final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // No unboxing occurs in this form.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "isUsingJarsEnabled", new Object[]{}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Sends the whole list of JarRecord as one argument and returns the remote list, checked only
     * as a List. An empty input list is still sent, because nothing here checks its size.
     */
    @Override
    public List<JarRecord> getMissingJars(final List<JarRecord> jars) throws Exception
    {
        try
        {
            // The list object is placed in the argument array as a single element, not spread into
            // separate arguments.
            return (List<JarRecord>) callMethod(new MethodCalling(nameOfInstance, "getMissingJars", new Object[]{jars}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of getMissingJars, sending the same list as one argument.
     */
    public String getMissingJarsAsync(final List<JarRecord> jars, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // The returned String is callMethodAsync's value, not the list of missing jars.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "getMissingJars", new Object[]{jars}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    @Override
    public List<ConfigDir> getMissingFolders(final List<ConfigDir> folders) throws Exception
    {
        try
        {
            // An empty or null list is forwarded unchanged; this method does not check it.
            return (List<ConfigDir>) callMethod(new MethodCalling(nameOfInstance, "getMissingFolders", new Object[]{folders}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of getMissingFolders with the same single list argument.
     */
    public String getMissingFoldersAsync(final List<ConfigDir> folders, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // Same remote name as the blocking form.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "getMissingFolders", new Object[]{folders}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Calls a separate remote method, getVersion2, that returns a Version object, whereas
     * getVersion returns a String. The two are independent calls and neither is derived from the
     * other here.
     */
    public com.sysazo.config.version.Version getVersion2() throws Exception
    {
        try
        {
            // A null reply is returned as null; a reply of another class fails the cast and is
            // wrapped.
            return (com.sysazo.config.version.Version) callMethod(new MethodCalling(nameOfInstance, "getVersion2", new Object[]{}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of getVersion2, taking only the handler.
     */
    public String getVersion2Async(final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // The result is cast to String, not Version.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "getVersion2", new Object[]{}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Sends namespace and pod and returns the remote String reply. This class stores nothing about
     * the reply, so any later use of it is up to the caller.
     */
    public String newTerminal(final String namespace, final String pod) throws Exception
    {
        try
        {
            // A null reply passes the String cast unchanged.
            return (String) callMethod(new MethodCalling(nameOfInstance, "newTerminal", new Object[]{namespace, pod}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of newTerminal with the same two arguments.
     */
    public String newTerminalAsync(final String namespace, final String pod, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // Only the handler argument differs from the blocking call.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "newTerminal", new Object[]{namespace, pod}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Sends an id and returns the remote bytes. This class keeps no terminal state, so each read
     * sends only the id the caller passes.
     */
    public byte[] readTerminal(final String id) throws Exception
    {
        try
        {
            // A null byte array from the remote side is returned as null.
            return (byte[]) callMethod(new MethodCalling(nameOfInstance, "readTerminal", new Object[]{id}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of readTerminal. The String returned is not the terminal output, which is a
     * byte[].
     */
    public String readTerminalAsync(final String id, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // The id is the only argument.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "readTerminal", new Object[]{id}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Sends an id and a byte array. The bytes travel as an ordinary argument, not as a stream in
     * the second array the way writePodFile sends content.
     */
    public void writeTerminal(final String id, final byte[] buf) throws Exception
    {
        try
        {
            // buf is one element of the argument array whatever its length, so an empty array is
            // still sent as one entry.
            callMethod(new MethodCalling(nameOfInstance, "writeTerminal", new Object[]{id, buf}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of writeTerminal, with the same id and buffer in the same order.
     */
    public String writeTerminalAsync(final String id, final byte[] buf, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // The buffer is passed by reference into the argument array; this method makes no copy
            // of it.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "writeTerminal", new Object[]{id, buf}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Void call sending only the id to the remote closeTerminal. Nothing local is released here,
     * since this class holds no terminal state.
     */
    public void closeTerminal(final String id) throws Exception
    {
        try
        {
            // The result is discarded; only exceptions report a failure.
            callMethod(new MethodCalling(nameOfInstance, "closeTerminal", new Object[]{id}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of closeTerminal.
     */
    public String closeTerminalAsync(final String id, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // Same remote name and id argument as the blocking form.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "closeTerminal", new Object[]{id}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    @Override
    public Boolean deployDeployment(final String namespace, final Deployment deployment, final UserInfo user) throws Exception
    {
        try
        {
            // The third ProgressSwitchers flag is false here, while deploySolution sets it to
            // true.
            return (Boolean) callMethod(new MethodCalling(nameOfInstance, "deployDeployment", new Object[]{namespace, deployment, user}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of deployDeployment. It takes a plain AsyncHandler and has no progress branch.
     */
    public String deployDeploymentAsync(final String namespace, final Deployment deployment, final UserInfo user, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // The argument order matches the blocking form.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "deployDeployment", new Object[]{namespace, deployment, user}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Sends a KubeEntityInfo and a name and returns the remote String reply. The info object
     * travels whole in the first slot.
     */
    public String getDetailsOfKubeEntity(final KubeEntityInfo info, final String name) throws Exception
    {
        try
        {
            // A null reply is returned as null.
            return (String) callMethod(new MethodCalling(nameOfInstance, "getDetailsOfKubeEntity", new Object[]{info, name}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of getDetailsOfKubeEntity with the same two arguments.
     */
    public String getDetailsOfKubeEntityAsync(final KubeEntityInfo info, final String name, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // Only the handler argument differs from the blocking call.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "getDetailsOfKubeEntity", new Object[]{info, name}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Returns the remote list of KubeEntityInfo for a configPath, with only the List type checked.
     */
    public List<KubeEntityInfo> getKubeEntities(final String configPath) throws Exception
    {
        try
        {
            // The configPath is the sole argument.
            return (List<KubeEntityInfo>) callMethod(new MethodCalling(nameOfInstance, "getKubeEntities", new Object[]{configPath}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of getKubeEntities. The String returned is not the entity list.
     */
    public String getKubeEntitiesAsync(final String configPath, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // Same remote name as the blocking form.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "getKubeEntities", new Object[]{configPath}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Void call sending a KubeEntityInfo and a name, with the same argument layout as
     * getDetailsOfKubeEntity but a different remote method.
     */
    public void deleteEntity(final KubeEntityInfo info, final String name) throws Exception
    {
        try
        {
            // The result is discarded; only exceptions report a failed delete.
            callMethod(new MethodCalling(nameOfInstance, "deleteEntity", new Object[]{info, name}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of deleteEntity, keeping info first and name second.
     */
    public String deleteEntityAsync(final KubeEntityInfo info, final String name, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // The handler is passed to callMethodAsync unchanged.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "deleteEntity", new Object[]{info, name}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Returns the remote list of PodStatus for a configPath. As with every list result here,
     * element types are not checked by the cast.
     */
    public List<PodStatus> getStatusOfPods(final String configPath) throws Exception
    {
        try
        {
            // The configPath is the only argument.
            return (List<PodStatus>) callMethod(new MethodCalling(nameOfInstance, "getStatusOfPods", new Object[]{configPath}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of getStatusOfPods.
     */
    public String getStatusOfPodsAsync(final String configPath, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // Same remote name and argument as the blocking form.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "getStatusOfPods", new Object[]{configPath}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Void call sending namespace, pod and folder in that order to the remote newFolderOnPod.
     */
    public void newFolderOnPod(final String namespace, final String pod, final String folder) throws Exception
    {
        try
        {
            // Nothing is returned to the caller; completion without an exception is the only
            // success signal.
            callMethod(new MethodCalling(nameOfInstance, "newFolderOnPod", new Object[]{namespace, pod, folder}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of newFolderOnPod with the same argument order.
     */
    public String newFolderOnPodAsync(final String namespace, final String pod, final String folder, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // Only the last argument differs from the blocking call.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "newFolderOnPod", new Object[]{namespace, pod, folder}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Returns a SizedInputStream for a file on a pod, unlike readFile, which returns a byte array.
     * Like getJstack, it passes 1 as the last MethodCalling argument and an empty second array.
     */
    public com.sysazo.config.utils.streams.SizedInputStream readPodFile(final String namespace, final String pod, final String fileName) throws Exception
    {
        try
        {
            // The three arguments are namespace, pod and fileName. The returned stream is passed
            // straight to the caller, and nothing here reads or closes it.
            return (com.sysazo.config.utils.streams.SizedInputStream) callMethod(new MethodCalling(nameOfInstance, "readPodFile", new Object[]{namespace, pod, fileName}, 1), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of readPodFile. It keeps the trailing 1 so that the remote call is described the
     * same way as the blocking form.
     */
    public String readPodFileAsync(final String namespace, final String pod, final String fileName, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // The result is cast to String; the stream itself is not returned from this method.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "readPodFile", new Object[]{namespace, pod, fileName}, 1), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * The Java parameter order is namespace, pod, content, fileName, but the remote arguments are
     * namespace, pod, fileName, with content moved into the second array. The second array carries
     * null where the upload methods carry a ProgressHandler, so no progress reporting is attached.
     */
    public void writePodFile(final String namespace, final String pod, final com.sysazo.config.utils.streams.SizedInputStream content, final String fileName) throws Exception
    {
        try
        {
            // The trailing 2 and the two-element second array follow the upload shape even with a
            // null second element. Dropping the null would change the array length.
            callMethod(new MethodCalling(nameOfInstance, "writePodFile", new Object[]{namespace, pod, fileName}, 2), new Object[]{content, null}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of writePodFile, with the same reordering of content out of the argument array
     * and the same null in the second array.
     */
    public String writePodFileAsync(final String namespace, final String pod, final com.sysazo.config.utils.streams.SizedInputStream content, final String fileName, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // Here handler is the result handler given to callMethodAsync; the null in the second
            // array stays null.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "writePodFile", new Object[]{namespace, pod, fileName}, 2), new Object[]{content, null}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Void call sending namespace, a UserInfo and a pod, with the same layout as stopPod and
     * killEngine apart from the first argument's name.
     */
    public void restartLogger(final String namespace, final UserInfo user, final String pod) throws Exception
    {
        try
        {
            // The result is discarded.
            callMethod(new MethodCalling(nameOfInstance, "restartLogger", new Object[]{namespace, user, pod}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of restartLogger with the same argument order.
     */
    public String restartLoggerAsync(final String namespace, final UserInfo user, final String pod, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // Only the handler argument differs from the blocking call.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "restartLogger", new Object[]{namespace, user, pod}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Sends namespace, a byte array and a pod, and returns the remote byte array. Both byte arrays
     * travel as ordinary values, not as streams.
     */
    public byte[] handleStepRequest(final String namespace, final byte[] content, final String pod) throws Exception
    {
        try
        {
            // A null reply is returned as null; the content array is placed in the middle slot as
            // one element.
            return (byte[]) callMethod(new MethodCalling(nameOfInstance, "handleStepRequest", new Object[]{namespace, content, pod}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of handleStepRequest. The returned String is not the reply bytes.
     */
    public String handleStepRequestAsync(final String namespace, final byte[] content, final String pod, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // The same three arguments in the same order as the blocking form.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "handleStepRequest", new Object[]{namespace, content, pod}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Returns the remote list of Message for one container of a pod. The container name goes last,
     * after namespace and pod.
     */
    public List<Message> readPodConsole(final String namespace, final String pod, final String containerName) throws Exception
    {
        try
        {
            // Only the List type is checked by this cast.
            return (List<Message>) callMethod(new MethodCalling(nameOfInstance, "readPodConsole", new Object[]{namespace, pod, containerName}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of readPodConsole with the same three arguments.
     */
    public String readPodConsoleAsync(final String namespace, final String pod, final String containerName, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // Same remote name as the blocking form.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "readPodConsole", new Object[]{namespace, pod, containerName}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Returns the remote list of Message for a configPath rather than for a single pod, as
     * readPodConsole does.
     */
    public List<Message> readConsole(final String configPath) throws Exception
    {
        try
        {
            // The configPath is the only argument, and the result is checked only as a List.
            return (List<Message>) callMethod(new MethodCalling(nameOfInstance, "readConsole", new Object[]{configPath}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of readConsole.
     */
    public String readConsoleAsync(final String configPath, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // The handler goes to callMethodAsync unchanged.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "readConsole", new Object[]{configPath}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Void call with no arguments. It is one of three calls whose names are startUpdateVersion,
     * skipUpdateVersion and stopUpdateVersion, and this class does not enforce any order among
     * them.
     */
    public void startUpdateVersion() throws Exception
    {
        try
        {
            // The result is discarded; only exceptions report a failure.
            callMethod(new MethodCalling(nameOfInstance, "startUpdateVersion", new Object[]{}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of startUpdateVersion, taking only the handler.
     */
    public String startUpdateVersionAsync(final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // Same remote name as the blocking form.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "startUpdateVersion", new Object[]{}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Void call with no arguments. Nothing local changes, so the effect rests entirely with the
     * remote side.
     */
    public void skipUpdateVersion() throws Exception
    {
        try
        {
            // The result is discarded.
            callMethod(new MethodCalling(nameOfInstance, "skipUpdateVersion", new Object[]{}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of skipUpdateVersion.
     */
    public String skipUpdateVersionAsync(final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // Only the handler distinguishes this call from the blocking one.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "skipUpdateVersion", new Object[]{}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Sends a map of String to String as one argument. The map reference goes into the argument
     * array as is, with no copy made here.
     */
    public void stopUpdateVersion(final java.util.Map<String, String> installVersionResult) throws Exception
    {
        try
        {
            // Void call; a null map is forwarded unchanged, because this method does not check it.
            callMethod(new MethodCalling(nameOfInstance, "stopUpdateVersion", new Object[]{installVersionResult}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of stopUpdateVersion with the same map argument.
     */
    public String stopUpdateVersionAsync(final java.util.Map<String, String> installVersionResult, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // The map is passed by reference exactly as in the blocking form.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "stopUpdateVersion", new Object[]{installVersionResult}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Sends version and fileName as arguments, and the content stream and its ProgressHandler,
     * named progress here, in the second array, with the trailing 2 used by the other uploads.
     */
    public void uploadUpdateFile(final String version, final String fileName, final com.sysazo.config.utils.streams.SizedInputStream content, final com.sysazo.config.utils.ProgressHandler progress) throws Exception
    {
        try
        {
            // The method handler stays null; progress travels as data, second in the second array,
            // after the stream.
            callMethod(new MethodCalling(nameOfInstance, "uploadUpdateFile", new Object[]{version, fileName}, 2), new Object[]{content, progress}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of uploadUpdateFile. progress rides with the stream, and handler is the one given
     * to callMethodAsync.
     */
    public String uploadUpdateFileAsync(final String version, final String fileName, final com.sysazo.config.utils.streams.SizedInputStream content, final com.sysazo.config.utils.ProgressHandler progress, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // The second array and the trailing 2 match the blocking form exactly.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "uploadUpdateFile", new Object[]{version, fileName}, 2), new Object[]{content, progress}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Void call sending a configPath to the remote deleteConnectorConfiguration.
     */
    public void deleteConnectorConfiguration(final String configPath) throws Exception
    {
        try
        {
            // The result is discarded; only exceptions report a failure.
            callMethod(new MethodCalling(nameOfInstance, "deleteConnectorConfiguration", new Object[]{configPath}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of deleteConnectorConfiguration.
     */
    public String deleteConnectorConfigurationAsync(final String configPath, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // Same remote name and argument as the blocking form.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "deleteConnectorConfiguration", new Object[]{configPath}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    @Override
    public String getConsole(final String master) throws Exception
    {
        try
        {
            // A null reply passes the cast and is returned as null.
            return (String) callMethod(new MethodCalling(nameOfInstance, "getConsole", new Object[]{master}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of getConsole with the same single argument.
     */
    public String getConsoleAsync(final String master, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // The handler goes to callMethodAsync unchanged.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "getConsole", new Object[]{master}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Void counterpart of deploySolution's pattern with two arguments, master and user. A
     * SyncProgressMethodHandler runs the call through doWorkerProgress, and any other handler,
     * null included, takes the direct call. Both paths set the third ProgressSwitchers flag to
     * true.
     */
    @Override
    public void runProcessSync(final String master, final UserInfo user, final com.sysazo.config.jgate.proxy.handlers.SyncMethodHandler handler) throws Exception
    {
        try
        {
            // Subclasses of SyncProgressMethodHandler also match here and take the worker path.
            if (handler instanceof SyncProgressMethodHandler)
            {
                // Collected before the worker is created so both branches send master then user.
                final Object[] objects = {master, user};

                // The value doWorkerProgress returns is ignored, matching the void signature; only
                // exceptions escape.
                doWorkerProgress(new com.sysazo.config.jgate.proxy.progress.ProgressWorker()
                {
                    public Object callMethodInWorker() throws Exception
                    {
                        // Uses the three-argument callMethod with a MethodCalling that has no
                        // trailing number, as in deploySolution's worker.
                        return callMethod(new MethodCalling(nameOfInstance, "runProcessSync", objects), new ProgressSwitchers(false, false, true), handler);
                    }
                }, (SyncProgressMethodHandler) handler);

            } else
            {
                // The direct path passes the caller's handler, where most blocking calls here pass
                // null.
                callMethod(new MethodCalling(nameOfInstance, "runProcessSync", new Object[]{master, user}, 0), new Object[]{}, new ProgressSwitchers(false, false, true), handler);
            }
        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async counterpart of runProcessSync. It takes an AsyncMethodHandler and branches on
     * AsyncProgressMethodHandler, and unlike the blocking form it returns the String produced by
     * either path.
     */
    public String runProcessSyncAsync(final String master, final UserInfo user, final com.sysazo.config.jgate.proxy.handlers.AsyncMethodHandler handler) throws Exception
    {
        try
        {
            // A null handler fails this test and takes the direct callMethodAsync below.
            if (handler instanceof AsyncProgressMethodHandler)
            {
                final Object[] objects = {master, user};

                return (String) doWorkerProgress(new com.sysazo.config.jgate.proxy.progress.ProgressWorker()
                {
                    public Object callMethodInWorker() throws Exception
                    {
                        // Returns callMethodAsync's value uncast; the String cast is applied to
                        // doWorkerProgress's result.
                        return callMethodAsync(new MethodCalling(nameOfInstance, "runProcessSync", objects), new ProgressSwitchers(false, false, true), handler);
                    }
                }, (AsyncProgressMethodHandler) handler);

            } else
            {
                // The direct path keeps the trailing 0, the empty second array and the third
                // switch set to true.
                return (String) callMethodAsync(new MethodCalling(nameOfInstance, "runProcessSync", new Object[]{master, user}, 0), new Object[]{}, new ProgressSwitchers(false, false, true), handler);
            }
        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    @Override
    public com.sysazo.config.utils.streams.SizedInputStream downloadSqlUpgradeScripts(final String oldVersion, final String newVersion) throws Exception
    {
        try
        {
            // The two versions go in the order oldVersion, newVersion. The stream is returned as
            // received, and nothing here reads or closes it.
            return (com.sysazo.config.utils.streams.SizedInputStream) callMethod(new MethodCalling(nameOfInstance, "downloadSqlUpgradeScripts", new Object[]{oldVersion, newVersion}, 1), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of downloadSqlUpgradeScripts, keeping the trailing 1 and the version order.
     */
    public String downloadSqlUpgradeScriptsAsync(final String oldVersion, final String newVersion, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // The result is cast to String, not to a stream.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "downloadSqlUpgradeScripts", new Object[]{oldVersion, newVersion}, 1), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    @Override
    public void removeDeployment(final String namespace, final UserInfo user) throws Exception
    {
        try
        {
            // The result is discarded, so removal is confirmed only by returning without an
            // exception.
            callMethod(new MethodCalling(nameOfInstance, "removeDeployment", new Object[]{namespace, user}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of removeDeployment with the same two arguments.
     */
    public String removeDeploymentAsync(final String namespace, final UserInfo user, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // Only the handler argument differs from the blocking call.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "removeDeployment", new Object[]{namespace, user}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Sends an id and returns the remote String reply. This class does no lookup itself, and a
     * null reply is returned as null.
     */
    @Override
    public String getEngineIdByExternalId(final String id) throws Exception
    {
        try
        {
            // A non-String reply fails the cast and is wrapped as GateReceivedException.
            return (String) callMethod(new MethodCalling(nameOfInstance, "getEngineIdByExternalId", new Object[]{id}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), null);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

    /**
     * Async form of getEngineIdByExternalId, the last of the paired methods, with the same single
     * argument.
     */
    public String getEngineIdByExternalIdAsync(final String id, final com.sysazo.config.jgate.proxy.handlers.AsyncHandler handler) throws Exception
    {
        try
        {
            // Same remote name as the blocking form, so both reach one remote entry.
            return (String) callMethodAsync(new MethodCalling(nameOfInstance, "getEngineIdByExternalId", new Object[]{id}, 0), new Object[]{}, new ProgressSwitchers(false, false, false), handler);

        } catch (com.sysazo.config.jgate.exceptions.GateMethodInternalException ex)
        {
            if (ex.getCause() instanceof Exception)
            {
                throw (Exception) ex.getCause();

            } else if (ex.getCause() instanceof RuntimeException)
            {
                // Throw exception
                throw new Exception((RuntimeException) ex.getCause());

            } else
            {
                throw new com.sysazo.config.jgate.exceptions.GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", ex);
            }
        } catch (Exception ex)
        {
            throw new com.sysazo.config.jgate.exceptions.GateReceivedException(ex);
        }
    }

}
