/*
 * Fetches the configuration core from its command line provider, treats its primary repository as
 * a hub repository, and asks the hub's proxy to clean. It then prints the log text the proxy
 * returns.
 */
package com.sysazo.config.core.cmd;

import com.sysazo.config.core.ConfigCore;
import com.sysazo.config.core.cmd.utilproviders.ConfigCoreCommandLineProvider;
import com.sysazo.config.core.repositories.HubConfigRepository;

import org.apache.commons.cli.Options;

/**
 * Command line client that asks the (hub) server to clean its releases
 * and prints the returned log.
 */
public class ReleaseHubCleanerClient extends CommandLineTool {

    @Override
    protected String createUsage() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected Options createOptions() {
        // The tool defines no options of its own; its settings come through the listed util
        // provider.
        Options options = new Options();
        return options;
    }

    @Override
    protected Class[] getUtilProviderClasses() {
        return new Class[]{
                ConfigCoreCommandLineProvider.class
        };
    }

    @Override
    protected void doWork() throws Exception {
        ConfigCore configCore = (ConfigCore) getUtilProvider(ConfigCoreCommandLineProvider.class).get();
        // The cast requires the primary repository to be a HubConfigRepository; any other
        // repository type fails here with a ClassCastException.
        HubConfigRepository hubConfigRepository = (HubConfigRepository) configCore.getPrimaryRepository();
        String log = hubConfigRepository.getProxy().doClean();
        System.out.println(log);
    }

    public static void main(String[] args) {
        ReleaseHubCleanerClient cleanerClient = new ReleaseHubCleanerClient();
        cleanerClient.run(args);
    }
}
