/*
 * Bundle lifecycle hooks: start keeps the bundle context in a static field and registers a default
 * saveDirectory preference, the absolute path of a commentsStore folder resolved against the
 * process working directory; stop clears the context.
 */
package com.ibm.ut.commenter;

import com.ibm.ut.help.common.io.FileHandler;
import com.ibm.ut.help.common.prefs.Preferences;

import java.io.File;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {


	
	public final static String PLUGIN_ID = "com.ibm.ut.commenter"; //$NON-NLS-1$

	private static BundleContext context;

	static BundleContext getContext() {
		return context;
	}

	public void start(BundleContext bundleContext) throws Exception {
		context = bundleContext;
		File commentsStore = new File("commentsStore");
		String saveDirectoryLocation = FileHandler.replaceAll(commentsStore.getAbsolutePath(),"\\\\","\\\\");

		Preferences.setDefault(PLUGIN_ID,"saveDirectory",saveDirectoryLocation);
	}

	public void stop(BundleContext bundleContext) throws Exception {
		context = null;
	}

}
