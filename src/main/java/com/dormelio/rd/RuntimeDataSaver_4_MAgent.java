/*
 * Buffers work item assignment changes for MAgent as units in a FIFO queue. Each unit records
 * whether it is a put or a remove, which list it targets (waiting, seized or all), whether its id
 * is a position, a user or all, the id itself and the work item ID. The public methods are the
 * producers. All queues are ConcurrentLinkedQueue, so any thread can enqueue without locking, and
 * units leave in the order they were added.
 */
package com.dormelio.rd;

import com.dormelio.agent.magent.mitem.AbstractMWork;
import com.dormelio.agent.magent.mitem.MWorkItem;
import com.dormelio.agent.magent.workpool.MWorkPool;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.templ.pub.AbstractSysApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * MAgent的运行时数据保存器：把工作项的分配与移除记录放入队列，供写库使用。
 */
public class RuntimeDataSaver_4_MAgent extends RuntimeDataSaver
{
	
	
	/**
	 * Stands in the id field of a remove-everything unit, marking that the unit does not name a
	 * real user or position.
	 */
	public static final String sid_AllForDelete = "_deleted_all_@#$@#%&*^$DWERTREWYETRRTYRTQW*%$ERQWERWQERSDFSDFASFD_";
	public Queue<AbstractMWork> workItemHistoryInfo_Fifo = new ConcurrentLinkedQueue<AbstractMWork>();
	/**
	 * Filled by saveMWorkItemOnLineData.
	 */
	public Queue<AbstractMWork> workItemOnLine_SaveFifo = new ConcurrentLinkedQueue<AbstractMWork>();
	
	//待清理的工作项
	public Queue<AbstractMWork> workItemOnLine_ClearFifo = new ConcurrentLinkedQueue<AbstractMWork>();
	
	
	
	/**
	 * Private, so units enter only through the methods below. The FIFO order keeps a put and a
	 * later remove for the same item in sequence.
	 */
	private Queue<RuntimeWorkAssignData_FifoUnit> runtimeWorkAssignBuffer_Fifo = new ConcurrentLinkedQueue<RuntimeWorkAssignData_FifoUnit>();
	
	public RuntimeDataSaver_4_MAgent(AbstractSysApp app, WfSessionManager wfSessionManager)
	{
		super(app, wfSessionManager);
		
	}

	/**
	 * 从所有工作列表中移除该工作项，并把它放入待清理队列。
	 */
	public void removeWorkitem(AbstractMWork workitem)
	{
		// The flags 'r','a','a' mean remove from every list, whatever the id. The item also goes
		// onto the clear queue, so it is held in two queues.
		RuntimeWorkAssignData_FifoUnit u = new RuntimeWorkAssignData_FifoUnit('r','a','a',sid_AllForDelete,workitem.workitemID);
		runtimeWorkAssignBuffer_Fifo.add(u);
		workItemOnLine_ClearFifo.add(workitem);
    }

	
	public void removeWorkitemFromUserWaitingWorklistBuffer(MWorkItem workitem, String userID)
	{

		// The flags 'r','w','u' remove the item from one user's waiting list.
		RuntimeWorkAssignData_FifoUnit u = new RuntimeWorkAssignData_FifoUnit('r','w','u',userID,workitem.workitemID);
		runtimeWorkAssignBuffer_Fifo.add(u);
    }

	public void removeWorkitemFromPositionWorklistBuffer_ByPosID(MWorkItem workitem, String posID)
    {
		// The flags 'r','w','p' remove the item from one position's waiting list.
		RuntimeWorkAssignData_FifoUnit u = new RuntimeWorkAssignData_FifoUnit('r','w','p',posID,workitem.workitemID);
		runtimeWorkAssignBuffer_Fifo.add(u);
    }
	
	public void removeWorkitemFromPositionWorklistBuffer_ByUserID(MWorkItem workitem, String userID)
	{
		// This queues the same unit as removeWorkitemFromUserWaitingWorklistBuffer for the same
		// user.
		RuntimeWorkAssignData_FifoUnit u = new RuntimeWorkAssignData_FifoUnit('r','w','u',userID,workitem.workitemID);
		runtimeWorkAssignBuffer_Fifo.add(u);
	}
	
	public void putWorkitemToPositionWorklistBuffer(MWorkItem workitem)
	{
		// Queues one put unit per authorised position. An empty position list queues nothing.
		for(String pos:workitem.authedPositionData.getPositionList())
	    	runtimeWorkAssignBuffer_Fifo.add(new RuntimeWorkAssignData_FifoUnit('p','w','p',pos,workitem.workitemID));
	}
	
