/*
 * Runs submitted tasks on a thread pool with `permits` core threads, holding waiting tasks in an
 * unbounded FIFO queue.
 */
package com.android.concurrent;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    private final ThreadPoolExecutor executor;

    public TaskExecutor(int permits) {
        executor = new ThreadPoolExecutor(permits, 64, 5000, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    public void execute(Runnable command) {
        executor.execute(command);
    }

}
