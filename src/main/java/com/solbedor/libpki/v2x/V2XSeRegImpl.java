/*
 * Singleton that forwards seReg to the native sereg library. The holder class creates the instance
 * lazily, on the first getInstance call.
 */
package com.solbedor.libpki.v2x;

public class V2XSeRegImpl implements V2XSeRegInterface {
    private V2XSeRegImpl() {
    }

    public static V2XSeRegInterface getInstance() {
        return V2XSeRegImplHolder.seReg;
    }

    private static class V2XSeRegImplHolder {
        public static V2XSeRegImpl seReg = new V2XSeRegImpl();
    }

    @Override
    public int seReg() {
        return JitseregLibrary.INSTANCE.jitiot_se_reg();
    }
}
