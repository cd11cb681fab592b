/*
 * Describes a remote method call as a serializable value: the target instance name, the method
 * name, the serialized parameters, the user credentials and a request type. The parameters are
 * turned into bytes at construction and decoded only when getParams is given a class loader. For
 * write-to-output-stream requests, the object set with setStream is appended as an extra final
 * argument, so setStream must be called before getParams.
 */
package com.sysazo.config.jgate.comm.middlelevel.base;

import com.sysazo.config.jgate.comm.lowlevel.RequestType;
import com.sysazo.config.jgate.util.GateUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;

public class MethodCalling implements Serializable {

	private String instanceName;
	private String method;
	/**
	 * Kept serialized so that decoding can wait until getParams receives the class loader for the
	 * parameter classes.
	 */
	private byte[] paramsAsBytes;
	private String user, password;
	
	/**
	 * Stays NORMAL unless the four-argument constructor sets it, since there is no setter.
	 */
	private int requestType = RequestType.NORMAL;
	private Object stream;

	public MethodCalling() {

	}

	public MethodCalling(String instanceName, String method, Object[] params) throws IOException {
		this.instanceName = instanceName;
		this.method = method;
		paramsAsBytes = GateUtils.serializeObjectToByteArray(params);
	}
	
	public MethodCalling(String instanceName, String method, Object[] params, int requestType) throws IOException {
		this.instanceName = instanceName;
		this.method = method;
		paramsAsBytes = GateUtils.serializeObjectToByteArray(params);
		this.requestType = requestType;
	}
	
	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public Object[] getParams(ClassLoader classLoader) throws ClassNotFoundException, IOException {

		Object[] call = (Object[])GateUtils.deserializeRequestInputStreamToObject(new ByteArrayInputStream(paramsAsBytes), classLoader);
		
		if (requestType == RequestType.WRITE_TO_OUTPUTSTREAM) {
			// For example, two decoded parameters give a three-element array with the stream at
			// index 2.
			Object[] extendedCall = new Object[call.length + 1];
			for(int i = 0; i < call.length; i++) {
				extendedCall[i] = call[i];
			}
			extendedCall[extendedCall.length - 1] = stream;
			return extendedCall;
		}
		return call;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public int getRequestType() {
		return requestType;
	}

	public Object getStream() {
		return stream;
	}

	public void setStream(Object stream) {
		this.stream = stream;
	}
	

}
