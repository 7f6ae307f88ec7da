/*
 * Holds the raw target string, defaulting to "ivr", and the target instances that BcaDaemonConfig
 * fills and the workspace starts.
 */
package com.dormelio.daemon;

import java.util.ArrayList;
import java.util.List;

public class BcaDaemonConfigBean {
    String daemonTargets = "ivr";
    final List<I_BcaDaemon> watererTargets = new ArrayList<>();

    public String getWatcherTargets() {
        return daemonTargets;
    }

    public List<I_BcaDaemon> getWatererTargets() {
        return watererTargets;
    }

}
