// Stand-in for JNAerator's runtime (com.ochafik.lang.jnaerator.runtime.NativeSize), which needs the real JNA: a
// size_t value passed to the stand-in natives.
package com.ochafik.lang.jnaerator.runtime;

public class NativeSize extends Number {
    private final long value;

    public NativeSize() {
        this(0);
    }

    public NativeSize(long value) {
        this.value = value;
    }

    @Override
    public int intValue() {
        return (int) value;
    }

    @Override
    public long longValue() {
        return value;
    }

    @Override
    public float floatValue() {
        return value;
    }

    @Override
    public double doubleValue() {
        return value;
    }
}
