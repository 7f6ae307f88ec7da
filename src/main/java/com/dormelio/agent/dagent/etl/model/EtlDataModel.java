/*
 * Holds an ETL design as four id-keyed maps of table, transfer, variable and map (connection)
 * beans, plus a property bag of model-wide settings. Each bean kind has its own AtomicInteger
 * counter, so the first id issued is 1 and 0 stays free to mean "no connection". Creating a map
 * bean records its id on both endpoint beans, and the remove methods undo those links. After beans
 * are loaded through the map setters, rebuildPointers must run before any create call so that new
 * ids do not collide with loaded ones. The varName and varType lookups feed generated code.
 */
package com.dormelio.agent.dagent.etl.model;

import com.dormelio.agent.dagent.etl.pub.I_EtlProperty;
import com.dormelio.db.DbConst;
import com.dormelio.db.meta.unit.Meta_DbColumn;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * ETL 模型
 *
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.PROPERTY)
public class EtlDataModel implements Serializable, I_EtlProperty {
	private static final long serialVersionUID = 20090527L;
	
	/**
	 * One logger shared by all instances, used for the removal warnings and the debug count in
	 * findInMaps.
	 */
	final static Log log = LogFactory.getLog();

	//----checkpoint 1----  构造函数
	public EtlDataModel() {
		// The properties field initializer runs before this constructor body, so wfinit always
		// writes into a fresh WfProperties.
		wfinit();
	}
	
	//----checkpoint 1.1.1----  创建Etl Table Bean
	public EtlTableBean createEtlTable(String alias, final String schema, final String catalog, String tableName, final DbConst.DbObjType dbObjType, Object privateObject) {
		// incrementAndGet returns the new value, so with the counter at 0 the first table gets id
		// 1. A named query ignores the caller's tableName and is renamed from its id, so id 7
		// gives "qry_7".
		int tableId = tableBeanIdPointer.incrementAndGet();
		if (dbObjType == DbConst.DbObjType.NamedQry) {
			tableName = "qry_" + tableId;
		}
		EtlTableBean t = new EtlTableBean(tableId, alias, schema, catalog, tableName, dbObjType);
		// The table is registered under its id so that an EtlColPortID can later resolve it
		// through getTableId.
		etlTableBeans.put(t.getTableId(), t);
		return t;
	}
	
	//----checkpoint 1.1.2----  创建 EtlTransferBean
	public EtlTransferBean createEtlTransfer() {
		// Same scheme as tables: a separate counter, and registration under the new id.
		int id = transferBeanIdPointer.incrementAndGet();
		EtlTransferBean t = new EtlTransferBean(id);
		etlTransferBeans.put(t.getTransferId(), t);
		return t;
	}
	
	//----checkpoint 1.1.3----  创建 EtlVarBean
	public EtlVarBean createEtlVar() {
		// Variables get their own counter and are kept in etlVarsBeans, which is the map that
		// findEtlBean and the VarPort cases read.
		int id = varBeanIdPointer.incrementAndGet();
		EtlVarBean t = new EtlVarBean(id);
		etlVarsBeans.put(t.getVarId(), t);
		return t;
	}

