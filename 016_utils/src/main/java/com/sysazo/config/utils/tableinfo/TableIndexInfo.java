package com.sysazo.config.utils.tableinfo;

import java.util.ArrayList;
import java.util.List;

/**
 * An index of a table: its name and the columns it covers, in order.
 */
public class TableIndexInfo {
    private String name;
    private final List<String> fields = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getFields() {
        return fields;
    }
}
