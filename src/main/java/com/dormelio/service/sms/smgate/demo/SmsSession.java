/*
 * Keeps one SGIP session to an SMS gateway over a plain socket and sends messages on it. The calls
 * must come in order: setPara_SGIP stores the address, login and submit settings in fields;
 * connectGate opens the socket, sends a Bind and reads one reply; sendMessage writes Submit
 * packets on the same streams; disconnectGate sends an Unbind and closes the socket. The socket,
 * its two streams and the command reader created in connectGate are the state the later methods
 * share. Most failures are logged and returned as SRDU failure results carrying the error text.
 */
package com.dormelio.service.sms.smgate.demo;

import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.rmi.RemoteException;

import spApi.Bind;
import spApi.BindResp;
import spApi.SGIP_Command;
import spApi.SGIP_Exception;
import spApi.Submit;
import spApi.SubmitResp;
import spApi.Unbind;
import spApi.UnbindResp;

public class SmsSession
{
    public static Log log = LogFactory.getLog();
    public Integer handle;

    Socket sock = null;

    OutputStream out = null;

    InputStream in = null;

    Bind bind = null;

    UnbindResp unresp = null;

    /**
     * Reader created by connectGate. Replies in sendMessage and disconnectGate are read through
     * it, so those calls need connectGate to have run first.
     */
    SGIP_Command sgipCommand = null;

    /**
     * Holds the most recent reply read from the gateway by any of the three session methods.
     */
    SGIP_Command tmpSgipCmd = null;

    int nodeid;

    String ip;

    int port;

    String userid;

    String password;

    String spNumber;

    String corpId;

    String serviceType;

    int feeType;

    String feeValue;

    String givenValue;

    int agentFlag;

    int morelatetoMTFlag;

    int priority;

    String expireTime;

    String scheduleTime;

    int reportFlag;

    int tp_pid;

    int tp_udhi;

    int messageType;

    public int silenceLen = 0;

    /**
     * Connection state letter: 'u' from construction and after disconnectGate, 'c' once
     * connectGate has opened the socket.
     */
    public char status;

    public SmsSession(Integer handle)
    {
        status = 'u';
        this.handle = handle;
    }

    public SRDU sendMessage(String called, String calling, String chargeNum, String message) throws RemoteException
    {
        StringBuffer info = new StringBuffer();

        String smsuser;

        // Both numbers get a leading 86 unless they already start with it, e.g. 13800000000
        // becomes 8613800000000 while 8613800000000 is kept. These checks run before the try, so a
        // null called or chargeNum throws out of the method instead of producing a failure result.
        if(called.startsWith("86"))
            smsuser = called;
        else
            smsuser = "86"+called;

        String smscharge;
        if(chargeNum.startsWith("86"))
        	smscharge = chargeNum;
        else
        	smscharge="86"+chargeNum;

        if (SGlobal.debugLogEnable) log.debug("SMS Session para: " + overview());
        try
        {
            Submit submit = null;

            SubmitResp submitresp = null;

            //发送内容
            submit = new Submit(nodeid);

            // All settings except the two numbers and the content come from the fields stored by
            // setPara_SGIP, so it must have run first or default field values are sent.
            submit.setSPNumber(spNumber);

            submit.setChargeNumber(smscharge);

            submit.setUserNumber(smsuser);

            submit.setCorpId(corpId);

            submit.setServiceType(serviceType);

            submit.setFeeType(feeType);

            submit.setFeeValue(feeValue);

            submit.setGivenValue(givenValue);

            submit.setAgentFlag(agentFlag);

            submit.setMOrelatetoMTFlag(morelatetoMTFlag);

            submit.setPriority(priority);

            submit.setExpireTime(expireTime);

            submit.setScheduleTime(scheduleTime);

            submit.setReportFlag(reportFlag);

            submit.setTP_pid(tp_pid);

            submit.setTP_udhi(tp_udhi);

            submit.setMessageType(messageType);

            //--------------------------------------------
            //判断如果短信过长进行分割发送
            //--------------------------------------------
            if (message.length() > 140)
            {
                // Text over 140 characters is cut into pieces of at most 136, each written with
                // the same Submit object after its content is replaced. For 300 characters the
                // loop writes 136, then 136, then the remaining 28 and stops; 141 characters give
                // 136 and 5, while exactly 140 goes out in one piece below.
                String s;

                while (true)
                {
                    s = message.substring(0, Math.min(136, message.length()));

                    submit.setContent(15, s);

                    submit.write(out);

                    if (SGlobal.debugLogEnable) log.debug("sms(" + smsuser + "/" + s + ")");

                    // The check comes after the write, so the last, shorter piece is still sent
                    // before the loop ends.
                    if (message.length() <= 136) break;

                    message = message.substring(136);
                }
            }
            else
            {
                submit.setContent(15, message);

                submit.write(out);

                if (SGlobal.debugLogEnable) log.debug("sms(" + smsuser + "/" + message + ")");
            }
            //-------------------------------------------------
            //读取submitresp信息
            //-------------------------------------------------
            tmpSgipCmd = sgipCommand.read(in);

            // Only one command is read after all pieces are written, and it is treated as a
            // SubmitResp only when the id matches. A SubmitResp with a non-zero result makes the
            // call return failure.
            if (tmpSgipCmd.getCommandID() == -2147483645)
            {
                submitresp = (SubmitResp) tmpSgipCmd;

                submitresp.readbody();

                if (SGlobal.debugLogEnable) log.debug("返回SubmitResp序号" + tmpSgipCmd.getSeqno_3() + "\n" +
                        "返回SubmitResp结果" + submitresp.getResult());

                if (submitresp.getResult() != 0)
                {
                    info.append("返回SubmitResp结果" + submitresp.getResult());

                    log.error(info.toString());

                    return SRDU.getFailureRDU(info.toString());
                }
            }
        }
        catch (SGIP_Exception ex)
        {
            // Both catch blocks build the same text, the exception class name plus its toString,
            // which is logged and returned as the failure message.
            info.append(ex.getClass().getName() + ": " + ex.toString());

            log.error(info.toString());

            return SRDU.getFailureRDU(info.toString());
        }
        catch (Exception ex)
        {
            info.append(ex.getClass().getName() + ": " + ex.toString());

            log.error(info.toString());

            return SRDU.getFailureRDU(info.toString());
        }

        // Reached when the reply does not match the response id or its result is zero, so an
        // unrecognised reply still counts as success.
        return SRDU.getSuccessRDU("");
    }

