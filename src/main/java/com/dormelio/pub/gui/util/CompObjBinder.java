/*
 * Binds form components to one object. Reading looks up a Hibernate getter and falls back to a
 * public field. Writing looks up a setter, converts the component text to the setter's parameter
 * type, and falls back to a public field converted by the field's type. The bound object can be
 * swapped with rebind. An optional I_DataBinderAux runs after the base load and after the base
 * save, and can stop a save through isSavable.
 */
package com.dormelio.pub.gui.util;

import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;

import java.lang.reflect.Field;
import java.sql.Timestamp;

import org.hibernate.property.Getter;
import org.hibernate.property.Setter;
import org.hibernate.util.ReflectHelper;

/**
 * 将界面控件与对象的属性（getter/setter 或公有字段）绑定
 * 
 * @param <E>
 */
public class CompObjBinder<E> extends WfDataBinder {
	/**
	 * Target of every get and set. It may be replaced by rebind, and a null value makes
	 * setVarValue fail with a logged call stack.
	 */
	private E binedObj;
	// 用于添加表单加载和保存时的辅助动作，主要用于一个表单对应多张表的场合
	private I_DataBinderAux<E> dataBinderAux;

	public CompObjBinder(E binedObj) {
		this.binedObj = binedObj;
	}

	public void rebind(E binedObj, boolean updateComponentImmediately) {
		this.binedObj = binedObj;
		if (updateComponentImmediately) {
			// loadAll also runs the auxiliary loader, so a rebind with immediate update refreshes
			// both the components and the auxiliary data.
			loadAll();
		}
	}

	@Override
	protected Object getVarValue(String varName, StringBuffer errInfo) {
		Object val = null;
		try {
			Getter getter = null;
			try {
				// 先用Hibernate的反射封装方法尝试一下
				getter = ReflectHelper.getGetter(binedObj.getClass(), varName);
			} catch (Exception e) {
			}
			if (getter != null) {
				val = getter.get(binedObj);
			} else {
				val = getObjFieldVal(binedObj, varName, errInfo);
			}
		} catch (Exception ex) {
			// Errors are collected in errInfo rather than thrown, and the method then returns
			// null.
			errInfo.append(ex.toString()).append("\n");
		}
		return val;
	}

	protected Object getObjFieldVal(Object obj, String fieldName,
			StringBuffer errInfo) {
		Field fld = null;
		try {
			// getField finds only public fields, including inherited ones.
			fld = obj.getClass().getField(fieldName);
			if (fld != null) {
				return fld.get(obj);
			} else {
				errInfo.append("field <").append(fieldName)
						.append("> not exist.");
				return null;
			}
		} catch (Exception ex) {
			errInfo.append(ex.toString()).append("\n");
			return null;
		}
	}

	public E getBindedObj() {
		return binedObj;
	}

	/**
	 * 优先通过setter方法赋值（按参数类型转换控件文本），失败时改用公有字段赋值
	 */
	@Override
	protected boolean setVarValue(String varName, String compText,
			StringBuffer errInfo) {
		if (binedObj == null) {
			log.error(
					("setVarValue but binedObj is null.\n%s"),
					Toolfunc.getCallStack());
			return false;
		}

		try {
			// 优先使用Htool方式赋值
			Setter setter = Htool.getSetterMethod(binedObj.getClass(), varName);
			if (setter != null) {
				// 根据setter的参数类型转换取值
				@SuppressWarnings("rawtypes")
				Class[] paraTypes = setter.getMethod().getParameterTypes();
				// The assert acts only when assertions are enabled; the type of the first
				// parameter alone decides the conversion.
				assert (paraTypes.length > 0);
				if (String.class.equals(paraTypes[0]))
					setter.set(binedObj, compText, null);
				else if (paraTypes[0].equals(boolean.class)
						|| paraTypes[0].equals(Boolean.class))
					setter.set(binedObj, Numtool.parseBoolean(compText), null);
				else if (paraTypes[0].equals(int.class)
						|| paraTypes[0].equals(Integer.class))
					setter.set(binedObj, Numtool.parseInt(compText, 0), null);
				else if (paraTypes[0].equals(long.class)
						|| paraTypes[0].equals(Long.class))
					setter.set(binedObj, Numtool.parseLong(compText, 0L), null);
				else if (paraTypes[0].equals(char.class)
						|| paraTypes[0].equals(Character.class)) {
					setter.set(binedObj,
							Toolfunc.get1stCharFromString(compText, ' '), null);
				} else if (paraTypes[0].equals(long.class)
						|| paraTypes[0].equals(Long.class)) {
					setter.set(binedObj, Numtool.parseLong(compText, 0L), null);
				} else if (paraTypes[0].equals(float.class)
						|| paraTypes[0].equals(Float.class)) {
					setter.set(binedObj, Numtool.parseFloat(compText, 0.0F), null);
				} else if (paraTypes[0].equals(double.class)
						|| paraTypes[0].equals(Double.class)) {
					setter.set(binedObj, Numtool.parseDouble(compText, 0.0), null);
				} else if (paraTypes[0].equals(Timestamp.class)) {
					setter.set(binedObj, Timetool.getTimestamp(compText), null);
				} else {
					// Any other parameter type is handed the raw component text unchanged; if set
					// throws, the exception is logged and the field path is tried.
					log.warn("unknown para type: %s. use String instead.",
							paraTypes[0].getName());
					setter.set(binedObj, compText, null);
				}
				return true;
			}

		} catch (Exception ex) {
			// A failing setter is logged, not rethrown, so control reaches the public-field
			// fallback below, just as when no setter was found.
			log.error(
					Toolfunc.getCallLocation(ex.getStackTrace()) + ":"
							+ ex.getMessage(), ex);
		}

		errInfo.setLength(0);// 清除误使用Htool方式状况下导致的错误信息
		if (!setObjFieldVal(binedObj, varName, compText, errInfo)) {
			return false;
		}
		return true;
	}

