// Stand-in for the Shiply upgrade SDK (com.tencent.upgrade, not served): the members the app calls.
package com.tencent.upgrade.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadManager {

    private static final ThreadManager INSTANCE = new ThreadManager();

    private final ExecutorService networkExecutor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ThreadManager() {
    }

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    public void executeNetworkTask(Runnable task) {
        networkExecutor.execute(task);
    }

    /** Posts [task] to the main thread; tasks run in the order they were posted. */
    public void runOnMainThread(Runnable task) {
        mainHandler.post(task);
    }
}