    public SRDU disconnectGate()
    {
        StringBuffer info = new StringBuffer();

        Unbind term = null;

        term = new Unbind(nodeid);

        term.write(out);

        // Marked disconnected as soon as the Unbind is written and before any reply is read, so it
        // stays 'u' even if reading the reply fails.
        status = 'u';

        try
        {
            tmpSgipCmd = sgipCommand.read(in);
        }
        catch (IOException ex)
        {
            info.append(ex.getClass().getName() + ": " + ex.toString());

            log.error(info.toString());

            return SRDU.getFailureRDU(info.toString());
        }
        catch (Exception ex)
        {
            info.append(ex.getClass().getName() + ": " + ex.toString());

            log.error(info.toString());

            return SRDU.getFailureRDU(info.toString());
        }
        finally
        {
            // The stream and socket are closed whatever happened while reading the reply; an
            // exception while closing replaces any earlier result with a failure.
            try
            {
                out.close();
                sock.close();
            }
            catch (Exception ex)
            {
                info.append(ex.getClass().getName() + ": " + ex.toString());

                log.error(info.toString());

                return SRDU.getFailureRDU(info.toString());
            }
        }

        if (sgipCommand.getCommandID() == -2147483646)
        {
            unresp = (UnbindResp) tmpSgipCmd;

            // This text, built from two sequence-number parts of the reply, becomes the success
            // message; when the branch is skipped, the message is empty.
            info.append("返回Unbind时间" + tmpSgipCmd.getSeqno_2() + "\n" +
                    "返回Unbind结果" + tmpSgipCmd.getSeqno_3());

            if (SGlobal.debugLogEnable) log.debug(info.toString());
        }

        return SRDU.getSuccessRDU(info.toString());
    }

