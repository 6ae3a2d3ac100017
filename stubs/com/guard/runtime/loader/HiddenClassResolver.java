// Stand-in for the protection runtime's class loader (com.guard.runtime, not served): it resolves the
// one triple the command path uses, (32359, 33, 1518), to RuntimeCheckModule; nothing hidden is recreated.
package com.guard.runtime.loader;

public final class HiddenClassResolver {
    private HiddenClassResolver() {
    }

    public static Object resolve(char key, int group, int index) throws ClassNotFoundException {
        if (key == 32359 && group == 33 && index == 1518) {
            return RuntimeCheckModule.class;
        }
        throw new ClassNotFoundException("no module " + (int) key + "/" + group + "/" + index);
    }
}
