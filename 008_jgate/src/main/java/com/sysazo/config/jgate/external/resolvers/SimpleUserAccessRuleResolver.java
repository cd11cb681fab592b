/*
 * Grants access to every method when the supplied login and password equal the single fixed pair
 * given at construction.
 */
package com.sysazo.config.jgate.external.resolvers;

import com.sysazo.config.jgate.comm.middlelevel.base.GateClientInfo;
import com.sysazo.config.jgate.exceptions.GateAutheticationException;
import com.sysazo.config.jgate.external.RuleResolver;

import java.lang.reflect.Method;

public class SimpleUserAccessRuleResolver implements RuleResolver {

    private String user;
    private String password;

    public SimpleUserAccessRuleResolver(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public boolean checkMethod(GateClientInfo gateClientInfo, Method method, Object[] parameters, String login, String password) throws GateAutheticationException {
        // Client info, method and arguments are ignored, and the password parameter is compared
        // with the field through this.password.
        return user.equals(login) && this.password.equals(password);
    }
}