	/**
	 * 通过公有字段赋值，按字段类型转换取值
	 * 
	 * @param obj
	 * @param fieldName
	 * @param val
	 * @param errInfo
	 */
	protected boolean setObjFieldVal(Object obj, String fieldName, String val,
			StringBuffer errInfo) {
		if (obj == null) {
			errInfo.append("obj is null on setObjFieldVal<")
					.append(fieldName).append(">.");
			log.error(errInfo + "\n" + Toolfunc.getCallStack());
			return false;
		}
		Field fld = null;
		try {
			fld = obj.getClass().getField(fieldName);
		} catch (Exception ex) {
			// A missing field is logged and reported as false without writing to errInfo.
			log.error(
					Toolfunc.getCallLocation(ex.getStackTrace()) + ":"
							+ ex.getMessage(), ex);
			return false;
		}
		if (fld != null) {
			try {
				Class c = fld.getType();

				// 枚举类型：赋值为toString()与取值相同的枚举常量
				if (c.isEnum()) {
					int i = 0;
					// An enum constant is matched by its toString text. If none matches, the loop
					// ends and the checks below reach the "unsupported var type" branch, because
					// no enum class is listed there.
					for (Object enumMem : c.getEnumConstants()) {
						if (enumMem.toString().equals(val)) {
							fld.set(obj, enumMem);
							return true;
						}
					}
				}

				// Primitive field types are recognised by their class name, such as "int", while
				// wrapper types and Timestamp are compared by class.
				String className = c.getName();
				if (c.equals(String.class)) {
					fld.set(obj, val);
					return true;
				} else if (className.equals("boolean")) {
					fld.set(obj, Numtool.parseBoolean(val));
					return true;
				} else if (className.equals("char")) {
					fld.set(obj, Toolfunc.get1stCharFromString(val, ' '));
					return true;
				} else if (className.equals("int")) {
					fld.set(obj, Numtool.parseInt(val, 0));
					return true;
				} else if (className.equals("float")) {
					fld.set(obj, Numtool.parseFloat(val, 0.0F));
					return true;
				} else if (className.equals("double")) {
					fld.set(obj, Numtool.parseDouble(val, 0.0));
					return true;
				} else if (className.equals("long")) {
					fld.set(obj, Numtool.parseLong(val, 0L));
					return true;
				} else if (c.equals(Timestamp.class)) {
					fld.set(obj, Timetool.getTimestamp(val));
					return true;
				} else if (c.equals(Integer.class)) {
					fld.set(obj, Numtool.parseInt(val, 0));
					return true;
				} else if (c.equals(Long.class)) {
					fld.set(obj, Numtool.parseLong(val, 0L));
					return true;
				} else if (c.equals(Float.class)) {
					fld.set(obj, Numtool.parseFloat(val, 0.0F));
					return true;
				} else if (c.equals(Double.class)) {
					fld.set(obj, Numtool.parseDouble(val, 0.0));
					return true;
				} else if (c.equals(Boolean.class)) {
					// Unlike the primitive boolean branch, a Boolean field is parsed with an
					// explicit default of true.
					fld.set(obj, Numtool.parseBoolean(val, true));
					return true;
				} else if (c.equals(Character.class)) {
					fld.set(obj, Toolfunc.get1stCharFromString(val, ' '));
					return true;
				} else {
					errInfo.append("unsupported var type ")
							.append(c.getName()).append(",setObjFieldVal"
									+ " failed.");
					log.error(errInfo.toString());
					return false;
				}
			} catch (Exception ex) {
				errInfo.append(ex.getClass().getName()).append(":")
						.append(ex.toString()).append("\n");
				log.error(errInfo.toString(), ex);
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public void loadAll() {
		// Components are filled first, so the auxiliary loader runs after the bound object's
		// values are shown.
		super.loadAll();
		if (dataBinderAux != null)
			dataBinderAux.loaderAux(binedObj);
	}

	@Override
	public void saveAll() {
		if (dataBinderAux != null) {
			// When isSavable returns false, nothing is written, neither the bound object nor the
			// auxiliary data; the auxiliary save always follows the main save.
			if (dataBinderAux.isSavable()) {
				super.saveAll();
				dataBinderAux.saverAux(binedObj);
			}
		} else {
			super.saveAll();
		}
	}

	public I_DataBinderAux<E> getDataBinderAux() {
		return dataBinderAux;
	}

	public void setDataBinderAux(I_DataBinderAux<E> dataBinderAux) {
		this.dataBinderAux = dataBinderAux;
	}

}