	//----checkpoint 1.2.2----  创建一个通用 MapBean
	public EtlMapBean createMapBean(final EtlConst.EtlPortType sourcePortType, Object sourcePortID, final EtlConst.EtlPortType targetPortType, Object targetPortID) {
		// The port-id objects are cast by port type, so a mismatch throws ClassCastException. With
		// assertions off, an unknown endpoint id fails as a NullPointerException on the following
		// line rather than at the assert. Because a switch on a null enum throws, both port types
		// must be set.
		int connectionId = mapBeanIdPointer.incrementAndGet();
		EtlMapBean t = new EtlMapBean(connectionId);
		t.setSourcePortType(sourcePortType);
		t.setSourcePortID(sourcePortID);
		t.setTargetPortType(targetPortType);
		t.setTargetPortID(targetPortID);
		// The map is stored before its endpoints are linked. If the switches below throw, it stays
		// in etlMapBeans with no back-reference on either endpoint.
		etlMapBeans.put(t.getConnectionId(), t);
		
		Meta_DbColumn dbcol;
		// On the source side, tables and variables append to their out lists. A transfer holds a
		// single out id, so a second outgoing map overwrites the first.
		switch (t.getSourcePortType()) {
		case ColPort:
			EtlColPortID bc = (EtlColPortID) t.getSourcePortID();
			EtlTableBean st = etlTableBeans.get(bc.getTableId());
			assert st != null;
			st.getOutMapBeans().add(connectionId);
			dbcol = st.getColumns().get(bc.getColName());
			break;
		case TransferPort:
			EtlTransferPortID bt = (EtlTransferPortID) t.getSourcePortID();
			EtlTransferBean tb = etlTransferBeans.get(bt.getTransferId());
			assert tb != null;
			tb.setOutMapBeanId(connectionId);
			break;
		case VarPort:
			EtlVarPortID bv = (EtlVarPortID) t.getSourcePortID();
			EtlVarBean vb = etlVarsBeans.get(bv.getVarId());
			assert vb != null;
			vb.getOutMapBeans().add(connectionId);
		}
		// On the target side, tables and transfers append to their in lists. A variable holds a
		// single in id, which is overwritten.
		switch (t.getTargetPortType()) {
		case ColPort:
			EtlColPortID bc = (EtlColPortID) t.getTargetPortID();
			EtlTableBean tt = etlTableBeans.get(bc.getTableId());	
			assert tt!=null;
			tt.getInMapBeans().add(connectionId);
			dbcol = tt.getColumns().get(bc.getColName());
			break;
		case TransferPort:
			EtlTransferPortID bt = (EtlTransferPortID) t.getTargetPortID();
			EtlTransferBean tb = etlTransferBeans.get(bt.getTransferId());
			assert tb != null;
			tb.getInMapBeans().add(connectionId);
			break;
		case VarPort:
			EtlVarPortID bv = (EtlVarPortID) t.getTargetPortID();
			EtlVarBean vb = etlVarsBeans.get(bv.getVarId());
			assert vb != null;
			vb.setInMapBeanId(connectionId);
		}
		return t;
	}

	//----checkpoint 1.2.3----  创建从一个Table的Column到另外一个Table的Column的 MapBean 
	public EtlMapBean createMapBean(int sourceTableId, String sourceColName, int targetTableId, String targetColName) {
		// A shortcut for a column-to-column link. It builds the EtlColPortID objects itself,
		// marking the source Out and the target In. Unlike the generic overload, it presets the
		// map's varType.
		int mapId = mapBeanIdPointer.incrementAndGet();
		EtlMapBean t = new EtlMapBean(mapId);
		t.setSourcePortType(EtlConst.EtlPortType.ColPort);	// from col port
		t.setTargetPortType(EtlConst.EtlPortType.ColPort);	// to col port
		t.setSourcePortID(new EtlColPortID(sourceTableId, sourceColName, Const.Direction.Out));
		t.setTargetPortID(new EtlColPortID(targetTableId, targetColName, Const.Direction.In));
		etlMapBeans.put(t.getConnectionId(), t);

		EtlTableBean st = etlTableBeans.get(sourceTableId);
		EtlTableBean tt = etlTableBeans.get(targetTableId);
		assert st != null;
		assert tt != null;
		st.getOutMapBeans().add(mapId);	// 此 Table的出口 Map 列
		tt.getInMapBeans().add(mapId);	// 此 Table的入口 Map 列
		
		String varType = "String(default)";
		t.getProperties().setProp("varType", varType);
		return t;
	}

