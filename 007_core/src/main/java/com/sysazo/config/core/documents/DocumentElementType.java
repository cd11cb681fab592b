/*
 * Lists the kinds of node a document tree can hold: structure such as sections, lists and tables,
 * inline formatting, links and code, and scenario and task content.
 */
package com.sysazo.config.core.documents;

public enum DocumentElementType {
    SECTION,
    IMPORTSECTION,
    TEXT,
    PARA,
    PARAMETER,
    PARAMETER_GROUP,
    MODULE,
    PICTURE,
    SNIPPET_PARAMETER,
    TEST,
    BOLD,
    ITEMS_WITH_DESCRIPTION,
    UNORDERED_LIST,
    ORDERED_LIST,
    SUPERSCRIPT,
    LIST_ITEM,
    ITEMS_WITH_TWO_DESCRIPTIONS,
    ENGINE_MODEL_DIFF,
    TABLE_ROW,
    TABLE_DATA,
    TABLE_HEADER,
    TABLE,
    ITALIC,
    CDATA,
    LINK,
    CODE,
    CODE_BR,
    PROPERTY_IN_CONFIG_ITEM,
    JAVA_CODE,
    INTRO,
    TITLE,
    CONFIG_PART,
    SCENARIO,
    SCENARIO_STEPS,
    TASKS,
    PERSON,
    JIRA,
    MANUALTEST,
    IMPROVEMENT,
    NAMEDPARAGRAPH;

}
