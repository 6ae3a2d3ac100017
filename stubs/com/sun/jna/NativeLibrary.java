// Stand-in for JNA (com.sun.jna.NativeLibrary): a library name resolves to the class of its Java stand-in:
// "jitcarapi" -> natives.Jitcarapi. Other names (sereg, whose one member nothing calls; jitbean) are absent, as a
// missing .so is.
package com.sun.jna;

public final class NativeLibrary {
    final String standInClass;

    private NativeLibrary(String standInClass) {
        this.standInClass = standInClass;
    }

    public static NativeLibrary getInstance(String libraryName) {
        if ("jitcarapi".equals(libraryName)) {
            return new NativeLibrary("natives.Jitcarapi");
        }
        throw new UnsatisfiedLinkError("Unable to load library '" + libraryName + "'");
    }
}
