/*
 * Stand-in for the help server's hook for an entry in its administration list.
 */
package com.ibm.ut.help.common;

public interface IAdminPage {

	public boolean isVisible();
}
