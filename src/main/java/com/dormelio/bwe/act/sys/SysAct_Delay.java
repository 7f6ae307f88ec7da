/*
 * Makes a flow node wait for a configured length of time before it ends. It can end early on an
 * instance or app shutdown order, or on a message from the shared break pipe. startSystemActivity
 * reads the node's global fields, fixes the deadline, subscribes to the break pipe when a message
 * ID is set, and schedules a rerun of the instance just after the deadline. runSystemActivity is
 * then polled and returns Sleep until one of its checks ends the node. messageComming sets the
 * break flag from the pipe's side, and endSystemActivity drops the subscription.
 */
package com.dormelio.bwe.act.sys;

import com.dormelio.bwe.Bwe;
import com.dormelio.bwe.act.RuntimeNodeStatus;
import com.dormelio.bwe.act.SysRuntimeActivity;
import com.dormelio.bwe.msg.BweMessagePipePool;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.pif.I_BcaMessageSubscriber;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.TimeLenUnit;

import java.sql.Timestamp;

public class SysAct_Delay extends SysRuntimeActivity implements I_BcaMessageSubscriber
{
    /**
     * Set to start time plus the parsed delay; for example, starting at 1,000,000 with a 5-second
     * delay gives 1,005,000.
     */
    long deadLine=0;//截止从1970年算起的毫秒数
    /**
     * Limits the checks in runSystemActivity to one pass per two seconds at most, never later than
     * the deadline; zero forces a check on the next call.
     */
    long nextCheckTime=0;//系统下次检查实例是否结束的时间
    /**
     * Defaults to true when the node has no breakOnInstShutdownOrder field.
     */
    boolean breakOnInstShutdownOrder;
    /**
     * The message ID this node listens for on the break pipe; empty means there is no
     * subscription.
     */
    String breakOnMessageID = "";
    boolean breakEnable = false;
    /**
     * Set by messageComming and read by runSystemActivity.
     */
    boolean breakedFlag = false;

    @Override
    public RuntimeNodeStatus.NodeStatusEnum runSystemActivity() {
        // Between checks the call skips all tests and returns Sleep.
        if(System.currentTimeMillis()>nextCheckTime)
        {
            // The order of the checks decides the run result: shutdown wins over a break, and a
            // break wins over the deadline.
            if(breakOnInstShutdownOrder) {
                boolean shutdownOrdered = instance.getShutdownOrder().get() || Bwe.getApp().shutdownFlag.get();
                if (shutdownOrdered) {
                    updateRunRet("ShutdownOrdered");
                    return RuntimeNodeStatus.NodeStatusEnum.End;
                }
            }
            if(breakedFlag) {
                updateRunRet("breaked");
                return RuntimeNodeStatus.NodeStatusEnum.End;
            }
            if(System.currentTimeMillis()>deadLine)
            {
                updateRunRet("success");
                return RuntimeNodeStatus.NodeStatusEnum.End;
            }
            // For example, with now at 10,000 and the deadline at 11,000, the next check is at
            // 11,000 rather than 12,000, so the limit never overshoots the deadline.
            this.nextCheckTime = Math.min(System.currentTimeMillis()+2000,deadLine);
        }
        if(runtimeNodeStatus.getState()== RuntimeNodeStatus.NodeStatusEnum.Running)
        {
            return RuntimeNodeStatus.NodeStatusEnum.Sleep;
        }
        return RuntimeNodeStatus.NodeStatusEnum.Sleep;
    }

    @Override
    protected void endSystemActivity() {
        // Unsubscribes only when start subscribed, which happens only for a non-empty message ID.
        if(breakEnable) {
            BweMessagePipePool.getInst().getBreakPipe().unsubscribeMessage(this);
        }
    }


