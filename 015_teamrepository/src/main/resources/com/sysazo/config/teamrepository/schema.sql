-- Team repository database schema (Oracle SQL; runs on MariaDB with sql_mode=ORACLE).
-- The shape TableFieldInfoUtils.getCreateSQL gives for 004 hub/ConfigItemRecord, the one class
-- that 007 BaseConfigItemStorage registers: table = class name, key field_id, one column
-- "field_<name>" per @TableField field in declaration order, and a sequence <table>_sequence that
-- createEntity reads with "select ConfigItemRecord_sequence.nextval from dual".
-- String -> varchar2(<@TableFieldLength, 255>) (getOracleType writes "varchar2(255 CHAR)"; MariaDB
-- does not accept the CHAR qualifier, and its varchar lengths count characters anyway),
-- @TableFieldBlob -> blob,
-- enum -> number(10,0) (ordinal), boolean -> number(1,0) (the values are written with setBoolean
-- and read with getBoolean, i.e. 1 / 0).
-- Nothing in the code creates these (TableInfoModel.ensureStructure does nothing).
-- Load: mariadb -h127.0.0.1 -uteamrepository -pteamrepository PUBLIC < schema.sql
-- (or run .ci/mariadb.sh, which also creates the database and the user).

CREATE TABLE ConfigItemRecord(field_id number(19,0) not null,
        field_type number(10,0),
        field_itemId varchar2(255),
        field_originalItemId varchar2(255),
        field_name varchar2(255),
        field_subType varchar2(255),
        field_value blob,
        field_additionalInfoLong blob,
        field_additionalInfo1 varchar2(1000),
        field_additionalInfo2 varchar2(1000),
        field_additionalInfo3 varchar2(1000),
        field_additionalInfo4 varchar2(1000),
        field_additionalInfo5 varchar2(1000),
        field_additionalInfo6 varchar2(1000),
        field_parent varchar2(255),
        field_environment varchar2(255),
        field_author varchar2(255),
        field_date varchar2(255),
        field_hasContent number(1,0),
        field_sendNotification number(1,0),
        field_broken number(1,0),
        field_repositoryId varchar2(255),
        field_hash varchar2(255),
        field_copiedItemId varchar2(255),
        primary key (field_id));

CREATE SEQUENCE ConfigItemRecord_sequence
  START WITH 1
  INCREMENT BY 1
  CACHE 100;

-- the storage looks records up by these columns (BaseConfigItemStorage, TeamRepositoryStorage)
CREATE INDEX ConfigItemRecord_itemId ON ConfigItemRecord(field_itemId);
CREATE INDEX ConfigItemRecord_parent ON ConfigItemRecord(field_parent);
CREATE INDEX ConfigItemRecord_originalItemId ON ConfigItemRecord(field_originalItemId);
CREATE INDEX ConfigItemRecord_name ON ConfigItemRecord(field_name);
