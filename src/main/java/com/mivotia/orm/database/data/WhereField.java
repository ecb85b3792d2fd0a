/*
 * Mutable holder that pairs a value with a DBSignType and an isQuery flag; every field has a
 * setter, and toString prints all three.
 */
package com.mivotia.orm.database.data;

public class WhereField {
    private Object value;
    private DBSignType signType;
    private boolean isQuery;

    public WhereField() {
    }

    public WhereField(Object value, DBSignType type) {
        this.value = value;
        this.signType = type;
    }

    /**
     * Only this constructor sets isQuery; the no-argument and two-argument constructors leave it
     * false.
     */
    public WhereField(Object value, DBSignType type, boolean query) {
        this.value = value;
        this.isQuery = query;
        this.signType = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public boolean isQuery() {
        return isQuery;
    }

    public void setQuery(boolean query) {
        isQuery = query;
    }

    public DBSignType getSignType() {
        return signType;
    }

    public void setSignType(DBSignType signType) {
        this.signType = signType;
    }

    @Override
    public String toString() {
        return "WhereField{" +
                "value=" + value +
                ", signType=" + signType +
                ", isQuery=" + isQuery +
                '}';
    }
}
