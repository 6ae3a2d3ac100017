// Stand-in for JNA (com.sun.jna.ptr.PointerByReference): an out-parameter holding a Pointer.
package com.sun.jna.ptr;

import com.sun.jna.Pointer;

public class PointerByReference {
    private Pointer value;

    public Pointer getValue() {
        return value;
    }

    public void setValue(Pointer value) {
        this.value = value;
    }
}
