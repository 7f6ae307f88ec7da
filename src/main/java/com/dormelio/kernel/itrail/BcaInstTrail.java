/*
 * Keeps one workflow instance's run trail as a bounded in-memory queue of step beans and later
 * writes it to disk. The runtime calls the log methods as events happen: instance creation, route
 * creation and destruction, node entry and exit, connection passes and property snapshots. Each of
 * these takes the next number from a shared step counter and appends a bean. Most appends then
 * call checkBufSize, which drops the oldest beans beyond bufCapacity. Destroying the instance
 * hands saveTrail to Wftool.invokeLater; saveTrail serializes this object and marks its
 * registration record ready in the pool.
 */
package com.dormelio.kernel.itrail;

import com.dormelio.api.pub.Ret;
import com.dormelio.bwe.WfInstance;
import com.dormelio.bwe.WfRuntimePath;
import com.dormelio.bwe.act.RuntimeActivity;
import com.dormelio.kernel.WfRuntimeJavaShell;
import com.dormelio.kernel.itrail.actbeans.BcaITrail_PropertySnapshotBean;
import com.dormelio.kernel.itrail.actbeans.BcaITrial_ConnectionActBean;
import com.dormelio.kernel.itrail.actbeans.BcaITrial_InstActBean;
import com.dormelio.kernel.itrail.actbeans.BcaITrial_NodeEndBean;
import com.dormelio.kernel.itrail.actbeans.BcaITrial_NodeStartBean;
import com.dormelio.kernel.itrail.actbeans.BcaITrial_RouteActBean;
import com.dormelio.kernel.itrail.actbeans.I_BcaITrailActBean;
import com.dormelio.kernel.itrail.po.LogFtrailReg;
import com.dormelio.kernel.itrail.pool.ITrailPool;
import com.dormelio.kernel.po.WfConnectionRt;
import com.dormelio.pub.tools.Filetool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.File;
import java.io.Serializable;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
* 运行轨迹实例，相当于一个实例的运行轨迹，包括整个实例的运行过程。
*/
public class BcaInstTrail implements Serializable {
    private static final long serialVersionUID = 20090527L;

    static Log log = LogFactory.getLog();

    /**
     * These two fields are transient, so Java serialization skips the shell and the flow class.
     * After a saved trail is read back they are null until setRjshell and setFlowClass set them
     * again.
     */
    transient WfRuntimeJavaShell rjshell;                // 运行实例
    transient Class<?> flowClass;                        // 流程对象

    private final LogFtrailReg pojo;                             // 运行轨迹实体
    /**
     * A concurrent queue lets beans be appended and polled without outside locking. The oldest
     * beans sit at the head, and those are the ones evicted.
     */
    private final Queue<I_BcaITrailActBean> trailActList = new ConcurrentLinkedQueue<I_BcaITrailActBean>(); // 运行轨迹队列
    final Ret ret = new Ret();                                   // 临时的返回结果
    /**
     * The size limit that checkBufSize enforces. The queue can hold more for a moment, between an
     * append and that check.
     */
    final int bufCapacity;                               // 缓冲能力
    /**
     * Holds the last step number handed out. incrementAndGet gives 1 to the first bean, then 2, 3
     * and so on; checkBufSize also advances it when it evicts.
     */
    private final AtomicInteger stepPtr = new AtomicInteger(0);  // 步骤指针


    /**
     * 构造函数
     * @param pojo    轨迹实体
     * @param rjshell 运行实例的外壳
     * @param bufCapacity 缓冲能力
     */
    public BcaInstTrail(LogFtrailReg pojo, WfRuntimeJavaShell rjshell, int bufCapacity){
        this.pojo = pojo;
        this.rjshell = rjshell;
        this.bufCapacity = bufCapacity;

        StringBuffer einfo = new StringBuffer();
        // Reads runtimeFlow from the shell, so a null rjshell makes construction throw
        // NullPointerException.
        flowClass = rjshell.runtimeFlow.getClass();
    }


    /**
     * 记录实例的创建。
     * @param inst    运行实例
     */
    public void logInstCreate(WfInstance inst){
         StringBuffer einfo = new StringBuffer();
         // The business serial comes from the flow's global field flow.bserial, and any lookup
         // error text goes into einfo.
         I_BcaITrailActBean actBean = new BcaITrial_InstActBean (stepPtr.incrementAndGet(), BcaITrailType.CreateInst, inst.getFlowName(),
                 inst.instanceId,
                 rjshell.runtimeFlow.getGlobalFieldAsString("flow.bserial", einfo),
                 inst.inArgs);
         trailActList.add(actBean);
    }

