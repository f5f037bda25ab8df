package com.cysaza.bianjixingpad.effects;

import android.annotation.TargetApi;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * An executor that actually executes its tasks in serial, so that no two tasks run at
 * the same time.
 */
@TargetApi(11)
class SerialExecutor implements Executor {
	final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
	Runnable active;

	protected synchronized void scheduleNext() {
		if ((active = tasks.poll()) != null) {
			AsyncTaskBase.threadPoolExecutor.execute(active);
		}
	}

	@Override
	public synchronized void execute(final Runnable r) {
		tasks.offer(new SerialRunnable(this, r));
		if (active == null) {
			scheduleNext();
		}
	}

}
