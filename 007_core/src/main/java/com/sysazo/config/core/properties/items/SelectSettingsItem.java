/*
 * A select-kind setting item whose choices are read from the option children of its XML node, each
 * as an id and a display name.
 */
package com.sysazo.config.core.properties.items;

import com.sysazo.config.core.properties.PropertySettingsItem;
import com.sysazo.config.utils.DOMUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

public class SelectSettingsItem extends PropertySettingsItem
    {
    /**
     * Never cleared, so each load call appends to the options already held.
     */
    private final List<SelectOption> options = new ArrayList<SelectOption>();
    public String getType()
        {
        return "select";
        }

    @Override
    public void load(Node node)
        {
        super.load(node);

        List<Node> nodes = DOMUtils.getNodeChilds(node, "option");
        // Options keep the order of the option elements in the document.
        for (Node child : nodes)
            {
            SelectOption selectOption = new SelectOption(DOMUtils.getParameter(child, "id"),
                    DOMUtils.getParameter(child, "name"));
            options.add(selectOption);
            }

        }

    public List<SelectOption> getOptions()
        {
        // Returns the live list, so changes made by callers are seen by this item.
        return options;
        }
    }