    /**
     * 记录实例的启动
     * @param inst    运行实例
     */
    public void logInstStart(WfInstance inst){       
        // NOOP
    }


    /**
     * 记录路由的创建。
     * @param p       运行路由
     */
    public void logCreateRuntimePath (WfRuntimePath p){
         // Records the path ID, the start node name and the original path serial. This append does
         // not call checkBufSize, so the next append that does will trim the queue.
         I_BcaITrailActBean actBean = new BcaITrial_RouteActBean (stepPtr.incrementAndGet(), BcaITrailType.CreateRoute, p.getPathID(),
                 p.getStartNodeName(), p.getOrigPathSerial());
         trailActList.add(actBean);
    }

    /**
     * 记录路由的删除
     * @param p       运行路由
     */
    public void logDestroyRuntimePath (WfRuntimePath p){
         I_BcaITrailActBean actBean = new BcaITrial_RouteActBean (stepPtr.incrementAndGet(), BcaITrailType.DestroyRoute,
                 p.getPathID(), p.getStartNodeName(), p.getOrigPathSerial());
         trailActList.add(actBean);
         checkBufSize();     // 检查缓冲区是否合适
    }

    /**
     * 记录实例的销毁
     * @param inst    运行实例
     */
    public void logDestroyInstance(WfInstance inst){
        StringBuffer einfo = new StringBuffer();
        // The destroy bean stores null for input arguments, where the create bean stores
        // inst.inArgs.
        I_BcaITrailActBean actBean = new BcaITrial_InstActBean (stepPtr.incrementAndGet(), BcaITrailType.DestroyInst, inst.getFlowName(),
                inst.instanceId, rjshell.runtimeFlow.getGlobalFieldAsString("flow.bserial", einfo),
                null);
        trailActList.add(actBean);
        // The queue is trimmed before finishTrail defers saveTrail, so the destroy bean is already
        // queued when the file is written.
        checkBufSize();     // 检查缓冲区是否合适

        // 保存轨迹到文件
        finishTrail();
    }


    /**
     * 记录节点的进入
     * @param node    运行节点
     */
    public void logEnterNode(RuntimeActivity node){
        I_BcaITrailActBean actBean = new BcaITrial_NodeStartBean (stepPtr.incrementAndGet(), BcaITrailType.EnterNode, node.currentNode.getNodeName(),
                node.runtimePath.getPathID());
        trailActList.add(actBean);
        checkBufSize();     // 检查缓冲区是否合适
    }

    /**
     * 记录节点的离开
     * @param node    运行节点
     */
    public void logLeftNode(RuntimeActivity node){
        // The duration is endTime minus startTime narrowed to int. For example, a start of 1000
        // and an end of 4500 give 3500, in whatever unit those fields hold.
        I_BcaITrailActBean actBean = new BcaITrial_NodeEndBean (stepPtr.incrementAndGet(), BcaITrailType.LeftNode, node.currentNode.getNodeName(),
                node.runtimePath.getPathID(), (int)(node.endTime - node.startTime));
        trailActList.add(actBean);
        checkBufSize();     // 检查缓冲区是否合适
    }


    /**
     * 记录自动转移的穿越
     * @param c       转移连接
     * @param pathID  路由
     */
    public void logPassConnection(WfConnectionRt c, int pathID){
        // The route ID comes from the caller, not from the connection object.
        I_BcaITrailActBean actBean = new BcaITrial_ConnectionActBean (stepPtr.incrementAndGet(), BcaITrailType.PassConnection, c.getConnectionName(),
                pathID);
        trailActList.add(actBean);
        checkBufSize();     // 检查缓冲区是否合适
    }


    /**
     * 检查缓冲区的大小，老的轨迹活动会被淘汰
     */
    private void checkBufSize(){
        // Evicts from the head once the size exceeds bufCapacity. With a capacity of 100 and 101
        // beans, r is 1 and the loop runs for i = 0 and 1: it polls two beans and advances stepPtr
        // twice, leaving 99.
        if (trailActList.size() > bufCapacity){
            // 缓冲区已满，将早先的元素清除
            int r = trailActList.size() - bufCapacity;
            for (int i = 0; i<=r; i++){
                trailActList.poll();
                stepPtr.incrementAndGet();
            }
        }
    }


