/*
 * Creates and starts a sub-flow instance without waiting for it to end, optionally gated by a
 * per-group limit on how many such instances may exist at once, tracked in an ASyncSubFlowCounter.
 * startSystemActivity reads the node's global fields once: it resolves the group name, fixes an
 * absolute deadline and, when the limit is positive, registers it with the counter. While the
 * counter refuses creation, runSystemActivity returns Running until the deadline passes; after
 * that, timeoutPolicy decides between creating anyway and recording "timeout". createSubInst
 * writes runRet/runInfo/instanceId into flow variables, registers the child under the group and
 * starts it. onSubFlowEnd copies the child's out-args back into this node's fields.
 */
package com.dormelio.bwe.act.sys;

import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.bwe.act.RuntimeNodeStatus;
import com.dormelio.bwe.act.StateRefusedException;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.util.TimeLenUnit;
import com.dormelio.pub.util.WfProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * 基本节点规则类型:异步子流(引用外部工作流)类节点<br/>
 * 创建并启动子流实例后,父流程不等待子流结束,直接继续流转。<br/>
 * 可按分组限制同时存在的异步子流实例数,超出时等待,等待超时后按timeoutPolicy处理。<br/>
 */
public class SysAct_AsynSubFlow extends SysAct_CreateInst {

    /**
     * Set only in startSystemActivity and true only when the configured limit is positive; when
     * false, runSystemActivity never consults the counter.
     */
    private boolean limitInstCountEnable = false;
    /**
     * Absolute time in milliseconds, fixed at node start as getSysTime plus the configured wait
     * length, so the wait is measured from start and not from the first refusal.
     */
    long deadLine;
    /**
     * Counter keyed by subflowGroup; holds the registered limits and the created instance ids that
     * canAsyncFlowCreate checks.
     */
    final ASyncSubFlowCounter asyncSubFlowCounter = ASyncSubFlowCounter.getInst();
    /**
     * Key into the counter; either a literal or a placeholder resolved in startSystemActivity, and
     * never null once started.
     */
    String subflowGroup;

    /**
     * Read only when the limit is enabled; only the exact value "Create" creates the child after a
     * timeout, while any other value, including null, records runRet "timeout".
     */
    String timeoutPolicy;
    /**
     * Keeps the "waiting" log to one line per node object and marks that an "awake" line is owed
     * once creation is allowed.
     */
    boolean waitingLogged = false;

    public SysAct_AsynSubFlow() {
    }

    @Override
    protected RuntimeNodeStatus.NodeStatusEnum runSystemActivity() {

        if(limitInstCountEnable){
            boolean canCreate = asyncSubFlowCounter.canAsyncFlowCreate(subflowGroup);
            if(!canCreate){
                // 日志输出节流控制,只记录一次:
                if(!waitingLogged){
                    this.asyncSubFlowCounter.logCounters(subflowGroup, "waiting");
                    waitingLogged = true;
                }
                // 等待时间到达极限,则不再等待,根据流程字段timeoutPolicy决定是否仍然创建子流
                if((Timetool.nowTime > this.deadLine)){
                    this.asyncSubFlowCounter.logCounters(subflowGroup, "timeout");
                    if("Create".equals(timeoutPolicy)){
                        // The group limit is bypassed here: the child is created even though the
                        // counter refused it.
                        this.createSubInst();
                    }else{
                        updateRunRet("timeout");
                    }
                    // Both timeout outcomes end the node, so the parent flow moves on either way.
                    return RuntimeNodeStatus.NodeStatusEnum.End;
                }else{
                    // Running leaves the node unfinished, and the counter check repeats on the
                    // next call.
                    return RuntimeNodeStatus.NodeStatusEnum.Running;
                }
            }else{
                // 如果本流程输出过inst满的等待日志则在这里再输出一条退出等待的日志:
                if(waitingLogged){
                    this.asyncSubFlowCounter.logCounters(subflowGroup, "awake");
                }
            }
        }

        // createSubInst只是创建并启动了一个子流,不等待子流结束,
        // 所以这里直接返回end;
        createSubInst();
        // End is returned right after the start because the parent never waits for this child.
        return RuntimeNodeStatus.NodeStatusEnum.End;
    }

