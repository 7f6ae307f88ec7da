/*
 * Answers the help command with a successful SRDU. Its text is a header line followed by one line
 * for each command registered in BweCommander, this one included, in registration order.
 */
package com.dormelio.bwe.cmd;

import com.dormelio.api.remote.I_BcaCommand;
import com.dormelio.api.remote.SRDU;

public class BweCmd_Help implements I_BcaCommand {

    @Override
    public String getCommand() {
        return "help";
    }

    @Override
    public SRDU runCommand(String[] args) {
        SRDU r = SRDU.getSuccessRDU();
        BweCommander c = BweCommander.getInst();
        StringBuilder sb = new StringBuilder();
        sb.append("bwe command:\n");
        sb.append(c.getHelpInfo());
        r.setRetObject(sb.toString());
        return r;
    }

    @Override
    public String getHelpInfo() {
        return "获取帮助信息";
    }
}
