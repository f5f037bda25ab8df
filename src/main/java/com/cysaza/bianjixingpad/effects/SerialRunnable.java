package com.cysaza.bianjixingpad.effects;

/**
 * A wrapper Runnable that invokes the next runnable after the wrapped runnable has run or
 * throws an Exception.
 */
class SerialRunnable implements Runnable {

	final SerialExecutor executor;
	private final Runnable runnable;

	SerialRunnable(SerialExecutor executor, Runnable runnable) {
		this.executor = executor;
		this.runnable = runnable;
	}

	@Override
	public void run() {
		try {
			runnable.run();
		} finally {
			// Whatever happens, schedule the next one
			executor.scheduleNext();
		}
	}

}
