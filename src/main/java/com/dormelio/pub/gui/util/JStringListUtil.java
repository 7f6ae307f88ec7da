/*
 * Keeps a string JList inside a given scroll pane's viewport and rebuilds it on every change. Each
 * reloadJList removes the old JList and adds a new one made from the supplied values. Selection
 * and any listeners on the old list do not carry over, and getJList must be called again after a
 * reload. Before the first reload, the getters return empty results or null.
 */
package com.dormelio.pub.gui.util;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * <li> a helper class,for operation  JList&lt;String> conviniently
 * 只能处理 String
 */
public class JStringListUtil {
    private final JScrollPane sp;
    private JList jlist ;
    public JStringListUtil(JScrollPane parentScrollPane){
        this.sp = parentScrollPane;
    }

    /**
     * return all the values in this JList
     * @return sv
     */
    public String[] getAllValues(){
        if(jlist == null)return new String[]{};
        String[] ss = new String[jlist.getModel().getSize()];
        for(int i=0;i<jlist.getModel().getSize();i++){
            String retVal = (String) jlist.getModel().getElementAt(i);
            ss[i] = retVal;
        }
        return ss;
    }
    /**
     * Returns the first selected value, or null if nothing is selected.
     * @return sv
     */
    public String getSelectedValue(){
        if(jlist == null)return null;
        return (String)jlist.getSelectedValue();
    }

    /**
     * return all the selected values in this JList
     * @return SelectedValues
     */

    public String[] getSelectedValues(){
        if(jlist == null)return new String[]{};
        Object[] svs = jlist.getSelectedValues();
        String[] ss = new String[svs.length];
        for(int i=0;i<svs.length;i++){
            ss[i] = (String) svs[i];
        }
        return  ss;
    }

    /**
     * init or reload JList : data;
     * @param ss Strings
     */
    public void reloadJList(String[] ss){
        // Only the previous JList is removed from the viewport, so the scroll pane keeps showing
        // exactly one list.
        if(jlist!=null)sp.getViewport().remove(jlist);
        jlist = new JList(ss);
        sp.getViewport().add(jlist);
    }
    public JList getJList(){
        return jlist;
    }
    public void removeValues(String[] ss){
        List<String> all = getAllValuesList();
        for(String s:ss){
            // List.remove drops only the first equal entry: removing ["a"] from [a, b, a] leaves
            // [b, a]; strings not present are ignored.
            all.remove(s);
        }
        reloadJList(all);
    }

    public void reloadJList(List<String> all) {
        if(jlist!=null)sp.getViewport().remove(jlist);
        // toArray gives Object[], which is why the getters cast each element back to String.
        jlist = new JList(all.toArray());
        sp.getViewport().add(jlist);
    }

    public List<String> getAllValuesList() {
        List<String> list = new ArrayList<String>();
        if(jlist == null)return list;
        for(int i=0;i<jlist.getModel().getSize();i++){
            String retVal = (String) jlist.getModel().getElementAt(i);
            list.add(retVal);
        }
        return list;
    }
    public List<String> getSelectedValuesList() {
        List<String> list = new ArrayList<String>();
        if(jlist == null)return list;
        Object[] svs = jlist.getSelectedValues();
        for(Object o: svs){
            list.add((String) o);
        }
        return  list;
    }

    public void removeValues(List<String> ss) {
        List<String> all = getAllValuesList();
        for(String s:ss){
            all.remove(s);
        }
        reloadJList(all);
    }
}
