/*
 * Tracks the lifecycle state of one RuntimeActivity, plus its seize and commit timing, the host
 * and app running it, and a notify retry count. State changes go through setState, which accepts
 * any change except one out of Dead. The timing, state and host accessors are synchronized on this
 * object, while the XML and notify methods are not. asXml and fromXml save and restore the state,
 * times, host, app and counter as attributes of one RD element; the notify fields and the owner
 * are not part of that XML.
 */
package com.dormelio.bwe.act;

import com.dormelio.pub.WfDom;
import com.dormelio.pub.cfg.LogSwitch_bwe;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.rd.I_RuntimeData;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.Serializable;

import org.dom4j.Element;

/**
 * 节点运行时状态.
 */
public class RuntimeNodeStatus implements Serializable, I_RuntimeData {
    /**
     * Same id as RuntimeActivity, and the final ract field is serialized along with this object.
     */
    private static final long serialVersionUID = 20090527L;

    static Log log = LogFactory.getLog();

    /**
     * The enum Node status enum.
     */
    public static enum NodeStatusEnum {
        /**
         * 初始节点（新运行路径）（路由或者活动）.
         */
        Start,

        /**
         * 通知节点运行.
         */
        Notify,

        /**
         * 等待状态.
         */
        Waiting,

        /**
         * 有Agent运行（短期活动或者路由）.
         */
        Running,

        /**
         * 运行后，（长期活动，等待commit）.
         */
        WaitCommit,

        /**
         * 暂停等待.
         */
        Sleep,

        /**
         * 已被别人运行.
         */
        Suspect,

        /**
         * 已运行完毕.
         */
        End,

        /**
         * 已死亡.死亡后状态不能再改变.
         */
        Dead
        ;

        /**
         * Is path run atonce boolean.
         *
         * @param status the status
         * @return the boolean
         */
        public static boolean isPathRunAtonce(NodeStatusEnum status) {
            // True for Start, Running, End and Dead. Sleep falls through to default, so every
            // state not listed gives false, and a null status throws NullPointerException at the
            // switch.
            switch (status) {
                case Running:
                case End:
                case Dead:
                case Start:
                    return true;

                case Waiting:
                case WaitCommit:
                case Notify:
                case Suspect:
                case Sleep:

                default:
                    return false;
            }
        }
    }

    /**
     * Instantiates a new Runtime node status.
     *
     * @param ract the ract
     */
    public RuntimeNodeStatus(RuntimeActivity ract) {
        // The owner, whose instance, path and node getRActSum reads.
        this.ract = ract;
    }

    /**
     * Gets r act sum.
     *
     * @return the r act sum
     */
    public String getRActSum() {
        // A null owner gives a fixed label; otherwise the owner's environment must be set. For
        // example, instance 42, path 3 and node N give "42.3.N".
        if (ract == null) {
            return "ract.null";
        } else {
            return String.format("%d.%d.%s", ract.instance.instanceId, ract.runtimePath.getPathID(),
                    ract.currentNode.getNodeName());
        }
    }

    /**
     * 状态.
     * 缺省为Start
     */
    private NodeStatusEnum nodeState = NodeStatusEnum.Start;

    /**
     * 节点开始时间.
     */
    private long startTime;

    /**
     * 等待Seize的开始时间.
     */
    private long seizeTime;

    /**
     * 等待Seize的最长时限.
     */
    private long seizeWaitDeadline = 0;

    /**
     * 长期活动的超时限制.
     */
    private long maxCommitWait = 0;

    /**
     * Starts at 0, so isNotifyAgainTime is true until setNotifyAgainTime is first called.
     */
    private long notifyAgainTime;

    /**
     * Counts notifications and is compared with MAX_NOTIFY_TIMES.
     */
    private int notifyTimes = 0;

    /**
     * The Running host.
     */
    private String runningHost;

    /**
     * The Running app.
     */
    private String runningApp;

