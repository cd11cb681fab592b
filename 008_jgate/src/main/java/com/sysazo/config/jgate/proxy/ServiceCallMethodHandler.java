/*
 * Callback receiving a progress value and message during a service method call.
 */
package com.sysazo.config.jgate.proxy;

public interface ServiceCallMethodHandler {

	public boolean callingMethodInProgress(int progress, String message);

}
