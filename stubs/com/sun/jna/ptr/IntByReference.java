// Stand-in for JNA (com.sun.jna.ptr.IntByReference): an out-parameter holding an int.
package com.sun.jna.ptr;

public class IntByReference {
    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
