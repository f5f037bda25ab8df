package com.cysaza.bianjixingpad.effects;

public enum TaskStatus {

	/**
	 * The task has not been yet executed.
	 */
	PENDING,

	/**
	 * The work callable is/being executed or the Task was invoked.
	 */
	RUNNING,

	/**
	 * The onPostExecute ends its task.
	 */
	FINISHED
}
