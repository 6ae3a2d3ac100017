// Stand-in for JNA (com.sun.jna.Native): loadLibrary/load hand back a proxy of the library interface that calls the
// member of the same name and parameter types on the library's Java stand-in (NativeLibrary); a member the stand-in
// lacks fails as an absent native symbol does.
package com.sun.jna;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class Native {
    private Native() {
    }

    /** The stand-in is made through the interface's class loader, so both see the same parameter types. */
    public static <T> T load(String name, Class<T> interfaceClass) {
        final Object standIn;
        try {
            standIn = Class.forName(NativeLibrary.getInstance(name).standInClass, true, interfaceClass.getClassLoader())
                    .getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new UnsatisfiedLinkError("Unable to load library '" + name + "': " + e);
        }
        return interfaceClass.cast(Proxy.newProxyInstance(interfaceClass.getClassLoader(), new Class<?>[]{interfaceClass},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(standIn, args);
                    }
                    Method target;
                    try {
                        target = standIn.getClass().getMethod(method.getName(), method.getParameterTypes());
                    } catch (NoSuchMethodException e) {
                        throw new UnsatisfiedLinkError("Error looking up function '" + method.getName() + "' in " + name);
                    }
                    try {
                        return target.invoke(standIn, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }));
    }

    public static <T> T loadLibrary(String name, Class<T> interfaceClass) {
        return load(name, interfaceClass);
    }
}
