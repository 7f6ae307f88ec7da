/*
 * A watched target: a Runnable that first loads its own settings from the config under its target
 * name.
 */
package com.dormelio.daemon;

public interface I_BcaDaemon extends Runnable{

    void loadDaemonProperties(BcaDaemonConfig cfg, String name);

}