    /**
     * commit前的读写延迟计数器.
     */
    private int getTimeCounter = 0;

    /**
     * 优化内存中的取时间Counter.
     */
    private static final int systimeVisitInterval = 100;

    /**
     * 所属的运行时节点.
     */
    final RuntimeActivity ract;

    /**
     * 10s.
     */
    final static int NOTIFY_INTERVAL = 10_000;

    /**
     * 最大通知次数.
     */
    final static int MAX_NOTIFY_TIMES = 100;

    /**
     * Sets start time.
     */
    public synchronized void setStartTime() {
        this.startTime = System.currentTimeMillis();
    }

    /**
     * 设置Seize超时.
     *
     * @param maxSeizeWait the max seize wait
     * @param maxCommitWait the max commit wait
     */
    public synchronized void setMaxWaitTime(final long maxSeizeWait, final long maxCommitWait) {
        this.maxCommitWait = maxCommitWait;
        // The deadline is absolute and taken from Timetool.nowTime, the same clock isSeizeOvertime
        // reads. For example, nowTime 1,000 and maxSeizeWait 500 give 1,500.
        this.seizeWaitDeadline = Timetool.nowTime + maxSeizeWait;
    }

    /**
     * 获取已经过去的时间（毫秒）.
     *
     * @return elapsedSecond elapsed time
     */
    public synchronized long getElapsedTime() {
        // Counted from setStartTime; if that was never called, startTime is 0 and the result is
        // the whole current epoch time.
        return System.currentTimeMillis() - startTime;
    }

    /**
     * Sets seize time.
     */
    public synchronized void setSeizeTime() {
        seizeTime = System.currentTimeMillis();
    }

    /**
     * 是否超过Seize时限.
     *
     * @return isSeizeOvertime seize overtime
     */
    public synchronized boolean isSeizeOvertime() {
        // Without setMaxWaitTime the deadline stays 0, so any positive nowTime already counts as
        // overtime.
        return Timetool.nowTime > seizeWaitDeadline;
    }


    /**
     * Commit overtime.
     *
     * @return boolean boolean
     */
    public synchronized boolean isCommitOvertime() {
        return false;
    }

    /**
     * 状态必须在允许变化的状态内才会被采纳.
     *
     * @param newState newState
     * @throws StateRefusedException 当前状态为Dead时
     */
    public synchronized void setState(final NodeStatusEnum newState) throws StateRefusedException {
        // Setting the current state again returns at once, before the log and the Dead check, so
        // Dead to Dead is accepted silently.
        if (nodeState == newState) {
            return;
        }
        if (LogSwitch_bwe.traceLogEnable2) {
            log.debug("%s setState:%s->%s : %s", getRActSum(), nodeState, newState, Toolfunc.getCallStack());
        }
        // Dead is final and any other target throws; from every other state any target is taken,
        // with no check of order.
        switch (nodeState) {
            case Dead:
                throw new StateRefusedException("state " + nodeState + " cannot change to :" + newState);

            default:
                nodeState = newState;
                break;
        }
    }

    /**
     * 获取状态.
     *
     * @return NodeStatusEnum nodeStatus
     */
    public synchronized NodeStatusEnum getState() {
        return nodeState;
    }

    /**
     * Sets running host.
     *
     * @param host the host
     */
    public synchronized void setRunningHost(String host) {
        this.runningHost = host;
    }

    /**
     * Gets running host.
     *
     * @return the running host
     */
    public synchronized String getRunningHost() {
        return runningHost;
    }

    /**
     * Sets running app.
     *
     * @param app the app
     */
    public synchronized void setRunningApp(String app) {
        this.runningApp = app;
    }

    /**
     * Gets running app.
     *
     * @return the running app
     */
    public synchronized String getRunningApp() {
        return runningApp;
    }

    /**
     * Gets start time.
     *
     * @return the start time
     */
    public synchronized long getStartTime() {
        return startTime;
    }

