/*
 * Tests whether the current time falls inside configured windows: a time of day, a weekday window
 * and a date pattern, each with its own on/off flag. runActivity reads the three flags and three
 * strings requested by setRequestVars and passes them to a TimeWindowChecker. It writes the answer
 * as the boolean variable "nowInTimeWinFlag" and commits "success".
 */
package com.dormelio.agent.timer.act;

import com.dormelio.agent.I_BlogBean;
import com.dormelio.agent.timer.TimeWindowChecker;
import com.dormelio.api.pub.Ret;

public class TimerAct_TimeWindowCheck extends AbstractTimerAct
{

    String associatedNodePatterns;

    @Override
    public void setRequestVars()
    {
        requestVarList.add("dayTimeWinRestrict");
        requestVarList.add("dayTimeWinString");
        requestVarList.add("weekdayWinRestrict");
        requestVarList.add("weekdayWinString");
        requestVarList.add("datePatternRestrict");
        requestVarList.add("datePatternString");

    }

    @Override
    public void runActivity()
    {
        // The flag and string of each pair go to the checker together; which windows are enforced
        // is decided by the checker.
        boolean dayTimeWinRestrict = responsedVarList.getPropValAsBoolean("dayTimeWinRestrict");
        String dayTimeWinString = responsedVarList.getPropValAsString("dayTimeWinString");
        boolean weekdayWinRestrict = responsedVarList.getPropValAsBoolean("weekdayWinRestrict");
        String weekdayWinString = responsedVarList.getPropValAsString("weekdayWinString");
        boolean datePatternRestrict = responsedVarList.getPropValAsBoolean("datePatternRestrict");
        String datePatternString = responsedVarList.getPropValAsString("datePatternString");


        TimeWindowChecker checker = new TimeWindowChecker(dayTimeWinRestrict, weekdayWinRestrict, datePatternRestrict, dayTimeWinString, weekdayWinString, datePatternString);

        boolean nowInTimeWinFlag = checker.isTimeInWindow();
        // The answer leaves this act only through this update variable.
        updateVarList.setProp("nowInTimeWinFlag", nowInTimeWinFlag);

        // "success" whether or not the time is inside the window; only nowInTimeWinFlag differs.
        runRet = "success";
        getScheduleWorkSpace().commitAct(this);
    }

    @Override
    protected int getBLogParserId()
    {
        // No log parser and no log bean for this act.
        return 0;
    }

    @Override
    protected I_BlogBean getBLogBean()
    {
        return null;
    }

    @Override
    public boolean fetchRequestVars()
    {
        return true;
    }

    @Override
    public boolean checkEnvExceutable()
    {
        return true;
    }

    @Override
    public boolean cancelRunning()
    {
        return false;
    }

    @Override
    public void beforeCommit()
    {
    }

    @Override
    public void afterCommit(Ret commitRet)
    {
    }

    @Override
    public void buildEnv()
    {
    }
}
