/*
 * Persists annotated Java objects as table rows with reflection and plain JDBC, one table per
 * class. getTableInfo turns a class's @TableField fields into a TableInfo holding the table name,
 * field_<name> columns and their types, and stores INSERT and UPDATE texts built from that same
 * ordered field list. createTable turns a TableInfo into Oracle DDL: a table plus a
 * <table>_sequence. Each CRUD method takes a connection from the pool, runs one statement, commits
 * writes, closes the connection, and rethrows any failure after trying to close. Writes bind
 * values through fillPrepareStatement and reads rebuild objects through readResultsSet; both walk
 * the field list in the same order and map empty strings to a marker.
 */
package com.sysazo.config.utils.tableinfo;

import com.sysazo.config.utils.StreamUtils;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class TableFieldInfoUtils {

    /**
     * Stored in place of an empty string in STRING and text BLOB columns and turned back into ""
     * on read, so an empty value stays apart from SQL NULL (Oracle stores '' as NULL); every
     * string lookup below applies the same swap so it can match such rows.
     */
    private static String EMPTY_STRING = "_EMPTY_STRING_";

    public static void main(String[] args) throws Exception {
    }

    /**
     * Deletes the row whose field_id equals id and commits; nothing fails if no row matches.
     */
    public static void deleteEntity(ComboPooledDataSource dataSource, TableInfo tableInfo, long id) throws Exception {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();
            String query = "DELETE FROM " + tableInfo.getName() + " WHERE field_id=?";
            PreparedStatement preparedStatement = connection.prepareStatement(query);
            preparedStatement.setLong(1, id);
            preparedStatement.execute();
            connection.commit();
            connection.close();
        } catch (Exception e) {
            // If getConnection itself failed, connection is still null; this close then throws and
            // is swallowed, so the caller still receives the original exception.
            try {
                connection.close();
            } catch (Exception ee) {
            }
            throw e;
        }
    }


    /**
     * columnName is the Java field name, and the column matched is field_<columnName>; every
     * matching row is deleted, not just one.
     */
    public static void deleteEntityWhereFieldStringEquals(ComboPooledDataSource dataSource, TableInfo tableInfo, String columnName, String itemId) throws Exception {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();

            // An empty id becomes the marker so it matches rows written with ""; null is bound as
            // is, and column = NULL matches no row.
            if(itemId!=null && itemId.equals("")){
                itemId = EMPTY_STRING;
            }

            String query = "DELETE FROM " + tableInfo.getName() + " WHERE field_" + columnName + "=?";
            PreparedStatement preparedStatement = connection.prepareStatement(query);
            preparedStatement.setString(1, itemId);
            preparedStatement.execute();
            connection.commit();
            connection.close();
        } catch (Exception e) {
            try {
                connection.close();
            } catch (Exception ee) {
            }
            throw e;
        }
    }


    /**
     * Builds "UPDATE <table> SET a=?,b=?" over the non-key fields in list order, with no WHERE
     * clause; callers append one and bind its parameter after the SET values. For fields id, name,
     * count it yields UPDATE Foo SET field_name=?,field_count=?.
     */
    public static String getUpdatePreparedStatement(TableInfo tableInfo) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("UPDATE " + tableInfo.getName() + " SET ");
        boolean first = true;
        for (TableFieldInfo tableFieldInfo : tableInfo.getFields()) {
            if(tableFieldInfo.getType()!= TableFieldInfoType.PRIMARY_KEY){
                if (!first)
                    stringBuilder.append(",");
                first = false;
                stringBuilder.append(tableFieldInfo.getName());
                stringBuilder.append("=");
                stringBuilder.append("?");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Lists field_id first, then each non-key column, with one placeholder each; fields id, name,
     * count give INSERT INTO Foo(field_id,field_name,field_count) VALUES (?,?,?).
     */
    public static String getInsertPreparedStatement(TableInfo tableInfo) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("INSERT INTO " + tableInfo.getName() + "(field_id");
        // first starts false because field_id is already written, so every non-key column, and
        // later every placeholder after the first ?, is preceded by a comma.
        boolean first = false;
        for (TableFieldInfo tableFieldInfo : tableInfo.getFields()) {
            if (tableFieldInfo.getType() == TableFieldInfoType.PRIMARY_KEY)
                continue;
            if (!first)
                stringBuilder.append(",");
            first = false;
            stringBuilder.append(tableFieldInfo.getName());
        }
        stringBuilder.append(") VALUES (?");
        first = false;
        for (TableFieldInfo tableFieldInfo : tableInfo.getFields()) {
            if (tableFieldInfo.getType() == TableFieldInfoType.PRIMARY_KEY)
                continue;
            if (!first)
                stringBuilder.append(",");
            first = false;
            stringBuilder.append("?");
        }
        stringBuilder.append(")");
        return stringBuilder.toString();
    }

    /**
     * Runs the table and sequence DDL from getCreateSQL, then one CREATE INDEX per TableIndexInfo;
     * no commit call is made here.
     */
    public static void createTable(ComboPooledDataSource dataSource, TableInfo tableInfo) throws SQLException {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();
            Statement stmt = connection.createStatement();
            String sql = getCreateSQL(tableInfo);

            // getCreateSQL joins two statements with ';' and also ends with one; split drops the
            // trailing empty piece, so exactly the CREATE TABLE and CREATE SEQUENCE texts are
            // printed and executed.
            String[] command = sql.split(";");
            for (String s : command) {
                System.out.println(s);
                stmt.executeUpdate(s);
            }
            for (TableIndexInfo tableIndexInfo : tableInfo.getIndexes()) {
                stmt.executeUpdate(getCreateIndexSQL(tableInfo, tableIndexInfo));
            }
            stmt.close();
            connection.close();
        } catch (Exception e) {
            try {
                connection.close();
            } catch (Exception ee) {
            }
            throw e;
        }
    }


    /**
     * Returns every row whose parent column (field_parent unless getTableInfo was given another
     * name) equals parent, as new instances of the source class; the list is empty when none
     * match.
     */
    public static <T> List<T> getEntities(ComboPooledDataSource dataSource, TableInfo tableInfo, long parent) throws Exception {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();
            PreparedStatement preparedStatement = connection.prepareStatement("SELECT * FROM " + tableInfo.getName() + " WHERE " + tableInfo.getParentField() + "=?");
            preparedStatement.setLong(1, parent);
            List<T> ret = readResultsSet(preparedStatement.executeQuery(), tableInfo);
            connection.close();
            return ret;
        } catch (Exception e) {
            try {
                connection.close();
            } catch (Exception ee) {
            }
            throw e;
        }
    }


    /**
     * Returns the text of column field_<columnName> for every row of the table, in the order the
     * database returns them.
     */
    public static List<String> getOneColumnForAllEntities(ComboPooledDataSource dataSource, TableInfo tableInfo,String columnName) throws Exception {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();
            PreparedStatement preparedStatement =  connection.prepareStatement("SELECT field_"+columnName+" FROM " + tableInfo.getName());
            preparedStatement.executeQuery();
            List<String> ret = new ArrayList<>();
            ResultSet resultSet = preparedStatement.executeQuery();
            while (resultSet.next()) {
                ret.add(resultSet.getString(1));
            }
            connection.close();
            return  ret;
        } catch (Exception e) {
            try {
                connection.close();
            } catch (Exception ee) {
            }
            throw e;
        }
    }


    /**
     * Loads the row with field_id = id and throws if there is none; field_id is the primary key,
     * so at most one row can match.
     */
    public static <T> T getEntity(ComboPooledDataSource dataSource, TableInfo tableInfo, long id) throws Exception {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();
            PreparedStatement preparedStatement = connection.prepareStatement("SELECT * FROM " + tableInfo.getName() + " WHERE field_id=?");
            preparedStatement.setLong(1, id);
            List<T> records = readResultsSet(preparedStatement.executeQuery(), tableInfo);
            if (records.size() == 0) {
                throw new Exception("Unknown entity id:" + id);
            }
            T ret = records.get(0);
            connection.close();
            return ret;
        } catch (Exception e) {
            try {
                connection.close();
            } catch (Exception ee) {
            }
            throw e;
        }
    }

    /**
     * Returns the first row where field_<fieldName> equals fieldValue; with several matches the
     * one returned depends on database order, and with none an exception naming the field and
     * value is thrown.
     */
    public static <T> T getEntityWhereFieldStringEquals(ComboPooledDataSource dataSource, TableInfo tableInfo, String fieldName, String fieldValue) throws Exception {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();
            if(fieldValue!=null && fieldValue.equals("")){
                fieldValue = EMPTY_STRING;
            }
            PreparedStatement preparedStatement = connection.prepareStatement("SELECT * FROM " + tableInfo.getName() + " WHERE field_" + fieldName + "=?");
            preparedStatement.setString(1, fieldValue);
            List<T> records = readResultsSet(preparedStatement.executeQuery(), tableInfo);
            if (records.size() == 0) {
                throw new Exception("Unknown entity with " + fieldName + " = " + fieldValue);
            }
            T ret = records.get(0);
            connection.close();
            return ret;
        } catch (Exception e) {
            try {
                connection.close();
            } catch (Exception ee) {
            }
            throw e;
        }
    }


    /**
     * Same lookup as getEntityWhereFieldStringEquals but returns all matches, or an empty list; a
     * failure is printed before being rethrown.
     */
    public static <T> List<T> getEntitiesWhereFieldStringEquals(ComboPooledDataSource dataSource, TableInfo tableInfo, String fieldName, String fieldValue) throws Exception {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();
            if(fieldValue!=null && fieldValue.equals("")){
                fieldValue = EMPTY_STRING;
            }
            PreparedStatement preparedStatement = connection.prepareStatement("SELECT * FROM " + tableInfo.getName() + " WHERE field_" + fieldName + "=?");
            preparedStatement.setString(1, fieldValue);
            List<T> ret = readResultsSet(preparedStatement.executeQuery(), tableInfo);
            connection.close();
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                connection.close();
            } catch (Exception ee) {
            }
            throw e;
        }
    }

    public static <T> List<T> getEntitiesWithLimit(ComboPooledDataSource dataSource, TableInfo tableInfo, String orderField, int from, int size) throws Exception {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();
            // Pages through the whole table sorted by field_<orderField> descending using ROWNUM:
            // the inner query sorts, the middle one numbers rows as rn from 1, and the outer keeps
            // rn in (from, from+size]. With from = 20 and size = 10 it returns rows 21 to 30. The
            // extra rn column does no harm because readResultsSet reads columns by name.
            String select = "select * from ( select rownum as rn,a.* from  ( select * from " + tableInfo.getName() + " ORDER BY field_" + orderField + " DESC ) a ) where rn > " + from + " AND rn <= " + (from + size);
            PreparedStatement preparedStatement = connection.prepareStatement(select);
            List<T> ret = readResultsSet(preparedStatement.executeQuery(), tableInfo);
            connection.close();
            return ret;
        } catch (Exception e) {
            try {
                connection.close();
            } catch (Exception ee) {
            }
            throw e;
        }
    }

    /**
     * Tests for a match by loading every matching row through readResultsSet and checking the
     * count, so the source class must be constructible here just as for the other reads.
     */
    public static <T> boolean existsEntityWhereFieldStringEquals(ComboPooledDataSource dataSource, TableInfo tableInfo, String fieldName, String fieldValue) throws Exception {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();
            if(fieldValue!=null && fieldValue.equals("")){
                fieldValue = EMPTY_STRING;
            }
            PreparedStatement preparedStatement = connection.prepareStatement("SELECT * FROM " + tableInfo.getName() + " WHERE field_" + fieldName + "=?");
            preparedStatement.setString(1, fieldValue);
            List<T> records = readResultsSet(preparedStatement.executeQuery(), tableInfo);
            if (records.size() == 0) {
                connection.close();
                return false;
            } else {
                connection.close();
                return true;
            }
        } catch (Exception e) {
            try {
                connection.close();
            } catch (Exception ee) {
            }
            throw e;
        }
    }


    /**
     * Reparents a row by setting its parent column to parent where field_id = id; nothing fails if
     * id is unknown.
     */
    public static void moveEntity(ComboPooledDataSource dataSource, TableInfo tableInfo, long id, long parent) throws Exception {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();
            String query = "UPDATE " + tableInfo.getName() + " SET " + tableInfo.getParentField() + "=? WHERE field_id=?";
            PreparedStatement preparedStatement = connection.prepareStatement(query);
            preparedStatement.setLong(1, parent);
            preparedStatement.setLong(2, id);
            preparedStatement.execute();
            connection.commit();
            connection.close();
        } catch (Exception e) {
            try {
                connection.close();
            } catch (Exception ee) {
            }
            throw e;
        }
    }

    /**
     * Inserts record under a fresh id and returns that id; the record's own id field is neither
     * read nor set.
     */
    public static <T> long createEntity(ComboPooledDataSource dataSource, T record, TableInfo tableInfo) throws Exception {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();

            // Draws the next value of the <table>_sequence that createTable creates; newId stays 0
            // if the query returns no row.
            String sqlIdentifier = "select " + tableInfo.getName() + "_sequence.nextval from dual";
            PreparedStatement pst = connection.prepareStatement(sqlIdentifier);
            ResultSet rs = pst.executeQuery();
            long newId = 0;
            if (rs.next()) {
                newId = rs.getLong(1);
            }

            // The INSERT lists field_id first and then every non-key field in declaration order;
            // parameter 1 receives the new id and fillPrepareStatement starts at 1.
            PreparedStatement preparedStatement = connection.prepareStatement(tableInfo.getInsertPreparedStatement(), Statement.RETURN_GENERATED_KEYS);
            preparedStatement.setLong(1, newId);
            fillPrepareStatement(tableInfo, preparedStatement, record, 1);
            preparedStatement.execute();
            connection.commit();
            connection.close();
            return newId;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                connection.close();
            } catch (Exception ee) {
            }
            throw e;
        }
    }

    /**
     * Overwrites every non-key column of the row whose field_id equals the record's id field.
     */
    public static <T> void updateEntity(ComboPooledDataSource dataSource, T record, TableInfo tableInfo) throws Exception {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();
            PreparedStatement preparedStatement = connection.prepareStatement(tableInfo.getUpdatePreparedStatement() + " WHERE field_id=?", Statement.RETURN_GENERATED_KEYS);
            // fillPrepareStatement binds the SET values to positions 1..n and returns n, so the
            // key goes to n+1, the WHERE parameter. For fields id, name, count: name→1, count→2,
            // id→3.
            int counter = fillPrepareStatement(tableInfo, preparedStatement, record, 0);
            //now set primary key
            for (TableFieldInfo tableFieldInfo : tableInfo.getFields()) {
                if (tableFieldInfo.getType() == TableFieldInfoType.PRIMARY_KEY) {
                    counter++;
                    // Stripping the field_ prefix gives back the Java field name; the cast to Long
                    // works because field.get boxes the primitive long.
                    Field field = tableInfo.getSourceClass().getDeclaredField(tableFieldInfo.getName().replace("field_", ""));
                    field.setAccessible(true);
                    preparedStatement.setLong(counter, (Long) field.get(record));
                }
            }
            preparedStatement.execute();
            connection.commit();
            connection.close();
        } catch (Exception e) {
            try {
                connection.close();
            } catch (Exception ee) {
            }
            throw e;
        }

    }


    /**
     * Overwrites the non-key columns of every row where field_<fieldName> equals fieldValue, which
     * may be several rows.
     */
    public static <T> void updateEntityWhereFieldStringEquals(ComboPooledDataSource dataSource, T record, TableInfo tableInfo, String fieldName, String fieldValue) throws Exception {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();
            PreparedStatement preparedStatement = connection.prepareStatement(tableInfo.getUpdatePreparedStatement() + " WHERE field_" + fieldName + "=?", Statement.RETURN_GENERATED_KEYS);
            int counter = fillPrepareStatement(tableInfo, preparedStatement, record, 0);
            //now set primary key
            for (TableFieldInfo tableFieldInfo : tableInfo.getFields()) {
                // The key entry serves only as the cue to bind fieldValue at n+1, the WHERE
                // parameter; the key's own value is not read.
                if (tableFieldInfo.getType() == TableFieldInfoType.PRIMARY_KEY) {
                    counter++;
                    preparedStatement.setString(counter, fieldValue);
                }
            }
            preparedStatement.execute();
            connection.commit();
            connection.close();
        } catch (Exception e) {
            try {
                connection.close();
            } catch (Exception ee) {
            }
            throw e;
        }

    }


    /**
     * Binds each non-key field of record, in list order, to positions counter+1, counter+2, … and
     * returns the last position used, or counter unchanged if there are none. Values are read by
     * reflection from the declared field whose name is the column minus its field_ prefix, so a
     * field declared in a superclass is not found.
     */
    private static <T> int fillPrepareStatement(TableInfo tableInfo, PreparedStatement preparedStatement, T record, int counter) throws Exception {
        for (TableFieldInfo tableFieldInfo : tableInfo.getFields()) {
            if (tableFieldInfo.getType() != TableFieldInfoType.PRIMARY_KEY) {
                counter++;
                String fieldId = tableFieldInfo.getName().replace("field_", "");
                Field field = tableInfo.getSourceClass().getDeclaredField(fieldId);
                field.setAccessible(true);

                switch (tableFieldInfo.getType()) {
                    case STRING:
                        // Empty strings become the marker; null is bound as SQL NULL.
                        String sv = (String) field.get(record);
                        if(sv!=null && sv.equals("")){
                            sv = EMPTY_STRING;
                        }
                        preparedStatement.setString(counter, sv);
                        break;
                    case LONG:
                        // classToFields maps LONG and BOOLEAN only from primitive long and boolean
                        // fields, so for such classes these boxed values are never null.
                        preparedStatement.setLong(counter, (Long) field.get(record));
                        break;
                    case BOOLEAN:
                        preparedStatement.setBoolean(counter, (Boolean) field.get(record));
                        break;
                    case BLOB:
                        // Byte[] fields are stored as their raw bytes; String fields are stored as
                        // text.
                        if (field.getType().equals(Byte[].class)) {
                            Byte[] boxed = (Byte[]) field.get(record);
                            if (boxed == null) {
                                preparedStatement.setBlob(counter, (Blob) null);
                            } else {
                                // The stream needs plain bytes, so the Byte[] is unboxed one
                                // element at a time.
                                byte[] raw = new byte[boxed.length];
                                for (int i = 0; i < boxed.length; i++) {
                                    raw[i] = boxed[i];
                                }
                                preparedStatement.setBlob(counter, new ByteArrayInputStream(raw));
                            }
                            break;
                        }
                        // Otherwise the field is a String marked @TableFieldBlob; it is stored as
                        // its UTF-8 bytes, with "" turned into the marker first.
                        String s = (String) field.get(record);
                        if(s!=null && s.equals("")){
                            s = EMPTY_STRING;
                        }
                        if (s == null) {
                            preparedStatement.setBlob(counter, (Blob) null);
                        } else {
                            preparedStatement.setBlob(counter, new ByteArrayInputStream(s.getBytes("UTF-8")));
                        }
                        break;
                    case INT:
                        // Enum fields are stored as the constant's position from encodeEnum; plain
                        // int fields as their value.
                        if (field.getType().isEnum()) {
                            preparedStatement.setInt(counter, encodeEnum(field, record));
                        } else {
                            preparedStatement.setInt(counter, (Integer) field.get(record));
                        }
                        break;
                }
            }
        }
        return counter;
    }


    /**
     * Builds one instance of the source class per row with its no-argument constructor and sets
     * every listed field, the key included, from the column of the same name. Primitive long, int
     * and boolean fields receive 0 or false for SQL NULL, because getLong, getInt and getBoolean
     * return those for NULL.
     */
    public static <T> List<T> readResultsSet(ResultSet resultSet, TableInfo tableInfo) throws Exception {
        List<T> list = new ArrayList<>();
        while (resultSet.next()) {
            T newInstance = (T) tableInfo.getSourceClass().newInstance();
            for (TableFieldInfo tableFieldInfo : tableInfo.getFields()) {
                String fieldId = tableFieldInfo.getName().replace("field_", "");
                Field field = tableInfo.getSourceClass().getDeclaredField(fieldId);
                field.setAccessible(true);
                switch (tableFieldInfo.getType()) {
                    case STRING:
                        String s = resultSet.getString(tableFieldInfo.getName());
                        if(s!=null && s.equals(EMPTY_STRING)){
                            s = "";
                        }
                        field.set(newInstance, s);
                        break;
                    case LONG:
                        field.set(newInstance, resultSet.getLong(tableFieldInfo.getName()));
                        break;
                    case BOOLEAN:
                        field.set(newInstance, resultSet.getBoolean(tableFieldInfo.getName()));
                        break;
                    case BLOB:
                        // A NULL blob leaves the field null; otherwise all bytes are read and
                        // either boxed for a Byte[] field or decoded as UTF-8 text, matching how
                        // fillPrepareStatement wrote them.
                        Blob blob = resultSet.getBlob(tableFieldInfo.getName());
                        if (blob == null) {
                            field.set(newInstance, null);
                        } else {
                            byte[] bytes = StreamUtils.loadInputStreamToBytes(blob.getBinaryStream());
                            if (field.getType().equals(Byte[].class)) {
                                Byte[] boxed = new Byte[bytes.length];
                                for (int i = 0; i < bytes.length; i++) {
                                    boxed[i] = bytes[i];
                                }
                                field.set(newInstance, boxed);
                                // This break leaves the switch, so the text decoding below is
                                // skipped.
                                break;
                            }
                            String value = new String(bytes, "UTF-8");
                            if(value.equals(EMPTY_STRING)){
                                value = "";
                            }
                            field.set(newInstance, value );
                        }

                        break;
                    case INT:
                        if (field.getType().isEnum()) {
                            // decodeEnum maps the stored position back to a constant, the reverse
                            // of encodeEnum on write.
                            field.set(newInstance, decodeEnum(field, resultSet.getInt(tableFieldInfo.getName())));
                        } else {
                            field.set(newInstance, resultSet.getInt(tableFieldInfo.getName()));

                        }
                        break;
                    case PRIMARY_KEY:
                        field.set(newInstance, resultSet.getLong(tableFieldInfo.getName()));
                        break;
                }
            }
            list.add(newInstance);
        }
        return list;
    }

    /**
     * Returns the index in getEnumConstants of the field's current constant, found by identity,
     * which equals its ordinal; a null value matches nothing and is stored as 0, so it reads back
     * as the first constant.
     */
    public static int encodeEnum(Field field, Object record) throws IllegalAccessException {
        Class<?> myEnum = field.getType();
        Object values[] = myEnum.getEnumConstants();
        Object value = field.get(record);
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Looks up the constant at ordinal through the enum's static values() method; the receiver
     * passed to invoke is ignored for a static method. A reflection failure is printed and yields
     * null, while an ordinal beyond the constants makes Array.get throw
     * ArrayIndexOutOfBoundsException, which is not caught here.
     */
    public static <E extends Enum<E>> E decodeEnum(Field field, int ordinal) {
        try {
            Class<?> myEnum = field.getType();
            Method valuesMethod = myEnum.getMethod("values");
            Object arrayWithEnumValies = valuesMethod.invoke(myEnum);
            return (E) Array.get(arrayWithEnumValies, ordinal);
        } catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Builds a TableInfo for each table in schema PUBLIC listed by INFORMATION_SCHEMA, with
     * columns from the driver's metadata; only the table name, column names, types and VARCHAR
     * lengths are filled, while source class, parent field and statement texts stay unset.
     */
    public static List<TableInfo> getTablesInDatabase(Connection dbConnection) throws SQLException {
        List<TableInfo> tableInfos = new ArrayList<>();
        String DATABASE_NAME = "PUBLIC";

        PreparedStatement preparedStatement = dbConnection.prepareStatement("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA='" + DATABASE_NAME + "'");
        ResultSet resultSet = preparedStatement.executeQuery();
        while (resultSet.next()) {
            String table = resultSet.getString(1);
            TableInfo tableInfo = new TableInfo();
            tableInfo.setName(table);
            DatabaseMetaData metadata = dbConnection.getMetaData();
            // Null catalog and schema patterns match columns of a table with this name in any
            // schema.
            ResultSet resultSet2 = metadata.getColumns(null, null, tableInfo.getName(), null);
            while (resultSet2.next()) {
                TableFieldInfo tableFieldInfo = new TableFieldInfo();
                tableFieldInfo.setName(resultSet2.getString("COLUMN_NAME"));
                String type = resultSet2.getString("TYPE_NAME");
                int size = resultSet2.getInt("COLUMN_SIZE");
                // A type other than the four names below never gets setType called, yet its entry
                // is still added.
                if (type.equals("INTEGER")) {
                    tableFieldInfo.setType(TableFieldInfoType.INT);
                } else if (type.equals("VARCHAR")) {
                    tableFieldInfo.setType(TableFieldInfoType.STRING);
                    tableFieldInfo.setLength(size);
                } else if (type.equals("BIGINT")) {
                    // Only a BIGINT column named exactly id becomes the primary key.
                    if (tableFieldInfo.getName().equals("id")) {
                        tableFieldInfo.setType(TableFieldInfoType.PRIMARY_KEY);
                    } else {
                        tableFieldInfo.setType(TableFieldInfoType.LONG);
                    }
                } else if (type.equals("BOOLEAN")) {
                    tableFieldInfo.setType(TableFieldInfoType.BOOLEAN);
                }
                tableInfo.getFields().add(tableFieldInfo);
            }
            tableInfos.add(tableInfo);
        }
        return tableInfos;
    }

    /**
     * Builds CREATE INDEX <index> ON <table>(col1, col2, …) with the column names used exactly as
     * given, so they must name the real columns, which carry the field_ prefix.
     */
    public static String getCreateIndexSQL(TableInfo tableInfo, TableIndexInfo tableIndexInfo) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("CREATE INDEX " + tableIndexInfo.getName() + " ON " + tableInfo.getName() + "(");
        boolean first = true;
        for (String column : tableIndexInfo.getFields()) {
            if (!first)
                stringBuilder.append(",\n        ");
            first = false;
            stringBuilder.append(column);
        }
        stringBuilder.append(")");
        return stringBuilder.toString();
    }

    /**
     * Produces a CREATE TABLE and a CREATE SEQUENCE joined by ';' for createTable to split.
     * field_id is always the first column and the key, and the other entries follow in list order,
     * typed by getOracleType. A class with id, name (length 50) and count yields Foo(field_id
     * number(19,0) not null, field_name varchar2(50 CHAR), field_count number(19,0), primary key
     * (field_id)) plus Foo_sequence starting at 1 and stepping by 1, from which createEntity draws
     * ids.
     */
    public static String getCreateSQL(TableInfo tableInfo) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("CREATE TABLE " + tableInfo.getName() + "(field_id number(19,0) not null,\n       ");

        boolean first = true;
        for (TableFieldInfo tableFieldInfo : tableInfo.getFields()) {
            if (tableFieldInfo.getType() != TableFieldInfoType.PRIMARY_KEY) {
                if (!first)
                    stringBuilder.append(",\n        ");
                first = false;
                stringBuilder.append(tableFieldInfo.getName() + " " + getOracleType(tableFieldInfo));
            }
        }
        stringBuilder.append(", primary key (field_id));");
        stringBuilder.append("CREATE SEQUENCE "+tableInfo.getName()+"_sequence\n" +
                "  START WITH 1\n" +
                "  INCREMENT BY 1\n" +
                "  CACHE 100;");
        return stringBuilder.toString();
    }

    /**
     * Maps each field type to an Oracle column type; number(19,0) holds any Java long and
     * number(10,0) any int.
     */
    private static String getOracleType(TableFieldInfo tableFieldInfo) {
        switch (tableFieldInfo.getType()) {
            case STRING:
                return "varchar2(" + tableFieldInfo.getLength() + " CHAR)";
            case LONG:
                return "number(19,0)";
            case BLOB:
                return "blob";
            case INT:
                return "number(10,0)";
            case PRIMARY_KEY:
                return "number(19,0)";
            case BOOLEAN:
                // Written with setBoolean and read with getBoolean, i.e. 1 / 0.
                return "number(1,0)";
        }
        // Not reached: every TableFieldInfoType has a case above.
        throw null;
    }


    /**
     * Uses parent as the parent field, so the parent column is field_parent.
     */
    public static TableInfo getTableInfo(Class aClass) throws Exception {
        return getTableInfo(aClass,"parent");
    }

    /**
     * Names the table after the class's simple name, so two classes with the same simple name
     * share one table. The field list must be complete before the INSERT and UPDATE texts are
     * built from it, and createEntity and updateEntity later read those texts back from the
     * TableInfo.
     */
    public static TableInfo getTableInfo(Class aClass,String parentField) throws Exception {
        TableInfo tableInfo = new TableInfo();
        tableInfo.setName(aClass.getSimpleName());
        tableInfo.setSourceClass(aClass);
        tableInfo.setParentField("field_"+parentField);

        classToFields(aClass, tableInfo);

        tableInfo.setInsertPreparedStatement(getInsertPreparedStatement(tableInfo));
        tableInfo.setUpdatePreparedStatement(getUpdatePreparedStatement(tableInfo));

        return tableInfo;
    }

    private static void classToFields(Class aClass, TableInfo tableInfo) throws Exception {
        for (Field field : aClass.getDeclaredFields()) {
            if (field.isAnnotationPresent(TableField.class)) {
                TableFieldInfo tableFieldInfo = new TableFieldInfo();
                tableFieldInfo.setName("field_"+field.getName());
                if (field.getType().equals(String.class)) {
                    tableFieldInfo.setType(TableFieldInfoType.STRING);
                    // @TableFieldBlob turns a String into a BLOB column, and @TableFieldLength
                    // sets the varchar length; without it the length is whatever TableFieldInfo
                    // holds by default.
                    if (field.isAnnotationPresent(TableFieldBlob.class)) {
                        tableFieldInfo.setType(TableFieldInfoType.BLOB);
                    }
                    if (field.isAnnotationPresent(TableFieldLength.class)) {
                        TableFieldLength logIndexerFieldLength = field.getAnnotation(TableFieldLength.class);
                        tableFieldInfo.setLength(logIndexerFieldLength.value());
                    }
                } else if (field.getType().equals(long.class)) {
                    // A long field named id becomes the key column field_id, which the SQL
                    // builders write themselves and fillPrepareStatement skips.
                    if (field.getName().equals("id")) {
                        tableFieldInfo.setType(TableFieldInfoType.PRIMARY_KEY);
                    } else {
                        tableFieldInfo.setType(TableFieldInfoType.LONG);
                    }
                } else if (field.getType().equals(Byte[].class)) {
                    tableFieldInfo.setType(TableFieldInfoType.BLOB);
                } else if (field.getType().equals(boolean.class)) {
                    tableFieldInfo.setType(TableFieldInfoType.BOOLEAN);
                } else if (field.getType().isEnum()) {
                    tableFieldInfo.setType(TableFieldInfoType.INT);
                } else if (field.getType().equals(int.class)) {
                    tableFieldInfo.setType(TableFieldInfoType.INT);
                } else {
                    throw new Exception("Unknown type of field " + field.getName() + " of class " + aClass.getName());
                }
                tableInfo.getFields().add(tableFieldInfo);
            }
        }
    }
}
