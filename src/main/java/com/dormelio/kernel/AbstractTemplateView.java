/*
 * Base for template views that inherit properties and methods along a parent chain. Subclasses
 * fill propertyViewList and methodViewList and supply getKey and getParentTemplate.
 * createFinalPropertiesAndMethods walks that chain, records it in inheritStack, and merges the
 * lists root first into finalPropertyViews and finalMethodViews, ordered by display serial.
 * getMethodViewByIdentifier and the list methods read those merged results, so they return nothing
 * until the merge has run. An optional property counts only when its key appears in the
 * semicolon-separated enabledOptionalProps, which is parsed lazily on the first check.
 */
package com.dormelio.kernel;

import com.dormelio.pub.collections.DupKeyMap;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.util.UniqueArrayList;
import com.dormelio.pub.util.WfMethodView;
import com.dormelio.pub.util.WfPropertyView;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

/**
 * 功能：
 * 		  TemplateView的CMN元素
 */
public abstract class AbstractTemplateView implements Serializable {
	private static final long				serialVersionUID						= BcaSerialData.serialVersionUID;
	public static Log						log										= LogFactory.getLog();

	/**
	 * Views declared by this template only; inherited ones are gathered from parents during the
	 * merge.
	 */
	public ArrayList<WfPropertyView>		propertyViewList						= new ArrayList<WfPropertyView>();
	public ArrayList<WfMethodView>			methodViewList							= new ArrayList<WfMethodView>();

	/** refer0 全部继承链表 [$this + parents] **/
	public LinkedHashMap<String, AbstractTemplateView>		inheritStack									= new LinkedHashMap<String, AbstractTemplateView>();

	/** refer0 全部 继承成员数组（属性） **/
    public DupKeyMap<String, String, WfPropertyView>	finalPropertyViews = null;
    
	/** refer0 全部 继承成员数组（方法） **/
    public final LinkedHashMap<String, WfMethodView>	finalMethodViews = new LinkedHashMap<String, WfMethodView>();

	public AbstractTemplateView() {
        // If building the map throws, the exception is logged and finalPropertyViews stays null;
        // listFinalPropertyViewList then returns an empty string.
        try {
			finalPropertyViews = new DupKeyMap<String, String, WfPropertyView>(LinkedHashMap.class);
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
		}
	}
	
	/**
	 * 功能：获得key，以用于在为以此为参数的子类对象继承此对象时记录此对象的key
	 */
	public abstract String getKey();

	/**
	 * 功能：获得本对象的继承对象；如果没有继承对象则返回null。
	 */
	protected abstract AbstractTemplateView getParentTemplate();

	/** 取概述
	 */
	public abstract String overview();

    /**
     * 根据method标识取到相应的WfMethodView对象,继承关系中以最终对象为准;如果没有对应关系则返回null。
     * @param identifier
     */
    public WfMethodView getMethodViewByIdentifier(String identifier) {
        return finalMethodViews.get(identifier);
    }


