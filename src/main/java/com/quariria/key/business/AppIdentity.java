/*
 * Returns "package:hexdigest" built from the first signing certificate, falling back to the bare
 * package name when signatures are missing or reading them fails.
 */
package com.quariria.key.business;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.quariria.key.util.encoders.Hex;

import java.security.MessageDigest;

/** The app as the key server sees it: package name and the SHA-256 of its signing certificate. */
final class AppIdentity {
    private AppIdentity() {
    }

    /**
     * GET_SIGNATURES is deprecated on newer Android versions, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    static String read(Context context) {
        if (context == null) {
            // A null context gives an empty string, not the package name.
            return "";
        }
        String name = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(name, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return name;
            }
            // Only the first signature is hashed; other certificates do not change the result.
            return name + ":" + Hex.toHexString(MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray()));
        } catch (Exception e) {
            return name;
        }
    }
}