	/**
	 * Puts the item on a single named position's waiting list instead of every authorised one.
	 */
	public void putWorkitemToPositionWorklistBuffer(MWorkItem workitem, String posid)
	{
	   runtimeWorkAssignBuffer_Fifo.add(new RuntimeWorkAssignData_FifoUnit('p','w','p',posid,workitem.workitemID));
	}

	public void putWorkitemToUserWaitingWorklistBuffer(MWorkItem workitem, List<String> userids)
	{
		// Queues one 'p','w','u' unit per user id. A null list throws NullPointerException from
		// the for-each loop.
		for(String s:userids)
	    	runtimeWorkAssignBuffer_Fifo.add(new RuntimeWorkAssignData_FifoUnit('p','w','u',s,workitem.workitemID));
	}
	
	public void putWorkitemToUserWaitingWorklistBuffer(MWorkItem workitem, String loginID)
	{
	    runtimeWorkAssignBuffer_Fifo.add(new RuntimeWorkAssignData_FifoUnit('p','w','u',loginID,workitem.workitemID));
	}
	
	public void putWorkitemToUserSeizedWorklistBuffer(MWorkItem workitem, String userid)
	{
		// The flags 'p','s','u' record that the user has seized the item.
		runtimeWorkAssignBuffer_Fifo.add(new RuntimeWorkAssignData_FifoUnit('p','s','u',userid,workitem.workitemID));
	}
	
	
	public void removeWorkitemFromUserSeizedWorklistBuffer(MWorkItem workitem, String userID)
	{
		// This is the counterpart of putWorkitemToUserSeizedWorklistBuffer: 'r','s','u' for the
		// same user and item.
		RuntimeWorkAssignData_FifoUnit u = new RuntimeWorkAssignData_FifoUnit('r','s','u',userID,workitem.workitemID);
		runtimeWorkAssignBuffer_Fifo.add(u);
    }
	
	private boolean insert_WF_RuntimeData_AllUserSeizedWorklistBuffer(String userid,int workitemID)
	{
		return false;
	}
	
    
	/**
	 * 保存工作池的运行时数据。
	 *@param mWorkPool 工作池。
	 *@return 总是true。
	 */                                             
	public boolean saveRuntimeData(MWorkPool mWorkPool)
	{
  		mWorkPool.asXml();
		return true;
	}
	
	public void saveMWorkItemOnLineData (MWorkItem workItem)
	{
		workItemOnLine_SaveFifo.add(workItem);
	}

	@Override
	public void run()
	{
	}

	@Override
	public boolean open()
	{
		// Runs during the base constructor, before this class's queue fields are initialised, so
		// it touches only wfSessionManager and errInfo.
		List<Class> poClassList = new ArrayList<Class>();
		wfSessionManager.addPoClasses(poClassList,errInfo);
		return true;
	}
	
	@Override
	public boolean close()
	{
		return false;
	}
	
	private boolean saveWorkItemHistoryInfo(MWorkItem workitem)
	{
		errInfo.setLength(0);
		Session s = wfSessionManager.getSession(null);
		if(s == null) return false;
		Transaction tx = null;
		return true;
	}
	
	
	/**
	 * Not static, because overview writes to the enclosing saver's errInfo.
	 */
	private class RuntimeWorkAssignData_FifoUnit
	{
		/**
		 * 'p'为放入，'r'为移除。
		 */
		public final char put_or_remove;
		/**
		 * 'w'为等待列表，'s'为已占用列表，'a'为全部。 */
		public final char waiting_or_seized;
		/**
		 * 'p'表示id为岗位ID，'u'表示id为用户ID，'a'为全部。
		 */		
		public final char positionid_or_userid;  
		/**
		 * Its meaning depends on positionid_or_userid. It holds sid_AllForDelete when that flag is
		 * 'a'.
		 */
		public final String id;
		/**
		 * 工作项ID。
		 */
		public final int workitemID;
		RuntimeWorkAssignData_FifoUnit(char put_or_remove, char waiting_or_seized
				, char positionid_or_userid, String id, int workitemID)
		{
			this.put_or_remove = put_or_remove;
			this.waiting_or_seized = waiting_or_seized ;
			this.positionid_or_userid = positionid_or_userid;
			this.id = id; 
			this.workitemID = workitemID;
		}
		
		public String overview()
		{
			// Clears the enclosing saver's shared buffer first, so it holds only the messages from
			// this call.
			errInfo.setLength(0);
			return Wftool.overviewObjectFields(this, "*", "", "; ", false, errInfo);
		} 
	}

	 
}
