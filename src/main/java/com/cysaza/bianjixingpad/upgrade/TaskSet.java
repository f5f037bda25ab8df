package com.cysaza.bianjixingpad.upgrade;

/**
 * Ten fixed slots, each created with a back-reference to this set.
 */
public class TaskSet
{
	public TaskSlot slot0 = new TaskSlot(this);
	public TaskSlot slot1 = new TaskSlot(this);
	public TaskSlot slot2 = new TaskSlot(this);
	public TaskSlot slot3 = new TaskSlot(this);
	public TaskSlot slot4 = new TaskSlot(this);
	public TaskSlot slot5 = new TaskSlot(this);
	public TaskSlot slot6 = new TaskSlot(this);
	public TaskSlot slot7 = new TaskSlot(this);
	public TaskSlot slot8 = new TaskSlot(this);
	public TaskSlot slot9 = new TaskSlot(this);
}
