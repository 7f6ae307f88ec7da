/*
 * Command contract: a name, init, help text, and exec mapping string arguments to a string result.
 */
package com.dormelio.pub.pif;

public interface I_BcaCmd {

	public String getCmdName();

	public void init();

	public String getHelpText();

	public String exec(String[] args);

}
