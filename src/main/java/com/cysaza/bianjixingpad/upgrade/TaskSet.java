package com.cysaza.bianjixingpad.upgrade;

/**
 * The app keys of the share sites, one record per site, each created with a back-reference to
 * this set.
 */
public class TaskSet
{
	public TaskSlot youku = new TaskSlot(this);
	public TaskSlot tudou = new TaskSlot(this);
	public TaskSlot tencent = new TaskSlot(this);
	public TaskSlot renren = new TaskSlot(this);
	public TaskSlot sina = new TaskSlot(this);
	public TaskSlot qq = new TaskSlot(this);
}
