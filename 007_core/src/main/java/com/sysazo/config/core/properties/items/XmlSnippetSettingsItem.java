/*
 * An XML-snippet setting item that also records whether the snippet may hold folders, taken from
 * its node's canContainFolders parameter.
 */
package com.sysazo.config.core.properties.items;

import com.sysazo.config.core.properties.PropertySettingsItem;
import com.sysazo.config.utils.DOMUtils;

import org.w3c.dom.Node;

public class XmlSnippetSettingsItem extends PropertySettingsItem
    {
    private boolean canContainFolders;

    public void load(Node node)
        {
        // True only for the exact value "yes", so "Yes" or "true" give false; this is read before
        // the base load.
        canContainFolders = DOMUtils.getParameter(node, "canContainFolders").equals("yes");
        super.load(node);
        }

    public String getType()
        {
        return "xmlSnippet";
        }
    public boolean isCanContainFolders()
        {
        return canContainFolders;
        }

    public void setCanContainFolders(boolean canContainFolders)
        {
        this.canContainFolders = canContainFolders;
        }
    }
