/*
 * Holds the result of comparing two collections as four lists that CollectionTool fills: elements
 * found in both, elements only in the first, elements only in the second, and both inputs
 * concatenated. Lists whose flag was disabled during the comparison stay empty.
 */
package com.dormelio.pub.collections;

import com.dormelio.pub.util.UniqueArrayList;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 多个集合和数组的比较，自定义对象既有相同标志，但有可能不同值的也
 */
public class CollectionParty<K> {


    /**
     * 交集
     */
    private final List<K> intersection;

    /**
     * 多余的
     */
    private final List<K> redundance;

    /**
     * 多出来的
     */
    private final List<K> absent;
    /**
     * A plain ArrayList filled by addAll of both inputs, so an element present in both appears
     * twice.
     */
    private final List<K> full;

    public CollectionParty() {
        intersection = new UniqueArrayList<K>();
        redundance = new UniqueArrayList<K>();
        absent = new UniqueArrayList<K>();
        full = new ArrayList<K>();
    }

    public List<K> getIntersection() {
        return intersection;
    }

    public List<K> getRedundance() {
        return redundance;
    }

    public List<K> getAbsent() {
        return absent;
    }

    public List<K> getFull() {
        return full;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).
            append("intersection", intersection).
            append("redundance", redundance).
            append("absent", absent).
            append("full", full).
            toString();
    }
}
