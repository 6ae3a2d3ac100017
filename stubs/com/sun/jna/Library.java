// Stand-in for JNA (com.sun.jna): the V2X natives it would load (jitcarapi, sereg, jitbean) are absent, so the loader hands
// back the Java stand-in in stubs/natives instead. Library: the marker interface of a native library's mapping.
package com.sun.jna;

public interface Library {
}
