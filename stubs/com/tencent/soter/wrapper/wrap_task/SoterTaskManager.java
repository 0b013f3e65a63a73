// Stand-in for the Soter fingerprint SDK's task queue: this host runs no Soter tasks, so there is nothing to cancel.
package com.tencent.soter.wrapper.wrap_task;

public class SoterTaskManager {
    private static final SoterTaskManager INSTANCE = new SoterTaskManager();

    public static SoterTaskManager getInstance() {
        return INSTANCE;
    }

    public void cancelAllTask() {
    }
}
