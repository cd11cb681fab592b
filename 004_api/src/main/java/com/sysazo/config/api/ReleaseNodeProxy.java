/*
 * Forwards each release-node operation as a named method call through the call methods this class
 * inherits, and gives every operation two forms. The blocking form passes a MethodCalling to
 * callMethod and casts the returned Object to the declared type. The Async form passes the same
 * MethodCalling to callMethodAsync together with the caller's handler, and returns the string that
 * call produces. Each MethodCalling carries the inherited nameOfInstance, the blocking method's
 * name as a string literal, and an argument array. The three upload calls pass their stream and
 * progress handler in a second array instead. Every method uses the same catch shape: a
 * GateMethodInternalException is unwrapped to its Exception cause, and any other Exception becomes
 * a GateReceivedException.
 */
package com.sysazo.config.api;

import com.sysazo.config.api.hub.ConfigDir;
import com.sysazo.config.api.hub.JarRecord;
import com.sysazo.config.api.node.InstallationSettings;
import com.sysazo.config.api.node.KeepAliveSettings;
import com.sysazo.config.api.node.KeepAliveSettingsValue;
import com.sysazo.config.api.node.TransferableReleaseNodeConfiguration;
import com.sysazo.config.jgate.comm.middlelevel.base.MethodCalling;
import com.sysazo.config.jgate.comm.middlelevel.base.ProgressSwitchers;
import com.sysazo.config.jgate.exceptions.GateMethodInternalException;
import com.sysazo.config.jgate.exceptions.GateMethodInvocationException;
import com.sysazo.config.jgate.exceptions.GateReceivedException;
import com.sysazo.config.jgate.proxy.ServiceProxy;
import com.sysazo.config.jgate.proxy.handlers.AsyncHandler;
import com.sysazo.config.jgate.proxy.handlers.AsyncMethodHandler;
import com.sysazo.config.jgate.proxy.handlers.AsyncProgressMethodHandler;
import com.sysazo.config.jgate.proxy.handlers.SyncMethodHandler;
import com.sysazo.config.jgate.proxy.handlers.SyncProgressMethodHandler;
import com.sysazo.config.jgate.proxy.progress.ProgressWorker;
import com.sysazo.config.utils.ProgressHandler;
import com.sysazo.config.utils.streams.SizedInputStream;
import com.sysazo.config.version.Version;

import java.util.List;
import java.util.Map;

public class ReleaseNodeProxy extends ServiceProxy implements DeploymentNodeProxy {
	/**
	 * Takes no arguments and sets no state of its own. In particular it does not assign
	 * nameOfInstance, which every method below reads when it builds its MethodCalling.
	 */
	public ReleaseNodeProxy() {
		super();
	}

