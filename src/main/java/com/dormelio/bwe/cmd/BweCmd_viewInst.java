/*
 * Answers viewinst by looking up a workflow instance in the engine manager. It returns the
 * instance's flow name, runtime path count and parent id as text in a successful SRDU.
 */
package com.dormelio.bwe.cmd;

import com.dormelio.api.remote.I_BcaCommand;
import com.dormelio.api.remote.SRDU;
import com.dormelio.bwe.Bwe;
import com.dormelio.bwe.EngineManager;
import com.dormelio.bwe.WfInstance;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

/**
 * 查看流程实例：viewinst
 *
 */
public class BweCmd_viewInst implements I_BcaCommand {

    @Override
    public String getCommand() {
        return "viewinst";
    }

    @Override
    public SRDU runCommand(String[] args) {
        SRDU r = SRDU.getSuccessRDU();
        // args[0] is the command word, so the id comes from args[1]: for viewinst 42 the id is 42.
        // An id that parses to 0 gets the usage text instead.
        int instid = Numtool.parseInt(Stringtool.getStringFromArray(args, 1, ""));
        if (instid == 0) {
            r.setRetObject(getHelpInfo());
            return r;
        }
        
        EngineManager em = Bwe.getApp().getEm();
        WfInstance inst = em.getInstance(instid);
        
        // An unknown id still returns a success SRDU, carrying the text inst null: followed by the
        // id.
        if (inst == null) {
            r.setRetObject("inst null:" + instid);
            return r;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("inst").append(instid).append(":\n");
        sb.append("    flowName:").append(inst.flowName).append('\n');
        sb.append("    runtimePathList:").append(inst.runtimePathList.size()).append('\n');
        sb.append("    parentInstId:").append(inst.parentInstId).append('\n');
        
        r.setRetObject(sb.toString());
        return r;
    }

    @Override
    public String getHelpInfo() {
        return "查看实例信息: viewinst instid";
    }
}
