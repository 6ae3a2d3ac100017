/*
 * JNA binding to the native sereg library, exposing one SE registration call that returns an int
 * status.
 */
package cn.com.talvevo.iot.v2x;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;

public interface JitseregLibrary extends Library {
   static final java.lang.String SEREG_LIBRARY_NAME = "sereg";

   static final NativeLibrary JNA_NATIVE_LIB = NativeLibrary.getInstance("sereg");
   /**
    * Loading happens when the interface is first initialized.
    */
   public static final JitseregLibrary INSTANCE = (JitseregLibrary)Native.loadLibrary("sereg", JitseregLibrary.class);
  /** <i>native declarations</i> */
	/**
	 * SE注册功能
	 */
	int jitiot_se_reg();
}
