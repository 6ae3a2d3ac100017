// Stand-in for the RAFT standard interfaces (com.tencent.raft:raft-standard, not served) that the in-tree
// RDelivery files use; the host app supplies their implementations.
package com.tencent.raft.standard.task;

/** Runs tasks on the host's threads. */
public interface IRTask {
    void startTask(TaskType type, Task task);

    enum TaskType {
        NETWORK_TASK
    }

    enum Priority {
        NORMAL_PRIORITY
    }

    abstract class Task implements Runnable {
        private final String name;
        private final Priority priority;

        public Task(String name, Priority priority) {
            this.name = name;
            this.priority = priority;
        }

        @Override
        public String toString() {
            return name + " (" + priority + ")";
        }
    }
}
