package com.cysaza.bianjixingpad.effects;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A ThreadFactory that builds threads for the async task thread pool.
 */
class AsyncTaskThreadFactory implements ThreadFactory {

	private final AtomicInteger threadCount = new AtomicInteger(1);

	@Override
	public Thread newThread(Runnable r) {

		return new Thread(r, "AsyncTask #" + threadCount.getAndIncrement());

	}



}