    /**
     * 记录当前的属性快照
     * @param propertyNames 属性名
     * @param locationInfo  活动位置信息
     * @param me_sn_dn 当前活动信息
     * @return 快照中的属性个数
     */
    public int snapshotProperties(String propertyNames, String locationInfo, String me_sn_dn) {
        if (propertyNames == null)
            return 0;

        // me_sn_dn must be non-null here. It is split on ';' into the object names used for the
        // me, sn and dn prefixes, and any missing part becomes an empty string; for example,
        // order;buyer gives me=order, sn=buyer and dn empty.
        String[] msd_ss = me_sn_dn.split(";");
        String meObjName = msd_ss.length>0? msd_ss[0]:"", snObjName = msd_ss.length>1? msd_ss[1]:"", dnObjName = msd_ss.length>2? msd_ss[2]:"";

        BcaITrail_PropertySnapshotBean actBean = new BcaITrail_PropertySnapshotBean (stepPtr.incrementAndGet(), BcaITrailType.PropSnapshot, locationInfo);

        StringBuffer errInfo = new StringBuffer();
        // Reads each ';'-separated key from the runtime flow, with every lookup sharing errInfo.
        for (String key:propertyNames.split(";")) {
            Object val;
            int dotIdx = key.indexOf(".");
            // A dot after the first character splits the key into an object and a property; a key
            // with no dot, or one that starts with a dot, is read as a plain global field. For
            // example, me.amount with me_sn_dn set to order;; reads the field amount of object
            // order.
            if (dotIdx > 0) {
                String objName = key.substring(0, dotIdx), propName = key.substring(dotIdx + 1);

                if (objName.equals("me"))
                    val = rjshell.runtimeFlow.getGlobalField(meObjName, propName, errInfo);
                else if (objName.equals("sn"))
                    val = rjshell.runtimeFlow.getGlobalField(snObjName, propName, errInfo);
                else if (objName.equals("dn"))
                    val = rjshell.runtimeFlow.getGlobalField(dnObjName, propName, errInfo);
                else
                    val = rjshell.runtimeFlow.getGlobalField(objName, propName, errInfo);
            } else {
                // 变量名和变量值
                val = rjshell.runtimeFlow.getGlobalField(key, errInfo);
            }                        
            actBean.setProperty(key, val);
        }

        trailActList.add(actBean);
        checkBufSize();     // 检查缓冲区是否合适
        // The result is the size of the bean's snapshot map, not the number of keys requested.
        return actBean.getSnapshotMap().size();
    }


    // GETTER
    public Queue<I_BcaITrailActBean> getTrailActList() {
        return trailActList;
    }

    public String getBserial() {
        return pojo.getBserial();
    }

    public int getInstanceID() {
        return pojo.getInstId();
    }

    public String getFlowName() {
        return pojo.getFlowName();
    }

    public LogFtrailReg getPojo() {
        return pojo;
    }


    /**
     * 保存轨迹到文件
     */
    public void saveTrail () {
        // Locking on this trail keeps two concurrent saves from interleaving the file write and
        // the record update.
        synchronized (this) {
            String wholefn = pojo.getDirName()+File.separator+pojo.getFileName();
            // Writes the whole trail object, queue included, to the record's directory and file
            // name before changing the record.
            Filetool.saveSerializeFile(wholefn, this);
            StringBuffer errInfo = new StringBuffer();
            // Refreshes the business serial from the live flow. It then stamps the end time and
            // the run length in seconds between start and end.
            pojo.setBserial((String) rjshell.runtimeFlow.getGlobalField("flow", "bserial", errInfo));
            pojo.setEndTime(Timetool.getSysTimestamp());
            pojo.setRunTimeLen(Timetool.getDiffSeconds(pojo.getStartTime(), pojo.getEndTime()));
            // The state is set to ready only after the file write. updatePojo then passes the
            // changed record to the shared pool.
            pojo.setFileState("ready");
            ITrailPool.getInst().updatePojo(pojo);
        }
    }


    /**
     * 保存轨迹到文件
     */
    private void finishTrail () {
        // 延后保存轨迹到文件
        Wftool.invokeLater(new Runnable() {
            @Override
            public void run() {
                saveTrail();
            }
        });
    }


    public int getInstTrailSerial() {
        // Returns 0 for a null record, which happens only if the constructor was given a null
        // pojo.
        return (pojo==null)? 0:pojo.getInstTrailSerial();
    }


    public WfRuntimeJavaShell getRjshell() {
        return rjshell;
    }

    public void setRjshell(WfRuntimeJavaShell rjshell) {
        this.rjshell = rjshell;
    }

    public Class<?> getFlowClass() {
        return flowClass;
    }

    public void setFlowClass(Class<?> flowClass) {
        this.flowClass = flowClass;
    }
}
