/*
 * Decides whether a gate client may invoke a method. The user "admin" is checked against the
 * configured admin password and skips every other check. Any other user is checked against stored
 * user records, is refused version-update and jar-upload calls, and may call doOperation or
 * importOperationWithStream only when the storage grants rights on the path argument. A denial
 * throws, and success returns true.
 */
package com.sysazo.config.teamrepository;

import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.jgate.comm.middlelevel.base.GateClientInfo;
import com.sysazo.config.jgate.exceptions.GateAutheticationException;
import com.sysazo.config.jgate.external.RuleResolver;
import com.sysazo.config.utils.StreamUtils;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

public class TeamRepositoryAccessRuleResolver implements RuleResolver {
	private TeamRepositoryStorage storage;
	private TeamRepositoryConfiguration configuration;

	public TeamRepositoryAccessRuleResolver(TeamRepositoryStorage storage,
			TeamRepositoryConfiguration configuration) {
		this.storage = storage;
		this.configuration = configuration;
	}

	public boolean checkMethod(GateClientInfo gateClientInfo, Method method,
			Object[] params, String user, String password)
			throws GateAutheticationException {
		try {
			// A null user throws NullPointerException here, which the catch below turns into an
			// authentication failure.
			if (user.equals("admin")) {
				// MessageDigest.isEqual compares the UTF-8 bytes of both passwords, and arrays of
				// different length are unequal.
				if (!MessageDigest.isEqual(configuration.getAdminPassword().getBytes(StandardCharsets.UTF_8),
						password.getBytes(StandardCharsets.UTF_8))) {
					throw new GateAutheticationException("Access Denied");
				}
			} else {
				if (!storage.checkUsernameAndPassword(user, password)) {
					throw new GateAutheticationException("Access Denied");
				}
				// This matches every method name ending in "UpdateVersion", whatever its prefix.
				if (method.getName().endsWith("UpdateVersion")
						|| method.getName().equals("uploadNodeVersionJar")) {
					// updating and stopping the server is for admin only
					throw new GateAutheticationException("Access Denied");
				}
				if (method.getName().equals("doOperation")
						|| method.getName().equals("importOperationWithStream")) {
					// the path is the third argument of both methods
					List<ConfigItemRecord> path = (List<ConfigItemRecord>) params[2];

					// The third argument is cast without a check, so a value that is not a List
					// fails with ClassCastException, which also ends in denial.
					if (!storage.checkRights(user, path)) {
						throw new GateAutheticationException("Access Denied");
					}
				}

			}
			return true;
		} catch (Exception e) {
			// The denials thrown above are caught here too, so every failure reaches the caller
			// with a stack-trace message rather than "Access Denied".
			throw new GateAutheticationException(StreamUtils
					.getExceptionStack(e));
		}
	}
}
