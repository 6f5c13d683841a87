package com.ibm.ut.commenter;

import com.ibm.ccl.ut.parser.util.HTML;

public class Comment {
	
	public static final int OPEN = 1;  
	public static final int CLOSED = 2;  
	public static final int DELETED = 3;  
	
	private String name;
	private String time;
	private String description;
	private int state;
	
	public Comment() {
		super();
		state = OPEN;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getDescription() {
		return description;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getState() {
		return this.state;
	}
	public String getEncodedDescription() {
		return HTML.encode(description);
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String toString() {
		return description;
	}
	public String toXML() {
		StringBuffer xml = new StringBuffer();
		xml.append("\t<comment>\n");
		xml.append("\t\t<name>"+name+"</name>\n");
		xml.append("\t\t<time>"+time+"</time>\n");
		xml.append("\t\t<state>"+state+"</state>\n");
		xml.append("\t\t<description>"+HTML.encode(description)+"</description>\n");
		xml.append("\t</comment>\n");
		return xml.toString();
	}
	public static String getState(int state) {
		switch (state) {
		case OPEN:
			return "Open";
		case CLOSED:
			return "Closed";
		case DELETED:
			return "Deleted";
		default:
			return "";
		}
	}
	
}
