package com.sysazo.config.jgate.node;

import com.sysazo.config.jgate.comm.middlelevel.base.GateClientInfo;
import com.sysazo.config.jgate.comm.middlelevel.base.MethodCalling;
import com.sysazo.config.jgate.exceptions.GateMethodInvocationException;
import com.sysazo.config.jgate.external.Logger;
import com.sysazo.config.jgate.external.RuleResolver;
import com.sysazo.config.jgate.proxy.ServiceCallMethodHandler;
import com.sysazo.config.jgate.proxy.ServiceProxyInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * GATE implementation.
 * Holds instances of all registered services and manages their call methods.
 */
public class Gate {

    private Logger logger;

    /**
     * Keyed by instance name; a name holds at most one service.
     */
    private Map<String, ServiceWrapper> instances = new HashMap<String, ServiceWrapper>();


    /**
     * This method typically are called on registration Service.
     * @param instanceName     Service instance name
     * @param instance         Service instance
     * @param ruleResolver     rule resolver for this service
     * @param proxyClass        proxy class 
     * @param classLoader       class loader on gate client
     */
    public void registerService(String instanceName, Object instance, RuleResolver ruleResolver, String proxyClass, ClassLoader classLoader) {
        // Registering an existing name replaces the old wrapper, whose rule resolver and logger
        // are dropped.
        if (instances.containsKey(instanceName)) {
            instances.remove(instanceName);
        }
        ServiceWrapper wrapper = new ServiceWrapper(instance);
        wrapper.setInstanceName(instanceName);
        // The wrapper gets the gate's current logger; a later setLogger on the gate overrides any
        // per-service logger.
        wrapper.setLogger(logger);
        wrapper.setRuleResolver(ruleResolver);
        wrapper.setProxyClass(proxyClass);
        wrapper.setClassLoader(classLoader);
        instances.put(instanceName, wrapper);
    }

    /**
     * Sets new rule resolver for service already in registered service list. 
     * @param serviceName    service instance name in registered service list
     * @param ruleResolver    new Rule resolver or null
     * @throws Exception than an errors occurred as no service with such name is in registeredservices list
     */
    public void setRuleResolverToService(String serviceName, RuleResolver ruleResolver) throws Exception {
        // Unknown names are rejected, so this never registers a new service.
        if (!instances.containsKey(serviceName)) {
            throw new Exception("Service \"" + serviceName + "\" does not exist");
        }
        ServiceWrapper serviceWrapper = instances.get(serviceName);
        serviceWrapper.setRuleResolver(ruleResolver);
    }

    /**
     * Sets new logger for service already in registered service list.
     * @param serviceName  service instance name in registered service list
     * @param logger       new logger or null
     * @throws Exception    than an errors occurred as no service with such name is in registered services list
     */
    public void setLoggerToService(String serviceName, Logger logger) throws Exception {
        if (!instances.containsKey(serviceName)) {
            throw new Exception("Service \"" + serviceName + "\" does not exist");
        }
        ServiceWrapper serviceWrapper = instances.get(serviceName);
        serviceWrapper.setLogger(logger);
    }

    /**
     * returns all registered services
     * @return         returns list of all instance of registered services
     */
    public Map<String, Object> getRegisteredServices() {
        // The map is a new copy; changing it does not register or remove services.
        Map<String, Object> map = new HashMap<String, Object>();
        Set<String> keys = instances.keySet();
        for (String key : keys) {
            map.put(key, instances.get(key).getService());
        }
        return map;
    }

    /**
     * Get list of informations describing proxy.
     * @return   list of informations describing proxy
     */
    public List<ServiceProxyInfo> getProxyInfos() {
        List<ServiceProxyInfo> list = new ArrayList<ServiceProxyInfo>();
        Set<String> keys = instances.keySet();
        for (String key : keys) {
            ServiceWrapper wrapper = instances.get(key);
            ServiceProxyInfo serviceProxyInfo = new ServiceProxyInfo();
            // The object class name comes from the live instance, so it is the runtime subclass,
            // not a declared type.
            serviceProxyInfo.setObjectClassName(wrapper.getService().getClass().getName());
            serviceProxyInfo.setProxyClassName(wrapper.getProxyClass());
            serviceProxyInfo.setInstanceName(key);
            list.add(serviceProxyInfo);
        }
        return list;
    }

    /**
     * Gets wrapper by its instance name and calls methodHandler on it.
     * @param gateClientInfo         optional info of calling user..
     * @param methodCalling          method calling with params, etc
     * @param handler                handler for calling method. If null, default handling.
     * @return                       method invocation results.
     * @throws Exception             an exception occurred while calling to service.
     */
    public Object callMethod(GateClientInfo gateClientInfo, MethodCalling methodCalling, ServiceCallMethodHandler handler) throws Exception {
        // An unknown instance name gives GateMethodInvocationException before any wrapper is
        // reached.
        if (!instances.containsKey(methodCalling.getInstanceName())) {
            throw new GateMethodInvocationException("No registered service with name \"" + methodCalling.getInstanceName() + "\"");
        }
        return instances.get(methodCalling.getInstanceName()).callMethod(gateClientInfo, methodCalling, handler);
    }

    /**
     * returns external logger for this PGAte
     * @return logger initially set.
     */
    public Logger getLogger() {
        return logger;
    }

    /**
     * Sets external Logger for Proxy Gate. This logger will be injected as parameter into all registered services.
     * @param logger   external logger
     */
    public void setLogger(Logger logger) {
        // The new logger goes to every registered service and to ones registered later, replacing
        // loggers set per service.
        this.logger = logger;
        Set<String> keys = instances.keySet();
        for (String key : keys) {
            ServiceWrapper wrapper = instances.get(key);
            wrapper.setLogger(logger);
        }
    }

    public void unregisterAllServices() {
        instances.clear();
    }

    public void unregisterService(String instanceName) {
        instances.remove(instanceName);
    }
}
