package com.sysazo.config.api.hub;

/**
 * Sequence of actions: install to node, run and than release
 */
public enum Action {

    INSTALL_TO_NODE(),
    RUN(),
    RELEASE(),
    /**
     * Not part of the install, run, release sequence described above.
     */
    EXPORT_INSTALLATION_PACKAGE();

}
