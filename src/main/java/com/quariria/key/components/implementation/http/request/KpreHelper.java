package com.quariria.key.components.implementation.http.request;

/** kpre travels as digit text; its value is the permission code followed by the key's parameters. */
public final class KpreHelper {
    private KpreHelper() {
    }

    /** 0 when the text is empty or not a number. */
    public static long transStringKpreToLong(String kpre) {
        try {
            return kpre == null ? 0L : Long.parseLong(kpre.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
