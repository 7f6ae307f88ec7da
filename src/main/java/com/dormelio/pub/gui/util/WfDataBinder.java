/*
 * Two-way binding between named variables and components or combo models. bind registers a name
 * with a component; load and loadAll copy variable values into components, and save and saveAll
 * copy component contents back as strings. Subclasses supply the variable storage through
 * getVarValue and setVarValue. A null variable value is shown as valueAgentOnNull.
 */
package com.dormelio.pub.gui.util;

import com.dormelio.bstudio.frame.WfRadioGrp;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.text.JTextComponent;

/**
 * 对变量和GUI组件的绑定。<br>
 * <p>
 * 支持的组件有：<br>
 * JTextComponent <br>
 * JSpinner<br>
 * WfRadioGrp<br>
 * JToggleButton<br>
 * JComboBox<br>
 * {@link WfComboBox}<br>
 * {@link WfComboModel}<br>
 * 
 * @see #bind(String, Object)
 * 
 */
public abstract class WfDataBinder {

    public static final Log       log     = LogFactory.getLog();

    /*
     * key: 变量名; value: 绑定的组件
     */
    final Map<String, Object> bindList = new HashMap<String, Object>();

    /*
     * key: 被绑定的组件； value: String 变量名
     */
    final Map<Object, String> bindList_2 = new HashMap<Object, String>();

    /**
     * Shared by every transfer and handed to the subclass hooks. It is cleared at the start of
     * each transfer, so it holds only the latest call's messages.
     */
    StringBuffer errInfo = new StringBuffer();

    private Object valueAgentOnNull = "";

    public WfDataBinder() {
        super();
    }

    /**
     * 将组件绑定到变量上。
     * 
     * @param varName
     * @param comp
     *            支持的组件见类说明
     */
    public void bind(String varName, Object comp) {
        // Binding a name again replaces its component in bindList; the component is also recorded
        // in the reverse map.
        bindList.put(varName, comp);
        bindList_2.put(comp, varName);
    }

    /**
     * 解除绑定注册
     * 
     * @param varName
     */
    public void unbind(String varName) {
        Object comp = bindList.remove(varName);
        if (comp != null) {
            bindList_2.remove(comp);
        }
    }

    /**
     * 获取变量值。<br>
     * 用于为组件加载变量值，即将变量值填写至 comp
     * 
     * @param varName
     *            变量名
     * @param errInfo
     *            错误信息存放缓冲区
     * @return 变量值；为null时以 {@link #getValueAgentOnNull()} 代替
     */
    protected abstract Object getVarValue(String varName, StringBuffer errInfo);

    /**
     * 用于为组件加载变量值，即将变量值填写至 comp
     * 
     * @param varName
     * @param comp
     * 
     * @return 成功匹配到组件并赋值返回 true, 否则返回false。
     */
    protected boolean updateComponent(String varName, Object comp) {
        errInfo.setLength(0);
        assert varName != null;
        assert comp != null;
        // After this substitution val is never null, so the branches below can call toString on
        // it. With the default "", a null variable empties a text field.
        Object val = getVarValue(varName, errInfo);
        if (val == null) {
            val = valueAgentOnNull;
        }

        // Order matters here: WfComboBox extends JComboBox, so it must be tested first to select
        // by mapped value instead of by the value's string. JToggleButton also covers check boxes
        // and radio buttons.
        if (comp instanceof JTextComponent) {
            ((JTextComponent) comp).setText(val.toString());
        } else if (comp instanceof WfComboBox) {
            ((WfComboBox) comp).setSelectedValue(val);
        } else if (comp instanceof JComboBox) {
            ((JComboBox) comp).setSelectedItem(val.toString());
        } else if (comp instanceof JToggleButton) {
            ((JToggleButton) comp).setSelected(Numtool.parseBoolean(val.toString()));
        } else if (comp instanceof WfRadioGrp) {
            ((WfRadioGrp) comp).setSelectedKey(val);
        } else if (comp instanceof JSpinner) {
            ((JSpinner) comp).setValue(Numtool.parseInt(val, 0));
        } else if (comp instanceof WfComboModel) {
            ((WfComboModel) comp).setSelectedKey(val);
        } else {
            log.error("unsurpported component type %s, updateComponent failed.", comp.getClass().getName());
            return false;
        }
        // True only means the component type was supported; errors that getVarValue writes to
        // errInfo do not change the result.
        return true;
    }