	/**
	 * Sends an empty argument array. A null result is returned as null, and a non-String result
	 * raises ClassCastException inside the try, where the catch-all wraps it as a
	 * GateReceivedException.
	 */
	public String getVersion() throws Exception {
		try {
			// The array inside MethodCalling holds the call's arguments. The separate empty array
			// is the slot the upload methods use for stream and progressHandler. The trailing null
			// is the handler slot, which only runProcessSync fills among the blocking calls.
			String result = (String) callMethod(new MethodCalling(nameOfInstance, "getVersion",
					new Object[] {  }, 0), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			return (String) result;
		} catch (GateMethodInternalException e) {
			// The cause is rethrown unchanged, so callers see the exception type raised behind the
			// call. Java does not route an exception thrown from one catch clause into a sibling
			// catch clause, so the catch (Exception) below never wraps it again.
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			// Reached when the cause is null, or is a Throwable that is not an Exception, such as
			// an Error. The whole GateMethodInternalException is kept as the cause of the new
			// exception, so no detail is lost.
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			// Catches any other Exception from the try body, including a ClassCastException or
			// NullPointerException raised by the result casts. The caller therefore receives a
			// GateReceivedException rather than the raw type, unlike the unwrapped cause handled
			// above.
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Applies no cast because no result comes back here, only the string from callMethodAsync,
	 * which is returned as given. asyncHandler goes into callMethodAsync's last parameter, the
	 * slot the blocking calls fill with null.
	 */
	public String getVersionAsync(AsyncHandler asyncHandler) throws Exception {
		try {
			// Same empty argument array as getVersion, only held in a local before the call. Each
			// Async form builds its array this way, with the same elements in the same order as
			// its blocking form.
			Object[] params = new Object[] {  };
			return callMethodAsync(new MethodCalling(nameOfInstance, "getVersion", params, 0), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Sends processId as the only argument and casts the result to EngineProcessState. A null
	 * result passes through as null, so callers must handle that case themselves.
	 */
	public EngineProcessState getState(String processId) throws Exception {
		try {
			EngineProcessState result = (EngineProcessState) callMethod(new MethodCalling(nameOfInstance, "getState",
					new Object[] { processId }, 0), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			return (EngineProcessState) result;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Uses the same target name "getState" as the blocking form. The EngineProcessState that the
	 * blocking form would return is not produced here; the caller gets only the string from
	 * callMethodAsync.
	 */
	public String getStateAsync(String processId, AsyncHandler asyncHandler) throws Exception {
		try {
			Object[] params = new Object[] { processId };
			return callMethodAsync(new MethodCalling(nameOfInstance, "getState", params, 0), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Casting an Object to the primitive long unboxes through Long. A null result therefore throws
	 * NullPointerException, and an Integer result throws ClassCastException. Both are caught by
	 * the catch-all and surface as GateReceivedException, never as a default of 0.
	 */
	public long getJarSize(String processId) throws Exception {
		try {
			long result = (long) callMethod(new MethodCalling(nameOfInstance, "getJarSize",
					new Object[] { processId }, 0), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			return (long) result;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * No unboxing happens in this form, so the null and Integer failures described for getJarSize
	 * cannot occur here. The string from callMethodAsync is returned as it arrives.
	 */
	public String getJarSizeAsync(String processId, AsyncHandler asyncHandler) throws Exception {
		try {
			Object[] params = new Object[] { processId };
			return callMethodAsync(new MethodCalling(nameOfInstance, "getJarSize", params, 0), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * The result is cast to String and returned as received, with no parsing into a number and no
	 * trimming. A null result is returned as null.
	 */
	public String getPid(String processId) throws Exception {
		try {
			String result = (String) callMethod(new MethodCalling(nameOfInstance, "getPid",
					new Object[] { processId }, 0), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			return (String) result;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Forwards processId under the target name "getPid". The last MethodCalling argument is 0, the
	 * value used by every call that neither returns nor sends a stream.
	 */
	public String getPidAsync(String processId, AsyncHandler asyncHandler) throws Exception {
		try {
			Object[] params = new Object[] { processId };
			return callMethodAsync(new MethodCalling(nameOfInstance, "getPid", params, 0), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Puts 1 in the last MethodCalling slot, as getDeploymentLog and downloadSqlUpgradeScripts do;
	 * these are the only other calls whose result is cast to SizedInputStream. This method neither
	 * reads nor closes the stream; it returns it to the caller untouched.
	 */
	public SizedInputStream getJstack(String processId) throws Exception {
		try {
			SizedInputStream result = (SizedInputStream) callMethod(new MethodCalling(nameOfInstance, "getJstack",
					new Object[] { processId }, 1), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			return (SizedInputStream) result;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Keeps the 1 used by getJstack. Each Async form in this class passes the same trailing
	 * MethodCalling value as its blocking form, so a change to one should be mirrored in the
	 * other.
	 */
	public String getJstackAsync(String processId, AsyncHandler asyncHandler) throws Exception {
		try {
			Object[] params = new Object[] { processId };
			return callMethodAsync(new MethodCalling(nameOfInstance, "getJstack", params, 1), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Sends processId, then file. Both are String, so swapping them would still compile and be
	 * sent without any error here. The byte[] result is returned as received, and may be null.
	 */
	public byte[] readFile(String processId, String file) throws Exception {
		try {
			byte[] result = (byte[]) callMethod(new MethodCalling(nameOfInstance, "readFile",
					new Object[] { processId, file }, 0), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			return (byte[]) result;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Builds the same two-element array as readFile, in the same order. The byte content itself is
	 * not returned by this form.
	 */
	public String readFileAsync(String processId, String file, AsyncHandler asyncHandler) throws Exception {
		try {
			Object[] params = new Object[] { processId, file };
			return callMethodAsync(new MethodCalling(nameOfInstance, "readFile", params, 0), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Void call: the Object returned by callMethod is discarded. Success is signalled only by
	 * returning without an exception, and failures follow the shared unwrap-or-wrap path.
	 */
	public void startProcess(String processId, UserInfo userInfo) throws Exception {
		try {
			callMethod(new MethodCalling(nameOfInstance, "startProcess",
					new Object[] { processId, userInfo }, 0), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			return;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Sends processId and userInfo with the caller's handler. The string from callMethodAsync is
	 * the only value returned, so completion is not reported by this method itself.
	 */
	public String startProcessAsync(String processId, UserInfo userInfo, AsyncHandler asyncHandler)
			throws Exception {
		try {
			Object[] params = new Object[] { processId, userInfo };
			return callMethodAsync(new MethodCalling(nameOfInstance, "startProcess", params, 0), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Same argument layout as startProcess: processId first, userInfo second. userInfo is put into
	 * the array without being inspected or checked for null here.
	 */
	public void killProcess(String processId, UserInfo userInfo) throws Exception {
		try {
			callMethod(new MethodCalling(nameOfInstance, "killProcess",
					new Object[] { processId, userInfo }, 0), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			return;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Mirrors killProcess with the target name "killProcess". Exceptions raised before
	 * callMethodAsync returns follow the same handling as in the blocking form.
	 */
	public String killProcessAsync(String processId, UserInfo userInfo, AsyncHandler asyncHandler)
			throws Exception {
		try {
			Object[] params = new Object[] { processId, userInfo };
			return callMethodAsync(new MethodCalling(nameOfInstance, "killProcess", params, 0), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Forwards processId and userInfo under "restartProcess" and discards any returned value. No
	 * stop or start is called locally; the whole operation is a single forwarded call.
	 */
	public void restartProcess(String processId, UserInfo userInfo) throws Exception {
		try {
			callMethod(new MethodCalling(nameOfInstance, "restartProcess",
					new Object[] { processId, userInfo }, 0), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			return;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Uses the same two-element array as restartProcess. The last MethodCalling argument stays 0,
	 * since no stream is involved.
	 */
	public String restartProcessAsync(String processId, UserInfo userInfo, AsyncHandler asyncHandler)
			throws Exception {
		try {
			Object[] params = new Object[] { processId, userInfo };
			return callMethodAsync(new MethodCalling(nameOfInstance, "restartProcess", params, 0), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Void call with processId and userInfo. Since the result is ignored, any outcome the target
	 * might report through a return value is not visible to the caller.
	 */
	public void stopProcess(String processId, UserInfo userInfo) throws Exception {
		try {
			callMethod(new MethodCalling(nameOfInstance, "stopProcess",
					new Object[] { processId, userInfo }, 0), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			return;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Same target name as stopProcess, with the handler passed through unchanged. The return value
	 * is the string from callMethodAsync, not a stop result.
	 */
	public String stopProcessAsync(String processId, UserInfo userInfo, AsyncHandler asyncHandler)
			throws Exception {
		try {
			Object[] params = new Object[] { processId, userInfo };
			return callMethodAsync(new MethodCalling(nameOfInstance, "stopProcess", params, 0), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Unlike the other process calls that take userInfo, this one returns a value: the result is
	 * cast to EngineLoggerRestartResponse, and a null result is returned as null.
	 */
	public EngineLoggerRestartResponse restartLogger(String processId, UserInfo userInfo) throws Exception {
		try {
			EngineLoggerRestartResponse result = (EngineLoggerRestartResponse) callMethod(new MethodCalling(nameOfInstance, "restartLogger",
					new Object[] { processId, userInfo }, 0), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			return (EngineLoggerRestartResponse) result;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Does not produce an EngineLoggerRestartResponse; the caller gets only the string that
	 * callMethodAsync returns for the "restartLogger" call.
	 */
	public String restartLoggerAsync(String processId, UserInfo userInfo, AsyncHandler asyncHandler)
			throws Exception {
		try {
			Object[] params = new Object[] { processId, userInfo };
			return callMethodAsync(new MethodCalling(nameOfInstance, "restartLogger", params, 0), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Sends userInfo as the only argument and no process or deployment id. The scope of what gets
	 * cleared is therefore decided entirely by the target method, not here.
	 */
	public void clearDeployments(UserInfo userInfo) throws Exception {
		try {
			callMethod(new MethodCalling(nameOfInstance, "clearDeployments",
					new Object[] { userInfo }, 0), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			return;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Forwards the one-element userInfo array under "clearDeployments". The handler goes into the
	 * last parameter of callMethodAsync.
	 */
	public String clearDeploymentsAsync(UserInfo userInfo, AsyncHandler asyncHandler) throws Exception {
		try {
			Object[] params = new Object[] { userInfo };
			return callMethodAsync(new MethodCalling(nameOfInstance, "clearDeployments", params, 0), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * The value is placed in the plain argument array exactly like any other parameter. Nothing is
	 * transformed, checked or stored in this proxy before callMethod runs.
	 */
	public void setAddHocPassword(String adHocPassword) throws Exception {
		try {
			callMethod(new MethodCalling(nameOfInstance, "setAddHocPassword",
					new Object[] { adHocPassword }, 0), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			return;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Same one-element array as setAddHocPassword. The value is sent the same way as in the
	 * blocking form.
	 */
	public String setAddHocPasswordAsync(String adHocPassword, AsyncHandler asyncHandler) throws Exception {
		try {
			Object[] params = new Object[] { adHocPassword };
			return callMethodAsync(new MethodCalling(nameOfInstance, "setAddHocPassword", params, 0), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Takes no arguments. The result is cast to String and returned as received, including null.
	 */
	public String getAddHocPassword() throws Exception {
		try {
			String result = (String) callMethod(new MethodCalling(nameOfInstance, "getAddHocPassword",
					new Object[] {  }, 0), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			return (String) result;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Returns only the string from callMethodAsync, not the value that getAddHocPassword would
	 * return.
	 */
	public String getAddHocPasswordAsync(AsyncHandler asyncHandler) throws Exception {
		try {
			Object[] params = new Object[] {  };
			return callMethodAsync(new MethodCalling(nameOfInstance, "getAddHocPassword", params, 0), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Sends processId, then command, both as given. There is no validation or escaping of command
	 * in this proxy, and any result is discarded.
	 */
	public void executeEngineCommand(String processId, String command) throws Exception {
		try {
			callMethod(new MethodCalling(nameOfInstance, "executeEngineCommand",
					new Object[] { processId, command }, 0), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			return;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Keeps the processId, command order of the blocking form. The last MethodCalling argument is
	 * 0.
	 */
	public String executeEngineCommandAsync(String processId, String command, AsyncHandler asyncHandler)
			throws Exception {
		try {
			Object[] params = new Object[] { processId, command };
			return callMethodAsync(new MethodCalling(nameOfInstance, "executeEngineCommand", params, 0), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Uses its own target name, "getVersion2", separate from "getVersion". The result is cast to
	 * Version instead of String, so the two calls are not interchangeable.
	 */
	public Version getVersion2() throws Exception {
		try {
			Version result = (Version) callMethod(new MethodCalling(nameOfInstance, "getVersion2",
					new Object[] {  }, 0), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			return (Version) result;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Forwards under "getVersion2" with an empty argument array. The Version value is not produced
	 * by this form.
	 */
	public String getVersion2Async(AsyncHandler asyncHandler) throws Exception {
		try {
			Object[] params = new Object[] {  };
			return callMethodAsync(new MethodCalling(nameOfInstance, "getVersion2", params, 0), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Void call with no arguments. Only the absence of an exception tells the caller that the call
	 * went through.
	 */
	public void startUpdateVersion() throws Exception {
		try {
			callMethod(new MethodCalling(nameOfInstance, "startUpdateVersion",
					new Object[] {  }, 0), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			return;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Empty argument array with the caller's handler. It returns the string from callMethodAsync.
	 */
	public String startUpdateVersionAsync(AsyncHandler asyncHandler) throws Exception {
		try {
			Object[] params = new Object[] {  };
			return callMethodAsync(new MethodCalling(nameOfInstance, "startUpdateVersion", params, 0), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Same shape as startUpdateVersion but under the target name "skipUpdateVersion". Any result
	 * is discarded.
	 */
	public void skipUpdateVersion() throws Exception {
		try {
			callMethod(new MethodCalling(nameOfInstance, "skipUpdateVersion",
					new Object[] {  }, 0), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			return;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Forwards under "skipUpdateVersion" with no arguments.
	 */
	public String skipUpdateVersionAsync(AsyncHandler asyncHandler) throws Exception {
		try {
			Object[] params = new Object[] {  };
			return callMethodAsync(new MethodCalling(nameOfInstance, "skipUpdateVersion", params, 0), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * The map is placed in the array as one element, not spread into separate arguments. An empty
	 * map and a null map are both sent as they are.
	 */
	public void stopUpdateVersion(Map<String, String> properties) throws Exception {
		try {
			callMethod(new MethodCalling(nameOfInstance, "stopUpdateVersion",
					new Object[] { properties }, 0), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			return;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Sends the properties map as the single array element under "stopUpdateVersion".
	 */
	public String stopUpdateVersionAsync(Map<String, String> properties, AsyncHandler asyncHandler)
			throws Exception {
		try {
			Object[] params = new Object[] { properties };
			return callMethodAsync(new MethodCalling(nameOfInstance, "stopUpdateVersion", params, 0), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * fileName and version go in the MethodCalling array, while stream and progressHandler go in
	 * the second array. The last MethodCalling slot is 2, as it is for uploadJar and uploadDir,
	 * the other calls that send a stream. The stream is not read, closed or checked here.
	 */
	public void uploadUpdateFile(String fileName, String version, SizedInputStream stream, ProgressHandler progressHandler)
			throws Exception {
		try {
			callMethod(new MethodCalling(nameOfInstance, "uploadUpdateFile",
					new Object[] { fileName, version }, 2), new Object[] { stream, progressHandler }, new ProgressSwitchers(false, false, false), null);
			return;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Same split as uploadUpdateFile: only fileName and version are in params, and stream and
	 * progressHandler go in the second array. progressHandler is a separate object from
	 * asyncHandler, and each goes to its own parameter of callMethodAsync.
	 */
	public String uploadUpdateFileAsync(String fileName, String version, SizedInputStream stream, ProgressHandler progressHandler, AsyncHandler asyncHandler)
			throws Exception {
		try {
			Object[] params = new Object[] { fileName, version };
			return callMethodAsync(new MethodCalling(nameOfInstance, "uploadUpdateFile", params, 2), 
					new Object[] { stream, progressHandler }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * The cast to Map<String, InstallationSettings> is unchecked. At run time Java only checks
	 * that the result is a Map, so a wrong key or value type surfaces as ClassCastException later,
	 * when the caller reads an entry, outside this method's exception wrapping.
	 */
	public Map<String, InstallationSettings> getAllInstallationSettings() throws Exception {
		try {
			Map<String, InstallationSettings> result = (Map<String, InstallationSettings>) callMethod(
					new MethodCalling(nameOfInstance, "getAllInstallationSettings",
							new Object[] {  }, 0), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			// Because of erasure, the cast through Map<?, ?> does nothing at run time; the object
			// returned is the same one callMethod produced.
			return(Map<String, InstallationSettings>) (Map<?, ?>) result;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Empty argument array under "getAllInstallationSettings". No map is built or cast in this
	 * form.
	 */
	public String getAllInstallationSettingsAsync(AsyncHandler asyncHandler) throws Exception {
		try {
			Object[] params = new Object[] {  };
			return callMethodAsync(new MethodCalling(nameOfInstance, "getAllInstallationSettings", params, 0), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Takes a KeepAliveSettingsValue, not the KeepAliveSettings type used by saveKeepAliveSettings
	 * and getKeepAliveInfos. processId comes first in the array, followed by the settings value.
	 */
	public void changeKeepAlive(String processId, KeepAliveSettingsValue keepAliveSettings) throws Exception {
		try {
			callMethod(new MethodCalling(nameOfInstance, "changeKeepAlive",
					new Object[] { processId, keepAliveSettings }, 0), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			return;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Same two-element array as changeKeepAlive, in the same order.
	 */
	public String changeKeepAliveAsync(String processId, KeepAliveSettingsValue keepAliveSettings, AsyncHandler asyncHandler)
			throws Exception {
		try {
			Object[] params = new Object[] { processId, keepAliveSettings };
			return callMethodAsync(new MethodCalling(nameOfInstance, "changeKeepAlive", params, 0), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * The boolean flag is autoboxed to Boolean when placed in the Object array, and content is one
	 * element rather than being spread. The (boolean) cast on the result unboxes, so a null result
	 * becomes a NullPointerException that the catch-all wraps in GateReceivedException.
	 */
	public boolean saveKeepAliveSettings(KeepAliveSettings keepAliveSettings, byte[] content, boolean throwIfContentToLargeForDb) throws Exception {
		try {
			boolean result = (boolean) callMethod(new MethodCalling(nameOfInstance, "saveKeepAliveSettings",
					new Object[] { keepAliveSettings, content, throwIfContentToLargeForDb }, 0), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			return (boolean) result;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Builds the same three-element array as saveKeepAliveSettings. No boolean unboxing happens
	 * here, because no result is cast.
	 */
	public String saveKeepAliveSettingsAsync(KeepAliveSettings keepAliveSettings, byte[] content, boolean throwIfContentToLargeForDb, AsyncHandler asyncHandler) throws Exception {
		try {
			Object[] params = new Object[] { keepAliveSettings, content, throwIfContentToLargeForDb };
			return callMethodAsync(new MethodCalling(nameOfInstance, "saveKeepAliveSettings", params, 0), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Sends processId and unboxes the result to a primitive boolean. A null result therefore fails
	 * with NullPointerException, wrapped in GateReceivedException, instead of reading as false.
	 */
	public boolean getKeepAliveStatus(String processId) throws Exception {
		try {
			boolean result = (boolean) callMethod(new MethodCalling(nameOfInstance, "getKeepAliveStatus",
					new Object[] { processId }, 0), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			return (boolean) result;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Forwards processId under "getKeepAliveStatus" and returns only the string from
	 * callMethodAsync.
	 */
	public String getKeepAliveStatusAsync(String processId, AsyncHandler asyncHandler) throws Exception {
		try {
			Object[] params = new Object[] { processId };
			return callMethodAsync(new MethodCalling(nameOfInstance, "getKeepAliveStatus", params, 0), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Takes no arguments and unboxes the result like getKeepAliveStatus. A null result fails with
	 * a wrapped NullPointerException rather than reading as false.
	 */
	public boolean isKeepAliveWatcherActive() throws Exception {
		try {
			boolean result = (boolean) callMethod(new MethodCalling(nameOfInstance, "isKeepAliveWatcherActive",
					new Object[] {  }, 0), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			return (boolean) result;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Empty argument array under "isKeepAliveWatcherActive".
	 */
	public String isKeepAliveWatcherActiveAsync(AsyncHandler asyncHandler) throws Exception {
		try {
			Object[] params = new Object[] {  };
			return callMethodAsync(new MethodCalling(nameOfInstance, "isKeepAliveWatcherActive", params, 0), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * The List cast is unchecked: only the List type itself is checked at run time. An element of
	 * the wrong type fails only when the caller reads it as ReleaseNodeDeploymentInfo. An empty or
	 * null list is returned as received.
	 */
	public List<ReleaseNodeDeploymentInfo> getDeployments() throws Exception {
		try {
			List<ReleaseNodeDeploymentInfo> result = (List<ReleaseNodeDeploymentInfo>) callMethod(
					new MethodCalling(nameOfInstance, "getDeployments",
							new Object[] {  }, 0), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			return(List<ReleaseNodeDeploymentInfo>) (List<?>) result;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Forwards under "getDeployments" with no arguments, and does not cast any list.
	 */
	public String getDeploymentsAsync(AsyncHandler asyncHandler) throws Exception {
		try {
			Object[] params = new Object[] {  };
			return callMethodAsync(new MethodCalling(nameOfInstance, "getDeployments", params, 0), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Sends processId and timestamp, both as String; the timestamp is not parsed or checked here.
	 * The List<Message> cast is unchecked, with the same late-failure behaviour as getDeployments.
	 */
	public List<Message> readConsole(String processId, String timestamp) throws Exception {
		try {
			List<Message> result = (List<Message>) callMethod(new MethodCalling(nameOfInstance, "readConsole",
					new Object[] { processId, timestamp }, 0), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			return(List<Message>) (List<?>) result;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Same two-element array as readConsole, in the same order.
	 */
	public String readConsoleAsync(String processId, String timestamp, AsyncHandler asyncHandler) throws Exception {
		try {
			Object[] params = new Object[] { processId, timestamp };
			return callMethodAsync(new MethodCalling(nameOfInstance, "readConsole", params, 0), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * stepData goes into the Object array as one element, because an array inside an array literal
	 * stays a single element. That keeps the target's three-parameter shape of id, stepData and
	 * nodeType. The byte[] result is returned as received.
	 */
	public byte[] handleStepRequest(String id, byte[] stepData, String nodeType) throws Exception {
		try {
			byte[] result = (byte[]) callMethod(new MethodCalling(nameOfInstance, "handleStepRequest",
					new Object[] { id, stepData, nodeType }, 0), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			return (byte[]) result;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Same three-element array as handleStepRequest, with the byte array kept as a single element.
	 */
	public String handleStepRequestAsync(String id, byte[] stepData, String nodeType, AsyncHandler asyncHandler) throws Exception {
		try {
			Object[] params = new Object[] { id, stepData, nodeType };
			return callMethodAsync(new MethodCalling(nameOfInstance, "handleStepRequest", params, 0), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Keyed by runtimeId rather than the processId used by most calls here. The result is cast to
	 * InstallationSettings, and a null result is returned as null.
	 */
	public InstallationSettings getInstallationSettings(String runtimeId) throws Exception {
		try {
			InstallationSettings result = (InstallationSettings) callMethod(new MethodCalling(nameOfInstance, "getInstallationSettings",
					new Object[] { runtimeId }, 0), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			return (InstallationSettings) result;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Forwards runtimeId under "getInstallationSettings".
	 */
	public String getInstallationSettingsAsync(String runtimeId, AsyncHandler asyncHandler) throws Exception {
		try {
			Object[] params = new Object[] { runtimeId };
			return callMethodAsync(new MethodCalling(nameOfInstance, "getInstallationSettings", params, 0), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Sends runtimeId, then settings, and discards any result. This is the write counterpart of
	 * getInstallationSettings, keyed the same way.
	 */
	public void setInstallationSettings(String runtimeId, InstallationSettings settings) throws Exception {
		try {
			callMethod(new MethodCalling(nameOfInstance, "setInstallationSettings",
					new Object[] { runtimeId, settings }, 0), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			return;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Same runtimeId, settings order as the blocking form.
	 */
	public String setInstallationSettingsAsync(String runtimeId, InstallationSettings settings, AsyncHandler asyncHandler)
			throws Exception {
		try {
			Object[] params = new Object[] { runtimeId, settings };
			return callMethodAsync(new MethodCalling(nameOfInstance, "setInstallationSettings", params, 0), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Takes no arguments and casts the result to KeepAliveSettings, the same type that
	 * saveKeepAliveSettings sends.
	 */
	public KeepAliveSettings getKeepAliveInfos() throws Exception {
		try {
			KeepAliveSettings result = (KeepAliveSettings) callMethod(new MethodCalling(nameOfInstance, "getKeepAliveInfos",
					new Object[] {  }, 0), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			return (KeepAliveSettings) result;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Empty argument array under "getKeepAliveInfos".
	 */
	public String getKeepAliveInfosAsync(AsyncHandler asyncHandler) throws Exception {
		try {
			Object[] params = new Object[] {  };
			return callMethodAsync(new MethodCalling(nameOfInstance, "getKeepAliveInfos", params, 0), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * A stream-returning call, so it uses 1 in the last MethodCalling slot like getJstack. The
	 * SizedInputStream is handed back without being read or closed.
	 */
	public SizedInputStream getDeploymentLog(String processId) throws Exception {
		try {
			SizedInputStream result = (SizedInputStream) callMethod(new MethodCalling(nameOfInstance, "getDeploymentLog",
					new Object[] { processId }, 1), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			return (SizedInputStream) result;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Keeps the 1 used by getDeploymentLog.
	 */
	public String getDeploymentLogAsync(String processId, AsyncHandler asyncHandler) throws Exception {
		try {
			Object[] params = new Object[] { processId };
			return callMethodAsync(new MethodCalling(nameOfInstance, "getDeploymentLog", params, 1), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Sends processId and returns the String result as received, with no comparison or parsing
	 * done here.
	 */
	public String checkRuntimeVersion(String processId) throws Exception {
		try {
			String result = (String) callMethod(new MethodCalling(nameOfInstance, "checkRuntimeVersion",
					new Object[] { processId }, 0), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			return (String) result;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Forwards processId under "checkRuntimeVersion".
	 */
	public String checkRuntimeVersionAsync(String processId, AsyncHandler asyncHandler) throws Exception {
		try {
			Object[] params = new Object[] { processId };
			return callMethodAsync(new MethodCalling(nameOfInstance, "checkRuntimeVersion", params, 0), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Sends processId, then versionString, and discards any result. Both are String, so the order
	 * of the array is the only thing telling them apart.
	 */
	public void confirmRuntimeVersion(String processId, String versionString) throws Exception {
		try {
			callMethod(new MethodCalling(nameOfInstance, "confirmRuntimeVersion",
					new Object[] { processId, versionString }, 0), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			return;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Same processId, versionString order as confirmRuntimeVersion.
	 */
	public String confirmRuntimeVersionAsync(String processId, String versionString, AsyncHandler asyncHandler)
			throws Exception {
		try {
			Object[] params = new Object[] { processId, versionString };
			return callMethodAsync(new MethodCalling(nameOfInstance, "confirmRuntimeVersion", params, 0), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Sends the whole configuration object as one argument. No field of it is read or validated in
	 * this proxy.
	 */
	public void saveReleaseNodeConfiguration(TransferableReleaseNodeConfiguration nodeConfiguration) throws Exception {
		try {
			callMethod(new MethodCalling(nameOfInstance, "saveReleaseNodeConfiguration",
					new Object[] { nodeConfiguration }, 0), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			return;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Same one-element array as saveReleaseNodeConfiguration.
	 */
	public String saveReleaseNodeConfigurationAsync(TransferableReleaseNodeConfiguration nodeConfiguration, AsyncHandler asyncHandler)
			throws Exception {
		try {
			Object[] params = new Object[] { nodeConfiguration };
			return callMethodAsync(new MethodCalling(nameOfInstance, "saveReleaseNodeConfiguration", params, 0), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Takes no arguments and casts the result to TransferableReleaseNodeConfiguration, the type
	 * that saveReleaseNodeConfiguration sends.
	 */
	public TransferableReleaseNodeConfiguration getReleaseNodeConfiguration() throws Exception {
		try {
			TransferableReleaseNodeConfiguration result = (TransferableReleaseNodeConfiguration) callMethod(
					new MethodCalling(nameOfInstance, "getReleaseNodeConfiguration",
							new Object[] {  }, 0), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			return (TransferableReleaseNodeConfiguration) result;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Empty argument array under "getReleaseNodeConfiguration".
	 */
	public String getReleaseNodeConfigurationAsync(AsyncHandler asyncHandler) throws Exception {
		try {
			Object[] params = new Object[] {  };
			return callMethodAsync(new MethodCalling(nameOfInstance, "getReleaseNodeConfiguration", params, 0), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Returns the console as one String, whereas readConsole returns a List<Message> filtered by a
	 * timestamp argument. The two are separate target methods.
	 */
	@Override
	public String getConsole(String processId) throws Exception {
		try {
			String result = (String) callMethod(new MethodCalling(nameOfInstance, "getConsole",
					new Object[] { processId }, 0), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			return (String) result;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Forwards processId under "getConsole".
	 */
	public String getConsoleAsync(String processId, AsyncHandler asyncHandler) throws Exception {
		try {
			Object[] params = new Object[] { processId };
			return callMethodAsync(new MethodCalling(nameOfInstance, "getConsole", params, 0), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Sends jar in the MethodCalling array, and stream and progressHandler in the second array,
	 * with 2 as the last MethodCalling argument, matching uploadUpdateFile. The stream is passed
	 * on without being read or closed.
	 */
	@Override
	public void uploadJar(JarRecord jar, SizedInputStream stream, ProgressHandler progressHandler) throws Exception {
		try {
			callMethod(new MethodCalling(nameOfInstance, "uploadJar",
					new Object[] { jar }, 2), new Object[] { stream, progressHandler }, new ProgressSwitchers(false, false, false), null);
			return;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Keeps the 2 and the split of jar from stream and progressHandler used by uploadJar.
	 */
	public String uploadJarAsync(JarRecord jar, SizedInputStream stream, ProgressHandler progressHandler, AsyncHandler asyncHandler)
			throws Exception {
		try {
			Object[] params = new Object[] { jar };
			return callMethodAsync(new MethodCalling(nameOfInstance, "uploadJar", params, 2), 
					new Object[] { stream, progressHandler }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Same layout as uploadJar, with a ConfigDir in place of a JarRecord. The stream and
	 * progressHandler go in the second array.
	 */
	@Override
	public void uploadDir(ConfigDir dir, SizedInputStream stream, ProgressHandler progressHandler) throws Exception {
		try {
			callMethod(new MethodCalling(nameOfInstance, "uploadDir",
					new Object[] { dir }, 2), new Object[] { stream, progressHandler }, new ProgressSwitchers(false, false, false), null);
			return;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Mirrors uploadDir's arrays and its trailing 2.
	 */
	public String uploadDirAsync(ConfigDir dir, SizedInputStream stream, ProgressHandler progressHandler, AsyncHandler asyncHandler)
			throws Exception {
		try {
			Object[] params = new Object[] { dir };
			return callMethodAsync(new MethodCalling(nameOfInstance, "uploadDir", params, 2), 
					new Object[] { stream, progressHandler }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * The whole jars list is one array element. The returned List<JarRecord> is cast unchecked, so
	 * wrong element types surface only when the caller reads them. An empty or null result is
	 * returned as received.
	 */
	@Override
	public List<JarRecord> getMissingJars(List<JarRecord> jars) throws Exception {
		try {
			List<JarRecord> result = (List<JarRecord>) callMethod(new MethodCalling(nameOfInstance, "getMissingJars",
					new Object[] { jars }, 0), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			return(List<JarRecord>) (List<?>) result;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Sends the jars list as a single element under "getMissingJars".
	 */
	public String getMissingJarsAsync(List<JarRecord> jars, AsyncHandler asyncHandler) throws Exception {
		try {
			Object[] params = new Object[] { jars };
			return callMethodAsync(new MethodCalling(nameOfInstance, "getMissingJars", params, 0), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Same shape as getMissingJars, but for ConfigDir lists. The result cast is unchecked in the
	 * same way.
	 */
	@Override
	public List<ConfigDir> getMissingFolders(List<ConfigDir> dirs) throws Exception {
		try {
			List<ConfigDir> result = (List<ConfigDir>) callMethod(new MethodCalling(nameOfInstance, "getMissingFolders",
					new Object[] { dirs }, 0), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			return(List<ConfigDir>) (List<?>) result;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Sends the dirs list as a single element under "getMissingFolders".
	 */
	public String getMissingFoldersAsync(List<ConfigDir> dirs, AsyncHandler asyncHandler) throws Exception {
		try {
			Object[] params = new Object[] { dirs };
			return callMethodAsync(new MethodCalling(nameOfInstance, "getMissingFolders", params, 0), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Sends externalEngineId and returns the String result as received, with null passed through.
	 */
	@Override
	public String getEngineIdByExternalId(String externalEngineId) throws Exception {
		try {
			String result = (String) callMethod(new MethodCalling(nameOfInstance, "getEngineIdByExternalId",
					new Object[] { externalEngineId }, 0), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			return (String) result;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Forwards externalEngineId under "getEngineIdByExternalId".
	 */
	public String getEngineIdByExternalIdAsync(String externalEngineId, AsyncHandler asyncHandler) throws Exception {
		try {
			Object[] params = new Object[] { externalEngineId };
			return callMethodAsync(new MethodCalling(nameOfInstance, "getEngineIdByExternalId", params, 0), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * The only blocking call that passes a handler and sets the third ProgressSwitchers flag to
	 * true. The path depends on the handler's run-time type: a SyncProgressMethodHandler goes
	 * through doWorkerProgress, and any other handler, including null, goes straight to
	 * callMethod. Both paths discard the result.
	 */
	@Override
	public void runProcessSync(final String processId, final UserInfo userInfo, SyncMethodHandler syncHandler)
			throws Exception {
		try {
			// The detour through Object keeps the instanceof test and the cast below compiling,
			// whatever the static relation between SyncMethodHandler and
			// SyncProgressMethodHandler. A null syncHandler fails this test and takes the else
			// branch.
			if ((Object) syncHandler instanceof SyncProgressMethodHandler) {
				// The array is built before the worker exists, so the anonymous class captures the
				// arguments as they were when runProcessSync was entered.
				final Object[] params = new Object[] { processId, userInfo };
				// The call itself runs only when doWorkerProgress invokes callMethodInWorker.
				// doWorkerProgress also receives the same handler, cast to
				// SyncProgressMethodHandler.
				doWorkerProgress(new ProgressWorker() {
					@Override
					public Object callMethodInWorker() throws Exception {
						// The qualified ReleaseNodeProxy.this makes sure the proxy's callMethod
						// and nameOfInstance are used, not any member of ProgressWorker with the
						// same name. This path uses a MethodCalling without the trailing number
						// and a callMethod overload without the separate array, unlike the else
						// branch.
						return ReleaseNodeProxy.this.callMethod(new MethodCalling(ReleaseNodeProxy.this.nameOfInstance, "runProcessSync", params),
								new ProgressSwitchers(false, false, true), syncHandler);
					}
				}, (SyncProgressMethodHandler) (Object) syncHandler);
			} else
				callMethod(new MethodCalling(nameOfInstance, "runProcessSync", new Object[] { processId, userInfo }, 0),
						new Object[] {  }, new ProgressSwitchers(false, false, true), syncHandler);
			// Reached on both branches. The value from doWorkerProgress or callMethod is dropped,
			// and only exceptions reach the caller.
			return;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Branches in the same way as runProcessSync, but on AsyncProgressMethodHandler. Each branch
	 * returns a string: either the doWorkerProgress result cast to String, or the callMethodAsync
	 * result directly.
	 */
	public String runProcessSyncAsync(final String processId, final UserInfo userInfo, AsyncMethodHandler asyncHandler)
			throws Exception {
		try {
			// The cast through Object serves the same compile-time purpose as in runProcessSync. A
			// null asyncHandler takes the else branch.
			if ((Object) asyncHandler instanceof AsyncProgressMethodHandler) {
				final Object[] params = new Object[] { processId, userInfo };
				// The String cast applies to whatever doWorkerProgress returns. A non-String value
				// raises ClassCastException, which the catch-all wraps in GateReceivedException.
				return (String) doWorkerProgress(new ProgressWorker() {
					@Override
					public Object callMethodInWorker() throws Exception {
						// Calls the three-argument callMethodAsync with the shorter MethodCalling,
						// mirroring the worker in runProcessSync, and passes the same asyncHandler
						// that doWorkerProgress receives.
						return ReleaseNodeProxy.this.callMethodAsync(new MethodCalling(ReleaseNodeProxy.this.nameOfInstance, "runProcessSync", params),
								new ProgressSwitchers(false, false, true), asyncHandler);
					}
				}, (AsyncProgressMethodHandler) (Object) asyncHandler);
			} else
				return callMethodAsync(new MethodCalling(nameOfInstance, "runProcessSync",
						new Object[] { processId, userInfo }, 0), new Object[] {  },
						new ProgressSwitchers(false, false, true), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Returns a boxed Boolean, so a null result comes back as null, unlike the primitive-boolean
	 * methods, where null fails. The three arguments are sent as deploymentVersionId, deployment,
	 * userInfo.
	 */
	@Override
	public Boolean deployDeployment(String deploymentVersionId, Deployment deployment, UserInfo userInfo) throws Exception {
		try {
			Boolean result = (Boolean) callMethod(new MethodCalling(nameOfInstance, "deployDeployment",
					new Object[] { deploymentVersionId, deployment, userInfo }, 0), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			return (Boolean) result;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Same three-element array as deployDeployment, in the same order.
	 */
	public String deployDeploymentAsync(String deploymentVersionId, Deployment deployment, UserInfo userInfo, AsyncHandler asyncHandler)
			throws Exception {
		try {
			Object[] params = new Object[] { deploymentVersionId, deployment, userInfo };
			return callMethodAsync(new MethodCalling(nameOfInstance, "deployDeployment", params, 0), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Sends the old id, then the new id. Both are String, so their order alone decides the
	 * direction. This is a stream-returning call, so it uses 1 in the last MethodCalling slot, and
	 * the returned SizedInputStream is neither read nor closed here.
	 */
	@Override
	public SizedInputStream downloadSqlUpgradeScripts(String oldDeploymentVersionId, String newDeploymentVersionId)
			throws Exception {
		try {
			SizedInputStream result = (SizedInputStream) callMethod(new MethodCalling(nameOfInstance, "downloadSqlUpgradeScripts",
					new Object[] { oldDeploymentVersionId, newDeploymentVersionId }, 1), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			return (SizedInputStream) result;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Keeps the old, new order and the 1 used by downloadSqlUpgradeScripts.
	 */
	public String downloadSqlUpgradeScriptsAsync(String oldDeploymentVersionId, String newDeploymentVersionId, AsyncHandler asyncHandler)
			throws Exception {
		try {
			Object[] params = new Object[] { oldDeploymentVersionId, newDeploymentVersionId };
			return callMethodAsync(new MethodCalling(nameOfInstance, "downloadSqlUpgradeScripts", params, 1), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Sends deploymentVersionId and userInfo and discards any result. It identifies the deployment
	 * the same way deployDeployment does.
	 */
	@Override
	public void removeDeployment(String deploymentVersionId, UserInfo userInfo) throws Exception {
		try {
			callMethod(new MethodCalling(nameOfInstance, "removeDeployment",
					new Object[] { deploymentVersionId, userInfo }, 0), new Object[] {  }, new ProgressSwitchers(false, false, false), null);
			return;
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

	/**
	 * Same deploymentVersionId, userInfo order as removeDeployment, with the handler passed
	 * through.
	 */
	public String removeDeploymentAsync(String deploymentVersionId, UserInfo userInfo, AsyncHandler asyncHandler)
			throws Exception {
		try {
			Object[] params = new Object[] { deploymentVersionId, userInfo };
			return callMethodAsync(new MethodCalling(nameOfInstance, "removeDeployment", params, 0), 
					new Object[] {  }, new ProgressSwitchers(false, false, false), asyncHandler);
		} catch (GateMethodInternalException e) {
			if (e.getCause() instanceof Exception)
				throw (Exception)(e.getCause());
			if( e.getCause() instanceof RuntimeException)
				throw new Exception((RuntimeException)(e.getCause()));
			throw new GateMethodInvocationException("Error or unknown checked exception was thrown by a method.", e);
		} catch (Exception e) {
			throw new GateReceivedException(e);
		}
	}

}
