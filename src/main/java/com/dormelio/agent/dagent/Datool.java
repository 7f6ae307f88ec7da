/*
 * Glue between workflow property bindings and JDBC statements. prepareBindings builds the JDBC
 * escape call text "{[?=]call proc(?,...)}" from the parameters' display serials and files them by
 * parameter index. bindInputArguments then binds inputs through the setter named by each Java
 * type's field registration. regOutputArguments registers OUT parameters, and after execution
 * fetchOutputValues reads them through the matching getters into a write-back map. The input and
 * output binding steps also fill the log queues with one record per bound value.
 */
package com.dormelio.agent.dagent;

import com.dormelio.agent.RuntimeBindedPropValue_Input;
import com.dormelio.agent.RuntimeBindedPropValue_Output;
import com.dormelio.api.pub.Ret;
import com.dormelio.db.DbConst;
import com.dormelio.pub.blog.po.WflogNodeBindI;
import com.dormelio.pub.blog.po.WflogNodeBindO;
import com.dormelio.pub.blog.po.WflogNodeTrail;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.cl.ClassPool;
import com.dormelio.pub.tools.Dbtool;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.SimpleStringMapComposer;
import com.dormelio.service.meta.po.DaJdbcFieldAttrReg;
import com.dormelio.tools.log.Log;

import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.util.Map;
import java.util.Queue;

public class Datool {

    /**
     * 为PreparedStatement或者CallableStatement进行输入参数的绑定。
     */
    public static boolean bindInputArguments(PreparedStatement stmt,
            Map<Integer, RuntimeBindedPropValue_Input> inputVarBuf, Queue<WflogNodeBindI> blogNodeBindIs,
            Queue<WflogNodeBindO> blogNodeBindOs, StringBuffer errInfo, Log log) {
        // Setters are always looked up on the PreparedStatement interface, so this one path serves
        // both plain and callable statements.
        Class stmtRealClass = PreparedStatement.class;

        DaJdbcFieldAttrReg jdbcField;
        StringBuffer sb = new StringBuffer("input binding values:");
        Class[] argClasses;
        Object[] argValues;

        if (blogNodeBindIs != null) {
            blogNodeBindIs.clear();
        }

        Method meth;
        // Each map key is the 1-based JDBC parameter index passed as the first argument to the
        // setter.
        for (Map.Entry<Integer, RuntimeBindedPropValue_Input> entry : inputVarBuf.entrySet()) {
            RuntimeBindedPropValue_Input bp = entry.getValue();
            jdbcField = Dbtool.getJdbcFieldAttrByJavaType(bp.getMappedJavaType(), errInfo);
            assert jdbcField != null;

            argClasses = new Class[2];
            argClasses[0] = int.class;
            // Resolves the setter's value type through the class pool; the value is converted to
            // that type before the call.
            argClasses[1] = ClassPool.getClassPool().getClass(jdbcField.getJavaVarType(), errInfo);
            assert argClasses[1] != null;
            try {
                meth = stmtRealClass.getMethod(jdbcField.getFuncSetName(), argClasses);

                argValues = new Object[2];
                argValues[0] = entry.getKey();

                argValues[1] = Wftool.convertDataType(bp.getCurrentValue(), argClasses[1]);

                sb.append(argValues[0]).append('=').append(argValues[1]).append(';');

                // Calls, for example, setString(2, "abc") on the statement when the registration
                // names setString and java.lang.String.
                meth.invoke(stmt, argValues);

                // The bind log record gets serial 0 here; the value stored is the converted value,
                // not the raw one.
                WflogNodeBindI b = new WflogNodeBindI(0L, bp.getRuntimePropName(),
                        bp.getInputBindingTargetExpress(), bp.getDispSerial(), Toolfunc.toStringX(argValues[1]));
                if (blogNodeBindIs != null) {
                    blogNodeBindIs.add(b);
                }

            } catch (Exception ex) {
                log.error("set sqlpara (" + entry + ") error:" + ex.getMessage(), ex);
                return false;
            }
        }

        if (SGlobal.debugLogEnable) {
            log.debug(sb.toString());
        }

        return true;
    }