	//----checkpoint 1.3----  将 batchSize 的值转换为 String
	public void modiBatchSizeToString() {
		// wfinit stores batchSize as the string "256", but a loaded model may hold another type.
		// In that case the entry is removed and set again with the value converted by toStringX.
		Object val = properties.getPropVal("batchSize");
		if (!(val instanceof String)) {
			properties.remove("batchSize");
			properties.setProp("batchSize", Toolfunc.toStringX(val));
		}
	}
	
	//----checkpoint 1.4----  删除某个 EtlMapBean
	public void removeEtlMapBean(EtlMapBean mapBean) {
		// The map is dropped first, then detached from each endpoint. A missing endpoint is only
		// logged, and an unknown port type raises a message dialog instead of throwing.
		this.etlMapBeans.remove(mapBean.getConnectionId());
		switch (mapBean.getSourcePortType()) {
		case ColPort:
			EtlColPortID sbean = (EtlColPortID)mapBean.getSourcePortID();
			EtlTableBean st = etlTableBeans.get(sbean.getTableId());
			if (st != null) {
				// Integer.valueOf selects List.remove(Object), which removes by value. With the
				// list [5, 3] and connection 3, the element 3 is removed, not whatever sits at
				// index 3.
				st.getOutMapBeans().remove(Integer.valueOf(mapBean.getConnectionId()));
			}
			else {
				log.warn("st is null on removeEtlMapBean: %d", mapBean.getConnectionId());
			}
			break;
		case TransferPort:
			EtlTransferPortID sbean2 = (EtlTransferPortID)mapBean.getSourcePortID();
			EtlTransferBean st2 = etlTransferBeans.get(sbean2.getTransferId());
			if (st2 != null) {
				// Clearing to 0 marks the transfer as having no outgoing map. This is safe because
				// issued ids start at 1.
				st2.setOutMapBeanId(0);
			}
			else {
				log.warn("st2 is null on removeEtlMapBean: %d", mapBean.getConnectionId());
			}
			break;
		case VarPort:
			EtlVarPortID sbean3 = (EtlVarPortID)mapBean.getSourcePortID();
			EtlVarBean st3 = etlVarsBeans.get(sbean3.getVarId());
			if (st3 != null) {
				st3.getOutMapBeans().remove(Integer.valueOf(mapBean.getConnectionId()));
			}
			else {
				log.warn("st3 is null on removeEtlMapBean: %d", mapBean.getConnectionId());
			}
			break;
		default:
			Wftool.messageDialog(false, "未知的SourcePortType:"+mapBean.getSourcePortType());
		};
		//
		switch (mapBean.getTargetPortType()) {
		case ColPort:
			EtlColPortID tbean = (EtlColPortID)mapBean.getTargetPortID();
			EtlTableBean tt = etlTableBeans.get(tbean.getTableId());
			if (tt != null) {
				tt.getInMapBeans().remove(Integer.valueOf(mapBean.getConnectionId()));
			}
			else {
				log.warn("tt is null on removeEtlMapBean: %d", mapBean.getConnectionId());
			}
			break;
		case TransferPort:
			EtlTransferPortID tbean2 = (EtlTransferPortID)mapBean.getTargetPortID();
			EtlTransferBean tt2 = etlTransferBeans.get(tbean2.getTransferId());
			if (tt2 != null) {
				tt2.getInMapBeans().remove(Integer.valueOf(mapBean.getConnectionId()));
			}
			else {
				log.warn("tt2 is null on removeEtlMapBean: %d", mapBean.getConnectionId());
			}
			break;
		case VarPort:
			EtlVarPortID tbean3 = (EtlVarPortID)mapBean.getTargetPortID();
			EtlVarBean tt3 = etlVarsBeans.get(tbean3.getVarId());
			if (tt3 != null) {
				// A variable's single incoming slot is reset to 0, its "none" value.
				tt3.setInMapBeanId(0);
			}
			else {
				log.warn("tt3 is null on removeEtlMapBean: %d", mapBean.getConnectionId());
			}
			break;
		default:
			Wftool.messageDialog(false, "未知的TargetPortType:"+mapBean.getTargetPortType());
		};
	}
	
