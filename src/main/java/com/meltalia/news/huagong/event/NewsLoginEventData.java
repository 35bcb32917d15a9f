/*
 * Holds a name string set by the constructor. getMessage returns the same value as getName, and
 * setName replaces it.
 */
package com.meltalia.news.huagong.event;

public class NewsLoginEventData {
    private static final String TAG = "NewsLoginEvent";//标识
	private String name = "";
    public NewsLoginEventData(String name){
    	this.name = name;
    }
	public String getName() {
		return name;
	}
	public String getMessage() { return getName(); }
	public void setName(String name) {
		this.name = name;
	}
}