    public static void regOutputArguments(CallableStatement callableStmt,
            Map<Integer, RuntimeBindedPropValue_Output> outputVarBuf, Log log) {
        try {
            for (Map.Entry<Integer, RuntimeBindedPropValue_Output> entry : outputVarBuf.entrySet()) {
                RuntimeBindedPropValue_Output bp = entry.getValue();
                SimpleStringMapComposer sm = bp.getAdditionalInfoMap();
                // The SQL type code comes from the "Para.SqlType" entry. A missing or unparsable
                // entry gives 0.
                int sqltype = Numtool.parseInt(sm.getVal("Para.SqlType", "0"),0);
                int i = 2006;
                callableStmt.registerOutParameter(entry.getKey(), sqltype);
            }
        } catch (Exception e) {
            log.error(Toolfunc.getCallLocation(e.getStackTrace()) + ":" + e.getMessage(), e);
        }
    }

    /**
     * rs is whatever object the getters are invoked on, and stmtRealClass is the type on which
     * they are looked up. The two must agree, since each getter takes only the parameter index.
     */
    public static Ret fetchOutputValues(Object rs, Class stmtRealClass,
            Map<Integer, RuntimeBindedPropValue_Output> outputVarBuf, Queue<WflogNodeBindO> blogNodeBindOs,
            Map<String, Object> runtimeBindedPropertyValues_toWriteBack, WflogNodeTrail blogNodeTrail, Log log) {
        Class[] argClasses;
        Object[] argValues;
        DaJdbcFieldAttrReg jdbcField;
        StringBuffer errInfo = new StringBuffer();
        Method meth;

        if (blogNodeBindOs != null) {
            blogNodeBindOs.clear();
        }

        for (Map.Entry<Integer, RuntimeBindedPropValue_Output> entry : outputVarBuf.entrySet()) {
            RuntimeBindedPropValue_Output bp = entry.getValue();
            SimpleStringMapComposer sm = bp.getAdditionalInfoMap();

            jdbcField = Dbtool.getJdbcFieldAttrByJavaType(bp.getMappedJavaType(), errInfo);
            assert jdbcField != null;

            argClasses = new Class[1];
            argClasses[0] = int.class;
            try {
                meth = stmtRealClass.getMethod(jdbcField.getFuncGetName(), argClasses);

                argValues = new Object[1];
                argValues[0] = entry.getKey();

                Object o = meth.invoke(rs, argValues);
                if (runtimeBindedPropertyValues_toWriteBack != null) {
                    // Values are written back under the binding's target variable name, including
                    // nulls.
                    runtimeBindedPropertyValues_toWriteBack.put(bp.getOutputBindingTargetVar(), o);
                }

                if (blogNodeTrail != null && blogNodeBindOs != null) {
                    // Bind records are made only when both a trail and a queue are supplied, and
                    // carry the trail's node log serial. A null value is logged as an empty
                    // string.
                    WflogNodeBindO b = new WflogNodeBindO(blogNodeTrail.getNodeLogSerial(),
                            bp.getRuntimePropName(), bp.getOutputBindingTargetVar(),
                            bp.getDispSerial(), o == null ? "" : o.toString());
                    blogNodeBindOs.add(b);
                }

            } catch (Exception e) {
                Ret ret = Ret.getFailureRet(e.toString());
                log.error(Toolfunc.getCallLocation(e.getStackTrace()) + ":" + e.getMessage(), e);
                return ret;
            }

        }

        return Ret.getSuccessRet();
    }

