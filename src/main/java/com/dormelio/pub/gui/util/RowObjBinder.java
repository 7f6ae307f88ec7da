/*
 * Keeps one row object behind a JTable-based binder and supplies the parent's reads and writes by
 * reflection on that object. Reads go first through a Hibernate getter for the variable name and
 * fall back to a public field. Writes turn the incoming value into text and parse it into the
 * setter's parameter type, falling back to setting a public field with its own conversion. rebind
 * swaps in another object so one binder can serve several objects in turn, and getBindedObj hands
 * the edited object back. Failures are appended as text to the caller's errInfo buffer instead of
 * being thrown.
 */
package com.dormelio.pub.gui.util;

import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;

import java.lang.reflect.Field;
import java.sql.Timestamp;

import javax.swing.JTable;

import org.hibernate.property.Getter;
import org.hibernate.property.Setter;
import org.hibernate.util.ReflectHelper;

/**
 * 行对象绑定器。
 *
 * <p>简述：
 *      适用于表格（JTable）编辑时使用一个对象映射内部的数据（一般为数据行），当输入表格数据的时候转化为一个内部对象供用户接下来使用
 *      或者保存，当用户的操作不是在表格上而是设置那个内部对象的时候转化为表格显示。
 *           一行代表一个对象（可以是POJO PO对象或其它），表格编辑时对应行数据和表格一一映射，也就是修改表格就是修改该对象，反之也
 *      如此。
 */
public class RowObjBinder<E> extends RowBinder
{

    /**
     * 单元格对应的对象。<br>
     */
    private E bindedObj;

    /**
     * The bound object must be non-null before any read or write, since both paths call getClass()
     * on it.
     */
    public RowObjBinder(JTable jtable, E bindedObj)
    {
        super(jtable);
        this.bindedObj = bindedObj;
    }

    /**
     * 把一个对象数据绑定到界面组件上。
     * 在第一次绑定时应该是用不着的，当多个对象通过翻页或者什么方式，共同属于
     * 一个界面时就需要这个方法。<br>
     */
    public void rebind(E binedObj, int row, boolean updateComponentImmediately)
    {
        this.bindedObj = binedObj;
        // Without the flag only the reference changes, and the row's components keep showing the
        // previous object's values until they are refreshed.
        if (updateComponentImmediately)
        {
            updateAllComponents(row);
        }
    }


    /**
     * 从绑定对象获得一个绑定变量值。<br>
     */
    @Override
    protected Object getVarValue(String varName, StringBuffer errInfo)
    {
        Object val = null;
        try
        {
            // Any exception from finding or calling the getter, including a missing property, is
            // swallowed so the field lookup below still runs.
            Getter getter = ReflectHelper.getGetter(bindedObj.getClass(), varName);
            if (getter != null)
            {
                val = getter.get(bindedObj);
            }
        } catch (Exception ex)
        { }

        // A getter that exists but returns null also leads here, so a null property ends in the
        // field lookup, which adds an error to errInfo when no public field of that name exists.
        if (val == null)
        {
            val = getObjFieldVal(bindedObj, varName, errInfo);
        }

        return val;
    }

    protected Object getObjFieldVal(Object obj, String fieldName, StringBuffer errInfo)
    {
        Field fld = null;
        try
        {
            // Class.getField finds only public fields, including inherited ones; a missing or
            // non-public field is recorded and returned as null, the same result as a field whose
            // value is null.
            fld = obj.getClass().getField(fieldName);
        } catch (Exception ex)
        {
            errInfo.append(ex.getClass().getName()).append(":").append(ex.toString()).append("\n");
            return null;
        }

        if (fld != null)
        {
            try
            {
                return fld.get(obj);

            } catch (Exception ex)
            {
                errInfo.append(ex.getClass().getName()).append(":").append(ex.toString()).append("\n");
                return null;
            }
        }

        return null;
    }


    public E getBindedObj()
    {
        return bindedObj;
    }

