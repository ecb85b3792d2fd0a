package com.mivotia.orm.database.data;

/**
 * Comparison of a where condition; NONE marks raw where text, which has no sign.
 */
public enum DBSignType {
    EQUALS("="),
    IN("IN"),
    /**
     * The empty sign lets raw where text go in without a comparison.
     */
    NONE("");

    private final String sign;

    DBSignType(String sign) {
        this.sign = sign;
    }

    public String getSign() {
        return sign;
    }
}