	@Override
	protected boolean startSystemActivity() {
		StringBuffer errInfoX = new StringBuffer();
		// One error buffer collects errors from all the field reads below; this method never
		// inspects it.
		this.subFlowName = this.instance.runtimeJavaShell.runtimeFlow.getGlobalFieldAsString(this.currentNode.getNodeName(), "subFlowName", errInfoX);
		this.subflowGroup = this.instance.runtimeJavaShell.runtimeFlow.getGlobalFieldAsString(this.currentNode.getNodeName(), "subflowGroup", errInfoX);
		// Placeholders build the group from context: for flow "order" and node "ship",
		// "<FlowName.NodeName>" gives "order.ship", while "<InstId.NodeName>" in instance 42 gives
		// "42.ship", a group private to that instance.
		if("<SubFlowName>".equals(this.subflowGroup)){
			this.subflowGroup = this.subFlowName;
		}else if("<FlowName.NodeName>".equals(this.subflowGroup)){
			this.subflowGroup = this.instance.fvb.getFlowName()+"."+this.currentNode.getName();
		}else if("<InstId.NodeName>".equals(this.subflowGroup)){
			this.subflowGroup = this.instance.instanceId+"."+this.currentNode.getName();
		}
		// A missing group becomes "", so every node without a group shares one empty key.
		if(this.subflowGroup == null){
			this.subflowGroup = "";
		}

		String waitTimeLenOnOverflow = this.instance.runtimeJavaShell.runtimeFlow.getGlobalFieldAsString(this.currentNode.getNodeName(), "waitTimeLenOnOverflow", errInfoX);
		if(waitTimeLenOnOverflow == null){
			// Default wait length string, used when the field is absent.
			waitTimeLenOnOverflow = "01S";
		}
		long delayMilliseconds = TimeLenUnit.parseTimeLenUnit(waitTimeLenOnOverflow, errInfoX).getTotalMilliSeconds();
		this.deadLine = Timetool.getSysTime() + delayMilliseconds;

		String limitInstCountOnGlobalLevel_s = this.instance.runtimeJavaShell.runtimeFlow.getGlobalFieldAsString(this.currentNode.getNodeName(), "limitInstCountOnGlobalLevel", errInfoX);
		int limitInstCountOnGlobalLevel;
		// "<unlimited>" disables the limit; any other value is parsed with Integer.MAX_VALUE as
		// the default, and a result of 0 or below also disables it, e.g. "0" gives
		// limitInstCountEnable false.
		if("<unlimited>".equals(limitInstCountOnGlobalLevel_s)){
			limitInstCountEnable = false;
			limitInstCountOnGlobalLevel = Integer.MAX_VALUE;
		} else{
			limitInstCountOnGlobalLevel = Numtool.parseInt(limitInstCountOnGlobalLevel_s,Integer.MAX_VALUE);
			if(limitInstCountOnGlobalLevel <= 0){
				limitInstCountEnable = false;
				limitInstCountOnGlobalLevel = Integer.MAX_VALUE;
			} else {
				limitInstCountEnable = true;
			}
		}

		if(limitInstCountEnable){
			// The limit is registered under the group on every node start, before any
			// canAsyncFlowCreate call on it.
			this.asyncSubFlowCounter.regAsynInstLimit(subflowGroup, limitInstCountOnGlobalLevel);
			this.timeoutPolicy = this.instance.runtimeJavaShell.runtimeFlow.getGlobalFieldAsString(this.currentNode.getNodeName(), "timeoutPolicy", errInfoX);
		}
		return true;
	}

    @Override
    protected void endSystemActivity() {
    }