	/**
	 * 根据继承关系生成最终属性及方法的列表
	 * 
	 * @return true
	 */
	public boolean createFinalPropertiesAndMethods() {
		Stack<AbstractTemplateView> stack = new Stack<AbstractTemplateView>();
		// The loop climbs from this template until getParentTemplate returns null, so the root
		// ends on top of the stack and is popped first. inheritStack keeps this template first,
		// then its parents, and a repeated key keeps its first position.
		for ( AbstractTemplateView t = this; t != null; t = t.getParentTemplate() ){
			stack.push(t);
			inheritStack.put(t.getKey(), t);
		}
		
        Map<Long, WfPropertyView> treeMap4Prop = new TreeMap<Long, WfPropertyView>();
        Map<Long, WfMethodView> treeMap4Method = new TreeMap<Long, WfMethodView>();
        
		// One counter is shared by properties, methods and all templates, so no two tree keys
		// collide.
		int littleSerial = 0;
		while (!stack.isEmpty()) {
			AbstractTemplateView t = stack.pop();
			
			for (WfPropertyView pv : t.propertyViewList) {
				// dispSerial fills the high 32 bits and the visit counter the low bits. For
				// example, dispSerial 3 and counter 5 give (3<<32)+5 = 12884901893. Views
				// therefore sort by dispSerial, and equal serials fall back to visit order, root
				// before child.
				Long keyi = new Long(
						// upper 4 bytes
					((long)pv.getDispSerial()<<32)
						// lower 4 bytes
					+ littleSerial);
				
				littleSerial++; //确保顺利插入treeMap 并且有顺序
				treeMap4Prop.put(keyi, pv);
			}
			
			for (WfMethodView mv : t.methodViewList) {
				Long keyi = new Long(
						// upper 4 bytes
					((long)mv.getDispSerial()<<32)
						// lower 4 bytes
					+ littleSerial);
				
				littleSerial++; //确保顺利插入treeMap 并且有顺序
				treeMap4Method.put(keyi, mv);
			}
		}
		
		// Clearing lets a repeated merge replace the previous result instead of adding to it.
		finalPropertyViews.clear();
		for(WfPropertyView pv: treeMap4Prop.values()) {
			finalPropertyViews.put(pv);
		}
		
		finalMethodViews.clear();
		for(WfMethodView pv: treeMap4Method.values()) {
			// When two views share an identifier, the one with the larger tree key replaces the
			// value, but the entry keeps the position of the first one inserted.
			finalMethodViews.put(pv.getIdentifier(),pv);
		}
		return true;
	}

	
	/** listInheritStack() */
	public String listInheritStack() {
		return listInheritStack("; ");
	}
	public String listInheritStack(String separator) {
		if(inheritStack==null) return "";
		StringBuilder s = new StringBuilder();
		for (AbstractTemplateView v : inheritStack.values()) {
			// The separator follows every key, the last included, e.g. "Child; Parent; ".
			s.append(v.getKey());
			s.append(separator);
		}
		return s.toString();
	}

	/** listFinalPropertyViewList() */
	public String listFinalPropertyViewList() {
		return listFinalPropertyViewList("\n");
	}
	public String listFinalPropertyViewList(String separator) {
		if(finalPropertyViews==null) return "";
		StringBuilder s = new StringBuilder();
		for (WfPropertyView pv : finalPropertyViews.values()) {
			s.append(pv.overview());
			s.append(separator);
		}
		return s.toString();
	}
	
    /** listFinalMethodViewList() */
    public String listFinalMethodViewList(String separator) {
        if(finalMethodViews==null) return "";
        StringBuilder s = new StringBuilder();
        for (WfMethodView pv : finalMethodViews.values()) {
            s.append(pv.overview());
            s.append(separator);
        }
        return s.toString();
    }


    /* *******************************
     * 运行时TemplateView填充和调试时起作用的公共方法
     *********************************/
    // 启用的选项
    protected String enabledOptionalProps="";
    
    // 集合，用于判定一属性是否启用
    protected List<String> enabledOptionalPropList;
    
	/* 确定enabledOptionalPropList已经成功初始化 */
    protected void checkOptionalPropList() {        
        // The list is built once; later changes to enabledOptionalProps have no effect while the
        // list is non-null.
        if (enabledOptionalPropList!=null) {
            return;
        }
        
        enabledOptionalPropList = new UniqueArrayList<String>();
        if (enabledOptionalProps != null) {
            for(String s: enabledOptionalProps.split(";")){
                // Surrounding blanks are trimmed and empty segments skipped, e.g. " a ;;b " yields
                // a and b.
                s = s.trim();
                if (s.length()!=0) {
                    enabledOptionalPropList.add(s);
                }
            }
        }
    }
    
    /*
     * 运行时用来检查特定启用选项是否开启
     */
    public boolean isOptionalPropEnables(String key) {
        checkOptionalPropList();
        return enabledOptionalPropList.contains(key);
    }


    /**
     * (runtime) 可选属性仅在已启用时才算在内，其余属性总是算在内
     */
    public boolean isWfPropertyViewIntegrant(WfPropertyView pv) {
        // always true except optional
        if (pv.isOptionalFlag4Children()) {
            // An optional property is included only when its exact propKey is listed; any
            // non-optional property counts unconditionally.
            checkOptionalPropList();
            return enabledOptionalPropList.contains(pv.getPropKey());
        }
        //default：true
        return true;
    }
}
