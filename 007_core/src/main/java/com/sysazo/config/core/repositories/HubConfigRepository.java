/*
 * Connects to a remote hub through a SocketGateNode and obtains a ReleaseHubServerProxy. It then
 * builds a chain of decorators around a HubModelConfigRepository that reads from that proxy.
 * Non-admin users get one extra outer wrapper, EnableEditOnlyForAdminUser. The finished chain
 * becomes this adapter's parent, and this class reports the fixed id "hub".
 */
package com.sysazo.config.core.repositories;

import com.sysazo.config.api.hub.ConfigRepository;
import com.sysazo.config.api.hub.ReleaseHubServerProxy;
import com.sysazo.config.core.ConfigRepositoryAdapter;
import com.sysazo.config.core.hubmodel.HubModelConfigRepository;
import com.sysazo.config.jgate.SocketGateNode;
import com.sysazo.config.jgate.configuration.GateNodeConfiguration;
import com.sysazo.config.jgate.proxy.GateNodeProxy;

public class HubConfigRepository extends ConfigRepositoryAdapter {

    public static final String REPOSITORY_ID = "hub";

    private ReleaseHubServerProxy proxy;
    private String user;
    private boolean admin;

    public HubConfigRepository(String url, String user, String password) throws Exception {
        this.user = user;
        GateNodeConfiguration gateNodeConfiguration = new GateNodeConfiguration();
        // These settings go into the configuration before the gate node is created from it.
        gateNodeConfiguration.addInt("DISABLE_CLIENT_CALLING", 1);
        gateNodeConfiguration.addInt("CLIENT_DUMMY_REQUEST_PERIOD", 60000);
        SocketGateNode httpGateNode = new SocketGateNode(gateNodeConfiguration);
        // Connects with the supplied credentials. The proxy obtained here serves both the model
        // repository and the release provider below.
        GateNodeProxy gateNodeProxy = httpGateNode.connect(url, user, password);
        proxy = (ReleaseHubServerProxy) gateNodeProxy.getProxy();
        // Innermost to outermost: the hub model reads from the proxy, FinalizeItems stamps the
        // repository id, then the release-edit and recurse-consistency layers apply.
        // HubReleaseProvider is outermost and answers getRelease using the same proxy.
        ConfigRepository configRepository = new HubReleaseProviderConfigRepository(
                new RecurseConsistencyConfigRepository(
                        new DisableReleaseEditConfigRepository(
                                    new FinalizeItemsConfigRepository(
                                            new HubModelConfigRepository(proxy)))), proxy);
        // Admin status is asked once, at construction. The admin field stays false for non-admin
        // users.
        if (!proxy.isAdmin()) {
            configRepository = new EnableEditOnlyForAdminUser(configRepository);
        } else
            admin = true;
        // The parent is set only after the whole chain, including any admin wrapper, is built.
        setParent(configRepository);
    }


    public ReleaseHubServerProxy getProxy() {
        return proxy;
    }

    @Override
    public String getRepositoryId() throws Exception {
        return REPOSITORY_ID;
    }

    public String getUser() {
        return user;
    }

    public boolean isAdmin() {
        return admin;
    }
}
