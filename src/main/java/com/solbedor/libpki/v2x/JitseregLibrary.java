/*
 * Binds the native library named sereg through JNA and exposes its one registration function.
 */
package com.solbedor.libpki.v2x;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;

public interface JitseregLibrary extends Library {
    String SEREG_LIBRARY_NAME = "sereg";
    NativeLibrary JNA_NATIVE_LIB = NativeLibrary.getInstance(JitseregLibrary.SEREG_LIBRARY_NAME);
    /**
     * Both fields load the library when the interface is first initialized, so a missing library
     * fails at that first use.
     */
    JitseregLibrary INSTANCE = Native.loadLibrary(JitseregLibrary.SEREG_LIBRARY_NAME, JitseregLibrary.class);

    //----------------------------------------------------------------------
    //
    //  Declaration of exported functions
    //
    //----------------------------------------------------------------------
    /**
     * Function: 	jitiot_se_reg
     * Description: 	SE register
     * Input:           None
     * Output:          None
     */
    int jitiot_se_reg();
}
