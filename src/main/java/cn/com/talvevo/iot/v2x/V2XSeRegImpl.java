/*
 * Singleton that forwards SE registration to the native sereg binding; the nested holder class
 * builds the instance on the first getInstance call, and class initialization runs only once.
 */
package cn.com.talvevo.iot.v2x;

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
