/*
 * Exposes a static debug setter whose empty body changes no state.
 */
package app.debug;

@SuppressWarnings("unused")
public final class DebugConfig {

    // no-op
    public static void setEnabled(boolean enabled) {
    }
}
