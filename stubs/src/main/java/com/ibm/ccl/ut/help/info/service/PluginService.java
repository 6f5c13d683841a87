/*
 * Stand-in for the help server's plug-in service: the plug-ins of the documentation, one folder
 * each in the documentation folder, as JSON items with their id and name.
 */
package com.ibm.ccl.ut.help.info.service;

import com.ibm.ut.help.parser.json.JSONElement;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.help.HelpSystem;

public class PluginService {

	public static JSONElement pluginsAsJson() {
		List<JSONElement> items = new ArrayList<JSONElement>();
		File[] folders = HelpSystem.getDocumentation().listFiles(File::isDirectory);
		if (folders != null) {
			Arrays.sort(folders);
			for (File folder : folders) {
				JSONElement item = new JSONElement();
				item.setProperty("id", folder.getName());
				item.setProperty("name", folder.getName());
				items.add(item);
			}
		}
		JSONElement root = new JSONElement();
		root.setProperty("identifier", "id");
		root.setProperty("label", "name");
		root.put("items", items);
		return root;
	}
}
