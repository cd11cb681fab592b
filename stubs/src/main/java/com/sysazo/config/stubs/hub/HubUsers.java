// Part of the replacement for the release hub server, which is not in this repository (see
// ReleaseHubServer): it serves only the ReleaseHubServerProxy members that the configurator tools call.
package com.sysazo.config.stubs.hub;

import com.sysazo.config.jgate.comm.middlelevel.base.GateClientInfo;
import com.sysazo.config.jgate.exceptions.GateAutheticationException;
import com.sysazo.config.jgate.external.RuleResolver;

import java.lang.reflect.Method;

/** The one user of the hub: the admin given on the command line. Every call needs its name and password. */
class HubUsers implements RuleResolver {

    private final String adminUser;
    private final String adminPassword;

    HubUsers(String adminUser, String adminPassword) {
        this.adminUser = adminUser;
        this.adminPassword = adminPassword;
    }

    @Override
    public boolean checkMethod(GateClientInfo gateClientInfo, Method method, Object[] parameters, String login, String password)
            throws GateAutheticationException {
        return adminUser.equals(login) && adminPassword.equals(password);
    }
}
