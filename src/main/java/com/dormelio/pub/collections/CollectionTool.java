/*
 * Compares collections, map key sets and sets, joins collections into strings, reorders
 * LinkedHashMap entries by position and copies Properties into a map. getCollectionParties does
 * the comparison and fills a CollectionParty, and getMapParties uses it on the key sets of two
 * maps.
 */
package com.dormelio.pub.collections;

import com.dormelio.pub.tools.Stringtool;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

public class CollectionTool<K> {

    public CollectionTool() {
    }

    /**
     * Example: list1=[a,b] and list2=[b,c] give intersection [b], redundance [a], absent [c] and
     * full [a,b,b,c]. The asserts check for null inputs only when assertions are enabled.
     */
    public CollectionParty<K> getCollectionParties(Collection<K> list1, Collection<K> list2,
        boolean intersectionEnable, boolean redundanceEnable, boolean absentEnable, boolean fullEnable) {

        CollectionParty<K> p = new CollectionParty<K>();
        assert list1 != null;
        assert list2 != null;
        for (K k1 : list1) {
            // contains is linear for lists, so comparing two lists costs time proportional to the
            // product of their sizes.
            if (list2.contains(k1)) {
                if(intersectionEnable)
                p.getIntersection().add(k1);
            } else {
                if(redundanceEnable)
                p.getRedundance().add(k1);
            }
        }

        if(absentEnable)
        for (K k2 : list2) {
            if (!list1.contains(k2)) {
                p.getAbsent().add(k2);
            }
        }
        if(fullEnable){
            p.getFull().addAll(list1);
            p.getFull().addAll(list2);
        }

        return p;
    }

    public CollectionParty<K> getMapParties(Map<K, ?> map1, Map<K, ?> map2,
        boolean intersectionEnable, boolean redundanceEnable, boolean absentEnable, boolean fullEnable) {

        // Only keys are compared; the values of equal keys are never looked at.
        return getCollectionParties(map1.keySet(), map2.keySet(), intersectionEnable,  redundanceEnable,  absentEnable,  fullEnable);
    }

    public String listAll(Collection<K> list, String sepa) {

        StringBuffer sb = new StringBuffer(list.size());
        for (K k : list) {
            sb.append(k).append(sepa);
        }
        // Every element was followed by the separator, so the buffer is cut back by the
        // separator's length afterwards.
        Stringtool.reduceLength(sb, sepa.length());

        return sb.toString();
    }

    public String listAllMapKey(Map<K, ?> list, String sepa) {

        return listAll(list.keySet(), sepa);
    }
    // moves the entry at 0-based index row to index destRow
    //only use LinkedHashMap,must use entrySet,no optimize
    public static void moveLinkedHashMapRow(LinkedHashMap m, int row, int destRow)
    {
        // first, are the indices valid?
        if (!(row < 0 || row >= m.size()))
        {
            if (!(destRow < 0 || destRow >= m.size()))
            {

                if (!(destRow == row))
                {
                    // LinkedHashMap has no positional insert, so the new order is built in a
                    // second map and copied back.
                    LinkedHashMap m1 = new LinkedHashMap();
                    int i = 0;
                    Entry bufferEntry = null;
                    // Moving forward: the entry at row is held back and written right after the
                    // entry at destRow. For keys [a,b,c,d] with row 1 and destRow 3, this gives
                    // [a,c,d,b].
                    if (row < destRow)
                    {

                        for (Object o : m.entrySet()) {
                            Entry e = (Entry) o;
                            try {
                                if (i == row) {
                                    bufferEntry = e;
                                    continue;
                                }
                                m1.put(e.getKey(), e.getValue());
                                if (i == destRow)
                                {
                                    assert bufferEntry != null;
                                    m1.put(bufferEntry.getKey(), bufferEntry.getValue());
                                }
                            } finally {
                                // Incrementing in finally keeps the index correct when the row
                                // entry is skipped by continue.
                                i++;
                            }
                        }

                    } else
                    {

                        // Moving backward: this first pass only finds the entry at row, because it
                        // must be written before the later entries are reached.
                        for (Object o : m.entrySet()) {
                            Entry e = (Entry) o;
                            if (i != row) {
                                i++;
                                continue;
                            }
                            bufferEntry = e;

                            break;
                        }

                        assert bufferEntry != null;
                        i = 0;


                        for (Object o : m.entrySet()) {
                            Entry e = (Entry) o;
                            try {
                                if (i == row)
                                {
                                    continue;
                                }
                                // The held entry goes in just before the entry at destRow. For
                                // [a,b,c,d] with row 3 and destRow 1, this gives [a,d,b,c].
                                if (i == destRow)
                                {
                                    m1.put(bufferEntry.getKey(), bufferEntry.getValue());
                                }
                                m1.put(e.getKey(), e.getValue());
                            } finally {
                                i++;
                            }
                        }

                    }
                    // Out-of-range indices or equal indices never reach this point, so such calls
                    // leave the map untouched.
                    m.clear();
                    m.putAll(m1);
                }
            }
        }
    }

    public static Map<String,String> propertiesToMap(Properties p,Class mapClass)
    throws IllegalAccessException, InstantiationException{
        // mapClass must be a Map with an accessible no-argument constructor. Keys and values are
        // cast to String, so a non-String entry throws ClassCastException.
        Map<String,String> m = (Map<String, String>) mapClass.newInstance();
        for(Object entry:p.entrySet()){
            m.put((String)((Entry)entry).getKey(), (String)((Entry)entry).getValue());
        }
        return m;
    }

    /**
     * Example: seta {1,2} and setb {2,3} give {2}. The result is always a new HashSet, whatever
     * type the inputs are.
     */
    public static Set getCommonSet(Set seta, Set setb) {
        Set s = new HashSet();
        for (Object o : seta) {
            if (setb.contains(o))
                s.add(o);
        }
        return s;
    }
    /** get the extra set b from the set a */
    public static Set getExtraSet_atB(Set seta, Set setb) {
         // With seta {1,2} and setb {2,3}, the result is {3}.
         Set s = new HashSet();
        for (Object o : setb) {
            if (!seta.contains(o))
                s.add(o);
        }
        return s;
    }

}