    public SRDU connectGate()
    {
        // A new reader and a new Bind are built on each call from the stored fields, so a
        // reconnect uses the current parameters.
        sgipCommand = new SGIP_Command();

        bind = new Bind(nodeid, 1, userid, password);

        BindResp resp = null;

        StringBuffer info = new StringBuffer();

        try
        {
            if (SGlobal.debugLogEnable) log.debug("SGIP connect gate:" + ip + " / " + port + " starting....");

            // If a step here fails, the method returns at once with the exception class and
            // message, and later steps are skipped.
            sock = new Socket(ip, port);

            if (SGlobal.debugLogEnable) log.debug("SGIP connect gate:" + ip + " / " + port + " ok.");

            // Marked connected once the socket exists, before the streams are opened or the login
            // is confirmed.
            status = 'c';
        }
        catch (UnknownHostException ex)
        {
            info.append(ex.getClass().getName() + ": " + ex.getMessage());

            log.error(info.toString());

            return SRDU.getFailureRDU(info.toString());
        }
        catch (IOException ex)
        {
            info.append(ex.getClass().getName() + ": " + ex.getMessage());

            log.error(info.toString());

            return SRDU.getFailureRDU(info.toString());
        }

        try
        {
            out = new DataOutputStream(sock.getOutputStream());
        }
        catch (IOException ex)
        {
            info.append(ex.getClass().getName() + ": " + ex.getMessage());

            log.error(info.toString());

            return SRDU.getFailureRDU(info.toString());
        }

        try
        {
            in = new DataInputStream(sock.getInputStream());
        }
        catch (IOException ex)
        {
            info.append(ex.getClass().getName() + ": " + ex.getMessage());

            log.error(info.toString());

            return SRDU.getFailureRDU(info.toString());
        }

        // bind.write reports problems as a return code rather than an exception; any non-zero code
        // ends the connect as a failure with that code in the text.
        int err = bind.write(out);

        if (err != 0)
        {
            info.append("发送认证到网关错误信息" + err);

            log.error(info.toString());

            return SRDU.getFailureRDU(info.toString());
        }

        try
        {
            // Exactly one reply is read after the Bind; a read error becomes a failure result.
            tmpSgipCmd = sgipCommand.read(in);
        }
        catch (IOException ex)
        {
            info.append(ex.getClass().getName() + ": " + ex.getMessage());

            log.error(info.toString());

            return SRDU.getFailureRDU(info.toString());
        }
        catch (Exception ex)
        {
            info.append(ex.getClass().getName() + ": " + ex.getMessage());

            log.error(info.toString());

            return SRDU.getFailureRDU(info.toString());
        }

        // A BindResp with a non-zero result makes the connection fail; otherwise, once any reply
        // is read, the connection counts as successful.
        if (sgipCommand.getCommandID() == -2147483647)
        {
            resp = (BindResp) tmpSgipCmd;

            resp.readbody();

            if (SGlobal.debugLogEnable) log.debug("返回BindResp序号" + tmpSgipCmd.getSeqno_3() + "\n");

            if (SGlobal.debugLogEnable) log.debug("返回BindResp结果" + resp.GetResult());

            if (resp.GetResult() != 0)
            {
                info.append("返回BindResp结果" + resp.GetResult());

                log.error(info.toString());

                return SRDU.getFailureRDU(info.toString());
            }
        }

        return SRDU.getSuccessRDU("");
    }

    /**
     * Only stores the values, with no checks, and always reports success; nothing is sent until
     * connectGate and sendMessage use them.
     */
    public SRDU setPara_SGIP(int nodeid, String ip, int port, String uid, String pwd,
            String spNumber, String corpId, String serviceType, int feeType,
            String feeValue, String givenValue, int agentFlag,
            int morelatetoMTFlag, int priority, String expireTime,
            String scheduleTime, int reportFlag, int tp_pid, int tp_udhi,
            int messageType)
    {
        this.nodeid = nodeid;

        this.ip = ip;

        this.port = port;

        this.userid = uid;

        this.password = pwd;

        this.spNumber = spNumber;

        this.corpId = corpId;

        this.serviceType = serviceType;

        this.feeType = feeType;

        this.feeValue = feeValue;

        this.givenValue = givenValue;

        this.agentFlag = agentFlag;

        this.morelatetoMTFlag = morelatetoMTFlag;

        this.priority = priority;

        this.expireTime = expireTime;

        this.scheduleTime = scheduleTime;

        this.reportFlag = reportFlag;

        this.tp_pid = tp_pid;

        this.tp_udhi = tp_udhi;

        this.messageType = messageType;

        return SRDU.getSuccessRDU("");
    }

    /**
     * Returns the helper's text for this object; sendMessage logs it at debug level before each
     * send.
     */
    public String overview()
    {
        return Wftool.overviewObjectFields(this);
    }
}
