/*
 * Authenticates gate calls by comparing the caller's user name and password with the configured
 * ones. The method and parameters are not consulted, so every call faces the same check.
 */
package com.sysazo.config.node;

import com.sysazo.config.jgate.comm.middlelevel.base.GateClientInfo;
import com.sysazo.config.jgate.exceptions.GateAutheticationException;
import com.sysazo.config.jgate.external.RuleResolver;
import com.sysazo.config.utils.StreamUtils;

import java.lang.reflect.Method;

public class ReleaseNodeAccessRuleResolver implements RuleResolver {

	private ReleaseNodeConfiguration configuration;

	public ReleaseNodeAccessRuleResolver(ReleaseNodeConfiguration configuration) {
		this.configuration = configuration;
	}

	public boolean checkMethod(GateClientInfo gateClientInfo, Method method, Object[] params, String user, String password)
			throws GateAutheticationException {

		// Any exception here is caught and rethrown as a new GateAutheticationException whose
		// message is the full stack trace text. This includes the denial thrown just below and a
		// null configured value.
		try {
			if (!configuration.getUserName().equals(user) || !configuration.getPassword().equals(password)) {
				throw new GateAutheticationException("Access Denied");
			}
		} catch (Exception e) {
			throw new GateAutheticationException(StreamUtils.getExceptionStack(e));
		}

		return true;
	}

}
