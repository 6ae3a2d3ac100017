// Stand-in for the protection runtime's hidden-class loader (com.loader.ResourceLoader, not in the tree). The hidden
// classes are not in the tree and nothing is decoded: the one triple the SDK needs to run, (32359, 33, 1518), the
// runtime-check module, maps to RuntimeCheckModule, a plain module that checks the device itself. Any other triple
// is refused.
package com.loader;

public final class ResourceLoader {
    private ResourceLoader() {
    }

    public static Object resolve(char key, int start, int length) throws ClassNotFoundException {
        if (key == 32359 && start == 33 && length == 1518) {
            return RuntimeCheckModule.class;
        }
        throw new ClassNotFoundException("hidden class " + (int) key + "/" + start + "/" + length + " is not in this build");
    }

    public static Object load(char key, int start, int length) throws ClassNotFoundException {
        return resolve(key, start, length);
    }

    public static Object loadClass(char key, int start, int length) throws ClassNotFoundException {
        return resolve(key, start, length);
    }
}
