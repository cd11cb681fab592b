/*
 * Keeps one table description per registered class and forwards each entity operation to
 * TableFieldInfoUtils, passing the pooled data source and the description found by class. Classes
 * must be registered before use. Lookups match the exact class, so an unregistered class, or a
 * subclass of a registered one, yields null, which is handed on as the description.
 */
package com.sysazo.config.utils.tableinfo;

import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

public class TableInfoModel {
    /**
     * One description per class, built once at registration and reused by every later call.
     */
    private Map<Class, TableInfo> tables = new HashMap<>();
    private ComboPooledDataSource dataSource;

    public TableInfoModel(ComboPooledDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Uses "parent" as the parent field name; registering the same class again replaces the
     * earlier description.
     */
    public void registerClass(Class clazz) throws Exception {
        tables.put(clazz, TableFieldInfoUtils.getTableInfo(clazz, "parent"));
    }

    public void registerClass(Class clazz, String parentField) throws Exception {
        tables.put(clazz, TableFieldInfoUtils.getTableInfo(clazz, parentField));
    }

    /**
     * Returns true without touching the data source or the registered descriptions.
     */
    public boolean ensureStructure() throws SQLException {
        return true;
    }

    /**
     * The description is found from the object's own runtime class, not from a declared type.
     */
    public <T> long createEntity(T object) throws Exception {
        return TableFieldInfoUtils.createEntity(dataSource, object, tables.get(object.getClass()));
    }

    /**
     * The first argument is an instance whose class selects the table, not a Class object; offset
     * and rowNums are passed on unchanged.
     */
    public <T> List<T> getEntitiesWithLimit(T cls, String orderField, int offset, int rowNums) throws Exception {
        return TableFieldInfoUtils.getEntitiesWithLimit(dataSource, tables.get(cls.getClass()), orderField, offset, rowNums);
    }

    public <T> void updateEntity(T object) throws Exception {
        TableFieldInfoUtils.updateEntity(dataSource, object, tables.get(object.getClass()));
    }

    public <T> void updateEntityWhereFieldStringEquals(T record, String field, String value) throws Exception {
        TableFieldInfoUtils.updateEntityWhereFieldStringEquals(dataSource, record, tables.get(record.getClass()), field, value);
    }

    /**
     * The delete, lookup and move methods from here on take a Class directly, so they work without
     * an instance.
     */
    public void deleteEntity(Class clazz, long id) throws Exception {
        TableFieldInfoUtils.deleteEntity(dataSource, tables.get(clazz), id);
    }

    public void deleteEntityWhereFieldStringEquals(Class clazz, String fieldName, String fieldValue) throws Exception {
        TableFieldInfoUtils.deleteEntityWhereFieldStringEquals(dataSource, tables.get(clazz), fieldName, fieldValue);
    }

    public <T> List<T> getEntities(Class clazz, long parent) throws Exception {
        return TableFieldInfoUtils.getEntities(dataSource, tables.get(clazz), parent);
    }

    public List<String> getOneColumnForAllEntities(Class clazz, String columnName) throws Exception {
        return TableFieldInfoUtils.getOneColumnForAllEntities(dataSource, tables.get(clazz), columnName);
    }

    public <T> List<T> getEntitiesWhereFieldStringEquals(Class clazz, String name, String parent) throws Exception {
        return TableFieldInfoUtils.getEntitiesWhereFieldStringEquals(dataSource, tables.get(clazz), name, parent);
    }

    public <T> T getEntity(Class clazz, long id) throws Exception {
        return TableFieldInfoUtils.getEntity(dataSource, tables.get(clazz), id);
    }

    public <T> T getEntityWhereFieldStringEquals(Class clazz, String field, String value) throws Exception {
        return TableFieldInfoUtils.getEntityWhereFieldStringEquals(dataSource, tables.get(clazz), field, value);
    }

    public <T> boolean existEntityWhereFieldStringEquals(Class clazz, String field, String value) throws Exception {
        return TableFieldInfoUtils.existsEntityWhereFieldStringEquals(dataSource, tables.get(clazz), field, value);
    }

    public void moveEntity(Class clazz, long id, long parentId) throws Exception {
        TableFieldInfoUtils.moveEntity(dataSource, tables.get(clazz), id, parentId);
    }

    /**
     * Returns the same pooled source that the entity methods use, typed as a plain DataSource.
     */
    public DataSource getDataSource() {
        return dataSource;
    }

    /**
     * Returns null for a class that was never registered.
     */
    public TableInfo getTableInfo(Class clazz) {
        return tables.get(clazz);
    }

}
