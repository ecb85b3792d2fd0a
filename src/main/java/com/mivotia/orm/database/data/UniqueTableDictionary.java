package com.mivotia.orm.database.data;

/**
 * Hands out the letters 'a', 'b', ... that tell apart the tables of one parsed entity in aliases.
 */
public class UniqueTableDictionary {
    private char next = 'a';

    public char getNext() {
        // Returns the current letter, then advances, so the first call gives 'a' and the second
        // 'b'.
        return next++;
    }
}
