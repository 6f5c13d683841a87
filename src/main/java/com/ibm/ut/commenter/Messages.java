/*
 * Looks up localized strings in two resource bundles, one for messages and one for errors, and can
 * fill a single placeholder with MessageFormat.
 */
package com.ibm.ut.commenter;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.ut.commenter.messages";
    private static final String ERROR_BUNDLE_NAME = "com.ibm.ut.commenter.errors";

    
    private Messages() {
    }
    
    public static String getString(String key,Locale locale) {
        try {
            return ResourceBundle.getBundle(BUNDLE_NAME,locale).getString(key);
        } catch (MissingResourceException e) {
            // A missing key or bundle returns the key wrapped in exclamation marks, e.g. !Save!,
            // instead of throwing.
            return '!' + key + '!';
        }
    }
    
    public static String getError(String key,Locale locale) {
        try {
            return ResourceBundle.getBundle(ERROR_BUNDLE_NAME,locale).getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
    
    public static String getStringFormat(String key,String format,Locale locale) {
    	String result = getString(key,locale);
    	
		// An empty format leaves the text as it is, so quotes or braces are not reprocessed;
		// otherwise {0} is filled, e.g. "Hello {0}" with "World" gives "Hello World".
		if (!format.equalsIgnoreCase(""))
			result = MessageFormat.format(result,format);
		return result;
    }
    
    public static String getErrorFormat(String key,String format,Locale locale) {
    	String result = getError(key,locale);
    	
		if (!format.equalsIgnoreCase(""))
			result = MessageFormat.format(result,format);
		return result;
    }
}
