package com.cysaza.bianjixingpad.effects;

/**
 * A combination AsyncTask and data used to represent the result of an async operation.
 */
class AsyncTaskResult {
	final AsyncTaskBase task;
	final Object[] data;

	/**
	 * A combination constructor for async results.
	 * 
	 * @param task
	 *            The task to handle the result of this async operation.
	 * @param data
	 *            The result or the progress values.
	 */
	AsyncTaskResult(AsyncTaskBase task, Object... data) {
		this.task = task;
		this.data = data;
	}
}
