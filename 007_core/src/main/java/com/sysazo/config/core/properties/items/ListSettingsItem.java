/*
 * A list-kind setting item that, besides the base fields, reads from its XML node how the list is
 * encoded and what each entry is called.
 */
package com.sysazo.config.core.properties.items;

import com.sysazo.config.core.properties.PropertySettingsItem;
import com.sysazo.config.utils.DOMUtils;

import org.w3c.dom.Node;

public class ListSettingsItem extends PropertySettingsItem
    {
    private String listType;
    private String listItemName;

    @Override
    public void load(Node node)
        {
        super.load(node);
        // When the node gives no type, the list is taken as comma-separated strings.
        listType = DOMUtils.getParameter(node, "type", "commaSeparatedStrings");
        // Stays null when the node has no itemName.
        listItemName = DOMUtils.getParameter(node, "itemName", null);
        }

    public String getListType()
        {
        return listType;
        }

    public String getListItemName()
        {
        return listItemName;
        }

    public String getType()
        {
        return "list";
        }

    }
