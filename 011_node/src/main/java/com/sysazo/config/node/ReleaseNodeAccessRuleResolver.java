/*
 * Grants gate calls only to clients presenting the user name and password held in the node
 * configuration.
 */
package com.sysazo.config.node;

import com.sysazo.config.jgate.comm.middlelevel.base.GateClientInfo;
import com.sysazo.config.jgate.exceptions.GateAuthenticationException;
import com.sysazo.config.jgate.exceptions.GateUserErrorException;
import com.sysazo.config.jgate.external.RuleResolver;
import com.sysazo.config.utils.StreamUtils;

import java.lang.reflect.Method;

public class ReleaseNodeAccessRuleResolver implements RuleResolver {

    private ReleaseNodeConfiguration configuration;


    public ReleaseNodeAccessRuleResolver(ReleaseNodeConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public boolean checkMethod(GateClientInfo gateClientInfo, Method method, Object[] params, String user, String password) throws GateAuthenticationException {
        try {
            if (configuration.getUserName().equals(user) && configuration.getPassword().equals(password)) {
                return true;
            } else {
                throw new GateUserErrorException("Access Denied");
            }
        } catch (Exception e) {
            throw new GateAuthenticationException(StreamUtils.getExceptionStack(e));
        }
    }


}
