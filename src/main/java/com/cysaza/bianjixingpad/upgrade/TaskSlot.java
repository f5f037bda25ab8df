package com.cysaza.bianjixingpad.upgrade;

public class TaskSlot {
	final TaskSet owner;
	public String key;
	public String secret;
	public String url;
	public String name;

	/**
	 * All strings start empty rather than null.
	 */
	public TaskSlot(TaskSet t){
		owner = t;
		key = "";
		secret = "";
		url = "";
		name = "";
	}
}
