package com.cysaza.bianjixingpad.effects;

import java.util.concurrent.Callable;

/**
 * The callable that is backing a task
 */
abstract class WorkerCallable implements Callable {

	Object[] params;

}
