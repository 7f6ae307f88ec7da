/*
 * Combo box model whose list holds display objects of type V, with two maps kept in step: key to
 * display object, and display object back to key. This lets callers set and read the selection by
 * key. The overloads taking a key and a display object update both maps before the list, and the
 * single-object addElement and insertElementAt throw, so every list entry is meant to have a key.
 */
package com.dormelio.pub.gui.util;

import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;

/**
 * @param <K>
 *            用户传入值类型
 * @param <V>
 *            值显示类型
 */
public class WfComboModel<K, V> extends DefaultComboBoxModel {

    final Map<K, V> map_1 = new HashMap<K, V>();
    final Map<V, K> map_2 = new HashMap<V, K>();

    public void addElement(K k, V v) {
        map_1.put(k, v);
        // If this display object was already mapped to another key, the reverse entry is
        // overwritten, so getSelectedKey returns only the latest key.
        map_2.put(v, k);
        super.addElement(v);
    }

    public void insertElementAt(K k, V v, int index) {

        map_1.put(k, v);
        map_2.put(v, k);
        super.insertElementAt(v, index);
    }

    public void removeKey(K k) {
        V v = map_1.remove(k);
        if (v != null) {
            map_2.remove(v);
            super.removeElement(v);
        }
    }

    @Override
    public void removeElement(Object v) {
        K k = map_2.remove(v);
        if (k != null) {
            map_1.remove(k);
        }
        super.removeElement(v);
    }

    @Override
    public void addElement(Object anObject) {
        throw new RuntimeException("调用addElement在此处为非法。请使用addElement(K key, V v)");
    }

    @Override
    public void removeElementAt(int index) {
        Object v = getElementAt(index);
        K k = map_2.get(v);
        if (k != null) {
            map_1.remove(k);
        }
        super.removeElementAt(index);
    }

    @Override
    public void removeAllElements() {
        map_1.clear();
        map_2.clear();
        super.removeAllElements();
    }

    @Override
    public void insertElementAt(Object anObject, int index) {
        throw new RuntimeException("调用insertElementAt在此处为非法。请使用insertElementAt(K key, V v, int index)");
    }

    /**
     * 获取关联的用户传入对象，而非显示对象
     * 
     * @return 当无选定对象时，返回null
     */
    public K getSelectedKey() {
        Object v = super.getSelectedItem();
        if (v == null)
            return null;
        K k = map_2.get(v);
        return k;
    }

    /**
     * 根据其关联的用户传入key设置当前显示对象
     */
    public void setSelectedKey(K k) {
        // An unknown key gives null, which is passed on as the selected item.
        V v = map_1.get(k);
        super.setSelectedItem(v);
    }
}
