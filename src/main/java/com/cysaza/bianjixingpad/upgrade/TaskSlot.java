/*
 * One site's credential strings, all starting empty rather than null, plus its owning TaskSet.
 */
package com.cysaza.bianjixingpad.upgrade;

public class TaskSlot {
	final TaskSet owner;
	public String appKey;
	public String appSecret;
	public String redirectUrl;
	public String appId;

	public TaskSlot(TaskSet t){
		owner = t;
		appKey = "";
		appSecret = "";
		redirectUrl = "";
		appId = "";
	}
}
