// Stand-in for debug.DebugSwitch, the build-time debug switch of the vendor's debug module (not in the tree):
// the member app/analytics calls. It is on when the Java system property "debug.switch" is "true".
package debug;

public final class DebugSwitch {

    public static boolean isEnabled() {
        return Boolean.getBoolean("debug.switch");
    }
}