	/**
	 * Removes the table and every map id in its out and in lists from etlMapBeans, and appends
	 * each id to the caller's relatedMapIds. The beans at the far end of those maps are not
	 * touched here. A map from a table to itself sits in both lists, so its id is appended twice.
	 */
	public void removeEtlTableBean(EtlTableBean tableBean, List<Integer> relatedMapIds) {
		this.etlTableBeans.remove(tableBean.getTableId());	// 删除Beans
		// 检查并删除相关MapBean
		for (int mid : tableBean.getOutMapBeans()) {
			this.etlMapBeans.remove(mid);
			relatedMapIds.add(mid);
		}
		for (int mid : tableBean.getInMapBeans()) {
			this.etlMapBeans.remove(mid);
			relatedMapIds.add(mid);
		}
		tableBean.getOutMapBeans().clear();	// 清除相关Map
		tableBean.getInMapBeans().clear();
	}

	public void removeEtlTransferBean(EtlTransferBean transferBean, List<Integer> relatedMapIds) {
		this.etlTransferBeans.remove(transferBean.getTransferId());	// 删除Beans
		// An out id of 0 means the transfer has no outgoing map, so nothing is removed or
		// reported.
		if (transferBean.getOutMapBeanId() != 0) {
			this.etlMapBeans.remove(transferBean.getOutMapBeanId());
			relatedMapIds.add(transferBean.getOutMapBeanId());
		}
		for (int mid : transferBean.getInMapBeans()) {
			this.etlMapBeans.remove(mid);
			relatedMapIds.add(mid);
		}
		transferBean.setOutMapBeanId(0);	// 清除相关Map
		transferBean.getInMapBeans().clear();
	}

	/**
	 * Mirrors removeEtlTransferBean with the roles swapped: a variable has one in id (0 for none)
	 * and a list of out ids.
	 */
	public void removeEtlVarBean(EtlVarBean varBean, List<Integer> relatedMapIds) {
		this.etlVarsBeans.remove(varBean.getVarId());	// 删除Beans
		if (varBean.getInMapBeanId() != 0) {
			this.etlMapBeans.remove(varBean.getInMapBeanId());
			relatedMapIds.add(varBean.getInMapBeanId());
		}
		for (int mid : varBean.getOutMapBeans()) {
			this.etlMapBeans.remove(mid);
			relatedMapIds.add(mid);
		}
		varBean.setInMapBeanId(0);	// 清除相关Map
		varBean.getOutMapBeans().clear();
	}


	//----checkpoint 1.5----  加载后,重新设置 Pointer
	public void rebuildPointers() {
		// Raises each counter to the largest id present and never lowers it. If tables 2, 5 and 9
		// were loaded while the counter was 0, it becomes 9 and the next table gets 10. Each
		// property bag is also reordered by display serial.
		properties.sortByDispSerial();
		for (EtlTableBean bean : etlTableBeans.values()) {
			bean.getProperties().sortByDispSerial();
			tableBeanIdPointer.set(Math.max(tableBeanIdPointer.get(), bean.getTableId()));
		}
		for (EtlTransferBean bean : etlTransferBeans.values()) {
			bean.getProperties().sortByDispSerial();
			transferBeanIdPointer.set(Math.max(transferBeanIdPointer.get(), bean.getTransferId()));
		}
		for (EtlVarBean bean : etlVarsBeans.values()) {
			bean.getProperties().sortByDispSerial();
			varBeanIdPointer.set(Math.max(varBeanIdPointer.get(), bean.getVarId()));
		}
		for (EtlMapBean bean : etlMapBeans.values()) {
			bean.getProperties().sortByDispSerial();
			mapBeanIdPointer.set(Math.max(mapBeanIdPointer.get(), bean.getConnectionId()));
		}
	}
	
