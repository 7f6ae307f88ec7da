/*
 * Parses and writes key=value text split by a separator, keeping pairs in insertion order; parse
 * fills the map, putVal, getVal and removeKey edit it, and toString joins it back with the current
 * separator.
 */
package com.dormelio.pub.util;

import com.dormelio.pub.tools.Stringtool;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 简单的散串= map, 用;分割. 例: a=aaa;bb=bbb
 */
public class SimpleStringMapComposer implements Serializable {
    private static final long serialVersionUID = 20090527L;
    
    String segmentSepaSymbol = ";";

    private final Map<String, StringEntry> stringMap = new LinkedHashMap<String, StringEntry>();


    public SimpleStringMapComposer() {
        this(";");
    }

    public SimpleStringMapComposer(String segmentSepaSymbol) {
        this.segmentSepaSymbol = segmentSepaSymbol;
    }

    public SimpleStringMapComposer(String text, String segmentSepaSymbol, boolean trimRequired) {
        parse(text, segmentSepaSymbol, trimRequired);
    }

    public void parse(String text) {
        parse(text, segmentSepaSymbol, true);
    }

    public void parse(String text, String segmentSepaSymbol, boolean trimRequired) {
        this.segmentSepaSymbol = segmentSepaSymbol;
        // The separator is replaced even when text is null, but the old entries are kept.
        if (text == null) return;

        stringMap.clear();
        // String.split takes a regular expression, so separators such as "|" or "." must be
        // escaped.
        String[] ss = text.split(segmentSepaSymbol);

        for (String s : ss) {
            // "a=b=c" keeps only a and b; "a=" or a segment without '=' gives fewer than two parts
            // and is skipped.
            String[] raw = s.split("=");
            if (raw.length < 2) continue;

            if (trimRequired) {
                raw[0] = raw[0].trim();
                raw[1] = raw[1].trim();
            }

            // A repeated key overwrites the value but keeps its first position in the map.
            stringMap.put(raw[0], new StringEntry(raw[0], raw[1]));
        }
    }

    public Map<String, StringEntry> getStringMap() {
        return stringMap;
    }

    public StringEntry removeKey(String key) {
        return stringMap.remove(key);
    }

    public void putVal(String key, Object val) {
        // null is stored as the text "<null>", so getVal returns that string, not the default.
        StringEntry se = new StringEntry(key, val == null? "<null>" : val.toString());
        stringMap.put(key, se);
    }

    public String getVal(String key, String defaultVal) {
        StringEntry val = stringMap.get(key);
        if (val == null) return defaultVal;
        return val.getVal();
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        for (StringEntry entry : stringMap.values()) {
            sb.append(entry.getKey()).append('=').append(entry.getVal()).append(segmentSepaSymbol);
        }

        Stringtool.reduceLength(sb, segmentSepaSymbol.length()); // 去掉最后的分隔符

        return sb.toString();
    }

    public void clear() {
        stringMap.clear();
    }
}
