package com.dormelio.service.sms.pub;

import java.io.IOException;
import java.util.List;

/**
 * 不管基于什么样的驱动程序、过程、接口等等，都应必须使用I_Sms做为上层服务的接口。
 * 不提供接收短信的接口。 1. 接收短信通过main方法的线程进行。 2. 获得短信，仅为了得知某些运行时信息。
 * 但是OO强调依赖抽象，不依赖实现或配置工具。
 * 
 */
public interface I_Sms {

    /**
     * 发送短信
     * 
     * @param recipient
     * @param sms
     * @return
     * @throws Exception
     */
    public boolean sendMessage(String recipient, String sms) throws Exception;

    /**
     * 获取所有新的信息
     * 
     * @return
     * @throws Exception
     */
    public List<SmsUnit_received> getAllNewMessage() throws Exception;

    /**
     * 获取所有旧的（在SIM中的）信息
     * 
     * @return
     * @throws Exception
     */
    public List<SmsUnit_received> getAllOldMessage() throws Exception;

    /**
     * 删除所有旧的（在SIM中的）信息
     * 
     * @return
     * @throws IOException
     */
    public boolean deleteAllOldMessage() throws IOException;

    /**
     * 为释放相关资源，需要程序尽量删除所有的收信日志作为中间暂存平台 从各种手机卡中把发件箱、收件箱、未发出的短信等都完全删除；
     * 从各种与后台程序交互的数据库中，删除所有收件箱；
     * 
     * @return
     */
    public boolean deleteAllMessage() throws IOException;

    /**
     * Removes a single message by index. Unlike the bulk deletes, it declares only IOException.
     */
    public boolean deleteMessage(int memIndex) throws IOException;

    /**
     * Returns an int instead of a success flag, and may throw any Exception.
     */
    public int deleteOldMessages() throws Exception;

}
