package com.dormelio.tools.process;

/** ProcessTool可执行的一个操作.
 */
public interface I_ProcessActImpl
{
    /** 操作名字, 对应参数"/act:"后的值. <BR>
     */
    public abstract String getActName();

    /** 初始化. <BR>
     */
    public abstract void init();

    /** 按命令行参数执行操作. <BR>
     */
    public abstract void exec(String[] args);
}
