/*
 * Index that groups instance trails sharing one business serial, keyed by instance id. The first
 * trail added decides the root flow name and instance id; later trails are only stored in the map.
 */
package com.dormelio.kernel.itrail.classic;

import com.dormelio.kernel.itrail.BcaInstTrail;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 将相同关联业务编号的对象缓存起来，作为一个查询索引；
 */
public class ITrailMapByBSerial implements Serializable {
    private static final long serialVersionUID = 20090527L;

    static Log log = LogFactory.getLog();

    final String bserial;

    final long createTime;

    String rootFlowName = "";

    int rootInstID = 0;

    /**
     * Adding a trail whose instance id is already present replaces the earlier trail under that
     * id.
     */
    final Map<Integer, BcaInstTrail> trailsByInstID = new ConcurrentHashMap<Integer, BcaInstTrail>();

    public ITrailMapByBSerial(String bserial) {
        this.bserial = bserial;
        this.createTime = System.currentTimeMillis();
    }

    public void addInstTrail(BcaInstTrail instTrail) {
        this.trailsByInstID.put(instTrail.getInstanceID(), instTrail);

        // Zero marks that no root is set yet; if the first trail added has instance id 0, the next
        // trail added also takes the root.
        if (rootInstID == 0) { // 根实例号为0时，以当前流程作为根流程
            this.rootFlowName = instTrail.getFlowName();
            this.rootInstID = instTrail.getInstanceID();
        }
    }
}
