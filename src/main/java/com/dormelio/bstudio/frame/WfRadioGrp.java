/*
 * Lays out a row of JRadioButtons keyed by K and keeps one of them selected, tracking its key in
 * selectedKey. Clicks and setSelectedKey both go through radio_actionPerformed, which deselects
 * the old button, selects the new one and forwards the event to the ActionListeners registered on
 * the group itself. The first radio added becomes selected by default.
 */
package com.dormelio.bstudio.frame;

import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.JRadioButton;

public class WfRadioGrp<K> extends AbstractButton{
	public static Log	log=LogFactory.getLog();
	FlowLayout flowLayout1 = new FlowLayout(FlowLayout.LEFT);
	HashMap<K,JRadioButton> radios = new HashMap<K,JRadioButton>();

	
	private K selectedKey;
	public WfRadioGrp(){
		flowLayout1.setVgap(0);
        this.setLayout(flowLayout1);
	}
	/* (non-Javadoc)
	 * @see java.awt.Component#setBackground(java.awt.Color)
	 */
	@Override
	public void setBackground(Color bg) {
		super.setBackground(bg);
		if(radios!=null)
			for(JRadioButton r:radios.values()){
				r.setBackground(bg);
			}
	}
	public JRadioButton addRadio(K key,String text,int textWidth){
		// Pads the label with trailing spaces to textWidth characters, e.g. "On" at width 4
		// becomes "On  ", so the labels line up.
		if(textWidth>0)text=String.format("%-"+textWidth+"s", text);
		JRadioButton rd=new JRadioButton(text);
		rd.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				radio_actionPerformed(e,key);
				
			}});
		radios.put(key, rd);
		add(rd);
		if(radios.size()==1)setSelectedKey(key);	//缺省第一个
		return rd;
	}

	public void removeRadio(String key){
		JRadioButton rd=radios.get(key);
		if(rd!=null)remove(rd);
		radios.remove(key);
	}
	
	public void radio_actionPerformed(ActionEvent e,K key) {
		JRadioButton rd=radios.get(selectedKey);
		if(rd!=null){
			// Clicking the radio that is already selected just re-selects it, so the selection
			// cannot be cleared and listeners are not notified.
			if(key.equals(this.selectedKey)){
				rd.setSelected(true);
				return;
			}else
				rd.setSelected(false);
		}
		// An unknown key is only logged: the previous radio stays deselected and selectedKey keeps
		// its old value.
		rd=radios.get(key);
		if(rd!=null){
			rd.setSelected(true);
			this.selectedKey=key;
			//发送消息：监听列表按 类型、监听器 成对排列
			boolean nextIsActionFlag=false;
			// getListenerList returns class and listener pairs, e.g. [ActionListener.class, l1,
			// ...]; only the entry that follows an ActionListener.class entry is invoked.
			for (Object o: listenerList.getListenerList()) {
				if(nextIsActionFlag){
					ActionListener al=(ActionListener)o;
					// When the call comes from setSelectedKey the event is null, so listeners must
					// accept a null event.
					al.actionPerformed(e);
					nextIsActionFlag=false;
				}
				else if(o.equals(ActionListener.class))
					nextIsActionFlag=true;
				else
					nextIsActionFlag=false;
			}
			
		}else
			log.error("key %s not found in radiogroup. set selected failed.", key);
	}
	public K getSelectedKey() {
		return selectedKey;
	}
	public void setSelectedKey(K selectedKey) {
		radio_actionPerformed(null,selectedKey);
	}
	
	@Override
	public void setEnabled(boolean b) {
		for(JRadioButton r:radios.values()){
			r.setEnabled(b);
		}
	}
	/**
	 * 设置一个radio是否enable和disable.
	 * @param key
	 * @param b
	 */
	public void setRadioEnabled(String key,boolean b){
		JRadioButton r=radios.get(key);
		if(r==null){
			log.error("radio %s not found. setRadioEnabled failed.", key);
			return;
		}
		r.setEnabled(b);
	}
	/**
	 * 判断一个radio是否为enable或disable.
	 * @param key
	 * @return
	 */
	public boolean isRadioEnabled(String key){
		JRadioButton r=radios.get(key);
		if(r==null){
			log.error("radio %s not found. isRadioEnabled failed.", key);
			return false;
		}
		return r.isEnabled();
	}
	
}
