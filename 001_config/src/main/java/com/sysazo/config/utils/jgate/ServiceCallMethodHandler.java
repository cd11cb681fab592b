package com.sysazo.config.utils.jgate;

/**
 * Implementations decide per call whether the named method may run.
 */
public interface ServiceCallMethodHandler {
    /**
     * Parameters: arguments count, methodName.
     * Returns false if method cannot be excecute (is forbidden)
     * else return true.
     */
    public boolean callingMethodInProgress(int parametersLen, String methodName);
}
