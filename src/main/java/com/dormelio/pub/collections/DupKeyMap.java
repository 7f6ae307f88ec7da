/*
 * Indexes each stored value under two keys, K1 in map1 and K2 in map2, and reads both keys from
 * the value itself through I_DupKey. put and safelyPut write to both maps, and the remove methods
 * delete by one key and then drop the value's other key from the second map. The map
 * implementations come from the caller, or they are created by reflection from one class, with an
 * optional int capacity. size, values and containsValue read map1 only. A non-empty name turns on
 * trace logging when the global trace flag is set.
 */
package com.dormelio.pub.collections;

import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.pif.I_DupKey;
import com.dormelio.pub.pif.I_DupKeyMap;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * can be span table, keys are K1 <code>DupKeyMap<K1, K2, V></code> is not multithread-safe.
 */
public class DupKeyMap<K1, K2, V> implements Serializable, I_DupKeyMap<K1, K2, V> {

    static final Log log = LogFactory.getLog();

    private static final long serialVersionUID = 20090527L;
    final String name;
    protected final Map<K1, V> map1;
    protected final Map<K2, V> map2;

    final boolean traceEnable;

    /**
     * When true, values with a null K1 or K2 are rejected with a warning instead of stored.
     */
    private boolean keyNummProtect = true;

    protected DupKeyMap(Map<K1, V> map1, Map<K2, V> map2) {
        this("", map1, map2);
    }

    /**
     * The given maps are used directly as the two indexes, so they should start empty.
     */
    protected DupKeyMap(String name, Map<K1, V> map1, Map<K2, V> map2) {
        this.name = name;
        this.map1 = map1;
        this.map2 = map2;

        traceEnable = !name.isEmpty();
    }

    public DupKeyMap(Class implementClass) throws InstantiationException, IllegalAccessException {
        this("", implementClass);
    }

    /**
     * implementClass needs an accessible no-argument constructor, and it is instantiated twice so
     * the two indexes never share a map.
     */
    public DupKeyMap(String name, Class implementClass) throws InstantiationException, IllegalAccessException {
        this.name = name;
        map1 = (Map<K1, V>) implementClass.newInstance();
        map2 = (Map<K2, V>) implementClass.newInstance();

        traceEnable = !name.isEmpty();
    }

