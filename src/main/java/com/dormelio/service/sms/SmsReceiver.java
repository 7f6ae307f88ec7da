/*
 * Holds a named receiver and its semicolon-separated number string, and keeps a parsed number list
 * in step with that string; I_BcaSMS_Impl expands "rid:" entries into this list.
 */
package com.dormelio.service.sms;

import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.ArrayList;
import java.util.List;

public class SmsReceiver implements java.io.Serializable {
    public static Log log = LogFactory.getLog();
    private String id;
    private String receiver;

    public SmsReceiver(String id, String receiver) {
        this.id = id;
        setReceiver(receiver);
    }

    public String getId() {
        return this.id;
    }
    public void setId(String aId) {
        id = aId;
    }
    public String getReceiver() {
        return this.receiver;
    }

    public void setReceiver(String aReceiver) {
        // Null is stored as an empty string, which parses to an empty list; each call reparses.
        receiver = aReceiver==null?"":aReceiver;
        parseReceiver();
    }

    List<String> numberList = new ArrayList<>();
    private void parseReceiver()  {
        // Cleared first so the new string replaces the old numbers; " 10086; ;139 " yields 10086
        // and 139.
        numberList.clear();
        for(String s : receiver.split(";")) {
            s = s.trim();
            if(s.length()==0) continue;
            numberList.add(s);
        }
        if(SGlobal.debugLogEnable)
            log.debug("SmsReceiver <%s> receiverlist: <%s>", id,  Toolfunc.collectionToString(numberList, ";"));
    }
}
