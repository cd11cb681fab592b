package com.sysazo.config.api.hub;

import java.io.Serializable;

/**
 * One entry of the hub's action log.
 */
public class ActionLogItem implements Serializable {
}
