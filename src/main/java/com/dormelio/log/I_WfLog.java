/*
 * Declares the callbacks a workflow logger plugin receives: setup and teardown reporting through a
 * StringBuffer, and notifications about instances and node commits.
 */
package com.dormelio.log;

import com.dormelio.pub.util.WfProperties;

import java.sql.Timestamp;

public interface I_WfLog {

    /**
     * WfLoggerPool calls this once, right after creating a logger, and ignores both the result and
     * errInfo.
     */
    public boolean init(StringBuffer errInfo);

    public void unload(StringBuffer errInfo);

    public void onCreateInst(int createUid, int instID, WfProperties initValues);

    public void onCommitRemoteNode(int apprUid, int instID, int future, String nodeCode, String activityId, Timestamp enterTime, WfProperties updatedVars);

    public void onDestroyInst(int createUid, int instID);

    public void onCommitSysNode(int hadTransed, int depth, int visitorId, String nodeCode, String activityId, Timestamp enterTime);
}
