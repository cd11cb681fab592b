/*
 * Declares one callback that records an action on a named item, with its definitions before and
 * after and details.
 */
package com.sysazo.config.api;

import com.sysazo.config.api.hub.Action;

public interface ActionLogger {

    public void logAction(String category, Action action, String functionalType, String itemName, String objectDefinitionBefore,
                          String objectDefinitionAfter, String details);
}
