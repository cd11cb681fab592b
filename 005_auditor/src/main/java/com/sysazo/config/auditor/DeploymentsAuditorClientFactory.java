/*
 * Static entry point that picks an auditor client. createClient returns the HTTP-sending
 * implementation bound to the given configuration, and createDummyClient returns one whose methods
 * do nothing. Both log the choice at info level, and the private constructor blocks instantiation.
 */
package com.sysazo.config.auditor;

import com.sysazo.config.auditor.api.DeploymentsAuditorConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeploymentsAuditorClientFactory {
    private static final Logger log = LoggerFactory.getLogger(DeploymentsAuditorClientFactory.class);

    private DeploymentsAuditorClientFactory() {
    }

    public static DeploymentsAuditorClient createClient(DeploymentsAuditorConfiguration configuration) {
        log.info("Creating deployments auditor client");
        return new DeploymentsAuditorClientImpl(configuration);
    }

    public static DeploymentsAuditorClient createDummyClient() {
        log.info("Creating dummy deployments auditor client");
        return new DummyDeploymentsAuditorClientImpl();
    }
}
