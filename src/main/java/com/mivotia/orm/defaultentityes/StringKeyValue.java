package com.mivotia.orm.defaultentityes;

/**
 * A String key with a String value, the element of StringKeyValueList.
 */
public class StringKeyValue {
    /**
     * Key and value are fixed at construction; neither is checked for null.
     */
    private final String key;
    private final String value;

    public StringKeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
