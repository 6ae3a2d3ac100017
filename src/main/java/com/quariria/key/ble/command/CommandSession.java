package com.quariria.key.ble.command;

/** The requests pending on one vehicle's link. */
public interface CommandSession {
    /** Drops every pending request (the link is gone). */
    void cancel();
}