	//----check point 2.1----  Wfproperies实现接口
	private WfProperties properties = new WfProperties();
	@Override
	public WfProperties getProperties() {
		return properties;
	}

	//----check point 3----  初始化基本字段
	private void wfinit() {
		// Builds the default "imports" property as one string of Java import lines, each ending in
		// CRLF. propEditModes marks it as edited through a dialog.
		StringBuilder imports = new StringBuilder();
		imports.append("import com.dormelio.pub.db.*;\r\n");
		imports.append("import java.util.*;\r\n");
		imports.append("import com.dormelio.api.pub.*;\r\n");
		imports.append("import org.hibernate.*;\r\n");
		imports.append("import java.sql.*;\r\n");
		imports.append("import com.dormelio.pub.tools.*;\r\n");
		imports.append("import com.dormelio.agent.dagent.etl.*;\r\n");
		imports.append("import com.dormelio.agent.dagent.logbeans.*;\r\n");
		imports.append("import com.dormelio.db.impl.file.*;\r\n");
		imports.append("import com.dormelio.agent.dagent.etl.model.*;\r\n");
		imports.append("import java.util.concurrent.atomic.*;\r\n");

		properties.setProp("etlMode", "jdbc");
		// transactionEnable is stored as a Boolean and batchSize as a String.
		// modiBatchSizeToString restores the String form for batchSize.
		properties.setProp("transactionEnable", Boolean.valueOf(true));
		properties.setProp("batchSize", "256");
		properties.setProp("imports", imports.toString());
		properties.setProp("auxCode", "");
		properties.setProp("initSource", "");
		properties.setProp("closeSource", "");
		// The enum is stored by its name string, not as the enum value.
		properties.setProp("recordErrorPolicy", EtlConst.EtlRecordErrorPolicy.AbortAll.toString());
		properties.setProp("exlogClass", "");
	}

	//----check point 3.2----  定义字段的编辑方式
	static final Map<String, EtlConst.EtlPropEditMode> propEditModes = new HashMap<String, EtlConst.EtlPropEditMode>();
	static {
		//-----EtlDataModel---------------------------------------------------------
		propEditModes.put("etlMode", EtlConst.EtlPropEditMode.Uneditable);
		// Maps each model property to its editor kind. Names missing here fall back to General in
		// getPropEditMode.
		propEditModes.put("batchSize", EtlConst.EtlPropEditMode.General);
		propEditModes.put("transactionEnable", EtlConst.EtlPropEditMode.BooleanBox);
		propEditModes.put("imports", EtlConst.EtlPropEditMode.EditDialog);
		propEditModes.put("auxCode", EtlConst.EtlPropEditMode.EditDialog);
		propEditModes.put("initSource", EtlConst.EtlPropEditMode.EditDialog);
		propEditModes.put("closeSource", EtlConst.EtlPropEditMode.EditDialog);
		propEditModes.put("exlogClass", EtlConst.EtlPropEditMode.General);
		propEditModes.put("recordErrorPolicy", EtlConst.EtlPropEditMode.RecErrPolicyBox);
	}
	@Override
	public EtlConst.EtlPropEditMode getPropEditMode(String propName) {
		// An unknown or null name returns General. EtlMapBean falls back to Uneditable instead.
		EtlConst.EtlPropEditMode em = propEditModes.get(propName);
		return em ==null ? EtlConst.EtlPropEditMode.General : em;
	}
	
	//----check point 4----  查找Map
	// 找到所有以 portID 为输出的Maps
	public List<EtlMapBean> findOutMaps(Object portID) {
		// A linear scan that relies on the port-id class's equals. Given a port with no outgoing
		// maps, it returns an empty list, not null.
		List<EtlMapBean> maps = new ArrayList<EtlMapBean>();
		for (EtlMapBean m : etlMapBeans.values()) {
			if (m.getSourcePortID().equals(portID)) {
				maps.add(m);
			}
		}
		return maps;
	}
	
