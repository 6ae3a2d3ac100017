// Stand-in for JNA (com.sun.jna.Pointer): an opaque address; the stand-in natives hand out none.
package com.sun.jna;

public class Pointer {
    public final long peer;

    public Pointer(long peer) {
        this.peer = peer;
    }
}