    @Override
    protected boolean startSystemActivity() {
        StringBuffer errInfoX = new StringBuffer();
        String sDelayLen = instance.runtimeJavaShell.runtimeFlow.getGlobalFieldAsString(currentNode.getNodeName(), "delayLen",errInfoX);
        // The delay is a time-length string that TimeLenUnit turns into total milliseconds.
        long delayMilliseconds =  TimeLenUnit.parseTimeLenUnit(sDelayLen,errInfoX).getTotalMilliSeconds();
        deadLine = System.currentTimeMillis()+delayMilliseconds;
        //保存预期结束时间
        Timestamp espectEndTime_ts = new Timestamp(deadLine);
        // Stores the expected end time back into the node's espectEndTime field.
        instance.runtimeJavaShell.runtimeFlow.setGlobalField(currentNode.getNodeName(), "espectEndTime", espectEndTime_ts, errInfo);
        // Logs only delays longer than one second, and only when debug logging is on.
        if(delayMilliseconds>1000&& SGlobal.debugLogEnable)
            log.debug("inst<%s> node <%s> delay: <%s> 开始于 <%s>, 预计结束时间: <%s>",
                instance.instanceId,currentNode.getNodeName(),sDelayLen,Timetool.getSysTimestamp(), espectEndTime_ts);

        Object o = instance.runtimeJavaShell.runtimeFlow.getGlobalField(currentNode.getNodeName(), "breakOnInstShutdownOrder",errInfoX);
        // A missing field means true; a field that is present must hold a Boolean for the cast to
        // work.
        breakOnInstShutdownOrder =  o==null?true:(Boolean) o;

        breakOnMessageID = (String) instance.runtimeJavaShell.runtimeFlow.getGlobalField(currentNode.getNodeName(), "breakOnMessageID",errInfoX);
        if(breakOnMessageID==null)
            breakOnMessageID = "";
        breakEnable =  !breakOnMessageID.isEmpty();

        if(breakEnable) {
            // Subscribes only after breakOnMessageID is set, because getMyInterestedMessage
            // returns that field.
            BweMessagePipePool.getInst().getBreakPipe().subscribeMessage(this);
        }

        // The scheduled task below reruns the instance at deadLine+1, so the deadline test, which
        // needs now > deadLine, passes even if nothing else wakes the instance.
        nextCheckTime = Math.min(System.currentTimeMillis()+2000,deadLine);
        //到期后重新驱动实例运行
        Wftool.invokeLater(new Runnable() {
            @Override
            public void run() {
                instance.setPathRunReq(true);
                instance.run();
            }
        },this.deadLine+1);
        return true;
    }

    @Override
    public boolean discardNodeActivity(RuntimeNodeStatus.NodeStatusEnum fromWhat) {
        super.discardNodeActivity(fromWhat);
        // With both fields at zero, a later poll of this object passes the check gate and the
        // deadline test at once, unless the shutdown or break test ends it first.
        deadLine=0;
        nextCheckTime=0;
        return true;
    }

    @Override
    public String getMyInterestedMessage() {
        return  this.breakOnMessageID;
    }

    @Override
    public void messageComming(String message, String para) {
        // Stores the message parameter in breakArgText for the flow, then clears errInfo.
        this.instance.runtimeJavaShell.runtimeFlow.setGlobalField(currentNode.getNodeName(), "breakArgText", para,errInfo);
        errInfo.setLength(0);
        // Sets the flag and wakes the instance, so the node ends at its next check, which is now.
        this.breakedFlag = true;
        this.nextCheckTime = 0;
        instance.setPathRunReq(true);
        instance.appendToThreadPool();

    }


    // 仅与自身相等；哈希值相同时也返回非零值
    @Override
    public int compareTo(Object o) {
        if(this==o)
            return 0;
        int i =  hashCode()-o.hashCode();
        return i==0?1:i;
    }

    @Override
    public String getNodeDesc() {
        // Gives the instance ID and node name, for example "i=42,n=Wait".
        return String.format("i=%d,n=%s",instance.instanceId,currentNode.getName());
    }
}
