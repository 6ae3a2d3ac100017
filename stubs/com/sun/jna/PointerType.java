// Stand-in for JNA (com.sun.jna.PointerType): a typed wrapper of a Pointer.
package com.sun.jna;

public abstract class PointerType {
    private Pointer pointer;

    protected PointerType() {
    }

    protected PointerType(Pointer p) {
        pointer = p;
    }

    public Pointer getPointer() {
        return pointer;
    }
}
