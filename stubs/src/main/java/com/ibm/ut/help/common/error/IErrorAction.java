/*
 * Stand-in for the help server's error action: what a reader may do about an error, as a script
 * function that the error's page offers.
 */
package com.ibm.ut.help.common.error;

public interface IErrorAction {

	public String getLabel();

	public String getJSFunctionName();

	public String getJSFunctionBody();

	public void execute();
}
