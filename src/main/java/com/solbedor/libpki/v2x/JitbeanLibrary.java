package com.solbedor.libpki.v2x;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

/**
 * The whitebox BEAN library that V2XWhiteboxImpl passes its calls to.
 */
public interface JitbeanLibrary extends Library {
    String BEAN_LIBRARY_NAME = "jitbean";
    JitbeanLibrary INSTANCE = Native.loadLibrary(JitbeanLibrary.BEAN_LIBRARY_NAME, JitbeanLibrary.class);

    void get_bean(PointerByReference ppBean);

    void drop_bean(Pointer pBean);

    void set_current_bean_num(String current_bean_num);
}
