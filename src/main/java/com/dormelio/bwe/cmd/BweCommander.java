/*
 * Keeps one registry that maps lowercased command names to I_BcaCommand objects and dispatches
 * remote command lines to them. The constructor creates each command class by reflection and files
 * it under its getCommand name. runCommand picks the handler from the first argument and passes it
 * the whole array. getHelpInfo lists every registered handler.
 */
package com.dormelio.bwe.cmd;

import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_BcaCommand;
import com.dormelio.api.remote.SRDU;
import com.dormelio.bwe.Bwe;
import com.dormelio.bwe.EngineManager;
import com.dormelio.pub.tools.Toolfunc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * bwe指令管理器
 *
 */
public class BweCommander {

    private static BweCommander inst = null;
    private final EngineManager em;

    public synchronized static BweCommander getInst() {
        if (inst == null) {
            inst = new BweCommander();
        }
        return inst;
    }

    @SuppressWarnings("unchecked")
    private BweCommander() {
        // Bwe.getApp() must already return the running app, because its engine manager is taken
        // here.
        Bwe app = Bwe.getApp();
        em = app.getEm();
        loadCmdImpl(BweCmd_Help.class);
        loadCmdImpl(BweCmd_viewInst.class);
    }

    /**
     * The map keeps insertion order, so help lists commands in the order they were registered. A
     * second class with the same name replaces the first.
     */
    final Map<String, I_BcaCommand> cmdRunMaps = new LinkedHashMap<String, I_BcaCommand>();

    public SRDU runCommand(String[] args) {
        try {
            if (args == null || args.length < 1) {
                return SRDU.getFailureRDU("no cmd");
            }
            String cmd = args[0];
            // The lookup ignores case, so VIEWINST 5 finds the viewinst handler.
            I_BcaCommand cmdImpl = cmdRunMaps.get(cmd.toLowerCase());
            if (cmdImpl == null) {
                return SRDU.getFailureRDU("no cmd impl:" + cmd);
            }
            return cmdImpl.runCommand(args);
        } catch (Exception ex) {
            // Exceptions thrown inside a command are caught here as well and come back as a
            // failure SRDU built from the exception text.
            Ret.log.error("runCommand (%s):" + ex.getMessage(), Toolfunc.listArray(args, " "));
            return SRDU.getFailureRDU(ex.toString());
        }

    }

    private void loadCmdImpl(Class c) {
        try {
            // Each command class needs a public no-argument constructor. If creation fails, the
            // error is logged and that command is left out of the map.
            I_BcaCommand impl = (I_BcaCommand) c.newInstance();
            cmdRunMaps.put(impl.getCommand().toLowerCase(), impl);
        } catch (Exception ex) {
            Ret.log.error("loadCmdImpl:" + ex.getMessage(), ex);
        }
    }

    public String getHelpInfo() {
        List<I_BcaCommand> clist = new ArrayList<>(cmdRunMaps.values());
        StringBuilder sb = new StringBuilder();
        for (I_BcaCommand c : clist) {
            sb.append("    ").append(c.getCommand()).append("  --  ").append(c.getHelpInfo()).append('\n');
        }
        return sb.toString();
    }
}