    /**
     * Example: inputs with serials 1 and 2 and a Return-type output with serial 3 give max 3,
     * reduced to 2, and so "{?=call p(?,?)}". A single Return output alone gives "{?=call p()}".
     */
    public static String prepareBindings(String procName,
            Map<String, RuntimeBindedPropValue_Input> runtimeBindedPropValues_input,
            Map<String, RuntimeBindedPropValue_Output> runtimeBindedPropValues_output,
            Map<Integer, RuntimeBindedPropValue_Input> inputVarBuf,
            Map<Integer, RuntimeBindedPropValue_Output> outputVarBuf) {
        StringBuffer sql = new StringBuffer();
        sql.append("call ").append(procName).append('(');

        assert runtimeBindedPropValues_input != null;
        assert runtimeBindedPropValues_output != null;

        int maxSeizeSymbol = 0;//--将占位符的最大值计算得到。--/
        for (RuntimeBindedPropValue_Input pb : runtimeBindedPropValues_input.values()) {
            maxSeizeSymbol = Math.max(maxSeizeSymbol, pb.getDispSerial());
            // The input and output buffers are filled here, keyed by display serial; the overload
            // below expects them already filled.
            inputVarBuf.put(pb.getDispSerial(), pb);
        }

        SimpleStringMapComposer sm;
        DbConst.ProcParaType io;
        boolean returnSymbolSeized = false;
        for (RuntimeBindedPropValue_Output pb : runtimeBindedPropValues_output.values()) {
            sm = pb.getAdditionalInfoMap();
            io = DbConst.getProcParaType(sm.getVal("ProcPara.Type", DbConst.ProcParaType.Unknown.toString()));
            if (io == DbConst.ProcParaType.Return) {
                // Every output typed Return puts "?=" in front of the text. Its serial still
                // counts toward the maximum, which is why one is subtracted below.
                sql.insert(0, "?=");
                returnSymbolSeized = true;
            }
            maxSeizeSymbol = Math.max(maxSeizeSymbol, pb.getDispSerial());
            outputVarBuf.put(pb.getDispSerial(), pb);
        }

        if (returnSymbolSeized) {
            maxSeizeSymbol--;//--存在"?="参数占位符，则重置参数中的"?"占位符的个数。
        }

        for (int idx = 0; idx < maxSeizeSymbol; idx++) {
            sql.append("?,");
        }

        // With no placeholders there is no trailing comma to drop.
        if (maxSeizeSymbol != 0) {//--避免代之存在、甚至全部存在"?以及?="的操作模式。--/
            Stringtool.reduceLength(sql, 1);//--丢弃最后一个字符','
        }

        sql.append(')');
        sql.insert(0, '{').append('}');

        return sql.toString();
    }

    /**
     * Same text as the overload above, but takes buffers already keyed by display serial. It puts
     * the outputs back under the same keys and does not touch the input buffer.
     */
    public static String prepareBindings(String procName,
            Map<Integer, RuntimeBindedPropValue_Input> inputVarBuf,
            Map<Integer, RuntimeBindedPropValue_Output> outputVarBuf) {
        StringBuffer sql = new StringBuffer();
        sql.append("call ").append(procName).append('(');

        int maxSeizeSymbol = 0;//--将占位符的最大值计算得到。--/
        for (RuntimeBindedPropValue_Input pb : inputVarBuf.values()) {
            maxSeizeSymbol = Math.max(maxSeizeSymbol, pb.getDispSerial());
        }

        SimpleStringMapComposer sm;
        DbConst.ProcParaType io;
        boolean returnSymbolSeized = false;
        for (RuntimeBindedPropValue_Output pb : outputVarBuf.values()) {
            sm = pb.getAdditionalInfoMap();
            io = DbConst.getProcParaType(sm.getVal("ProcPara.Type", DbConst.ProcParaType.Unknown.toString()));
            if (io == DbConst.ProcParaType.Return) {
                sql.insert(0, "?=");
                returnSymbolSeized = true;
            }
            maxSeizeSymbol = Math.max(maxSeizeSymbol, pb.getDispSerial());
            outputVarBuf.put(pb.getDispSerial(), pb);
        }

        if (returnSymbolSeized) {
            maxSeizeSymbol--;//--存在"?="参数占位符，则重置参数中的"?"占位符的个数。
        }

        for (int idx = 0; idx < maxSeizeSymbol; idx++) {
            sql.append("?,");
        }

        if (maxSeizeSymbol != 0) {//--避免代之存在、甚至全部存在"?以及?="的操作模式。--/
            Stringtool.reduceLength(sql, 1);//--丢弃最后一个字符','
        }

        sql.append(')');
        sql.insert(0, '{').append('}');

        return sql.toString();
    }
}