    /**
     * 存储runtimeNodeStatus.asXml().
     * @return asXML
     */
    @Override
    public String asXml() {
        // Each call builds a fresh document, with every saved field as a string attribute of the
        // root RD element.
        WfDom dom = new WfDom();
        dom.createNewDocument();
        Element root = dom.getDocument().addElement("RD");
        root.addAttribute("nodeState", nodeState.toString());
        root.addAttribute("startTime", Long.toString(startTime));
        root.addAttribute("seizeTime", Long.toString(seizeTime));
        root.addAttribute("seizeWaitDeadline", Long.toString(seizeWaitDeadline));
        root.addAttribute("maxCommitWait", Long.toString(maxCommitWait));
        root.addAttribute("runningHost", runningHost);
        root.addAttribute("runningApp", runningApp);
        root.addAttribute("getTimeCounter", Integer.toString(getTimeCounter));

        return dom.asXML(false);
    }

    /**
     * 从xml恢复状态.
     *
     * @param xml Xml
     * @return 是否成功
     */
    @Override
    public boolean fromXml(String xml) {
        // Null or empty input fails without changing any field.
        if (xml == null || xml.length() == 0) {
            return false;
        }
        xml = xml.trim();
        try {
            WfDom dom = new WfDom();
            dom.readFromString(xml);
            Element root = dom.getDocument().getRootElement();
            if (root == null) {
                log.error("xml root is null setPrivateRunningDataFromXml failed. xml:" + xml);
                return false;
            }

            try {
                // An unknown name forces Dead, which then blocks later setState calls. A missing
                // attribute makes valueOf throw NullPointerException, which the outer catch turns
                // into false before any later field is read.
                nodeState = NodeStatusEnum.valueOf(root.attributeValue("nodeState"));
            } catch (IllegalArgumentException e) {
                log.error("IllegalArgumentException on NodeStatusEnum.valueOf : %s. state:%s. forcely ended.",
                        e.getMessage(),root.attributeValue("nodeState"));
                nodeState = NodeStatusEnum.Dead;
            }

            // 0 is passed to Numtool as the fallback for each number; host and app are taken as
            // they are, null when absent.
            startTime = Numtool.parseLong(root.attributeValue("startTime"), 0L);
            seizeTime = Numtool.parseLong(root.attributeValue("seizeTime"), 0L);
            seizeWaitDeadline = Numtool.parseLong(root.attributeValue("seizeWaitDeadline"), 0L);
            maxCommitWait = Numtool.parseLong(root.attributeValue("maxCommitWait"), 0L);
            runningHost = root.attributeValue("runningHost");
            runningApp = root.attributeValue("runningApp");
            getTimeCounter = Numtool.parseInt(root.attributeValue("getTimeCounter"), 0);

            return true;
        } catch (Exception ex) {
            log.warn(ex.getClass().getName() + " when setPrivateRunningDataFromXml : " + ex.toString());
            return false;
        }
    }

    /**
     * 设置再次通知的时间.
     */
    public void setNotifyAgainTime() {
        // Schedules the next notify NOTIFY_INTERVAL, 10,000 ms, from now; for example, 50,000
        // gives 60,000.
        notifyAgainTime = System.currentTimeMillis() + NOTIFY_INTERVAL;
    }

    boolean isNotifyAgainTime() {
        return System.currentTimeMillis() > notifyAgainTime;
    }

    /**
     * Inc notify times.
     */
    public void incNotifyTimes() {
        notifyTimes++;
    }

    /**
     * Is notify times overflow boolean.
     *
     * @return the boolean
     */
    public boolean isNotifyTimesOverflow() {
        // Strictly greater than 100, so this first returns true after the 101st incNotifyTimes.
        return notifyTimes > MAX_NOTIFY_TIMES;
    }

    @Override
    public String toString() {
        // Shows only the state, so unlike getRActSum it does not need the owner's environment.
        return "RuntimeNodeStatus{" + "nodeState=" + nodeState + '}';
    }

}
