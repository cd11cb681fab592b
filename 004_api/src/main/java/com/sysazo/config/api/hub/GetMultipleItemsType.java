package com.sysazo.config.api.hub;

/**
 * Listing mode passed to ConfigRepository.getMultipleItems.
 */
public enum GetMultipleItemsType {
    SINGLE,//do it single mode on subdirs listing - single record
    TREE_CACHED,//do it single mode on subdirs listing - tree store, compared using version
    TREE//do it single mode on subdirs listing - tree store - always
}
