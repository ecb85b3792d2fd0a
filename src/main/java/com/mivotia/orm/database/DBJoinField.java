/*
 * Holds, in final fields, the link from a parsed field to the entity it joins: the column on the
 * owning table, the column on the joined table, whether the Java field is an array of entities,
 * and the parsed field list of the joined class.
 */
package com.mivotia.orm.database;

import lombok.ToString;

@ToString
public class DBJoinField {
    private final String currentClassDBField;
    private final String insideClassDBField;
    private final boolean isArray;
    /**
     * The joined class's list, which during a cyclic parse may still be filling when this object
     * is built.
     */
    private final DBParsedFieldsList joinFields;

    public String getCurrentClassDBField() {
        return currentClassDBField;
    }

    public String getInsideClassDBField() {
        return insideClassDBField;
    }

    public boolean isArray() {
        return isArray;
    }

    public DBParsedFieldsList getJoinFields() {
        return joinFields;
    }

    public DBJoinField(String currentClassDBField,
                       String insideClassDBField,
                       boolean isArray,
                       DBParsedFieldsList joinFields) {
        this.currentClassDBField = currentClassDBField;
        this.insideClassDBField = insideClassDBField;
        this.isArray = isArray;
        this.joinFields = joinFields;
    }
}
