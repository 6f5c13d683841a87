/*
 * Shows the admin page only when the commenter preference "comments" equals the string true.
 */
package com.ibm.ut.commenter;

import com.ibm.ut.help.common.IAdminPage;
import com.ibm.ut.help.common.prefs.Preferences;

public class AdminPageHandler implements IAdminPage {

	@Override
	public boolean isVisible() {
		return Preferences.get("com.ibm.ut.commenter","comments").equals("true");
	}
}
