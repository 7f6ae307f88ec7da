/*
 * Base for trail action records: each keeps a step serial and trail type from the subclass
 * constructor, and records its own time. The final fields make every record fixed once built.
 */
package com.dormelio.kernel.itrail.actbeans;

import com.dormelio.kernel.itrail.BcaITrailType;

import java.io.Serializable;

public abstract class AbstractBcaITrailBean implements I_BcaITrailActBean, Serializable {
    protected static final long serialVersionUID = 20090527L;

    // at most use 4 bytes,
    protected final int stepSerial; // 记录步骤编号；

    protected final BcaITrailType ilogType; // 4bytes, important thing, this is Log action info.

    private final long trailActTime; // 8 bytes;

    public AbstractBcaITrailBean(int stepSerial, BcaITrailType ilogType) {
        this.stepSerial = stepSerial;
        this.ilogType = ilogType;

        // Stamped at construction, so the time is when the record was built, not when it was later
        // read or written.
        this.trailActTime = System.currentTimeMillis();
    }

    public int getStepSerial() {
        return stepSerial;
    }

    public long getTrailActTime() {
        return trailActTime;
    }
}
