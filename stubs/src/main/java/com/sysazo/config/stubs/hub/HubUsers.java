// Part of the replacement for the release hub server, which is not in this repository (see
// ReleaseHubServer): it serves only the ReleaseHubServerProxy members that the configurator tools call.
package com.sysazo.config.stubs.hub;

import com.sysazo.config.jgate.comm.middlelevel.base.GateClientInfo;
import com.sysazo.config.jgate.exceptions.GateAutheticationException;
import com.sysazo.config.jgate.external.RuleResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.Set;

/**
 * Users of the hub: the admin given on the command line and the user=password lines of
 * root/users.properties (read on every call, so it may be edited while the hub runs). Every call
 * needs a known user and its password; the methods in ADMIN_ONLY need the admin.
 */
class HubUsers implements RuleResolver {

    static final Set<String> ADMIN_ONLY = Set.of("doClean");

    private final String adminUser;
    private final String adminPassword;
    private final File usersFile;

    HubUsers(String adminUser, String adminPassword, File root) {
        this.adminUser = adminUser;
        this.adminPassword = adminPassword;
        this.usersFile = new File(root, "users.properties");
    }

    boolean isAdmin(String user) {
        return adminUser.equals(user);
    }

    boolean check(String user, String password) {
        if (user == null || password == null)
            return false;
        if (adminUser.equals(user))
            return adminPassword.equals(password);
        if (!usersFile.exists())
            return false;
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(usersFile)) {
            p.load(in);
        } catch (Exception e) {
            return false;
        }
        return password.equals(p.getProperty(user));
    }

    @Override
    public boolean checkMethod(GateClientInfo gateClientInfo, Method method, Object[] parameters, String login, String password)
            throws GateAutheticationException {
        if (!check(login, password))
            return false;
        return !ADMIN_ONLY.contains(method.getName()) || isAdmin(login);
    }
}
