/*
 * Combo box in which each list item is registered with a caller-chosen value, so callers select
 * and read by that value instead of by the displayed item. Items enter only through addValueMap,
 * which records the pair in valuesMap and appends the item. setSelectedValue looks the value up
 * forward, and getSelectedValue searches backward from the item.
 */
package com.dormelio.pub.gui.util;

import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComboBox;

public class WfComboBox<V> extends JComboBox {
    /*
     * 用于关联使用者传入的V值与下拉菜单中的选项对象。
     * 
     * key: V 类型，常用String ;
     * value: 传给ComboBox的选项对象
     */
    final Map<V, Object> valuesMap = new HashMap<V, Object>();

    public WfComboBox() {
        initComponents();
    }

    private void initComponents() {
    }

    /**
     * 新增一个V值与其关联的选项对象<br>
     * 参见{@link JComboBox#getSelectedItem()}<br>
     * 
     * @param value
     *            使用者自定义的传入值
     * @param objKey
     *            转传给ComboBox的值
     */
    public void addValueMap(V value, Object objKey) {

        valuesMap.put(value, objKey);
        // Calls the superclass addItem directly because this class's own addItem throws. Reusing a
        // value replaces its map entry, but the earlier item stays in the list and no longer maps
        // to any value.
        super.addItem(objKey);
    }

    /**
     * 本类不支持此方法，请使用 {@link #addValueMap(Object, Object)} 代替
     * 
     */
    @Override
    public void addItem(Object anObject) {
        throw new UnsupportedOperationException(" WfComboBox.addItem is unsupported, Please use addValueMap instead.");
    }

    /**
     * 将combobox的选项设为指定V值
     * 
     * @param value
     *            value由使用者传入，例如{@link String}对象
     * @return 成功返回true,否则返回false(且有打印日志)
     */
    public boolean setSelectedValue(V value) {
        assert value != null;
        Object item = valuesMap.get(value);
        // An unregistered value is still passed raw to the superclass; the method then logs an
        // error and returns false.
        if (item == null) {
            // 为容错而设置
            super.setSelectedItem(value);
            Log log = LogFactory.getLog();
            log.error("valuesMap not found on key <%s>, setSelectedValue not transfered.", value.toString());
            return false;
        }
        super.setSelectedItem(item);
        return true;
    }

    /**
     * 根据combobox当前选中的值而获取其对应的V值。
     * 
     * @return 无选中项或选中项未关联V值时返回null
     */
    @SuppressWarnings("unchecked")
    public V getSelectedValue() {
        Object item = super.getSelectedItem();
        if (item == null) {
            return null;
        }
        // Linear scan that compares the selected item with each mapped item using equals. If two
        // values share an equal item, the key returned depends on HashMap iteration order.
        Iterator<Map.Entry<V, Object>> it = valuesMap.entrySet().iterator();
        while (it.hasNext()) {
            Object o = it.next();
            Map.Entry<V, Object> me = (Map.Entry<V, Object>) o;
            if (item.equals(me.getValue())) {
                return me.getKey();
            }
        }
        return null;
    }

    /**
     * @return the valuesMap
     */
    public Map<V, Object> getValuesMap() {
        return valuesMap;
    }

}
