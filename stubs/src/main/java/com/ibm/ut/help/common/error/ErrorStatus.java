/*
 * Stand-in for the help server's error status: an error's code, message and plug-in, with its
 * cause and action, as JSON for the page and as a line in the log.
 */
package com.ibm.ut.help.common.error;

import com.ibm.ut.help.parser.json.JSONElement;

public class ErrorStatus {

	private final String code;
	private final String message;
	private final String pluginId;
	private final Throwable exception;
	private IErrorAction action;

	public ErrorStatus(String code, String message, String pluginId) {
		this(code, message, pluginId, null);
	}

	public ErrorStatus(String code, String message, String pluginId, Throwable exception) {
		this.code = code;
		this.message = message;
		this.pluginId = pluginId;
		this.exception = exception;
	}

	public void setAction(IErrorAction action) {
		this.action = action;
	}

	public JSONElement toJSON() {
		JSONElement json = new JSONElement();
		json.setProperty("code", code);
		json.setProperty("message", message);
		json.setProperty("plugin", pluginId);
		if (exception != null && exception.getMessage() != null) {
			json.setProperty("detail", exception.getMessage());
		}
		if (action != null) {
			JSONElement actionJSON = new JSONElement();
			actionJSON.setProperty("label", action.getLabel());
			actionJSON.setProperty("name", action.getJSFunctionName());
			actionJSON.setProperty("body", action.getJSFunctionBody());
			json.put("action", actionJSON);
		}
		return json;
	}

	public void logError() {
		System.err.println(code + " " + message + " (" + pluginId + ")");
		if (exception != null) {
			exception.printStackTrace();
		}
	}
}
