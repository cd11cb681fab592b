package com.sysazo.config.jgate.proxy;

import com.sysazo.config.jgate.comm.middlelevel.base.MethodCalling;
import com.sysazo.config.jgate.comm.middlelevel.base.ProgressSwitchers;
import com.sysazo.config.jgate.proxy.handlers.AsyncHandler;
import com.sysazo.config.jgate.proxy.handlers.SyncMethodHandler;
import com.sysazo.config.jgate.proxy.handlers.SyncProgressMethodHandler;
import com.sysazo.config.jgate.proxy.progress.ProgressWorker;

import java.io.File;

public class ServiceProxy  {
	
	private ServiceProxyHandler handler;
	
	protected String nameOfInstance;
	
	private ClassLoader serviceClassLoader;
	
	private File[] jars;
	
	public String getNameOfInstance() {
		return nameOfInstance;
	}

	public String getClientId(){
		return handler.getClientId();
	}
	
	public Object callMethod(MethodCalling methodCalling, 
			ProgressSwitchers progressSwitchers, 
			SyncMethodHandler syncCallMethodHandler) 
		throws Exception{
		// No extra parameters means an empty array, not null.
		return callMethod(methodCalling, new Object[0], progressSwitchers, syncCallMethodHandler);
	}
	
	public Object callMethod(MethodCalling methodCalling, 
			Object[] extraParams, ProgressSwitchers progressSwitchers, 
			SyncMethodHandler syncCallMethodHandler) 
		throws Exception{
		// Every synchronous call prints the method and its elapsed milliseconds to standard
		// output; async calls are not timed.
		System.out.println(methodCalling.getMethod());
		long start = System.currentTimeMillis();
		Object o = handler.callMethod(methodCalling, extraParams, progressSwitchers, syncCallMethodHandler, getServiceClassLoader(), null);
		System.out.println("Method duration:"+(System.currentTimeMillis()-start)+" mS");
		return o;
	}
	
	public String callMethodAsync(MethodCalling methodCalling, 
			ProgressSwitchers progressSwitchers, 
			AsyncHandler asyncCallMethodHandler) 
		throws Exception{
		return callMethodAsync(methodCalling, new Object[0], progressSwitchers, asyncCallMethodHandler);
	}
	
	public String callMethodAsync(MethodCalling methodCalling, 
			Object[] extraParams , ProgressSwitchers progressSwitchers, 
			AsyncHandler asyncCallMethodHandler) 
		throws Exception{
		return handler.callMethodAsync(methodCalling, extraParams, progressSwitchers, asyncCallMethodHandler, getServiceClassLoader(), null);
	}
	
	public void setNameOfInstance(String nameOfInstance) {
		this.nameOfInstance = nameOfInstance;
	}

	/**
	 * The result is read after progressStart returns, so it is whatever the worker has stored by
	 * then; an Exception stored as the result is thrown instead of returned.
	 */
	public Object doWorkerProgress(ProgressWorker worker, SyncProgressMethodHandler handler) throws Exception{
		worker.setWorkerHandler(handler);
		worker.start();
		handler.progressStart();
		if (worker.getReturned() instanceof Exception)
			throw (Exception) worker.getReturned();
		else return worker.getReturned();
	}

	public ServiceProxyHandler getHandler() {
		return handler;
	}

	public void setHandler(ServiceProxyHandler handler) {
		this.handler = handler;
	}

	/**
	 * With no loader set, as when jars were not downloaded, the loader of this object's own class
	 * is used for deserializing results.
	 */
	public ClassLoader getServiceClassLoader() {
		if (serviceClassLoader == null)
			return getClass().getClassLoader();
		else
			return serviceClassLoader;
	}

	public void setServiceClassLoader(ClassLoader serviceClassLoader) {
		this.serviceClassLoader = serviceClassLoader;
	}

	public File[] getJars() {
		return jars;
	}

	public void setJars(File[] jars) {
		this.jars = jars;
	}
	
}
