package com.ixrovex.universalnews.util;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * So we can reuse the same thread pool in the whole application.
 */
public class GlobalExecutor {

	private static GlobalExecutor mInstance = null;
	/**
	 * Core and max are both 50 and the queue is unbounded, so at most 50 threads run. Extra tasks
	 * wait in the queue.
	 */
	private int CORE_THREAD_POOL_SIZE = 50;
	private int MAX_THREAD_POOL_SIZE = 50;

	private static ExecutorService mExecutor;

	private GlobalExecutor(Context context) {
		super();
		// Fixed-size thread pool backed by an unbounded queue
		ExecutorService eService = new ThreadPoolExecutor(
				CORE_THREAD_POOL_SIZE, MAX_THREAD_POOL_SIZE, 60L,
				TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

		this.setExecutor(eService);

	}

	/**
	 * This is a singleton, always get the instance using this function
	 */
	public static GlobalExecutor getInstance(Context context) {

		// Context is needed only on the first call and is otherwise ignored.
		if (mInstance == null) {
			mInstance = new GlobalExecutor(context.getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * @return the executor for this app, you can submit runnables here
	 */
	public ExecutorService getExecutor() {
		return mExecutor;
	}

	/**
	 * @param executor
	 *            the executor to set
	 */
	public void setExecutor(ExecutorService executor) {
		GlobalExecutor.mExecutor = executor;
	}

}
