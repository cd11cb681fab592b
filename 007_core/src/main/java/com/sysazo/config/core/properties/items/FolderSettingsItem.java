/*
 * A folder-kind setting item: it loads the base item fields from an XML node and also keeps that
 * node's folderType parameter, which the setter can later replace.
 */
package com.sysazo.config.core.properties.items;

import com.sysazo.config.core.properties.PropertySettingsItem;
import com.sysazo.config.utils.DOMUtils;

import org.w3c.dom.Node;

public class FolderSettingsItem extends PropertySettingsItem
    {
    private String folderType;

    public String getFolderType()
        {
        return folderType;
        }

    public void setFolderType(String folderType)
        {
        this.folderType = folderType;
        }

    public String getType()
        {
        return "folder";
        }

    @Override
    public void load(Node node)
        {
        super.load(node);
        // Read after the base load, so folderType comes from the same node.
        folderType = DOMUtils.getParameter(node, "folderType");
        }
    }