	// 找到所有以 portID 为输入的Maps
	public List<EtlMapBean> findInMaps(Object portID) {
		List<EtlMapBean> maps = new ArrayList<EtlMapBean>();
		for (EtlMapBean m : etlMapBeans.values()) {
			if (m.getTargetPortID().equals(portID)) {
				maps.add(m);
			}
		}
		// Only the count is logged, and only when the global debug flag is set.
		if (SGlobal.debugLogEnable) {
			log.debug("port <%s> imMaps: %d", portID, maps.size());
		}
		return maps;
	}

	// 寻找ID指定的 EtlBean
	public Object findEtlBean(EtlConst.EtlPortType etlPortType, Object portID) {
		// For a column port this returns the owning table bean, not a column. An id with no bean
		// gives null, and a null port type throws NullPointerException at the switch.
		switch(etlPortType) {
		case ColPort:
			EtlColPortID colPortID = (EtlColPortID) portID;
			return etlTableBeans.get(colPortID.getTableId());
		case TransferPort:
			EtlTransferPortID transferPortID = (EtlTransferPortID) portID;
			return etlTransferBeans.get(transferPortID.getTransferId());
		case VarPort:
			EtlVarPortID varPortID = (EtlVarPortID) portID;
			return etlVarsBeans.get(varPortID.getVarId());
		}
		return null;
	}
	
	// 用来取得生成代码变量名用的函数--列入Out变量名用
	public boolean getColOutVarName(EtlMapBean m, StringBuffer varNameBuffer, StringBuffer varTypeBuffer) {
		assert varNameBuffer != null;
		assert varTypeBuffer != null;
		// Both buffers are cleared first, so callers can reuse them across maps.
		varNameBuffer.setLength(0);
		varTypeBuffer.setLength(0);
		// When the map feeds a variable, the name and type come from that variable bean. Otherwise
		// they come from the map's own properties. Every path returns true.
		switch (m.getTargetPortType()) {
		case VarPort:
			EtlVarPortID vportID = (EtlVarPortID) m.getTargetPortID();
			EtlVarBean varBean = this.etlVarsBeans.get(vportID.getVarId());
			assert varBean != null;
			varNameBuffer.append(varBean.getProperties().getPropValAsString("varName"));
			varTypeBuffer.append(varBean.getProperties().getPropValAsString("varType"));
			return true;
		default:
			varNameBuffer.append(m.getProperties().getPropValAsString("varName"));
			varTypeBuffer.append(m.getProperties().getPropValAsString("varType"));
			return true;
		}
	}
	// 用来取得生成代码变量名用的函数--列入In变量名用
	public boolean getColInVarName(EtlMapBean m, StringBuffer varNameBuffer) {
		assert varNameBuffer != null;
		varNameBuffer.setLength(0);
		// Same rule for the input side: a map that starts at a variable takes the variable's name,
		// otherwise its own varName.
		switch (m.getSourcePortType()) {
		case VarPort:
			EtlVarPortID vportID = (EtlVarPortID) m.getSourcePortID();
			EtlVarBean varBean = this.etlVarsBeans.get(vportID.getVarId());
			assert varBean != null;
			varNameBuffer.append(varBean.getProperties().getPropValAsString("varName"));
			return true;
		default:
			varNameBuffer.append(m.getProperties().getPropValAsString("varName"));
			return true;
		}
	}
	
	//----check point 5----  通用函数

	// 通过 别名 和 表名 查询一个 Table Bean
	public EtlTableBean getEtlTableBean(final String alias, final String tableName) {
		// Returns the first bean whose alias and table name both match. If several match, which
		// one is returned depends on HashMap iteration order. A bean with a null alias or table
		// name makes the scan throw.
		for (EtlTableBean b : etlTableBeans.values()) {
			if (b.getAlias().equals(alias) && b.getTableName().equals(tableName)) {
				return b;
			}
		}
		return null;
	}
	
