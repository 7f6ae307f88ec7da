/*
 * Pairs a group name with a thread-safe FIFO queue of received SMS log records.
 */
package com.dormelio.service.sms;

import com.dormelio.service.sms.po.SmsRecvLog;

import java.util.concurrent.ConcurrentLinkedQueue;

public class SmsRecvGrp {
    String grpName;
    ConcurrentLinkedQueue<SmsRecvLog> smsRecvFifo = new ConcurrentLinkedQueue<>();
}