    /**
     * Every path through here writes runRet and runInfo into the flow variables: success with the
     * child id, failure with the engine's message, or success without a start when the instance
     * can't be loaded.
     */
    private void createSubInst(){
        // 子流尝试创建,尝试启动
        SRDU ret = this.createSubFlowInstance();

        WfProperties updateVars = new WfProperties();
        if (ret.isRetSuccess()) {
            Object[] objs = (Object[]) ret.getRetObject();
            // The first element of the returned array carries the new child instance id.
            this.subFlowInstId = (Integer)objs[0];
            updateVars.setProp("runRet", "success", 's');
            updateVars.setProp("runInfo", ret.getInfoString(), 's');
            updateVars.setProp("instanceId", this.subFlowInstId);

            // A null result means the child is already gone; control then falls to the final
            // updateFlowVars, which keeps runRet "success".
            this.createdInstance = this.em.getWfInstance(this.subFlowInstId);

            if (createdInstance != null) {
                // 子流创建成功,由于是异步子流节点,启动子流之后父流将继续执行后续的动作,不等待子流结束
                this.createdInstance.setCreaterInstanceData(runtimePath, currentNode, false);

                // 根据分组的名称进行登记:
                this.asyncSubFlowCounter.addASyncInstReg(subflowGroup, subFlowInstId);

                //// 先将创建方登记到子流实例中, 如果子流异常,则及时回通知自身
                createdInstance.setCreatorAct(this);

                // A child destroyed during creation is never started; its variables are written
                // and onSubFlowEnd is called at once to copy its out-args.
                if(createdInstance.isInstDestroyedFlag()){
                	updateFlowVars(updateVars, null);
                	this.onSubFlowEnd();
                }else{                
                    List<String> failedVarList = new ArrayList<>();
                    Ret startRet = createdInstance.startMe(false,failedVarList);
                    if (startRet.isRetSuccess()) {
                        updateVars.setProp("runRet", "success", 's');
                        updateVars.setProp("runInfo", "sub:" + this.subFlowInstId, 's');
                        updateFlowVars(updateVars, null);
                    } else {
                        log.warn("createdInstance.startMe error at i=%d,n=%s: 强行继续流转",this.instance.instanceId,currentNode.getNodeName());
                        updateVars.setProp("runRet", "failure", 's');
                        updateVars.setProp("runInfo", startRet.getInfoString(), 's');
                        updateFlowVars(updateVars, null);
                        // On a failed start the node is forced to End and a path rerun is
                        // requested; a refused state change is ignored so instance.run() still
                        // executes.
                        try{
                            this.runtimeNodeStatus.setState(RuntimeNodeStatus.NodeStatusEnum.End);
                            this.instance.setPathRunReq(true);
                        }catch(StateRefusedException e){
                        }
                        this.instance.run();                
                    }
                }
                // Returning skips the trailing updateFlowVars because each branch above already
                // wrote the variables.
                return;
            } else {
                log.debug("createdInstance<%d> is null. maybe inst already destroyed.", this.subFlowInstId);
            }
        } else {
            // createSubInstance 失败
            updateVars.setProp("runRet", "failure", 's');
            updateVars.setProp("runInfo", ret.getInfoString(), 's');
            // subFlowInstId is not updated on this path, so it keeps its earlier value, 0 if no
            // child was ever created.
            updateVars.setProp("instanceId", this.subFlowInstId);
        }
        updateFlowVars(updateVars, null);
    }

	@Override
	public void onSubFlowEnd() {
		if(SGlobal.traceLogEnable) log.debug("父流程被唤醒(%s)--bserial<%s>inst<%d>node<%s>",this.getClass().getSimpleName(),this.getBSerialVal(),this.subInstId,this.currentNode.getNodeName());
		Ret ret = new Ret();
		// 从子流程获取参数填写到父流程:
        StringBuilder sb = new StringBuilder();
        // For each out-arg of the child flow, skipping basic properties, a value is copied only if
        // this node declares "outArg_<name>"; e.g. out-arg "total" with property outArg_total
        // becomes flow var "ship.outArg_total" for node "ship".
        for(String k:this.createdInstance.fvb.getOutArgsNode().properties.keySet()){
            if(WfNodeRt.basicPropNames.contains(k)) continue;
            String custProp = "outArg_" + k;
            if(this.currentNode.properties.containsKey(custProp)){
                Object val = createdInstance.getValue("outArgs."+k, ret);
                this.instance.updateFlowVar(this.currentNode.getNodeName()+'.'+custProp, val);
                sb.append(custProp).append('=').append(val).append(';');
            }
        }
		// Drops the trailing ';' left by the loop.
		Stringtool.reduceLength(sb, 1);
		log.debug("异步子流程输出参数--bserial<%s>inst<%d>node<%s> outArgs:【%s】", this.getBSerialVal(), this.subInstId, this.currentNode.getNodeName(), sb.toString());

        if (SGlobal.debugLogEnable) {
            log.debug("%s: %d ended.",SysAct_SyncSubFlow.class.getSimpleName(), this.createdInstance.instanceId);
        }
	}
}
