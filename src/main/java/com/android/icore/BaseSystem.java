/*
 * Node system that hands its input back unchanged and reports its node's exceptions and messages
 * as debug logs prefixed with the node id. Empty or null texts are replaced by a placeholder
 * before logging.
 */
package com.android.icore;

import android.text.TextUtils;
import android.util.Log;

import com.android.icore.exception.NodeException;
import com.android.icore.hidden.MinSystem;

public class BaseSystem extends MinSystem {

    public BaseSystem(long nodeId) {
        super(nodeId);
    }


    /**
     * Returns the same object, so data passes through this node untouched.
     */
    @Override
    protected Object input(Object inputData) {
        return inputData;
    }



    /**
     * Logs the exception code next to the message, or next to a placeholder when the message is
     * null or empty.
     */
    @Override
    public void handleException(NodeException ex) {
        String text = "empty message";
        if(!TextUtils.isEmpty(ex.getMessage())){
            text = ex.getMessage();
        }
        ALog.d("ChildNode","node[" + getNodeId() + "] occurs exception:(" + ex.getCode() + "," + text+ ")");
    }


    @Override
    public void handleException(String msg) {
        String text = "[empty message]";
        if(!TextUtils.isEmpty(msg)){
            text = msg;
        }
        ALog.d("ChildNode","node[" + getNodeId() + "] occurs exception:" + text);
    }


    /**
     * Unlike writeLog, this writes straight to Android's console log, so ALog.CONSOLE has no
     * effect here and the message never reaches ALog's logger.
     */
    @Override
    public void print(String msg) {
        String text = "[empty message]";
        if(!TextUtils.isEmpty(msg)){
            text = msg;
        }
        Log.d("ChildNode","node[" + getNodeId() + "]:" + text);
    }

    @Override
    public void writeLog(String msg) {
        String text = "[empty message]";
        if(!TextUtils.isEmpty(msg)){
            text = msg;
        }
        ALog.d("ChildNode","node[" + getNodeId() + "]:" + text);
    }
}
