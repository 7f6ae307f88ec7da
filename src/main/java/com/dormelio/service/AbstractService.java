/*
 * Adds to the system-app base four boolean hooks that start and stop a service and its RMI server.
 */
package com.dormelio.service;

import com.dormelio.templ.pub.AbstractSysApp;

abstract public class AbstractService extends AbstractSysApp {
	abstract public boolean startService();
	abstract public boolean stopService();
	abstract public boolean startRmiServer();
	abstract public boolean stopRmiServer();
}
