/*
 * Result passed back from operations: an integer status plus a mutable text buffer describing it.
 * Static factories build successes, failures and communication failures, formatting text with
 * java.util.Formatter, while instance setters overwrite status and text in place so a
 * caller-supplied Ret can be filled in by the callee. Only status 0 or 1 counts as success.
 */
package com.dormelio.api.pub;

import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.Serializable;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlTransient;

/**
 * 本类用于返回值, 为设计简单通常内部不做同步保护
 */
public class Ret implements Serializable {
    private static final long serialVersionUID = 20090527L;
    public static Log log= LogFactory.getLog();

    /**
     * RET_UNKNOWN and RET_COMMERROR share the value -2, so getValAsString shows both as
     * VAL_NOTRETURNED(-2).
     */
    public static final int RET_SUCCESS = 0, RET_SUCCESSWITHWARN = 1, RET_FAILURE = -1, RET_COMMERROR=-2,RET_UNKNOWN=-2;
    static Map<Integer, String> retValStringMaps=new HashMap<Integer, String>();

    static {
        retValStringMaps.put(RET_SUCCESS,"VAL_OK");
        retValStringMaps.put(RET_SUCCESSWITHWARN,"VAL_OKWITHWARN");
        retValStringMaps.put(RET_FAILURE,"VAL_FAILURE");
        retValStringMaps.put(RET_COMMERROR,"VAL_NOTRETURNED");
    }

    /**
     * Shared instances built at class load, after the name map above; a setter called on one
     * changes it for every holder.
     */
    public static final Ret _SUCCESS_RET_ = getSuccessRet();
    public static final Ret _FAILURE_UNSURPPORTED_RET_ = getFailureRet("unsurpported");
    public static final Ret _IGNORED_RET_ = getFailureRet("ignored");

    protected int retVal;
    protected StringBuffer info;

    /**
     * Status -2 with the exception message followed by the stack text from Toolfunc.
     */
    public static Ret getCommFailureRet(Exception e){
        return new Ret(Ret.RET_COMMERROR,e.getMessage()+" at:"+ Toolfunc.getExStack(e));
    }

    /**
     * A fresh Ret starts as -2 with empty text, so isRetSuccess stays false until a callee sets a
     * status.
     */
    public Ret() {
        this(RET_COMMERROR, "");
    }

    public Ret(final int val, final String text) {
        setRetVal(val);
        info = new StringBuffer(text);
    }

    public void reset(){
        setRetVal(RET_COMMERROR);
        setInfo("");
    }

    public boolean isRetSuccess() { return retVal == RET_SUCCESS || retVal == RET_SUCCESSWITHWARN; }

    /**
     * True for every status except 0, so failures count here as well as warnings.
     */
    public boolean isWarnsExist() { return retVal != RET_SUCCESS; }

    /**
     * Example: -1 gives "VAL_FAILURE(-1)"; 5 gives "unregistered return value(5)".
     */
    public static String getValAsString(final Integer val) {
        final String s = retValStringMaps.get(val);
        return s != null ? s + "("+val+")" : "unregistered return value("+val+")";
    }

    public static boolean isRetSuccess(final int retVal) {
        return retVal == RET_SUCCESS || retVal == RET_SUCCESSWITHWARN;
    }

    public static boolean isWarnsExist(final int retVal) { return retVal != RET_SUCCESS; }

    public int getRetVal() {
        return retVal;
    }

    @XmlTransient
    public void setFailure(final StringBuffer text) {
        retVal = RET_FAILURE;
        info.setLength(0);
        info.append(text);
    }

    public void setRetVal(final int retVal) {
        this.retVal = retVal;
    }

    @XmlTransient
    public String getInfoString() {
        return info.toString();
    }

    @XmlTransient
    public void setInfo(final String text) {
        info = new StringBuffer(text);
    }

    /**
     * Keeps the caller's buffer itself; later setSuccess, setFailure or addInfo calls write into
     * it.
     */
    public void setInfo(final StringBuffer info) {
        this.info = info;
    }

    @Override
    public String toString() {
        return new StringBuilder("retVal=").append(retVal).append("; info=").append(info).toString();
    }

    /**
     * Afterwards both objects hold the same StringBuffer, so in-place setters on either change the
     * other's text until setInfo gives one a new buffer.
     */
    public void copyFrom(final Ret ret) {
        retVal=ret.retVal;
        info=ret.info;
    }

    @XmlTransient
    public void setSuccess(final String text) {
        retVal = RET_SUCCESS;
        info.setLength(0);
        info.append(text);
    }

    @XmlTransient
    public void setFailure(final String text) {
        retVal = RET_FAILURE;
        info.setLength(0);
        info.append(text);
    }

    @XmlTransient
    public void setFailure(final String format, Object... args) {
        retVal = RET_FAILURE;
        info.setLength(0);
        info.append(new Formatter().format(format, args).toString());
    }

    /**
     * Appends without touching the status; on a bad format the text is left as it was and an error
     * with the call stack is logged.
     */
    public void addInfo(final String format, Object... args) {
        try {
            info.append(new Formatter().format(format, args).toString());
        }
        catch (Exception e){
            log.error("error format <"+format+"> on log.\r\nat:\r\n"+ Toolfunc.getCallStack(1, 6));
        }
    }

    @XmlTransient
    public StringBuffer getInfo() {
        return info;
    }

    public static Ret getSuccessRet() {
        return getSuccessRet("");
    }

    /**
     * Example: ("%d items", 3) gives status 0 with "3 items"; a null format gives empty text.
     */
    public static Ret getSuccessRet(final String format, Object... args) {
        String info;
        if(format==null){
            info="";
        }
        else {
            info=new Formatter().format(format,args).toString();
        }
        return new Ret(RET_SUCCESS,info);
    }

    /**
     * A single string picks this overload over the varargs one, so it is not parsed as a format,
     * and null becomes "failure".
     */
    public static Ret getFailureRet(final String info) {
        return new Ret(RET_FAILURE,info==null?"failure":info);
    }

    public static Ret getFailureRet(final String format, Object... args) {
        String info;
        if(format==null){
            info="failure";
        }
        else {
            info=new Formatter().format(format,args).toString();
        }
        return new Ret(RET_FAILURE,info);
    }

    public static Ret getCommFailureRet(final String info) {
        return new Ret(RET_COMMERROR,info==null?"failure":info);
    }

    public static Ret getCommFailureRet(final String format, Object... args) {
        String info;
        if(format==null){
            info="failure";
        }
        else {
            info=new Formatter().format(format,args).toString();
        }
        return new Ret(RET_COMMERROR,info);
    }

    public static Ret getRet(final boolean bSucceed, final String info) {
        return new Ret(bSucceed ? RET_SUCCESS : RET_FAILURE, info);
    }

    @XmlTransient
    public void setCommFailure(final String text){
        retVal = RET_COMMERROR;
        info.setLength(0);
        info.append(text);
    }

}