	//----check point 6----  属性,Geters/Setters
	private String targetPackageName = "com.dormelio.test.de.etl";		// 包名
	/**
	 * The target package and class name defaults can be replaced through the setters.
	 */
	private String targetClassName = "EtlDemo";	// 类名
	
	/**
	 * Each counter holds the last id issued, not the next free one.
	 */
	private final AtomicInteger tableBeanIdPointer = new AtomicInteger(0);	// 当前有效的 TableBeanID
	private final AtomicInteger transferBeanIdPointer = new AtomicInteger(0);	// 当前有效的 TransferBeanID
	private final AtomicInteger varBeanIdPointer = new AtomicInteger(0);	// 当前有效的 VarBeanID
	private final AtomicInteger mapBeanIdPointer = new AtomicInteger(0);	// 当前有效的 MapBeanID
	
	/**
	 * Each map is keyed by its bean's own id. The create methods and all lookups depend on key and
	 * id agreeing.
	 */
	private Map<Integer, EtlTableBean> etlTableBeans = new HashMap<Integer, EtlTableBean>();
	private Map<Integer, EtlTransferBean> etlTransferBeans = new HashMap<Integer, EtlTransferBean>();
	private Map<Integer, EtlVarBean> etlVarsBeans = new HashMap<Integer, EtlVarBean>();
	private Map<Integer, EtlMapBean> etlMapBeans = new HashMap<Integer, EtlMapBean>();
	
	public String getTargetPackageName() {
		return targetPackageName;
	}
	public void setTargetPackageName(String targetPackageName) {
		this.targetPackageName = targetPackageName;
	}
	public String getTargetClassName() {
		return targetClassName;
	}
	public void setTargetClassName(String targetClassName) {
		this.targetClassName = targetClassName;
	}

	
	/**
	 * These return the live counters, so changing one changes the ids later create calls hand out.
	 */
	public AtomicInteger getTableBeanIdPointer() {
		return tableBeanIdPointer;
	}
	public AtomicInteger getTransferBeanIdPointer() {
		return transferBeanIdPointer;
	}
	public AtomicInteger getVarBeanIdPointer() {
		return varBeanIdPointer;
	}
	public AtomicInteger getMapBeanIdPointer() {
		return mapBeanIdPointer;
	}
	public Map<Integer, EtlTableBean> getEtlTableBeans() {
		return etlTableBeans;
	}
	/**
	 * Swapping in a loaded map leaves tableBeanIdPointer unchanged, so rebuildPointers must run
	 * afterwards. The same applies to the other three map setters.
	 */
	public void setEtlTableBeans(Map<Integer, EtlTableBean> etlTableBeans) {
		this.etlTableBeans = etlTableBeans;
	}
	public Map<Integer, EtlTransferBean> getEtlTransferBeans() {
		return etlTransferBeans;
	}
	public void setEtlTransferBeans(Map<Integer, EtlTransferBean> etlTransferBeans) {
		this.etlTransferBeans = etlTransferBeans;
	}
	public Map<Integer, EtlVarBean> getEtlVarsBeans() {
		return etlVarsBeans;
	}
	public void setEtlVarsBeans(Map<Integer, EtlVarBean> etlVarsBeans) {
		this.etlVarsBeans = etlVarsBeans;
	}
	public Map<Integer, EtlMapBean> getEtlMapBeans() {
		return etlMapBeans;
	}
	public void setEtlMapBeans(Map<Integer, EtlMapBean> etlMapBeans) {
		this.etlMapBeans = etlMapBeans;
	}

	/**
	 * Replaces the whole bag. Edit modes come from the static table and are unaffected.
	 */
	public void setProperties(WfProperties properties) {
		this.properties = properties;
	}
	

}
