package com.sysazo.config.utils.tableinfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Table information
 */
public class TableInfo {
    private String name;
    private Class sourceClass;
    /**
     * Starts empty rather than null, so callers can add fields without a set call first.
     */
    private List<TableFieldInfo> fields = new ArrayList<>();
    /**
     * Each statement string stays null until set; nothing here builds it from name or fields.
     */
    private String insertPreparedStatement;
    private String updatePreparedStatement;
    private String mergePreparedStatement;
    private String selectPreparedStatement;
    private String deletePreparedStatement;
    /**
     * Set per registered class; TableInfoModel passes "parent" when no other name is given.
     */
    private String parentField;
    private List<TableIndexInfo> indexes = new ArrayList<>();

    /**
     * @return table name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the table name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return table fields
     */
    public List<TableFieldInfo> getFields() {
        // Returns the live list, so changes made by the caller change this table's fields.
        return fields;
    }

    /**
     * @param fields the table fields
     */
    public void setFields(List<TableFieldInfo> fields) {
        // Keeps the given list itself, so later changes to it by the caller show up here; null is
        // stored as is.
        this.fields = fields;
    }

    /**
     * @return sql statement for data insertion
     */
    public String getInsertPreparedStatement() {
        return insertPreparedStatement;
    }

    /**
     * @param insertPreparedStatement sql statement for data insertion
     */
    public void setInsertPreparedStatement(String insertPreparedStatement) {
        this.insertPreparedStatement = insertPreparedStatement;
    }

    /**
     * @return source class of the table
     */
    public Class getSourceClass() {
        return sourceClass;
    }

    /**
     * @param sourceClass source class of the table
     */
    public void setSourceClass(Class sourceClass) {
        this.sourceClass = sourceClass;
    }

    /**
     * @return sql statement for data updating
     */
    public String getUpdatePreparedStatement() {
        return updatePreparedStatement;
    }

    /**
     * @param updatePreparedStatement sql statement for data updating
     */
    public void setUpdatePreparedStatement(String updatePreparedStatement) {
        this.updatePreparedStatement = updatePreparedStatement;
    }

    /**
     * @return sql statement for data merge
     */
    public String getMergePreparedStatement() {
        return mergePreparedStatement;
    }

    /**
     * @param mergePreparedStatement sql statement for data merge
     */
    public void setMergePreparedStatement(String mergePreparedStatement) {
        this.mergePreparedStatement = mergePreparedStatement;
    }

    /**
     * @return sql statement for data selection
     */
    public String getSelectPreparedStatement() {
        return selectPreparedStatement;
    }

    /**
     * @param selectPreparedStatement sql statement for data selection
     */
    public void setSelectPreparedStatement(String selectPreparedStatement) {
        this.selectPreparedStatement = selectPreparedStatement;
    }

    /**
     * @return table indexes
     */
    public List<TableIndexInfo> getIndexes() {
        // Returns the live list, same as getFields.
        return indexes;
    }

    /**
     * @param indexes table indexes
     */
    public void setIndexes(List<TableIndexInfo> indexes) {
        this.indexes = indexes;
    }

    /**
     * @return sql statement for data deletion
     */
    public String getDeletePreparedStatement() {
        return deletePreparedStatement;
    }

    /**
     * @param deletePreparedStatement sql statement for data deletion
     */
    public void setDeletePreparedStatement(String deletePreparedStatement) {
        this.deletePreparedStatement = deletePreparedStatement;
    }

    /**
     * @return get parent field related to this table
     */
    public String getParentField() {
        return parentField;
    }

    /**
     * @param parentField set parent field related to this table
     */
    public void setParentField(String parentField) {
        this.parentField = parentField;
    }

    @Override
    public String toString() {
        // Only name and fields are shown; the statement strings and indexes are left out.
        return "TableInfo{" +
                "name='" + name + '\'' +
                ", fields=" + fields +
                '}';
    }
}
