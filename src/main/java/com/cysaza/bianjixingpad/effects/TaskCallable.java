package com.cysaza.bianjixingpad.effects;

/**
 * A callable for submitting to the threadPoolExecutor that runs the task's background
 * work with its params and returns the result of posting it.
 */
class TaskCallable extends WorkerCallable {

	final AsyncTaskBase task;

	TaskCallable(AsyncTaskBase task) {
		super();
		this.task = task;
	}

	@Override
	public Object call() {

		task.taskInvoked.set(true);
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		return task.postResult(task.doInBackground(params));

	}



}
