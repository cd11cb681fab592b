/*
 * Gate rule resolver that admits a call only when the caller's user and password equal the
 * configured ones; the method and its parameters play no part.
 */
package com.sysazo.config.kubenode;

import com.sysazo.config.jgate.comm.middlelevel.base.GateClientInfo;
import com.sysazo.config.jgate.exceptions.GateAuthenticationException;
import com.sysazo.config.jgate.exceptions.GateUserErrorException;
import com.sysazo.config.jgate.external.RuleResolver;
import com.sysazo.config.kubenode.configuration.KubeNodeConfiguration;
import com.sysazo.config.utils.StreamUtils;

import java.lang.reflect.Method;

public class KubeNodeAccessRuleResolver implements RuleResolver {
    private KubeNodeConfiguration configuration;

    public KubeNodeAccessRuleResolver(KubeNodeConfiguration configuration){
        this.configuration = configuration;
    }

    @Override
    public boolean checkMethod(GateClientInfo gateClientInfo, Method method, Object[] params, String user, String password) throws GateAuthenticationException {
        try {
            // equals is called on the configured values, so a null user or password from the
            // client is simply denied. Any exception here, including the denial itself, is
            // rethrown as GateAuthenticationException carrying the stack text.
            if (!configuration.getUsername().equals(user) || !configuration.getPassword().equals(password)) throw new GateUserErrorException("Access Denied");
            return true;
        }catch(Exception e){
            throw new GateAuthenticationException(StreamUtils.getExceptionStack(e));
        }
    }
}
