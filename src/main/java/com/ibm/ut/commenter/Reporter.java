/*
 * Sums the per-topic comment counts into per-plugin totals and shapes them as a JSON element whose
 * identifier and label are "plugin" and whose items list holds one {plugin, numComments} entry per
 * plugin.
 */
package com.ibm.ut.commenter;

import com.ibm.ut.help.parser.json.JSONElement;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public class Reporter {

	public Reporter () {
		
	}
	
	public static JSONElement serializeCountsByPluginJSON() {
		
		/*
		{ identifier: "plugin",
		  label    : "plugin",
		  items    : [
				{ plugin: "Plugin1", numComments: 76},
				{ plugin: "Plugin2", numComments: 1},
				{ plugin: "Plugin3", numComments: 3}]
		}*/
		
		Properties props = Commenter.getCommentCounts();

		// sum the plugins
		Properties pluginCounts = new Properties();
		List children = new ArrayList();
		
		Enumeration keys = props.keys();
		while (keys.hasMoreElements()) {
			String topic = (String)keys.nextElement();
			String count   = props.getProperty(topic);
			// The plugin is the first path segment of the topic, so /myplugin/dir/a.html gives
			// myplugin; topics must hold a slash after that segment.
			String plugin = topic.substring(1);
			plugin = plugin.substring(0,plugin.indexOf("/"));
			// A plugin not seen yet starts at zero; totals are kept as strings in Properties, so
			// topics with 2 and 3 comments in one plugin give "5".
			int pCount = (pluginCounts.getProperty(plugin)==null) ? 0 : Integer.parseInt(pluginCounts.getProperty(plugin));
			pCount += Integer.parseInt(count);
			pluginCounts.setProperty(plugin,pCount+"");
		}
		
		// now, reorganize for json
		keys = pluginCounts.keys();
		while (keys.hasMoreElements()) {
			String plugin = (String)keys.nextElement();
			String count = pluginCounts.getProperty(plugin);
			
			JSONElement child = new JSONElement();
			child.setProperty("plugin",plugin);
			child.setProperty("numComments",count);
			
			children.add(child);
		}
		
		JSONElement parent = new JSONElement();
		parent.setProperty("identifier","plugin");
		parent.setProperty("label",   "plugin");
		
		parent.put("items",children);

		return parent;
		
	}

    
}