    public DupKeyMap(Class implementClass, int capacity) throws InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        this("", implementClass, capacity);
    }

    /**
     * The class needs a public constructor that takes an int, which receives the capacity for each
     * map.
     */
    public DupKeyMap(String name, Class implementClass, int capacity) throws InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        this.name = name;
        Constructor cntr = implementClass.getConstructor(Integer.TYPE);
        map1 = (Map<K1, V>) cntr.newInstance(capacity);
        map2 = (Map<K2, V>) cntr.newInstance(capacity);

        traceEnable = !name.isEmpty();
    }

    public void put(V obj) {
        if (obj == null) {
            return;
        }
        assert (obj instanceof I_DupKey);

        I_DupKey<K1, K2> val = (I_DupKey<K1, K2>) obj;

        /** 保护key为null的数据进入 */
        if (keyNummProtect && (val.getK1() == null || val.getK2() == null)) {
            log.warn("DupKeyMap:k1=<%s>,k2=<%s>  put skipped! at:%s", val.getK1(), val.getK2(), Toolfunc.getCallStack());
            return;
        }

        // Plain put does not clean up older pairings. With v1(A,X) stored, put of v2(A,Y) leaves X
        // still mapping to v1, while A and Y map to v2.
        map1.put(val.getK1(), obj);
        map2.put(val.getK2(), obj);

        if (SGlobal.traceLogEnable && !name.isEmpty()) {
            log.debug("DupKeyMap(%s).put(<%s,%s>=%s)", name, val.getK1(), val.getK2(), val);
        }
    }

    public V getByK1(K1 key) {
        if (key == null) {
            return null;
        }
        return map1.get(key);
    }

    public V getByK2(K2 key) {
        if (key == null) {
            return null;
        }
        return map2.get(key);
    }

    public V removeByK1(K1 key) {
        if (key == null) {
            return null;
        }

        Object obj = map1.remove(key);

        if (obj != null) {
            assert (obj instanceof I_DupKey);
            I_DupKey<K1, K2> val = (I_DupKey<K1, K2>) obj;

            // The other key is taken from the removed value, so both indexes lose the entry even
            // when the caller knows only one key.
            map2.remove(val.getK2());
        }

        if (SGlobal.traceLogEnable && !name.isEmpty()) {
            log.debug("DupKeyMap(%s).removeByK1(<%s>=%s) at:%s", name, key, obj, Toolfunc.getCallStack());
        }

        return (V) obj;
    }

    public V removeByK2(K2 key) {

        if (key == null) {
            return null;
        }

        Object obj = map2.remove(key);

        if (obj != null) {
            assert (obj instanceof I_DupKey);
            I_DupKey<K1, K2> val = (I_DupKey<K1, K2>) obj;

            map1.remove(val.getK1());
        }

        if (SGlobal.traceLogEnable && !name.isEmpty()) {
            log.debug("DupKeyMap(%s).removeByK2(<%s>=%s) at:%s", name, key, obj, Toolfunc.getCallStack());
        }

        return (V) obj;
    }

    public V remove(V obj) {

        assert (obj instanceof I_DupKey);
        I_DupKey<K1, K2> val = (I_DupKey<K1, K2>) obj;

        // Both keys are removed as read from the given object, whether or not the stored values
        // are that same object. The value found under K1 is returned.
        Object v1 = map1.remove(val.getK1());
        Object v2 = map2.remove(val.getK2());

        if (SGlobal.traceLogEnable && !name.isEmpty()) {
            log.debug("DupKeyMap(%s).remove(<%s,%s>=<%s,%s>) at:%s", name, val.getK1(), val.getK2(), v1, v2, Toolfunc.getCallStack());
        }

        return (V) v1;
    }

    /**
     * Values are counted through map1 only, so a value left behind in map2 by a plain put is not
     * seen here.
     */
    public Collection<V> values() {
        return map1.values();
    }

    public boolean containsK1(K1 key) {

        if (key == null) {
            return false;
        }

        return map1.containsKey(key);
    }

    public boolean containsK2(K2 key) {

        if (key == null) {
            return false;
        }

        return map2.containsKey(key);
    }

    public void clear() {
        map1.clear();
        map2.clear();
    }

    /**
     * Counts map1 only, so the result can differ from map2's size after a put that overwrote an
     * entry.
     */
    public int size() {
        return map1.size();
    }

    public boolean isEmpty() {
        return map1.isEmpty();
    }

    public boolean containsValue(V value) {

        if (value == null) {
            return false;
        }

        return map1.containsValue(value);
    }

    /**
     * Translates a K1 into the matching K2 by reading it from the stored value; an unknown key
     * gives null.
     */
    public K2 getK2(K1 key) {

        if (key == null) {
            return null;
        }
        V val = map1.get(key);

        if (val == null) {
            return null;
        }

        assert (val instanceof I_DupKey);

        I_DupKey<K1, K2> dk = (I_DupKey<K1, K2>) val;

        return dk.getK2();
    }

    public K1 getK1(K2 key) {

        if (key == null) {
            return null;
        }
        V val = map2.get(key);

        if (val == null) {
            return null;
        }

        assert (val instanceof I_DupKey);

        I_DupKey<K1, K2> dk = (I_DupKey<K1, K2>) val;

        return dk.getK1();
    }

    /**
     * Returns the live internal map, so edits made through it do not update the other index.
     */
    public Map<K1, V> getMapByK1() {
        return map1;
    }

    public Map<K2, V> getMapByK2() {
        return map2;
    }

    /**
     * Copies both indexes of the other map as they are, skipping the null-key check and the
     * stale-pair cleanup.
     */
    public void putAll(I_DupKeyMap<K1, K2, V> m) {
        map1.putAll(m.getMapByK1());
        map2.putAll(m.getMapByK2());
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).
            append("size", size()).
            toString();
    }

    /** 放入前，删除以前相关key already exist 不能覆盖，故按相关key原来的数据清除，然后put */
    @Override
    public void safelyPut(V obj) {
        if (obj == null) {
            return;
        }
        assert (obj instanceof I_DupKey);

        I_DupKey<K1, K2> val = (I_DupKey<K1, K2>) obj;

        /** 保护key为null的数据进入 */
        if (keyNummProtect && (val.getK1() == null || val.getK2() == null)) {
            log.warn("DupKeyMap:k1=<%s>,k2=<%s>  put skipped! at:%s", val.getK1(), val.getK2(), Toolfunc.getCallStack());
            return;
        }
        /** 旧的有k1 k2,新的有k1 k2  k1释放*/
        I_DupKey<K1, K2> v = (I_DupKey<K1, K2>) map1.get(val.getK1());
        // Example: with v1(A,X) and v2(B,Y) stored, safelyPut of v3(A,Y) removes X through v1 and
        // B through v2, leaving only v3 under A and Y.
        if (v != null)
            map2.remove(v.getK2());

        /** k1,k2重叠的 k2释放 */
        v = (I_DupKey<K1, K2>) map2.get(val.getK2());
        if (v != null)
            map1.remove(v.getK1());

        /** 现在清空干净了 */
        map1.put(val.getK1(), obj);
        map2.put(val.getK2(), obj);

        if (SGlobal.traceLogEnable && !name.isEmpty()) {
            log.debug("DupKeyMap(%s).safelyPut(<%s,%s>=%s)", name, val.getK1(), val.getK2(), val);
        }
    }

    public boolean isKeyNummProtect() {
        return keyNummProtect;
    }

    /**
     * 是否保护key为null的数据不存入，默认为true
     */
    public void setKeyNummProtect(boolean keyNummProtect) {
        this.keyNummProtect = keyNummProtect;
    }

    /**
     * K1 is tried first; a null or unknown k1 falls back to looking up k2.
     */
    public V getByK1K2(K1 k1, K2 k2) {
        V v = getByK1(k1);
        if (v != null)
            return v;
        return getByK2(k2);
    }
}
