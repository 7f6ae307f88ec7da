/*
 * Contract for an SMS transport: connect from properties, send one message, disconnect, each
 * reporting a Ret.
 */
package com.dormelio.service.sms;

import com.dormelio.api.pub.Ret;
import com.dormelio.service.sms.pub.SmsUnit_toSend;

import java.util.Properties;

public interface I_SmsProtocal {

    Ret sendMessage(SmsUnit_toSend s);

    Ret connect(Properties smsCfgTable);
    Ret disConnect();

}
