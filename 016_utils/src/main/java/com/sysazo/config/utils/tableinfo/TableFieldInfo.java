package com.sysazo.config.utils.tableinfo;

/**
 * One column of a table: name, type and, for strings, length in characters.
 */
public class TableFieldInfo {
    private String name;
    private TableFieldInfoType type;
    /**
     * 255 unless setLength is called. Columns of other types carry the value too.
     */
    private int length = 255;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TableFieldInfoType getType() {
        return type;
    }

    public void setType(TableFieldInfoType type) {
        this.type = type;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
