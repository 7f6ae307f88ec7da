package com.dormelio.templ.pub;

import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.pub.pif.I_ComplexNodeProp;
import com.dormelio.pub.wfconst.Const;

import java.util.List;

import org.hibernate.HibernateException;

/**
 * 复杂结构属性的持久化接口
 */
public interface I_ComplexStructPersister {
	/**
	 * 需要持久化的 POJO 的 class 列表
	 * @return
	 */
	Class[] listPersistClasses();

	/**
	 * 复杂结构的主类
	 * @return
	 */
	Class getComplexStructMainClass();

	/**
	 * 初始化持久层
	 * @return
	 */
	boolean init(StringBuffer errMsg)throws HibernateException;

	/**
	 * 保存复杂属性
	 * @param iObjIds  parent表的内部ID
	 * @param prop2    明细属性的包容者
	 * @return
	 * @throws HibernateException
	 */
	boolean updateComplexProperty(List<Object> iObjIds,I_ComplexNodeProp prop2,int opId,boolean isForm,StringBuffer errMsg)throws HibernateException;

	/**
	 * Reads through a session manager supplied by the caller; any error text goes into errMsg.
	 */
	I_ComplexNodeProp getComplexProperty(WfSessionManager manager,int iObj,int opId,Const.RuntimeFlowObjType objType,
			int fieldFlag,
			StringBuffer errMsg)throws HibernateException;
	/**
	 * Implementations must use this exact spelling, destory.
	 */
	void destory(StringBuffer errMsg) throws HibernateException;
}
