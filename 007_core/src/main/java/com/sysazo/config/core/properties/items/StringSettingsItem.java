/*
 * A string-kind setting item that may carry a fixed list of suggested values, read as the text of
 * option elements inside an optional predefinedOptions child.
 */
package com.sysazo.config.core.properties.items;

import com.sysazo.config.core.properties.PropertySettingsItem;
import com.sysazo.config.utils.DOMUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

public class StringSettingsItem extends PropertySettingsItem
    {

    private List<String> predefinedOptions = new ArrayList<String>();

    public String getType()
        {
        return "string";
        }

    public List<String> getPredefinedOptions()
        {
        return predefinedOptions;
        }

    @Override
    public void load(Node node)
        {
        super.load(node);

        Node predefined = DOMUtils.getOneNodeChild(node, "predefinedOptions");
        // Without a predefinedOptions element the list stays as it was, which is empty on a first
        // load.
        if (predefined != null)
            {
            for (Node child : DOMUtils.getNodeChilds(predefined, "option"))
                {
                // Each entry is the text of one option element; loading twice appends the values
                // again.
                predefinedOptions.add(DOMUtils.getTextContent(child));
                }
            }
        }
    }
