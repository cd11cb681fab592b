/*
 * Client stub for JarsStorageService. Every method packs the remote method name and its arguments
 * into a MethodCalling and passes it to the inherited callMethod or callMethodAsync with all three
 * progress switches off. The synchronous forms cast the returned object; the async forms return
 * the String from callMethodAsync and hand the result to the AsyncHandler.
 */
package com.sysazo.config.jgate.classloading;

import com.sysazo.config.jgate.comm.lowlevel.RequestType;
import com.sysazo.config.jgate.comm.middlelevel.base.MethodCalling;
import com.sysazo.config.jgate.comm.middlelevel.base.ProgressSwitchers;
import com.sysazo.config.jgate.proxy.ServiceProxy;
import com.sysazo.config.jgate.proxy.handlers.AsyncHandler;

import java.io.InputStream;

public class JarsStorageServiceProxy extends ServiceProxy {
	
	/**
	 * Returns null when the server knows neither the service nor its list, which
	 * JarsRepositoryOnClient uses to choose between the global and per-service lists.
	 */
	public String[] getJarsIdsForService(String serviceName) throws Exception {
		return (String[])callMethod(
			new MethodCalling(
				this.nameOfInstance, 
				"getJarsIdsForService", 
				new Object[]{serviceName}
			),
			new Object[]{},
			new ProgressSwitchers(false, false, false),
			null
		);
	}
	
	public String getJarsIdsForServiceAsync(String serviceName, AsyncHandler asyncHandler) throws Exception {
		return callMethodAsync(
			new MethodCalling(
				this.nameOfInstance, 
				"getJarsIdsForService", 
				new Object[]{serviceName}
			),
			new Object[]{},
			new ProgressSwitchers(false, false, false),
			asyncHandler
		);
	}
	
	/**
	 * READ_FROM_INPUTSTREAM makes the receiving side stream the jar back instead of serializing
	 * it; JarsRepositoryOnClient casts the result to SizedInputStream.
	 */
	public InputStream getJar(String id, String serviceName) throws Exception {
		return (InputStream)callMethod(
			new MethodCalling(
				this.nameOfInstance, 
				"getJar", 
				new Object[]{id, serviceName},
				RequestType.READ_FROM_INPUTSTREAM
			),
			new Object[]{},
			new ProgressSwitchers(false, false, false),
			null
		);
	}
	
	public String getJarAsync(String id, String serviceName, AsyncHandler asyncHandler) throws Exception {
		return callMethodAsync(
			new MethodCalling(
				this.nameOfInstance, 
				"getJar", 
				new Object[]{id, serviceName}
			),
			new Object[]{},
			new ProgressSwitchers(false, false, false),
			asyncHandler
		);
	}

}
