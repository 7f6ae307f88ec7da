/*
 * Logs the elapsed time between successive checkpoints. Each logCodePoint call records the
 * caller's stack frame and the current time, and logs the time since the previous call, marking it
 * "(Warning)" when it is over warnGate milliseconds. close clears the last time, so the next call
 * logs only its own point.
 */
package com.dormelio.pub.tools;

import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.sql.Timestamp;

public class BcaTractUtil
{
    static Log log= LogFactory.getLog();
    final String alias;
    long startTime;
    int warnGate = 5000;
    public BcaTractUtil(String alias,int warnGate)
    {
        this.alias= alias;
        startTime= System.currentTimeMillis();
        this.warnGate= warnGate;
    }
    public void setStart()
    {
        startTime= System.currentTimeMillis();
    }
    private String lastCodePoint ="";
    private long lastRunTime=0;

    public void logCodePoint(String prefix)
    {
        StackTraceElement[] stacks= Thread.currentThread().getStackTrace();
        // Frame 0 is getStackTrace and frame 1 is this method, so frame 2 is normally the method
        // that called logCodePoint.
        String func= stacks.length>2?stacks[2].toString():"";
        if(prefix!=null && prefix.length()>0)prefix+=':';
        String codePoint=prefix+func;
        long   runTime=System.currentTimeMillis();
        // Zero means the first call or a call after close, and then no elapsed time is computed.
        if(lastRunTime!=0)
        {
            int elapse= (int) (runTime-lastRunTime);
            String warnMsg = "";
            // With warnGate 5000, an elapse of 5001 ms is flagged and 5000 ms is not.
            if (elapse > warnGate) {
                warnMsg = "(Warning)";
            }
            log.debug("BcaTractUtil<%s>: from \n(%s) -> \n(%s):\n    %s"
                    + "##elapsed: %,dms"
                    + " (now:%s)"
                , alias, lastCodePoint, codePoint
                , warnMsg
                , elapse, new Timestamp(runTime));
        }
        else
            log.debug(prefix+func+" : "+new Timestamp(runTime));
        lastCodePoint=codePoint;
        lastRunTime=runTime;
    }

    public void close() {
        lastRunTime = 0;
    }
}
