/*
 * Wraps a persisted WfSubject record as an editable flow component and turns it into the source
 * text of a generated script class. The constructors and initEnv bind the component to its flow
 * build and template, build its drawing element, and register the onLoad and onDestroy handlers in
 * the inherited methods collection. createClassScript then re-checks those handlers, asks for any
 * extra code, and joins a class header with the property and method scripts. Most getters read
 * through to the pojo, so the pojo must be set before they are used.
 */
package com.dormelio.kernel.po;

import com.dormelio.kernel.AbstractTemplateView;
import com.dormelio.kernel.BcaSuperBean;
import com.dormelio.kernel.NodeDrawElement;
import com.dormelio.pub.I_HasPojo;
import com.dormelio.pub.pif.I_DupKey;
import com.dormelio.pub.templates.AbstractRuntimeFlow;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfMethodUnit;
import com.dormelio.pub.util.WfPropUnit;
import com.dormelio.pub.util.WfPropertyView;
import com.dormelio.pub.wfconst.Const;

import java.util.LinkedHashMap;

import javax.swing.Icon;

  /**
   * 主体组件
   */
  public class WfSubjectRt extends BcaSuperBean implements I_DupKey, I_HasPojo<WfSubject> {

	private static final long serialVersionUID = 20090527L;

    /**
     * Holds the persisted fields that the getters below read from; the no-argument constructor
     * leaves it null, so those getters would throw until it is set.
     */
    private WfSubject pojo;
    
    @Override
    public WfSubject getPojo( ) {
    	return pojo;
    }
      
	public WfSubjectRt(WfSubject subj) {
		this.pojo = subj;
		//---加入基本事件方法
		WfMethodUnit unit = new WfMethodUnit("onLoad", 'v', "");
		methods.put(unit.getIdentifier(), unit);
		unit = new WfMethodUnit("onDestroy", 'v', "");
		methods.put(unit.getIdentifier(), unit);
	}

	/**
   	 * 模板对象,不参与序列化
	 */
    public transient WfSubjectTemplateReg subjectTemplate;
    
    public NodeDrawElement drawElement;

    
    
    public class BasicSubjIds {
        public final static int 	SUBJ_SYS = 1;
        public final static int 	SUBJ_DATA_ENGINE = 2;
        public final static int 	SUBJ_TEST = 11;
    } 
   
    
    /**
     * Shared by every instance and read by the short constructor, which never advances it; while
     * it is 0, each subject made that way gets display serial 1.
     */
    public static int dispSerialPtr = 0;
    
   
    /**
     * Insertion-ordered, so bindings come back in the order they were added.
     */
    public LinkedHashMap<String,WfSubjPropRuntimeBinding> runtimePropBindList = new LinkedHashMap<String,WfSubjPropRuntimeBinding>();
    
   
    /**
	 * default constructor
	 */
	public WfSubjectRt() {
        
	}

	public WfSubjectRt(WfFlowBuildRt flowVerBuild, int subjectId, String subjName, WfSubjectTemplateReg subjectTemplate) {
		// Uses the next display serial after the shared pointer and empty draw info.
		this(flowVerBuild, subjectId, subjName, subjectTemplate, dispSerialPtr+1, "");
	}
	
	public WfSubjectRt(WfFlowBuildRt flowVerBuild, int subjectId, String subjName, WfSubjectTemplateReg subjectTemplate,int dispSerial, String drawInfo) {
		
		this.flowBuild = flowVerBuild;
		this.subjectTemplate = subjectTemplate;
		// Domain, flow and save serial come from the flow build. The subject name fills both name
		// slots, and the template id is null when no template is given.
		this.pojo = new WfSubject(flowVerBuild.getDomainId(), flowVerBuild.getFlowId(), flowVerBuild.getSaveSerial(), subjectId,
				subjName, subjName, subjectTemplate == null ? null : subjectTemplate.subjectTemplateId, null, dispSerial, drawInfo, 0, null);
		
		drawElement = new NodeDrawElement(subjectId, drawInfo, true);
        
		//---加入基本事件方法
		WfMethodUnit unit = new WfMethodUnit("onLoad", 'v', "");
		methods.put(unit.getIdentifier(), unit);
		
		unit = new WfMethodUnit("onDestroy", 'v', "");
		methods.put(unit.getIdentifier(), unit);

	}


    /**
     * Re-attaches the transient template and rebuilds the draw element from the stored draw info.
     * The stored template id is overwritten only when a template is supplied; otherwise the saved
     * id is kept.
     */
    public void initEnv(WfFlowBuildRt flowVerBuild, WfSubjectTemplateReg subjectTemplate) {
    	this.flowBuild = flowVerBuild;
    	this.subjectTemplate = subjectTemplate;
    	if (subjectTemplate != null) {
    		this.getPojo().setSubjectTemplateId(subjectTemplate.subjectTemplateId);
    	}
		drawElement = new NodeDrawElement(this.getSubjectId(), pojo.getDrawInfo(), true);
		//---加入基本事件方法
		WfMethodUnit unit = new WfMethodUnit("onLoad", 'v', "");
		methods.put(unit.getIdentifier(), unit);
		
		unit = new WfMethodUnit("onDestroy", 'v', "");
		methods.put(unit.getIdentifier(), unit);
    }
    
    
    
    public int getFlowId() {
    	return pojo.getFlowId();
    }

    public int getSaveSerial() {
    	return pojo.getSaveSerial();
    }

    public int getSubjectId() {
    	return pojo.getSubjectId();
    }


    public String getSubjectName() {
    	return pojo.getSubjectName();
    }

    
    public String getSubjectTemplateId() {
    	return pojo.getSubjectTemplateId();
    }
    
    public void setHelpInfo(byte[] helpInfo) {
    	pojo.setHelpInfo(helpInfo);
    }
    
    
	/**
	 * Adds code only when getObjBindedInterfaces returns a non-empty name, which happens only for
	 * the rowData and simpleData templates.
	 */
	@Override
    public void createAdditionalCode(String indents) {
    	// The data subjects (rowData, simpleData) implement I_WfRowData: their data are their own
    	// fields, and rebinding copies the same-named fields of the given data object.
    	if (getObjBindedInterfaces().length() != 0) {
    		additionalInternalFuncCode = indents + "public Class getDataClass() { return getClass(); }\n"
    				+ indents + "public boolean rebindData(com.dormelio.pub.I_WfPojo po, StringBuffer errInfo) { _frame.copyFieldsX(this, po, \"\"); return true; }\n";
    	}
    }
    
    @Override
    public void createGlobalMapsScript(String indents, StringBuffer appenNode2MapsScript) {
    	// Emits one line that registers this object in subjectMaps_byCode, keyed by its script
    	// object name.
    	appenNode2MapsScript.append(indents + "subjectMaps_byCode.put(\"" + getScriptObjectName() + "\", " + getScriptObjectName() + ");\n");
    }
    

    
    
    
    @Override
    public String getScriptClassName() {
    	// For example, a subject named Order yields the class name CS_Order.
    	return "CS_" + getSubjectName();
    }

    @Override
    public void setBasicProperties() {
        properties.setProp("subjectName", getSubjectName());

        properties.setProp("subjectTemplateId", getSubjectTemplateId());
    }
    
    
    /**
     * Matches on method name rather than identifier, so a handler named onLoad with any signature
     * counts as present and nothing is added for it.
     */
    public void checkBasicFunctions() {
		boolean _onLoadExists = false;
		boolean _onDestroyExists = false;
    	
		for(WfMethodUnit method : methods.values()) {
			if (method.methodName.equals("onLoad")) {
				_onLoadExists =true;
			}
			if (method.methodName.equals("onDestroy")) {
				_onDestroyExists =true;
			}
		}

		//--- 下面2个函数是主体基本功能函数,缺少时补上 
		
		if (!_onLoadExists) {
    		WfMethodUnit unit = new WfMethodUnit("onLoad", 'v', "");
    		methods.put(unit.getIdentifier(), unit);
		}
		
		if (!_onDestroyExists) {
    		WfMethodUnit unit = new WfMethodUnit("onDestroy", 'v', "");
    		methods.put(unit.getIdentifier(), unit);
		}
    }
    
    
    public boolean setNotifyBindedProperties() {
    	// Returns false when there is no template and leaves the earlier notify list untouched;
    	// otherwise it rebuilds the list from scratch.
    	if (subjectTemplate == null) return false;
    	
    	notifyBindedProperties.clear();
		
		//---组织需要通知更新的属性 
		for(WfPropertyView pv : subjectTemplate.finalPropertyViews.values()) {
			WfPropUnit p = properties.getPropUnit(pv.getPropKey());
			// Views whose property has no unit on this object are skipped.
			if (p == null) continue;
			if (pv.isNotifyBindEnable()) {
				notifyBindedProperties.add(p);
			}
		}
		return true;
    }

    
    @Override
    public String getName() {
        return getSubjectName();
    }
    
    
 	@Override
	public boolean isBaseVar(String varName) {
 		return AbstractRuntimeFlow.isBaseSubjecteVar(varName);
	}

	@Override
    public String getObjBindedInterfaces() {
    	//--- 对象要实现的接口 
    	if (getSubjectTemplateId().equals("rowData") || getSubjectTemplateId().equals("simpleData")) {
    		return  "I_WfRowData";
    	} else {
    		return "";
    	}
    }
    
    @Override
    public String getSuperClass() {
    	return "AbstractSubject";
    }
    
    
    /**
     * checkBasicFunctions and createAdditionalCode run before the method script is built, so both
     * handlers and any extra code exist by then. For a rowData subject named Order the header
     * reads "class CS_Order extends AbstractSubject implements I_WfRowData {", with the flow
     * build's class declaration in front.
     */
    public String createClassScript() {
    	checkBasicFunctions();
    	//--创建必要代码
		createAdditionalCode("    ");

    	//--- 创建前准备工作 -----    		
		String superClass = getSuperClass();
		
		String impl = getObjBindedInterfaces();
		if (impl.length() != 0) {
			impl = "implements " + impl + " ";
		}
		
	    //--- 产生主体class定义 ---
		String script = String.format("  %s class %s extends %s %s{\n", flowBuild.getIClassDeclare(), getScriptClassName(), superClass, impl);
		//--- 产生 serialVersionUID域定义  
		script += "  public static final long serialVersionUID = com.dormelio.kernel.BcaSerialData.serialVersionUID;\n";
        script += createPropDefineScript("    ")
				+ createInternalMethodScript("    ");
    	script += "  }\n";
    	
    	return script;
    }


    @Override
	protected String getSuperSourceInConstructor(String indents) {
    	//--- 产生调用super(..)的语句 
    	StringBuilder source = new StringBuilder();
    	source.append(indents).append("super(");
    	// The three arguments go in this order: subject code, subject function, template id. Each
    	// value is written between double quotes.
    	source.append("\"").append(properties.getPropValAsString("subjectCode")).append("\", ");
    	source.append("\"").append(properties.getPropValAsString("subjectFunc")).append("\", ");
    	source.append("\"").append(properties.getPropValAsString("subjectTemplateId")).append("\"");
    	source.append(");\n");
		return source.toString();
	}

	/**
	 * 取对象中文名称
	 */
	@Override
	public String getObjTypeString() {
		return "主体";
	}

	@Override
	public String getObjNameString() {
		return getSubjectName();
	}

	@Override
	public AbstractTemplateView getTemplateView() {
		return subjectTemplate;
	}

	/**
	 * The duplicate-key pair is the subject id and the subject name.
	 */
	@Override
	public Integer getK1() {
		return getSubjectId();
	}

	@Override
	public String getK2() {
		return getSubjectName();
	}
	
	public Icon getIcon() {
		// Uses the template's best icon when a template is bound; otherwise it falls back to the
		// default subject icon.
		if (subjectTemplate != null) {
			return subjectTemplate.getBestIcon();
		} else {
			return Wftool.getIcon("DefaultSubject.gif", Const.WfIconType.Subject);
		}
	}
}
