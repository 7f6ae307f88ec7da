/*
 * Carries the reply of a remote call: the return code and info text from Ret, plus an optional
 * retObject payload. Static factories use 0 for success, -1 for failure and 1 for success with a
 * warning. Printf-style variants format the info through java.util.Formatter, and _L variants also
 * log it at error level.
 */
package com.dormelio.api.remote;

import com.dormelio.api.pub.Ret;

import java.util.Formatter;

/**
 * <code>Ret</code> plus optional retObject.
 * it's a reply to I_WfRemote interface.
 */
public class SRDU extends Ret
{
    /**
     * Kept fixed so that replies serialized on one side of an RMI call still deserialize on the
     * other.
     */
    private static final long  serialVersionUID         = 20090527L;
    /**
     * These three constants are single shared instances, so calling setRetObject or reset on one
     * changes it for every holder.
     */
    public static final SRDU   _SUCCESS_RDU_            = getSuccessRDU();
    public static final SRDU   _FAILURE_UNSURPPORTED_RDU_ = getFailureRDU("unsurpported");
    public static final SRDU   _FAILURE_NULL_RDU_       = getFailureRDU("null");
    /**
     * Travels inside the serialized reply, so any value set here must be serializable for the
     * reply to cross RMI.
     */
    private Object              retObject   = null;

    /** <p>base constructor.</p> */
    public SRDU()
    {
        super(0, "");
    }

    public SRDU ( int retVal, String aInfo )
    {
        super(retVal, aInfo);
    }

    public SRDU(Ret ret)
    {
        super(ret.getRetVal(), ret.getInfoString());
    }

    /**
     * @return the retObject
     */
    public Object getRetObject()
    {
        return retObject;
    }

    /**
     * @param aRetObject the retObject to set
     */
    public void setRetObject(Object aRetObject)
    {
        this.retObject = aRetObject;
    }

    public static SRDU getRDU(boolean success)
    {
        return new SRDU(success ? 0 : -1, "");
    }    
    
    /**
     * get a RDU, 0 means success, -1 means failure.
     * <p>it doesn't print to LOG any message</p>
     * 
     * @param success
     * @param info
     */
    public static SRDU getRDU(boolean success, String info)
    {
        return new SRDU(success ? 0 : -1, info);
    }
        
    public static SRDU getSuccessRDU(StringBuffer aInfo)
    {
        return new SRDU(0, aInfo.toString());
    }

    public static SRDU getSuccessRDU()
    {
        return getSuccessRDU("");
    }

    /**
     * With fmt "%d flows" and args 3 the info becomes "3 flows". A null fmt gives an empty info. A
     * fmt with more conversions than args makes Formatter throw MissingFormatArgumentException.
     */
    public static SRDU getSuccessRDU(String fmt, Object... args)
    {
        String info;
        if ( null == fmt )
        {
            info = "";
        }
        else
        {
            info = new Formatter().format(fmt, args).toString();
        }
        return new SRDU(0, info);
    }

    /**
     * A call with a single String lands here rather than in the format overload, so a % in the
     * text is kept as is; a null string is passed to Ret unchanged.
     */
    public static SRDU getSuccessRDU(String aInfoString)
    {
        return new SRDU(0, aInfoString);
    }

    public static SRDU getFailureRDU_L(String aInfoString)
    {
        SRDU rdu = getFailureRDU(aInfoString);
        log.error(rdu.getInfoString());
        return rdu;
    }

    /**
     * A null info is replaced by "failure", so failure replies built here never carry null text.
     */
    public static SRDU getFailureRDU(String aInfoString)
    {
        if ( null == aInfoString )
        {
            aInfoString = "failure";
        }
        return new SRDU(-1, aInfoString);
    }

    /**
     * Forwards args as an array to the formatting overload, then logs the resulting text at error
     * level.
     */
    public static SRDU getFailureRDU_L(String fmt, Object... args)
    {
        SRDU rdu = getFailureRDU(fmt, args);
        log.error(rdu.getInfoString());
        return rdu;
    }

    public static SRDU getFailureRDU(String fmt, Object... args)
    {
        String info;
        if ( null == fmt )
        {
            info = "failure";
        }
        else
        {
            info = new Formatter().format(fmt, args).toString();
        }
        return new SRDU(-1, info);
    }

    /**
     * A null StringBuffer throws NullPointerException, because toString is called before any null
     * check.
     */
    public static SRDU getFailureRDU(StringBuffer aInfo)
    {
        return getFailureRDU(aInfo.toString());
    }

    /**
     * Appending the object uses its toString, so a payload gives "retObject: " followed by that
     * text.
     */
    public String overview()
    {
        StringBuffer s = new StringBuffer();
        if ( null == retObject )
        {
            s.append("retObject: null");
            return s.toString();
        }

        s.append("retObject: ").append(retObject);
        return s.toString();
    }

    @Override
    public void reset()
    {
        // Clears the inherited state first and then the payload, so a reused instance keeps no
        // stale object.
        super.reset();
        retObject = null;
    }

    /**
     * Gives return code 1 when withWarn is true and 0 otherwise; no other factory here produces 1.
     */
    public static SRDU getSuccessRDU(boolean withWarn)
    {
        return new SRDU(withWarn?1:0, "");
    }

}
