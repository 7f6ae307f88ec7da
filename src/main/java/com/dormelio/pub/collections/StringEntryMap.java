/*
 * Holds string key/value entries in insertion order with a unique key each, indexed both by key
 * and by value. putEntry replaces any entry with the same key and appends the new one at the end
 * of entryList. Several keys may share a value; mapByVal then points at one of them, and
 * removeEntryByKey repairs that index when the indexed entry goes away.
 */
package com.dormelio.pub.collections;

import com.dormelio.pub.util.StringEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 1.根据key如果存在就覆盖，不存在就put 2.不允许key相同的键值对，值可以相同。
 */
public class StringEntryMap implements Serializable
{
	private static final long serialVersionUID = 20090527L;
	
	private List<StringEntry> entryList = new ArrayList<StringEntry>();
    private Map<String, StringEntry> mapByKey = new HashMap<String, StringEntry>();
    /**
     * One entry per value; on insert, the newest entry with that value takes the slot.
     */
    private Map<String, StringEntry> mapByVal = new HashMap<String, StringEntry>();

    private void addNewEntry(StringEntry entry)
    {
        entryList.add(entry);
        mapByKey.put(entry.getKey(), entry);
        mapByVal.put(entry.getVal(), entry);
    }

    /**
     * 根据key删除
     *
     */
    public void removeEntryByKey(String key)
    {
        StringEntry e = mapByKey.remove(key);
        if(e != null){
            entryList.remove(e);
            // Only when the removed entry was the one indexed by its value does the value index
            // need repair; otherwise another entry already stands there.
            if(mapByVal.get(e.getVal()) == e){
                mapByVal.remove(e.getVal());
                // Rescans the list so the last remaining entry with that value, in list order,
                // becomes indexed. For example, with (a,x), (b,x) and (c,x) and c removed, a then
                // b are put, leaving x mapped to b; if none remain, the value stays absent.
                for(StringEntry s : entryList){
                    if(e.getVal() == null ? s.getVal() == null : e.getVal().equals(s.getVal())){
                        mapByVal.put(s.getVal(), s);
                    }
                }
            }
        }
    }

    /**
     * 根据键值对删除
     *
     */
    public void removeEntry(StringEntry entry)
    {
        removeEntryByKey(entry.getKey());
    }

    /**
     * 有则改之，无则加之
     *
     */
    public void putEntry(StringEntry entry)
    {
        // Removing first means a replaced key moves to the end of entryList instead of keeping its
        // old position.
        removeEntryByKey(entry.getKey());
        addNewEntry(entry);
    }
    
    public void putEntry(String key, String val)
    {
        removeEntryByKey(key);
        StringEntry entry = new StringEntry(key, val);
        addNewEntry(entry);
    }

    /**
     * 根据key获取键值对
     *
     */
    public StringEntry getEntryByKey(String key)
    {
        return mapByKey.get(key);
    }

    /**
     * 根据val获取键值对 如果多了以最后一次有效。
     *
     */
    public StringEntry getEntryByVal(String val)
    {
        return mapByVal.get(val);
    }
    
    /**
     * 返回的List不允许修改。
     *
     */
    public List<StringEntry> getEntryList()
    {
        // Returns the internal list itself, so changes made through it bypass both maps.
        return entryList;
    }
	
	/**
     * 根据key获取val
     *
     */
    public String getValByKey(String key)
    {
        StringEntry e = mapByKey.get(key);
        if(e == null) return null;
        else return e.getVal();
    }
}