    /**
     * 保存绑定对象并映射到UI组件。<br>
     */
    @Override
    protected boolean setVarValue(String varName, Object value, StringBuffer errInfo)
    {

        // The value is flattened to text first, so every branch below parses from this string even
        // when value already has the target type.
        String compText = Toolfunc.toStringX(value);

        try
        {
            Setter setter = Htool.getSetterMethod(bindedObj.getClass(), varName);
            if (setter != null)
            {

                // The branch is picked by the setter's parameter type, with primitive and wrapper
                // forms sharing a branch; for example an int or an Integer property both receive
                // Numtool.parseInt(compText, 0).
                Class[] paraTypes = setter.getMethod().getParameterTypes();
                // the setter always has and only has one parameter
                assert (paraTypes.length > 0);

                if (String.class.equals(paraTypes[0]))
                {
                    setter.set(bindedObj, compText ,null);
                } else if (paraTypes[0].equals(boolean.class) || paraTypes[0].equals(Boolean.class))
                {

                    setter.set(bindedObj, Numtool.parseBoolean(compText), null);

                } else if (paraTypes[0].equals(int.class) || paraTypes[0].equals(Integer.class))
                {

                    setter.set(bindedObj, Numtool.parseInt(compText, 0), null);

                } else if (paraTypes[0].equals(char.class) || paraTypes[0].equals(Character.class))
                {

                    setter.set(bindedObj, Toolfunc.get1stCharFromString(compText, ' '), null);

                } else if (paraTypes[0].equals(long.class) || paraTypes[0].equals(Long.class))
                {
                    setter.set(bindedObj, Numtool.parseLong(compText, 0L), null);


                } else if (paraTypes[0].equals(float.class) || paraTypes[0].equals(Float.class))
                {
                    setter.set(bindedObj, Numtool.parseFloat(compText, 0.0f), null);

                } else if (paraTypes[0].equals(double.class) || paraTypes[0].equals(Double.class))
                {
                    setter.set(bindedObj, Numtool.parseDouble(compText, 0.0), null);


                } else
                {
                    // Any other parameter type, such as an enum or a date, is handed the raw
                    // string; if the setter rejects it, the exception is caught below and the
                    // field route is tried.
                    log.warn("unknown para type: %s. use String instead.", paraTypes[0].getName());
                    setter.set(bindedObj, compText, null);
                }

                // setter success
                return true;
            }

        } catch (Exception ex)
        {
            // Reaching here means the setter lookup or call threw; a null setter skips both this
            // catch and the success return and also falls through to the field route.
            errInfo.append(ex.getClass().getName()).append(":").append(ex.toString()).append("\n");
        }


        // failed to set var even with setter method, try to access field value directly.

        if (!setObjFieldVal(bindedObj, varName, compText, errInfo))
        {
            // errInfo now holds whatever messages both attempts collected, logged together as one
            // block.
            log.error(errInfo.toString());
            return false;
        }

        return true;
    }

    protected boolean setObjFieldVal(Object obj, String fieldName, String val, StringBuffer errInfo)
    {
        Field fld = null;
        try
        {
            fld = obj.getClass().getField(fieldName);
        } catch (Exception ex)
        {
            errInfo.append(ex.getClass().getName()).append(":").append(ex.toString()).append("\n");
            return false;
        }

        if (fld != null)
        {
            try
            {
                // Conversion is keyed on the field's declared type; an enum field takes the
                // constant whose toString equals val exactly.
                Class c = fld.getType();
                if (c.isEnum())
                {
                    int i = 0;
                    // If no constant matches, control falls through to the type checks below, none
                    // of which match an enum class, so the method reports an unsupported type and
                    // returns false.
                    for (Object enumMem : c.getEnumConstants())
                    {
                        if (enumMem.toString().equals(val))
                        {
                            fld.set(obj, enumMem);
                            return true;
                        }
                    }
                }

                // Primitives are matched by class name ("int", "long" and so on) and wrappers by
                // class identity; only the Boolean wrapper passes an extra true argument to
                // parseBoolean.
                String className = c.getName();
                if (c.equals(String.class))
                {
                    fld.set(obj, val);
                    return true;
                } else if ( className.equals("boolean"))
                {
                    fld.set(obj, Numtool.parseBoolean(val));
                    return true;
                } else if ( className.equals( "char"))
                {
                    fld.set(obj, Toolfunc.get1stCharFromString(val, ' '));
                    return true;
                } else if ( className.equals( "int"))
                {
                    fld.set(obj, Numtool.parseInt(val, 0));
                    return true;
                } else if ( className.equals( "float"))
                {
                    fld.set(obj, Numtool.parseFloat(val, 0.0f));
                    return true;
                } else if ( className.equals( "double"))
                {
                    fld.set(obj, Numtool.parseDouble(val, 0.0));
                    return true;
                } else if ( className.equals( "long"))
                {
                    fld.set(obj, Numtool.parseLong(val, 0L));
                    return true;
                } else if ( c.equals( Timestamp.class))
                {
                    // Timestamp is handled on this field route but has no setter branch above, so
                    // a Timestamp setter is handed the raw string instead.
                    fld.set(obj, Timetool.getTimestamp(val));
                    return true;
                } else if ( c.equals( Integer.class))
                {
                    fld.set(obj, Numtool.parseInt(val, 0));
                    return true;
                } else if ( c.equals( Long.class))
                {
                    fld.set(obj, Numtool.parseLong(val, 0L));
                    return true;
                } else if ( c.equals( Float.class))
                {
                    fld.set(obj, Numtool.parseFloat(val, 0.0f));
                    return true;
                } else if ( c.equals( Double.class))
                {
                    fld.set(obj, Numtool.parseDouble(val, 0.0));
                    return true;
                } else if ( c.equals( Boolean.class))
                {
                    fld.set(obj, Numtool.parseBoolean(val, true));
                    return true;
                } else if ( c.equals( Character.class))
                {
                    fld.set(obj, Toolfunc.get1stCharFromString(val, ' '));
                    return true;
                } else
                {
                    errInfo.append("unsupported var type ").append(c.getName()).append(",setObjFieldVal failed.");
                    return false;
                }
            } catch (Exception ex)
            {
                errInfo.append(ex.getClass().getName()).append(":").append(ex.toString()).append("\n");
                return false;
            }
        }

        return false;
    }
}
