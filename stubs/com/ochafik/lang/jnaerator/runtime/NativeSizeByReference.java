// Stand-in for JNAerator's runtime (com.ochafik.lang.jnaerator.runtime.NativeSizeByReference): a size_t
// out-parameter the stand-in natives write lengths into.
package com.ochafik.lang.jnaerator.runtime;

public class NativeSizeByReference {
    private NativeSize value;

    public NativeSizeByReference() {
        this(new NativeSize());
    }

    public NativeSizeByReference(NativeSize value) {
        this.value = value;
    }

    public NativeSize getValue() {
        return value;
    }

    public void setValue(NativeSize value) {
        this.value = value;
    }
}
