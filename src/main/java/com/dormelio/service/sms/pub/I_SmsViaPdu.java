package com.dormelio.service.sms.pub;

import com.dormelio.service.sms.impl.WfSmsChannelOnPDU;

import java.io.IOException;

/**
 * 短信接入能力，提供语音接入所需要的能力，如通话、短信等等
 */
public interface I_SmsViaPdu extends I_Sms {

    /**
     * 初始化web对象 提供Sagem 977C和977V的配置介绍。
     * 通信至少9600速率；相比较而言，则为115200，因为各国情况不同，千万别使用本功能！ 否则将无法正常使用！ WFURL.openURL
     * IP_ADDRESS_MOXA + "<URL>index.htm</URL>" + "
     * <BASE>sagem7xxbase.htm</BASE>" + "<PASSWORD>YOUR_PASSWORD</PASSWORD>" +
     * "<RELOGIN>0</RELOGIN>" + "
     * <VALUE>Value=1021$9600</VALUE>" + "</WFURL>";
     * 
     * @param url
     * @param simPin
     * @return
     */
    public boolean init(String url, String simPin);

    /**
     * 设置终端信息，如URL网址，账号、口令信息等等。 提供Sagem 977C和977V的配置介绍。
     * 通信至少9600速率；相比较而言，则为115200，因为各国情况不同，千万别使用本功能！ 否则将无法正常使用！ WFURL.openURL
     * IP_ADDRESS_MOXA + "<URL>index.htm</URL>" + "
     * <BASE>sagem7xxbase.htm</BASE>" + "<PASSWORD>YOUR_PASSWORD</PASSWORD>" +
     * "<RELOGIN>0</RELOGIN>" + "
     * <VALUE>Value=1021$9600</VALUE>" + "</WFURL>";
     * 
     * @param netInfo
     * @return
     */
    public boolean setNetInfo(String netInfo);

    /**
     * The parameter type is the concrete WfSmsChannelOnPDU class, so every user of this interface
     * depends on that implementation package.
     */
    public void setSmsChannel(WfSmsChannelOnPDU smsChannel);

    /**
     * Typed to the same concrete class as setSmsChannel.
     */
    public WfSmsChannelOnPDU getSmsChannel();

    /**
     * 根据该类具体实现被叫时，发送接听摘机 AT+FCLASS=8;+VNH=0;D
     * 
     * @return
     */
    public boolean answer();

    /**
     * 取得该通道当前的所有状态。
     * 
     * @return
     */
    public boolean isSuccessed();

    /**
     * 对无应答的通话，自动终止记录。
     * 
     * @return
     */
    public boolean isNoAnswer() throws IOException;

    /**
     * 当前有电话，
     * 
     * @return
     */
    public boolean haveACall();

    /**
     * 当前忙
     * 
     * @return
     */
    public boolean nowBusy();

    /**
     * 当前无应答
     * 
     * @return
     */
    public boolean noAnswer();

    /**
     * 当前无代理号码
     * 
     * @return
     */
    public boolean noCarrier();

    /**
     * 根据该类的具体实现，通知对方挂机
     * 
     * @return
     */
    public boolean hangup(int indexID, StringBuffer configText);

}
