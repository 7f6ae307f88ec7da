/*
 * Receives each output and error line of a process, then a finish, abort or exception event.
 */
package com.dormelio.api.pub;

public interface I_ProcessCallback {
    void onInputStream(String line);
    void onErrorStream(String line);
    void onProcessFinish(String cmd, Object... procParam);
    void onProcessAbort(String cmd, Object... procParam);
    void onRunningException(Exception e, Object... procParam);
}