    /**
     * 用于将组件中的内容更新至变量<br>
     * 
     * @param varName
     * @param comp
     * @return 成功匹配到组件并获取组件内容，赋值返回 true, 否则返回false。
     */
    protected boolean updateVar(String varName, Object comp) {
        errInfo.setLength(0);
        assert varName != null;
        assert comp != null;

        // Each branch reduces the component state to a string. For example, a selected toggle
        // button gives "true" and a spinner gives its value's toString.
        String compText;
        if (comp instanceof JTextComponent) {
            compText = ((JTextComponent) comp).getText();
        } else if (comp instanceof WfComboBox) {
            compText = Toolfunc.toStringX(((WfComboBox) comp).getSelectedValue());
        } else if (comp instanceof JComboBox) {
            compText = Toolfunc.toStringX(((JComboBox) comp).getSelectedItem());
        } else if (comp instanceof JToggleButton) {
            compText = Boolean.toString(((JToggleButton) comp).isSelected());
        } else if (comp instanceof WfRadioGrp) {
            compText = Toolfunc.toStringX(((WfRadioGrp) comp).getSelectedKey());
        } else if (comp instanceof JSpinner) {
            compText = ((JSpinner) comp).getValue().toString();
        } else if (comp instanceof WfComboModel) {
            compText = Toolfunc.toStringX(((WfComboModel) comp).getSelectedKey());
        } else {
            log.error("unsurpported component type %s, updateComponent failed.", comp.getClass().getName());
            return false;
        }

        errInfo.setLength(0);
        // The boolean returned by setVarValue is discarded, so the method returns true whenever
        // the component type is supported.
        setVarValue(varName, compText, errInfo);
        return true;
    }

    protected abstract boolean setVarValue(String varName, String compText, StringBuffer errInfo);

    /**
     * 由varName索引查找已绑定的GUI组件，并执行updateComponent。
     * 
     * @param varName
     * @return {@link #updateComponent(String, Object)}
     */
    public boolean load(String varName) {
        Object comp = bindList.get(varName);
        if (comp == null) {
            log.error("binded component not found on var %s. updateComponent failed.", varName);
            return false;
        }
        return updateComponent(varName, comp);
    }

    /**
     * 由varName索引查找已绑定的GUI组件，并执行updateVar。
     * 
     * @param varName
     * @return {@link #updateVar(String, Object)}
     */
    public boolean save(String varName) {
        Object comp = bindList.get(varName);
        if (comp == null) {
            log.error("binded component not found on var %s. updateVar failed.", varName);
            return false;
        }
        return updateVar(varName, comp);
    }

    public void loadAll() {
        // Iterates a HashMap, so components are updated in no fixed order and individual failures
        // are ignored. Loading must not rely on one variable being loaded before another.
        for (Map.Entry<String, Object> me : bindList.entrySet()) {
            updateComponent(me.getKey(), me.getValue());
        }
    }

    public void saveAll() {
        // The same unordered pass as loadAll, writing each component back through setVarValue and
        // ignoring the results.
        for (Map.Entry<String, Object> me : bindList.entrySet()) {
            updateVar(me.getKey(), me.getValue());
        }
    }

    /**
     * @return the valueAgentOnNull
     */
    public Object getValueAgentOnNull() {
        return valueAgentOnNull;
    }

    /**
     * 当变量值为null时，组件的显示内容即用此对象代替。<br>
     * 此对象不可为null。<br>
     * 默认值为空字符串"".
     * 
     * @param valueAgentOnNull
     *            the valueAgentOnNull to set
     * @see #getVarValue(String, StringBuffer)
     */
    public void setValueAgentOnNull(Object valueAgentOnNull) {
        assert valueAgentOnNull != null;
        // With assertions disabled, the assert does not stop a null, so null falls back to "" and
        // the field is never null.
        if (valueAgentOnNull == null) {
            valueAgentOnNull = "";
        }
        this.valueAgentOnNull = valueAgentOnNull;
    }

}
