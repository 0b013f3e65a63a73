/*
 * Keeps one single-thread executor per table name, created on the first request and reused
 * afterwards. Tasks posted for the same table therefore run one at a time, in the order they were
 * submitted.
 */
package com.fenvolin.lib.analysis;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <p>根据tableName创建线程池</p>
 *
 */

public class ThreadExecutorsCollection {

    private static HashMap<String, ExecutorService> mThreadPoolMap = new HashMap<>();

    public static void execute(String tableName, Runnable Runnable){
        getExecutor(tableName).execute(Runnable);
    }


    public static Executor getExecutor(String tableName){
        // Nothing here removes or shuts down an executor once it is created.
        if (mThreadPoolMap.containsKey(tableName)){
            return mThreadPoolMap.get(tableName);
        }
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        mThreadPoolMap.put(tableName, executorService);
        return executorService;
    }

}
