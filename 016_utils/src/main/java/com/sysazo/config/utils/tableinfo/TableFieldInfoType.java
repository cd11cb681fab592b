/*
 * Kinds of table column, one of which marks the primary key.
 */
package com.sysazo.config.utils.tableinfo;

/**
 * Field type info
 */
public enum TableFieldInfoType {
    PRIMARY_KEY,
    STRING,
    LONG,
    BOOLEAN,
    BLOB,
    INT,
}
