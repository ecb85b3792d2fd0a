/*
 * A read-only list of sub-lists over the given list, worked out on each call without copying
 * elements.
 */
package com.mivotia.orm.utils;

import java.util.AbstractList;
import java.util.List;

/**
 * A list cut into consecutive sub-lists of at most size elements; the sub-lists are views.
 */
public class MivotiaArrayPartition<T> extends AbstractList<List<T>> {
    private final List<T> list;
    private final int size;

    private MivotiaArrayPartition(List<T> list, int size) {
        this.list = list;
        this.size = size;
    }

    public static <T> MivotiaArrayPartition<T> ofSize(List<T> list, int size) {
        return new MivotiaArrayPartition<>(list, size);
    }

    @Override
    public List<T> get(int index) {
        int start = index * size;
        return list.subList(start, Math.min(start + size, list.size()));
    }

    @Override
    public int size() {
        // Ceiling division: 7 elements with size 3 give (7+2)/3 = 3 parts, and get(2) clamps its
        // end to 7, so the last part holds element 6 alone.
        return (list.size() + size - 1) / size;
    }
}
