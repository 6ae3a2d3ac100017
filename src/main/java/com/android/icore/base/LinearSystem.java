/*
 * Tracks a node's lifecycle as a single int status. Each lifecycle method overwrites the status
 * with its SystemState constant and never checks the previous value. Marking the node unavailable
 * also forces the error status.
 */
package com.android.icore.base;

import com.android.icore.BaseSystem;

import static com.android.icore.constant.SystemState.NODE_ERROR;
import static com.android.icore.constant.SystemState.NODE_INIT;
import static com.android.icore.constant.SystemState.NODE_PAUSED;
import static com.android.icore.constant.SystemState.NODE_RELEASED;
import static com.android.icore.constant.SystemState.NODE_RESET;
import static com.android.icore.constant.SystemState.NODE_RESUME;
import static com.android.icore.constant.SystemState.NODE_STARTED;
import static com.android.icore.constant.SystemState.NODE_STOP;

public class LinearSystem extends BaseSystem {

    /**
     * Starts as NODE_INIT. setStatus accepts any int, not only SystemState constants.
     */
    private int status = NODE_INIT;

    public LinearSystem(long nodeId) {
        super(nodeId);
    }


    public void start() {
        setStatus(NODE_STARTED);
    }

    public void stop() {
        setStatus(NODE_STOP);
    }

    public void reset() {
        setStatus(NODE_RESET);
    }

    public void release() {
        setStatus(NODE_RELEASED);
    }

    public void pause() {
        setStatus(NODE_PAUSED);
    }

    public void resume() {
        setStatus(NODE_RESUME);
    }

    @Override
    public void setNodeAvailable(boolean available) {
        // Availability is stored in the superclass first. Making the node available again leaves
        // the status at NODE_ERROR until a lifecycle method or setStatus changes it.
        super.setNodeAvailable(available);
        if (!available) {
            setStatus(NODE_ERROR);
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
