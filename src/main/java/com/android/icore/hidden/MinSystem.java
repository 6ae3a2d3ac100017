package com.android.icore.hidden;

import com.android.icore.exception.NodeException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The smallest system of a node is here
 */
public abstract class MinSystem {

    public static final String TAG = "ChildNode";

    private final AtomicBoolean nodeAvailable = new AtomicBoolean(true);
    public final Map quanta = new HashMap<>(1);


    private final long nodeId;

    public MinSystem(long nodeUniqueId) {
        this.nodeId = nodeUniqueId;

    }

    public boolean isAvailable() {
        return nodeAvailable.get();
    }

    public void setNodeAvailable(boolean available) {
        this.nodeAvailable.set(available);
    }

    public long getNodeId() {
        return nodeId;
    }

    /**
     * Handles an input for this node.
     */
    protected abstract Object input(Object in);

    public abstract void print(String message);

    /**
     * Writes a log line.
     */
    public abstract void writeLog(String message);

    /**
     * Handles an error given as a message.
     */
    public abstract void handleException(String message);

    /**
     * Handles a node exception.
     */
    public abstract void handleException(NodeException nodeException);

}
