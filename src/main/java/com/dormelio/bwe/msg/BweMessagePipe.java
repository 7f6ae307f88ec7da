/*
 * Delivers named messages to subscribers within one pipe. Subscribers are grouped in a map keyed
 * by the message each one reports interest in. subscribeMessage creates a group on demand, and
 * unsubscribeMessage drops a group once it is empty. sendMessage calls every subscriber of the
 * exact message key in turn and returns their node descriptions.
 */
package com.dormelio.bwe.msg;

import com.dormelio.pub.pif.I_BcaMessageSubscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * 命名管道
 *
 */
public class BweMessagePipe {
    
    /**
     * 管道名称，一个管道类似于一个网络，在该网络里传播消息。
     */
    private final String pipeName;

    /**
     * 消息接收者队列，key为订阅的消息标识 可以将接收者对象理解为神经元，接收到一个信息之后，进行下标节点内运行业务处理逻辑
     */
    final Map<String, Set<I_BcaMessageSubscriber>> msgSubscribers;

    /**
     * 构建一个命名管道
     *
     * @param pipeName 管道名称
     */
    public BweMessagePipe(String pipeName) {
        this.pipeName = pipeName;
        msgSubscribers = new ConcurrentHashMap<String, Set<I_BcaMessageSubscriber>>();
    }

    /**
     * 订阅消息
     *
     * @param observer
     */
    public synchronized void subscribeMessage(I_BcaMessageSubscriber observer) {
        // The key is read from the observer at this moment, and unsubscribeMessage reads it again
        // later, so it must not change while the observer is subscribed.
        Set<I_BcaMessageSubscriber> b = getObserverSet(observer.getMyInterestedMessage());
        b.add(observer);
    }

    /**
     * 取消订阅消息
     *
     * @param observer
     */
    public synchronized void unsubscribeMessage(I_BcaMessageSubscriber observer) {
        Set<I_BcaMessageSubscriber> b = msgSubscribers.get(observer.getMyInterestedMessage());
        if (b != null) {
            b.remove(observer);
            if (b.isEmpty()) {//如果一个消息下再无订阅的观察者了，就可以删除这个定义了
                msgSubscribers.remove(observer.getMyInterestedMessage());
            }
        }
    }

    private synchronized Set<I_BcaMessageSubscriber> getObserverSet(String myObserverIdentifier) {
        Set<I_BcaMessageSubscriber> b = msgSubscribers.get(myObserverIdentifier);
        if (b == null) {
            // A skip-list set with no comparator uses natural ordering, so subscribers must be
            // Comparable. Duplicates are judged by compareTo, and delivery follows the same order.
            b = new ConcurrentSkipListSet<I_BcaMessageSubscriber>();
            msgSubscribers.put(myObserverIdentifier, b);
        }
        return b;
    }

    /**
     * 发送消息
     *
     * @param pipeName 管道名称
     * @param message the message to send，首先要与订阅的消息一致
     * @param argText 文本参数(可以为null)
     * @return 返回接收到此消息的订阅节点信息列表
     */
    public List<String> sendMessage(String pipeName, String message, String argText) {
        List<String> list = new ArrayList<>();
        if (message == null) {
            return list;
        }
        // Delivery runs on the caller's thread. An exception from one subscriber ends the loop and
        // reaches the caller, so the subscribers after it get nothing.
        Set<I_BcaMessageSubscriber> set = msgSubscribers.get(message);
        if (set != null) {
            for (I_BcaMessageSubscriber b : set) {
                b.messageComming(message, argText);
                list.add(b.getNodeDesc());
            }

        }
        return list;
    }

    /**
     * 获得管道名字
     *
     * @return
     */
    public String getPipeName() {
        return pipeName;
    }
}
