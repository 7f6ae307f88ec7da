/*
 * Serves the remote SMS interface over RMI: callers send messages, pull received ones, and read
 * the configured receivers and function groups. Sending turns the called list into phone numbers,
 * looking up "rid:" entries in the service config's receiver table. It then splits the text into
 * 70-character pieces and queues each piece for each number in the service's channel pool.
 * Receiving reads and flags SmsRecvLog rows through the service's embedded persistence API, using
 * one "bca" handle per call.
 */
package com.dormelio.service.sms;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_BcaSMS;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.db.HqlParameters;
import com.dormelio.pub.util.UniqueArrayList;
import com.dormelio.service.sms.po.SmsRecvLog;
import com.dormelio.service.sms.pub.SmsUnit_toSend;
import com.dormelio.templ.pub.WfUnicastRemoteObject;

import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Hibernate;

public class I_BcaSMS_Impl extends WfUnicastRemoteObject implements I_BcaSMS {

    SmsService app;
    /**
     * Read from the service in the constructor, so the service must build its pool before creating
     * this object.
     */
    final WfSmsChannelPool smsChannelPool;

    public I_BcaSMS_Impl(SmsService app, String wholeURL) throws RemoteException{
        super(wholeURL);
        this.app = app;
        smsChannelPool = app.smsChannelPool;
    }

    /**
     * One Ret instance reused by every persistence call made by getNewReceivedSms.
     */
    Ret ret = new Ret();

    @Override
    public SRDU getNewReceivedSms(int smsGroupId) throws RemoteException {
        // takes the oldest unread message of the group and marks it as read.
        PersistClientApi api = app.getEmbededPsApi();
        assert api.isReady();
        // The finally block frees this handle on every exit, including the no-message return.
        int handle = api.getHandle("bca", ret);
        assert handle > 0;
        try {
            String hql = String.format("from %s t where t.businessReadFlag=? and t.smsGrpId=? order by t.recvSerial",
                    SmsRecvLog.class.getName());
            HqlParameters p = new HqlParameters();
            p.addParameter(Hibernate.BOOLEAN, false);
            p.addParameter(Hibernate.INTEGER, smsGroupId);
            // Only unread rows of the given group match, ordered by ascending recvSerial, so the
            // row returned has the lowest serial.
            SmsRecvLog msg = (SmsRecvLog) api.hqlQuery_uniqueResult(handle, hql, p, ret);
            if(msg==null)
                return SRDU.getFailureRDU("no new message.");
            // Flagging the row by its recvSerial makes the next call skip it and move on to the
            // next serial.
            hql = String.format("update %s t set t.businessReadFlag=? where t.recvSerial=?", SmsRecvLog.class.getName());
            p.clear();
            p.addParameter(Hibernate.BOOLEAN, true);
            p.addParameter(Hibernate.LONG, msg.getRecvSerial());
            api.hqlUpdate(handle, hql, p, ret);
            assert ret.isRetSuccess();
            SRDU rdu = SRDU.getSuccessRDU();
            rdu.setRetObject(msg);
            return rdu;
        }
        finally {
            api.freeHandle(handle, ret);
        }
    }

    @Override
    public SRDU getVersion() throws RemoteException {
        return SRDU.getSuccessRDU("ExampleSMS 3.0.6");
    }

    @Override
    public SRDU sendSms(String called,
                        String calling, String chargeNum, String message, Timestamp expiredSendTime) throws RemoteException {

        StringBuilder content = new StringBuilder(message);
        int errors = 0;
        StringBuffer errInfo = new StringBuffer();
        assert called != null;
        List<String> parsedCalledList = new UniqueArrayList<>();
        // Entries are split on semicolons and blank ones are skipped; "rid:user01; 10086" yields
        // the numbers stored for receiver user01, then 10086.
        for(String s : called.split(";")) {
            s = s.trim();
            if(s.length()==0) continue;
            parsedCalledList.addAll( getNumberByRid(s) );
        }
        // Also reached when every entry was a rid that is not configured.
        if(parsedCalledList.isEmpty())
            return SRDU.getFailureRDU("called is empty.");

        // long messages are sent in pieces of 70 characters
        while(content.length()>70) {
            String subContent = content.substring(0, 70);
            for (String cell : parsedCalledList) {
                SmsUnit_toSend msg = new SmsUnit_toSend(cell, calling, chargeNum, subContent, expiredSendTime);
                // Failures are counted per piece and number, and errInfo gathers the pool's
                // messages for the failure reply.
                if (!smsChannelPool.insertMessageToSendBuffer(msg, errInfo))
                    errors++;
            }
            content.delete(0, 70);
        }

        // Always runs, so a text of 70 characters or fewer, even an empty one, goes out as a
        // single piece.
        for (String cell : parsedCalledList) {
            SmsUnit_toSend msg = new SmsUnit_toSend(cell, calling, chargeNum, content.toString(), expiredSendTime);
            if (!smsChannelPool.insertMessageToSendBuffer(msg, errInfo))
                errors++;
        }

        if(errors==0)
            return SRDU.getSuccessRDU("");
        else
            return SRDU.getFailureRDU(errInfo);
    }

    /**
     * Expands one called entry: "rid:<id>" becomes that receiver's number list, or nothing plus a
     * warning if the id is unknown; any other entry is used as the number itself.
     */
    private List<String> getNumberByRid(String s) {
        List<String> numbers = new ArrayList<>();
        String ridPrefix = "rid:";
        if(s.startsWith(ridPrefix)) {
            String rid = s.substring(ridPrefix.length());
            SmsReceiver r = app.cfg.getSmsReceivers().get(rid);
            if(r!=null)
                numbers.addAll(r.numberList);
            else
                log.warn("SmsReceiver <%s> not found. sending ignored.", rid);
        }
        else {
            numbers.add(s);
        }
        
        return numbers;
    }

    @Override
    public SRDU getSmsReceivers() throws RemoteException {
        SRDU rdu = SRDU.getSuccessRDU();
        rdu.setRetObject(app.cfg.getSmsReceivers());
        return rdu;
    }

    @Override
    public SRDU getSmsFuncGroups() throws RemoteException {
        SRDU rdu = SRDU.getSuccessRDU();
        rdu.setRetObject(app.getSmsFuncGroups());
        return rdu;
    }

    @Override
    public SRDU getProcessKeyDesc() throws RemoteException {
        return SRDU.getSuccessRDU("尚未实现");
    }
}
