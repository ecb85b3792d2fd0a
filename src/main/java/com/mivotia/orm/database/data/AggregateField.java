package com.mivotia.orm.database.data;

/**
 * An aggregate function applied to one column of one table in a select.
 */
public class AggregateField {
    private final AggregateFunctionTypes type;
    /**
     * Names which table the column comes from when joined tables share column names.
     */
    private final String tableName;
    private final String dbFieldName;

    public AggregateField(AggregateFunctionTypes type, String tableName, String dbFieldName) {
        this.type = type;
        this.tableName = tableName;
        this.dbFieldName = dbFieldName;
    }

    public AggregateFunctionTypes getType() {
        return type;
    }

    public String getTableName() {
        return tableName;
    }

    public String getDbFieldName() {
        return dbFieldName;
    }
}
