/*
 * Exposes a service object's public methods marked with GateMethod under their bare names, and
 * runs remote calls on it through reflection. The constructor indexes those methods once;
 * callMethod then looks a call up by name, decodes its arguments with the wrapper's class loader,
 * asks the optional RuleResolver for permission, appends extra arguments that annotations ask for,
 * invokes the method and reports the outcome through logIt. The class loader, resolver and logger
 * are set through setters before calls arrive. A null resolver skips the access check, and a null
 * logger skips all logging.
 */
package com.sysazo.config.jgate.node;

import com.sysazo.config.jgate.annotations.GateMethod;
import com.sysazo.config.jgate.annotations.HandleProgress;
import com.sysazo.config.jgate.annotations.LogIt;
import com.sysazo.config.jgate.annotations.UserName;
import com.sysazo.config.jgate.comm.middlelevel.base.GateClientInfo;
import com.sysazo.config.jgate.comm.middlelevel.base.MethodCalling;
import com.sysazo.config.jgate.exceptions.GateAutheticationException;
import com.sysazo.config.jgate.exceptions.GateMethodInvocationException;
import com.sysazo.config.jgate.external.Logger;
import com.sysazo.config.jgate.external.RuleResolver;
import com.sysazo.config.jgate.proxy.ServiceCallMethodHandler;
import com.sysazo.config.jgate.util.GateUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ServiceWrapper {
	private Object service; 
	private Map<String,Method> methods=new HashMap<String,Method>();
	private Logger logger;
	private RuleResolver ruleResolver;
	private String proxyClass;
	private String instanceName;
	private ClassLoader classLoader;
	
	/**
	 * Indexes public methods, inherited ones included, that carry GateMethod, keyed by name alone,
	 * because callers name only the method. Overloads cannot be told apart that way, so two
	 * annotated methods called "save" make construction fail. setService later swaps the
	 * invocation target without rebuilding this index.
	 */
	public ServiceWrapper(Object object) throws IllegalArgumentException {	
		service=object;
		Method[] methodsArray=object.getClass().getMethods();
		for (Method method:methodsArray) {
			GateMethod gateMethodAnotation=method.getAnnotation(GateMethod.class);
			if (gateMethodAnotation!=null) {
				String methodName=method.getName();
				if (methods.containsKey(methodName)) {
					throw new IllegalArgumentException("Server object contains methods with the same name: \""+methodName+"\".");
				}
				methods.put(method.getName(),method);
			}
		}
	}
	public Object callMethod(GateClientInfo gateClientInfo,MethodCalling methodCalling, ServiceCallMethodHandler serviceCallMethodHandler) throws Exception {
		String method=methodCalling.getMethod();	
		// Arguments are decoded with the class loader set through setClassLoader, so it should be
		// set before the first call.
		Object[] params=methodCalling.getParams(classLoader);
		String user=methodCalling.getUser();
		String password=methodCalling.getPassword();		
		if (methods.containsKey(method)) {
			Method methodObject=methods.get(method);
			LogIt logItAnnotation=methodObject.getAnnotation(LogIt.class);
			if (ruleResolver!=null) {
				// The rule check sees only the decoded client arguments, because the progress
				// handler and user name are appended after it.
				if (!ruleResolver.checkMethod(gateClientInfo,methodObject, params, user, password)) {
					String message="Acces denied for method \""+method+"\"";
					if (logItAnnotation!=null) {
						logIt(1, null, message, methodObject, params, user, password);
					}
					throw new GateAutheticationException(message);
				}
			}
			try {
				HandleProgress handleProgress=methodObject.getAnnotation(HandleProgress.class);
				if (handleProgress!=null) {
					// The progress handler is added before the user name, so the order of these
					// two steps fixes the argument order a method with both annotations must
					// declare.
					params=GateUtils.extendParams(params, serviceCallMethodHandler);
				}
				UserName userName=methodObject.getAnnotation(UserName.class);
				if (userName!=null) {
					params=GateUtils.extendParams(params, user);
				}
			    // Method.invoke wraps any exception thrown by the target in an
			    // InvocationTargetException. The catch below rethrows that wrapper, so callers do
			    // not get the original exception.
			    Object returned = methodObject.invoke(this.service, params);
				if (logItAnnotation!=null) {
					logIt(0, null, "OK", methodObject, params, user, password);
				}
				return returned;
			} catch (Exception e) {
				e.printStackTrace();
				String message="Error calling method \""+method+"\"";
				if (logItAnnotation!=null) {
					logIt(4, e, message, methodObject, params, user, password);
				}
				throw e;
			}
		} else {
			String message="Wrapped object doesn't have method with the specified name: \""+method+"\"";
			// Logged whenever a logger is set, with no LogIt check, because there is no method
			// whose annotations could be read.
			logIt(2, null, message, null, params, user, password);
			throw new GateMethodInvocationException(message);
		}
	}

	/**
	 * The password argument is accepted but not passed to the logger.
	 */
	public void logIt(int severity,Exception e, String message,Method methodObject,
			Object[] params, String user, String password) {
		if (this.logger!=null) {
			this.logger.logMethod(severity,message,e,instanceName,service,methodObject,params,user);
		}
		
	}
	public RuleResolver getRuleResolver() {
		return ruleResolver;
	}
	public void setRuleResolver(RuleResolver ruleResolver) {
		this.ruleResolver = ruleResolver;
	}
	public Logger getLogger() {
		return logger;
	}
	public void setLogger(Logger logger) {
		this.logger = logger;
	}
	public Object getService() {
		return service;
	}
	public void setService(Object object) {
		this.service = object;
	}
	public String getProxyClass() {
		return proxyClass;
	}
	public void setProxyClass(String proxyClass) {
		this.proxyClass = proxyClass;
	}
	public String getInstanceName() {
		return instanceName;
	}
	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}
	public ClassLoader getClassLoader() {
		return classLoader;
	}
	public void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}
}
