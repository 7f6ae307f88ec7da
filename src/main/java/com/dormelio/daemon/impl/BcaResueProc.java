/*
 * Immutable record of one rescue step: its number from the restStep_N config key, the command text
 * to run, and whether later steps may start without waiting for it to finish.
 */
package com.dormelio.daemon.impl;

/**
 * 这个类描述了 实例急救程序 排程
 */
public class BcaResueProc {

    //步骤序号
    private int step;

    //急救命令文本
    private String command;

    //是否起动独立线程，如果是，则不必等待运行结果 就可以执行后续排程了。缺省为 false
    private boolean independentThreadFlag;


    public BcaResueProc(int step, boolean independentThreadFlag, String command) {
        this.step = step;
        this.independentThreadFlag = independentThreadFlag;
        this.command = command;
    }

    public int getStep() {
        return step;
    }



    public String getCommand() {
        return command;
    }

    public boolean isIndependentThreadFlag() {
        return independentThreadFlag;
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Renders for example as "BcaResueProc:[2,cmd=...,thread=true]" in the rescue log lines.
        sb.append("BcaResueProc:[").append(step).append(",cmd=").append(command)
                .append(",thread=").append(independentThreadFlag).append("]");
        return sb.toString();
    }
}
