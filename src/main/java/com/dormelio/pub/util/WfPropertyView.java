/*
 * Describes how one property is shown and edited: its key and display name, default value,
 * validity condition, var type, lifetime, display serial and the editor to use. The full
 * constructor turns an edit-style name into an EditStyleDef, falling back to TextField for empty
 * or unknown names. The combo and checkbox enum holders and the editor plugin are created lazily
 * on first get; the plugin is built from the editPluginInfo string. Instances are indexed through
 * I_DupKey by property key and display name. Equality covers identity and display fields only, not
 * plugin, enum or flag settings such as setable.
 */
package com.dormelio.pub.util;

import com.dormelio.kernel.templ.WfPropValEnumsOnCheckbox;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.collections.StringEntryMap;
import com.dormelio.pub.pif.I_DupKey;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class WfPropertyView implements Serializable, I_DupKey<String, String> {

	private static final long serialVersionUID = 20090527L;
	public static final Log log = LogFactory.getLog();

	/** 属性名 */
	protected String propKey;

	/** 字段显示名称 */
	protected String dispName;

	/** 缺省值属性 */
	protected String defVal;

	/** 有效性条件 */
	protected String validCondition;

	/** 字段说明 */
	protected String note;

	/**
	 * Set by getEditStyleDef from the style name given to the full constructor. It stays null
	 * after the no-argument constructor until setEditStyle is called.
	 */
	protected EditStyleDef editStyle;

	/**
	 * Compared in equals and hashCode; its values are not interpreted anywhere in this class.
	 */
	protected char owner;

	/** 变量类型 */
	protected char varType;

	/** the variable livePeriod :
	 * S/s: state lifecycle
	 * otherwise: control lifecycle*/
	protected char livePeriod;

	/** 显示的序号 */
	protected int dispSerial;

	/** Label : 默认活动模版属性 */
	protected String defActTempl;

	/** 为定制编辑请填入编辑控件的类名 */
	protected String editClass = "";

	/** Label : 动态更新属性的活动是否被报警 */
	protected boolean notifyBindEnable;

	/** Label : 是否允许更新属性 */
	protected boolean setable = true;

	/** 定制属性编辑的插件类名 */
	protected String editStyleCustomPlugin;

	/** Label : 下拉框中的枚举值 */
	protected StringEntryMap varEnumOnCombox;

	/** Label : 复选框中的枚举值 */
	protected WfPropValEnumsOnCheckbox valEnumsOnCheckbox;

	/** Label : 属性编辑中使用的编辑插件及其参数信息 */
	protected String editPluginInfo;

	/** Label : 属性编辑插件 */
	protected PropEditPluginAttr editorPlugin;

	/** Label : 是否在运行时校验参数输入的有效性 */
	protected boolean runtimeCheckEnable;

	/**
	 * Carried through the constructor and clone but not compared in equals.
	 */
	protected boolean optionalFlag4Children;

	/** 关键字段标识 */
	private boolean keyPropFlag=false;

	/**
	 * Leaves every field at its declared default: setable true, editClass empty, keyPropFlag
	 * false, and everything else null, zero or the zero char.
	 */
	public WfPropertyView() {
	}

	/**
	 * editStyleCustomPlugin is trimmed when non-null. The other strings are stored as given,
	 * including null.
	 */
	public WfPropertyView(String propKey, int dispSerial, String dispName,
			char owner,
			char varType, String defVal, String validCondition,
			boolean notifyBindEnable, boolean setable, char livePeriod,
			String renderInfo, String editStyleID, String editStyleCustomPlugin,
			String editPluginInfo, boolean runtimeCheckEnable,
			boolean optionalFlag4Children,
			String note,boolean keyPropFlag) {
		this.propKey = propKey;
		this.dispSerial = dispSerial;
		this.dispName = dispName;
		this.owner = owner;
		this.varType = varType;
		this.defVal = defVal;
		this.validCondition = validCondition;
		this.notifyBindEnable = notifyBindEnable;
		this.setable = setable;
		this.livePeriod = livePeriod;
		this.editStyle = getEditStyleDef(editStyleID);
		this.runtimeCheckEnable = runtimeCheckEnable;
		this.optionalFlag4Children = optionalFlag4Children;

		if (editStyleCustomPlugin != null) {
			editStyleCustomPlugin = editStyleCustomPlugin.trim();
		}
		this.editStyleCustomPlugin = editStyleCustomPlugin;
		this.editPluginInfo = editPluginInfo;

		this.note = note;
		this.keyPropFlag=keyPropFlag;
	}

	/**
	 * Only 'S' or 's' means state lifetime; every other value, including an unset zero char,
	 * reports Control.
	 */
	public String getLivePeriodString() {
		switch (livePeriod) {
		case 'S':
		case 's':
			return "State";
		default:
			return "Control";
		}
	}

	public String getWholeVarTypeString() {
		return WfPropUnit.getWholeVarTypeString(varType);
	}

	public String overview() {
		return Wftool.overviewObjectFields(this);
	}

	/**
	 * Created on the first call and then kept, so callers can fill the returned map directly.
	 */
	public StringEntryMap getVarEnumOnCombox() {
		if (varEnumOnCombox == null) {
			varEnumOnCombox = new StringEntryMap();
		}
		return varEnumOnCombox;
	}

	/**
	 * Uses the same lazy creation as getVarEnumOnCombox.
	 */
	public WfPropValEnumsOnCheckbox getValEnumsOnCheckbox() {
		if (valEnumsOnCheckbox == null) {
			valEnumsOnCheckbox = new WfPropValEnumsOnCheckbox();
		}
		return valEnumsOnCheckbox;
	}

	/**
	 * Built once and cached until setEditorPlugin replaces it. A non-blank editPluginInfo is split
	 * on ';' into keyed values. Absent keys read as ClassName empty, x and y -1, w 400 and h 300,
	 * and the second argument to Numtool.parseInt is its fallback.
	 */
	public PropEditPluginAttr getEditorPlugin() {
		if (editorPlugin == null) {

			if (!Stringtool.isStringEmpty(editPluginInfo, true)) {
				com.dormelio.pub.util.SimpleStringMapComposer m = new SimpleStringMapComposer(
						editPluginInfo, ";", true);

				String className = m.getVal("ClassName", "");
				int x = Numtool.parseInt(m.getVal("x", "-1"), 0);
				int y = Numtool.parseInt(m.getVal("y", "-1"), 0);
				int w = Numtool.parseInt(m.getVal("w", "400"), 400);
				int h = Numtool.parseInt(m.getVal("h", "300"), 300);
				editorPlugin = new PropEditPluginAttr(className, x, y, w, h);
			} else {
				// A blank editPluginInfo gives the built-in plugin class at position 312,238 with
				// a size of 400 by 300.
				editorPlugin = new PropEditPluginAttr(
						"com.dormelio.bstudio.propsheet.plugin.edit.PropEditPlugin", 312,
						238, 400, 300);
			}
		}
		return editorPlugin;
	}

	public void setValEnumsOnCheckbox(WfPropValEnumsOnCheckbox valEnumsOnCheckbox) {
		this.valEnumsOnCheckbox = valEnumsOnCheckbox;
	}

	public void setEditorPlugin(PropEditPluginAttr editorPlugin) {
		this.editorPlugin = editorPlugin;
	}

	public EditStyleDef getEditStyle() {
		return editStyle;
	}

	public void setEditStyle(EditStyleDef editStyle) {
		this.editStyle = editStyle;
	}

	public String getPropKey() {
		return propKey;
	}

	public void setPropKey(String propKey) {
		this.propKey = propKey;
	}

	/**
	 * @return 是否在活动属性更新后发出报警
	 */
	public boolean isNotifyBindEnable() {
		return notifyBindEnable;
	}

	public void setNotifyBindEnable(boolean notifyBindEnable) {
		this.notifyBindEnable = notifyBindEnable;
	}

	public boolean isSetable() {
		return setable;
	}

	public void setSetable(boolean setable) {
		this.setable = setable;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public char getLivePeriod() {
		return livePeriod;
	}

	public void setLivePeriod(char livePeriod) {
		this.livePeriod = livePeriod;
	}

	public String getEditClass() {
		return editClass;
	}

	public void setEditClass(String editClass) {
		this.editClass = editClass;
	}

	public String getValidCondition() {
		return validCondition;
	}

	public void setValidCondition(String validCondition) {
		this.validCondition = validCondition;
	}

	public String getDefVal() {
		return defVal;
	}

	public void setDefVal(String defVal) {
		this.defVal = defVal;
	}

	public int getDispSerial() {
		return dispSerial;
	}

	public void setDispSerial(int dispSerial) {
		this.dispSerial = dispSerial;
	}

	public String getDispName() {
		return dispName;
	}

	public void setDispName(String dispName) {
		this.dispName = dispName;
	}

	public char getVarType() {
		return varType;
	}

	public void setVarType(char varType) {
		this.varType = varType;
	}

	public String getDefActTempl() {
		return defActTempl;
	}

	public void setDefActTempl(String defActTempl) {
		this.defActTempl = defActTempl;
	}

	public String getEditStyleCustomPlugin() {
		return editStyleCustomPlugin;
	}

	public void setEditStyleCustomPlugin(String editStyleCustomPlugin) {
		this.editStyleCustomPlugin = editStyleCustomPlugin;
	}

	public boolean isKeyPropFlag() {
		return keyPropFlag;
	}

	public void setKeyPropFlag(boolean keyPropFlag) {
		this.keyPropFlag = keyPropFlag;
	}

	public static enum EditStyleDef implements Serializable {
		TextField, ComboBox, EditableComboBox, CheckBox,
		PluginDialog, StylePlugin, Password,
		Unknown
	}

	/**
	 * valueOf is case-sensitive, so "ComboBox" maps to ComboBox, while "combobox" or an empty name
	 * logs an error and yields TextField.
	 */
	public static EditStyleDef getEditStyleDef(String enumStringValue) {
		try {
			if (Stringtool.isStringEmpty(enumStringValue, false)) {
				log.error("null on EditStyleDef.valueOf : %s. Forced to : %s",
						enumStringValue, EditStyleDef.TextField);
				return EditStyleDef.TextField;
			}
			return EditStyleDef.valueOf(enumStringValue);
		} catch (IllegalArgumentException e) {
			log.error(
					"IllegalArgumentException on EditStyleDef.value Of : %s. Forced to : %s \nerror message: %s",
					enumStringValue, EditStyleDef.TextField, e.getMessage());
			return EditStyleDef.TextField;
		}
	}

	/**
	 * Rebuilds through the full constructor, so the edit style round-trips through its name and
	 * getEditStyleDef. Fields the constructor does not take, such as defActTempl, editClass, the
	 * enum holders and the cached editor plugin, start at their defaults in the copy.
	 */
	@Override
	public WfPropertyView clone() {
		return new WfPropertyView(propKey, dispSerial, dispName, owner, varType,
				defVal, validCondition, this.notifyBindEnable, this.setable,
				this.livePeriod, "", this.editStyle.toString(),
				this.editStyleCustomPlugin, this.editPluginInfo,
				this.runtimeCheckEnable, this.optionalFlag4Children,
				this.note,this.keyPropFlag);
	}

	/**
	 * Two views that differ only in setable, keyPropFlag, runtimeCheckEnable,
	 * optionalFlag4Children or editPluginInfo compare equal.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof WfPropertyView))
			return false;
		WfPropertyView castOther = (WfPropertyView) other;
		return new EqualsBuilder().append(this.propKey, castOther.propKey)
				.append(this.dispSerial, castOther.dispSerial).append(
						this.dispName, castOther.dispName).append(this.owner,
								castOther.owner).append(this.note, castOther.note).append(
										this.varType, castOther.varType).append(this.defVal,
												castOther.defVal).append(this.validCondition,
														castOther.validCondition).append(this.notifyBindEnable,
																castOther.notifyBindEnable).append(this.livePeriod,
																		castOther.livePeriod).append(this.editStyle, castOther.editStyle)
																		.append(this.editStyleCustomPlugin, castOther.editStyleCustomPlugin)
																		.append(this.note, castOther.note)
				.isEquals();
	}

	/**
	 * Hashes the fields that equals compares, using the style's name, which agrees with enum
	 * equality.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(this.propKey).append(
				this.dispSerial).append(this.dispName).append(this.owner)
				.append(this.varType).append(this.defVal).append(
						this.validCondition).append(this.notifyBindEnable).append(
								this.livePeriod).append(this.editStyle.toString()).append(
										this.editStyleCustomPlugin).append(this.note).toHashCode();
	}

	public String getEditPluginInfo() {
		return editPluginInfo;
	}

	public void setEditPluginInfo(String editPluginInfo) {
		this.editPluginInfo = editPluginInfo;
		// Logs only non-blank values, and only when global debug logging is on.
		if (!Stringtool.isStringEmpty(editPluginInfo, true) && SGlobal.debugLogEnable)
			log.debug("editPluginInfo:<%s>", editPluginInfo);
	}

	public boolean isRuntimeCheckEnable() {
		return runtimeCheckEnable;
	}

	public void setRuntimeCheckEnable(boolean runtimeCheckEnable) {
		this.runtimeCheckEnable = runtimeCheckEnable;
	}

	public boolean isOptionalFlag4Children() {
		return optionalFlag4Children;
	}

	public void setOptionalFlag4Children(boolean optionalFlag4Children) {
		this.optionalFlag4Children = optionalFlag4Children;
	}

	/**
	 * Label : 获取属性索引1:属性名
	 */
	@Override
	public String getK1() {
		return this.propKey;
	}

	/**
	 * Label : 获取属性索引2:属性显示名
	 */
	@Override
	public String getK2() {
		return this.dispName;
	}

	/**
	 * Replaces null strings with empty ones. editClass, editStyle and the enum and plugin objects
	 * are left as they are.
	 */
	public void fixNummValue() {
		if (this.propKey == null) {
			this.propKey = "";
		}
		if (this.dispName == null) {
			this.dispName = "";
		}
		if (this.defVal == null) {
			this.defVal = "";
		}
		if (this.validCondition == null) {
			this.validCondition = "";
		}
		if (this.note == null) {
			this.note = "";
		}
		if (this.defActTempl == null) {
			this.defActTempl = "";
		}
		if (this.editStyleCustomPlugin == null) {
			this.editStyleCustomPlugin = "";
		}
		if (this.editPluginInfo == null) {
			this.editPluginInfo = "";
		}
	}
}
