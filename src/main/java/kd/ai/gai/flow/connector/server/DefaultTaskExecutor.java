/*
 * Runs every submitted task on a single static ThreadPoolExecutor that is built at class load and
 * sized from system properties.
 */
package kd.ai.gai.flow.connector.server;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kd.ai.gai.flow.dt.D;

public class DefaultTaskExecutor implements TaskExecutor {
    private static ThreadPoolExecutor pool;

    static {
        // The defaults are 10 core threads, 10 maximum and a queue of 1000; once every thread is
        // busy and the queue is full, execute throws the default RejectedExecutionException.
        int poolCoreSize = D.i(System.getProperty("isc_task_pool_core_size", "10"));
        int poolMaxSize = D.i(System.getProperty("isc_task_pool_max_size", "10"));
        int queueSize = D.i(System.getProperty("isc_task_pool_queue_size", "1000"));
        pool = new ThreadPoolExecutor(poolCoreSize, poolMaxSize, 60L, TimeUnit.SECONDS, new ArrayBlockingQueue<>(queueSize));
    }

    public void execute(Runnable task) {
        pool.execute(task);
    }
}
