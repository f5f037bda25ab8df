package com.cysaza.bianjixingpad.effects;

import android.os.Message;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's own AsyncTask: executeTask runs onPreExecute on the caller's thread, then
 * doInBackground on a pool thread, one task at a time (SerialExecutor), and onPostExecute with
 * the result on the main looper (InternalHandler). A task runs once.
 */
public abstract class AsyncTaskBase<Params, Progress, Result> {

	/** The pool the serial executor hands its tasks to. */
	static final Executor threadPoolExecutor = new ThreadPoolExecutor(5, 128, 1,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(10),
			new AsyncTaskThreadFactory());

	private static final SerialExecutor serialExecutor = new SerialExecutor();

	private static InternalHandler handler;

	private final WorkerCallable worker;
	private final FutureTask future;
	private volatile TaskStatus status = TaskStatus.PENDING;

	/** Set by TaskCallable once doInBackground has started. */
	final AtomicBoolean taskInvoked = new AtomicBoolean();

	public AsyncTaskBase() {
		worker = new TaskCallable(this);
		future = new FutureTask(worker) {
			@Override
			protected void done() {
				try {
					postResultIfNotInvoked(get());
				} catch (InterruptedException e) {
					android.util.Log.w("AsyncTaskBase", e);
				} catch (ExecutionException e) {
					throw new RuntimeException(
							"An error occured while executing doInBackground()", e.getCause());
				} catch (CancellationException e) {
					postResultIfNotInvoked(null);
				}
			}
		};
	}

	private static synchronized InternalHandler getHandler() {
		if (handler == null) {
			handler = new InternalHandler();
		}
		return handler;
	}

	private void postResultIfNotInvoked(Object result) {
		if (!taskInvoked.get()) {
			postResult(result);
		}
	}

	/** Hands the result to the main looper, where finish runs. */
	Object postResult(Object result) {
		Message message = getHandler().obtainMessage(1, new AsyncTaskResult(this, result));
		message.sendToTarget();
		return result;
	}

	/**
	 * Starts the task. It can run only once: a second call throws IllegalStateException.
	 */
	public final AsyncTaskBase<Params, Progress, Result> executeTask(Params... params) {
		if (status != TaskStatus.PENDING) {
			throw new IllegalStateException(status == TaskStatus.RUNNING
					? "Cannot execute task: the task is already running."
					: "Cannot execute task: the task has already been executed "
							+ "(a task can be executed only once)");
		}
		status = TaskStatus.RUNNING;
		onPreExecute();
		worker.params = params;
		serialExecutor.execute(future);
		return this;
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onProgressUpdate(Progress... values) {
	}

	/** Called from doInBackground: onProgressUpdate gets the values on the main looper. */
	protected final void publishProgress(Progress... values) {
		getHandler().obtainMessage(2, new AsyncTaskResult(this, (Object[]) values)).sendToTarget();
	}

	/** Runs on the main looper with the result of doInBackground. */
	void finish(Result result) {
		onPostExecute(result);
		status = TaskStatus.FINISHED;
	}
}
