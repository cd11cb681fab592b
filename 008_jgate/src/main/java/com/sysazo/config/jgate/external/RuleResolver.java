/*
 * Decides whether a caller, given client info, login and password, may invoke one method with the
 * given arguments.
 */
package com.sysazo.config.jgate.external;

import com.sysazo.config.jgate.comm.middlelevel.base.GateClientInfo;
import com.sysazo.config.jgate.exceptions.GateAutheticationException;

import java.lang.reflect.Method;

public interface RuleResolver {

    public boolean checkMethod(GateClientInfo gateClientInfo, Method method, Object[] parameters, String login, String password) throws GateAutheticationException;

}
