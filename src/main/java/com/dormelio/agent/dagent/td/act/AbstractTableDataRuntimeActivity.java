/*
 * Base for activities that act on a table-data subject. Init types the workspace and subject once
 * so subclasses can use them directly.
 */
package com.dormelio.agent.dagent.td.act;

import com.dormelio.agent.AbstractAgentRuntimeSubject;
import com.dormelio.agent.AbstractAgentWorkspace;
import com.dormelio.agent.AbstractDataContainer;
import com.dormelio.agent.AbstractThreadRuntimeActivity;
import com.dormelio.agent.dagent.td.TableDataSubj;
import com.dormelio.pub.util.NInfo;

public abstract class AbstractTableDataRuntimeActivity extends AbstractThreadRuntimeActivity {

    protected AbstractDataContainer dataContainer;
    protected TableDataSubj tdsubj;

    @Override
    public void init(AbstractAgentWorkspace container, AbstractAgentRuntimeSubject agentRuntimeSubject, NInfo ninfo) {
        // The superclass init runs first. The casts then throw ClassCastException if the workspace
        // or subject are not a data container and a TableDataSubj.
        super.init(container, agentRuntimeSubject, ninfo);
        this.dataContainer = (AbstractDataContainer) container;
        this.tdsubj = (TableDataSubj) agentRuntimeSubject;

    }

}
