/*
 * Holds the AT command names and numeric codes used to drive a modem in PDU mode, as plain
 * constants with no behaviour. The numeric codes overlap: NEW_MSG and FIRSTMESSAGE are both 0, and
 * OLD_MSG, ALLREADMESSAGE and INDEXS are all 1. Their meaning therefore comes from the command
 * they go with, not from the value alone.
 */
package com.dormelio.service.sms.pdu;

public class AtCommand_onPdu {

    /**
     * Only AT is a full command; the rest are bare names without the AT+ prefix, which callers
     * must add.
     */
    public static final String ATD = "ATD";      // 拨号
    public static final String ATH = "ATH";      // 挂断
    public static final String ATA = "ATA";      // 应答
    public static final String AT = "AT";      // AT命令
    public static final String CMGF = "CMGF";    // 选择短信息格式
    public static final String CMGS = "CMGS";    // 发送短信息
    public static final String CSMS = "CSMS";    // 选择短信息服务
    public static final String CMGR = "CMGR";    // 阅读短信息
    public static final String CMGL = "CMGL";    // 显示短信息
    public static final String CNMI = "CNMI";    // 新信息显示
    public static final String CMGW = "CMGW";    // 写短信息到内存
    public static final String CMSS = "CMSS";    // 从存储器发送短信息
    public static final String CMGD = "CMGD";    // 删除短信息
    public static final String CSCA = "CSCA";    // 选择短信息中心号码
    public static final String CMEE = "CMEE";    // 选择错误提示格式

    // 短信结束符（ctrl+z）
    public static final String CTRL_Z = String.format("%c", 0x1A);

    // 短信息格式为“OLD_MSG”
    public final static int OLD_MSG = 1;
    // 短信息格式为“NEW_MSG”
    public final static int NEW_MSG = 0;
    // 短信息格式为“ALLMESSAGE”类型
    public final static int ALLMESSAGE = 4;
    // 第一个短信息
    public final static int FIRSTMESSAGE = 0;
    // 所有读过的短信息类型
    public final static int ALLREADMESSAGE = 1;
    // 删除短信息的方式索引
    public final static int INDEXS = 1;

}
