// Stand-in for JNA (com.sun.jna.NativeLibrary): a library name resolves to its Java stand-in, one instance each:
// "jitcarapi" -> natives.Jitcarapi. Other names (sereg, whose one member nothing calls) are absent, as a missing .so is.
package com.sun.jna;

import java.util.HashMap;
import java.util.Map;

public final class NativeLibrary {
    private static final Map<String, NativeLibrary> libraries = new HashMap<>();
    final Object standIn;

    private NativeLibrary(Object standIn) {
        this.standIn = standIn;
    }

    public static synchronized NativeLibrary getInstance(String libraryName) {
        NativeLibrary library = libraries.get(libraryName);
        if (library == null) {
            Object standIn;
            if ("jitcarapi".equals(libraryName)) {
                standIn = new natives.Jitcarapi();
            } else {
                throw new UnsatisfiedLinkError("Unable to load library '" + libraryName + "'");
            }
            library = new NativeLibrary(standIn);
            libraries.put(libraryName, library);
        }
        return library;
    }
}
