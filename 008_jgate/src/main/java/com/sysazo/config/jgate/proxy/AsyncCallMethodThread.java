/*
 * Runs one remote method call on its own thread and reports the outcome to an AsyncHandler. The
 * caller fills the fields through the setters and then calls start(). run() passes the fields to
 * GateNodeProxy.callMethod. It hands the returned value to handler.responseReceived with the
 * process id, or any exception to handler.responseError. With no handler, a result is dropped and
 * an exception is only printed.
 */
package com.sysazo.config.jgate.proxy;

import com.sysazo.config.jgate.comm.middlelevel.base.MethodCalling;
import com.sysazo.config.jgate.comm.middlelevel.base.ProgressSwitchers;
import com.sysazo.config.jgate.comm.middlelevel.request.GateRoutePath;
import com.sysazo.config.jgate.proxy.handlers.AsyncHandler;
import com.sysazo.config.jgate.proxy.handlers.SyncMethodHandler;

public class AsyncCallMethodThread extends Thread {

	private MethodCalling methodCalling;

	private Object[] extraParams;

	private ProgressSwitchers progressSwitchers;

	private AsyncHandler handler;

	private GateNodeProxy proxy;

	/**
	 * Identifier handed back with every callback so the handler can match it to its call;
	 * DirectGateNodeProxy.callMethodAsync sets it to a random UUID before starting the thread.
	 */
	private String id;

	/**
	 * Has no getter; it is only passed on to callMethod, which uses it to deserialize the returned
	 * object.
	 */
	private ClassLoader classLoader;

	private GateRoutePath routePath;

	@Override
	public void run() {
		try {
			Object ret;
			// Only a handler that is also a SyncMethodHandler is passed into the call itself; any
			// other AsyncHandler gets null there and hears only the final result or error.
			if (handler instanceof SyncMethodHandler) {
				ret = proxy.callMethod(methodCalling, extraParams,
						progressSwitchers, (SyncMethodHandler) handler,
						classLoader, routePath);
			} else {
				ret = proxy.callMethod(methodCalling, extraParams,
						progressSwitchers, null, classLoader, routePath);
			}
			if (handler != null) {
				handler.responseReceived(ret, id);
			}
		} catch (Exception e) {
			// The try also covers responseReceived, so an exception thrown by the handler's own
			// success callback ends up in responseError.
			if (handler != null) {
				handler.responseError(e, id);
			} else {
				e.printStackTrace();
			}
		}
	}

	public MethodCalling getMethodCalling() {
		return methodCalling;
	}

	public void setMethodCalling(MethodCalling methodCalling) {
		this.methodCalling = methodCalling;
	}

	public Object[] getExtraParams() {
		return extraParams;
	}

	public void setExtraParams(Object[] extraParams) {
		this.extraParams = extraParams;
	}

	public ProgressSwitchers getProgressSwitchers() {
		return progressSwitchers;
	}

	public void setProgressSwitchers(ProgressSwitchers progressSwitchers) {
		this.progressSwitchers = progressSwitchers;
	}

	public AsyncHandler getHandler() {
		return handler;
	}

	public void setHandler(AsyncHandler handler) {
		this.handler = handler;
	}

	public GateNodeProxy getProxy() {
		return proxy;
	}

	public void setProxy(GateNodeProxy proxy) {
		this.proxy = proxy;
	}

	public String getProcessId() {
		return id;
	}

	public void setProcessId(String id) {
		this.id = id;
	}

	public void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	public GateRoutePath getRoutePath() {
		return routePath;
	}

	public void setRoutePath(GateRoutePath routePath) {
		this.routePath = routePath;
	}
}
