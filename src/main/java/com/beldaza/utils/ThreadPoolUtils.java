/*
 * Holds one shared fixed-size executor to which callers hand Runnables for background execution.
 */
package com.beldaza.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtils {
    private ExecutorService executor;
    private static final ThreadPoolUtils instance = new ThreadPoolUtils();
    
    private ThreadPoolUtils() {
        // Twice the processor count, e.g. 8 threads on 4 cores; extra tasks wait queued until a
        // thread frees up.
        executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2);
    }
    
    public static ThreadPoolUtils getInstance() {
        return instance;
    }
    
    public void addTask(Runnable task) {
        executor.execute(task);
    }
}
