package com.dormelio.pub.pif;

import com.dormelio.pub.I_WfPojo;

/**
 * a node with I_ComplexNodeProp dose NOT mean it must have children props,
 * one prop must never be both complex type and basic type.
 * 
 */
public interface I_ComplexNodeProp extends I_WfPojo {

	/**
	 * @return legacy props count before replacement ; 
	 * eg. if legacy props P has 3 instances, on invoking for New Property Id = P,
	 * the return should be 3
	 */
	public int updateAllChildren_OwnerInfo(int newOwnerId, int newOwnerType);

}
