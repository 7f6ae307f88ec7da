/*
 * Pairs an order record with the list of work item records it went through, which a caller sets
 * with setSteps; steps is null until then.
 */
package com.dormelio.agent.magent.mitem;

import com.dormelio.agent.magent.po.WfmMorder;
import com.dormelio.agent.magent.po.WfmWorkItem;
import com.dormelio.pub.I_HasPojo;

import java.io.Serializable;
import java.util.List;

public class MOrderTrail  implements   Serializable,I_HasPojo<WfmMorder>{
   	private static final long serialVersionUID = 20090527L;

    private final WfmMorder pojo;
 
    private List<WfmWorkItem> steps;

    public MOrderTrail(WfmMorder pojo) {
        this.pojo = pojo;
    }

	public WfmMorder getPojo() {
		return pojo;
	}

	public List<WfmWorkItem> getSteps() {
		return steps;
	}

	public void setSteps(List<WfmWorkItem> steps) {
		this.steps = steps;
	}
    
}
