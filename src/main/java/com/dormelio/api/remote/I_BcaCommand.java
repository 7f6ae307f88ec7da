/*
 * Local command contract that pairs a command name and help text with runCommand, which takes
 * string arguments and returns an SRDU; it does not extend Remote.
 */
package com.dormelio.api.remote;

public interface I_BcaCommand {
	public String getCommand();
	public SRDU runCommand(String[] args);
    public String getHelpInfo();
}
