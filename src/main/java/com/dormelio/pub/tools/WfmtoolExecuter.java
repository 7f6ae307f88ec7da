/*
 * Wraps an MClientApi connection to a server that issues, checks and clears serial numbers behind
 * one lazily created instance. getInst creates the instance and runs checkApiReady, which builds
 * the client and connects if it is not ready. The other methods call the client directly; when it
 * throws, they disconnect, log, store the exception text in the static lastExceptionMsg and return
 * false or "".
 */
package com.dormelio.pub.tools;

import com.dormelio.api.local.MClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

class WfmtoolExecuter {
    static final Log log = LogFactory.getLog();
    private static WfmtoolExecuter inst;
    private String lastErrMsg = "";
    static String lastExceptionMsg = "";

    /**
     * Only the first call runs checkApiReady; later calls return the instance even if that
     * connection attempt failed.
     */
    public static WfmtoolExecuter getInst() {
        if (inst == null) {
            inst = new WfmtoolExecuter();
            inst.checkApiReady();
        }
        return inst;
    }

    public boolean checkApiReady() {
        try {
            if (api == null) {
                api = new MClientApi();
            }
            if (api.isReady()) {
                return true;
            }
            api.connectServer();
            return api != null && api.isReady();
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            lastExceptionMsg = ex.toString();
            return false;
        }
    }


    boolean checkMSerialUsable(String mserial) {
        try {
            return api.checkMSerialUsable(mserial);
        } catch (Exception ex) {
            api.disconnectServer();
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            lastExceptionMsg = ex.toString();
            return false;
        }
    }

    /**
     * 得到以prefix为前缀的下一个序列号
     * @param prefix
     * @param digitTextLen
     * @return
     */
    String getNextMSerial(String prefix, int digitTextLen) {
        try {
            Ret ret = new Ret();
            // A failure reported through ret is kept in lastErrMsg, while the returned text is
            // still passed back.
            String s = api.getNextMSerial(prefix, digitTextLen, ret);
            if (!ret.isRetSuccess()) {
                lastErrMsg = ret.getInfoString();
            }
            return s;
        } catch (Exception ex) {
            api.disconnectServer();
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            lastExceptionMsg = ex.toString();
            return "";
        }

    }


    /**
     * 清除指定的序列号
     * @param mserial
     * @return
     */
    boolean clearMSerial(String mserial) {
        try {
            return api.clearMSerial(mserial).isRetSuccess();
        } catch (Exception ex) {
            api.disconnectServer();
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            lastExceptionMsg = ex.toString();
            return false;
        }
    }

    /**
     * Created by checkApiReady; the other methods use it without a null check, so checkApiReady
     * must have run first, as getInst ensures.
     */
    private MClientApi api;

}
