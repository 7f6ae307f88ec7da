/*
 * Drives one external process through a state machine that ticks once per second. In Wait it
 * checks until every dependency URL answers a heartbeat, then launches the command through
 * Ostool.runShell. In Starting it polls the process's own RMI object until it answers; in Running,
 * on a shutdown request, it asks that object to shut the app down and waits for it to end. Only
 * run's loop advances the state field, while shutdownOrder is the signal from other threads,
 * checked in Running. Host addresses come from PubConfig, keyed by the process key and joined with
 * the RMI name.
 */
package com.dormelio.daemon.classic;

import com.dormelio.api.pub.I_ProcessCallback;
import com.dormelio.api.remote.I_WfRemote;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.tools.Nettool;
import com.dormelio.pub.tools.Ostool;

import java.rmi.Naming;
import java.rmi.Remote;
import java.rmi.registry.Registry;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BcaRuntimeProcess implements Runnable {
    public PubConfig pubcfg = PubConfig.getConfig();
    private String command;

    /**
     * run moves through these states in the declared order, one step per tick, and never moves
     * backwards.
     */
    enum ProcessState{
        Wait,
        Starting,
        Running,
        Stopping,
        Dead
    }



    private List<String> args = new ArrayList<String>();
    private String startDir = ".";
    private String myProcessKey = "bca-demo";
    private String myRmiName = "demo";
    private List<String> dependedProcessUrls = new ArrayList<String>();
    private ProcessState state = ProcessState.Wait;

    /**
     * Another thread sets this to request shutdown, and it is atomic so the polling loop sees the
     * change. It is read only in the Running state, so a request made earlier takes effect once
     * the process is running.
     */
    AtomicBoolean shutdownOrder = new AtomicBoolean(false);

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }


    public List<String> getArgs() {
        return args;
    }

    public void setArgs(List<String> args) {
        this.args = args;
    }

    public List<String> getDependedProcessUrls() {
        return dependedProcessUrls;
    }

    public void setDependedProcessUrls(List<String> dependedProcessUrls) {
        this.dependedProcessUrls = dependedProcessUrls;
    }

    public ProcessState getState() {
        return state;
    }

    public void setState(ProcessState state) {
        this.state = state;
    }

    @Override
    public void run() {
        boolean loop = true;
        while (loop) {
            try {
                // The one-second sleep paces every check. An interrupt is swallowed and the loop
                // carries on, so interrupting does not stop this thread.
                Thread.sleep(1000);
            } catch (InterruptedException ex) {

            }

            switch (state) {
                case Wait:
                    if (isAllDependedReady()) {
                        startMe();
                        // The state moves to Starting right after startMe, even when startMe
                        // returned early because no registry was found.
                        setState(ProcessState.Starting);
                    }
                    break;

                case Starting:
                    if (isMeReady())
                        setState(ProcessState.Running);
                    break;

                case Running:
                    if(shutdownOrder.get()){
                        shutdownMe();
                        setState(ProcessState.Stopping);
                    }
                    break;
                case Stopping:
                    if(isMeEnded())
                        setState(ProcessState.Dead);
                    break;
                case Dead:
                    // Dead ends the loop on the tick after it is entered.
                    loop = false;
                    break;
            }
        }
    }

    /**
     * Returns true only when every URL resolves and every I_WfRemote among them answers heartBeat;
     * any lookup or heartbeat failure returns false at once. An empty list counts as ready.
     */
    private boolean isAllDependedReady() {
        for (String url : dependedProcessUrls) {
            try {
                Remote r = Naming.lookup(url);
                assert (r != null);
                if (r instanceof I_WfRemote) {
                    I_WfRemote wf = (I_WfRemote) r;
                    wf.heartBeat();
                }

            } catch (Exception ex) {
                return false;
            }
        }
        return true;
    }

    private void startMe() {
        // Resolves the bca-base host and its registry; if there is no registry, nothing is
        // launched.
        String url = pubcfg.getActiveServerHost("bca-base");
        Registry reg = Nettool.getRmiRegistry(url);
        if (reg == null)
            return;
        
        StringBuffer errInfo = new StringBuffer();
        I_ProcessCallback callback = new I_ProcessCallback(){

            @Override
            public void onProcessFinish(String response, Object... args) {

            }

            @Override
            public void onProcessAbort(String response, Object... args) {

            }

            @Override
            public void onRunningException(Exception ex, Object... args) {

            }

            @Override
            public void onInputStream(String text) {

            }

            @Override
            public void onErrorStream(String text) {

            }
        };
        // Passes the start directory and the argument list to the shell runner. The callback
        // ignores every event, so output and completion are not tracked here.
        Ostool.runShell(true, getStartDir(), 0,
                callback,
                errInfo, args, null);

    }

    /**
     * 检查准备就绪。
     * @return
     */
    private boolean isMeReady() {
        try {
            // For example, a host value H with the default names gives the lookup URL H/demo,
            // since the key "bca-demo" selects H.
            String url = PubConfig.getConfig().getActiveServerHost(getMyProcessKey()) + "/" + getMyRmiName();
            Remote r = Naming.lookup(url);
            assert (r != null);
            // A bound object that is not an I_WfRemote counts as not ready rather than as an
            // error.
            if (!(r instanceof I_WfRemote)) {
                return false;
            }
            I_WfRemote wf = (I_WfRemote) r;
            wf.heartBeat();


            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Uses the same URL as isMeReady. The return value only tells whether the shutdown call went
     * out; run ignores it and moves to Stopping either way.
     */
    private boolean shutdownMe() {

        try {
            String url = PubConfig.getConfig().getActiveServerHost(getMyProcessKey()) + "/" + getMyRmiName();
            Remote r = Naming.lookup(url);
            assert (r != null);
            if (!(r instanceof I_WfRemote)) {
                return false;
            }
            I_WfRemote wf = (I_WfRemote) r;
            wf.shutdownApp();


            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    private boolean isMeEnded() {
        return false;
    }

    /**
     * 启动目录。
     * @return
     */
    public String getStartDir() {
        return startDir;
    }

    public void setStartDir(String startDir) {
        this.startDir = startDir;
    }

    /**
     * 我的RMI连接名。
     * @return
     */
    public String getMyRmiName() {
        return myRmiName;
    }

    public void setMyRmiName(String myRmiName) {
        this.myRmiName = myRmiName;
    }

    /**
     * 绑定我的rmi的服务器连接键值对。
     * @return
     */
    public String getMyProcessKey() {
        return myProcessKey;
    }

    public void setMyProcessKey(String myProcessKey) {
        this.myProcessKey = myProcessKey;
    }
}
