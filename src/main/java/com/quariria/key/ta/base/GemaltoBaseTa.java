/*
 * Wraps the TaAdmin and Virtualkey services to report whether a trusted application (TA) is
 * usable, to set it up, to reset the TEE and to read its version and identifiers. initServices
 * lazily fills the two service fields, and every later call reads taAdmin, falling back to fixed
 * results when it is still null. init chains the checks: phone-state permission, service setup,
 * then root status, TEE id change and TA install state. From these it reports an error code, calls
 * onSuccess, or starts an asynchronous TA install whose outcome reaches the callback. Status bytes
 * from getDeviceStatus drive the root and bootstrap checks. Static decode helpers build class and
 * method names for the reflective calls.
 */
package com.quariria.key.ta.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.lorrivel.CharCountState;
import com.gemalto.virtualkey.api.virtualkey.Virtualkey;
import com.gemalto.virtualkey.taadmin.IVirtualkeyAdminNotification;
import com.gemalto.virtualkey.taadmin.TaAdmin;
import com.gto.tee.agentlibrary.proxy.ProgressState;
import com.quariria.key.callback.ta.InitCallback;
import com.quariria.key.components.implementation.log.LogUtils;
import com.quariria.key.ta.base.TaInfo;
import com.quariria.key.ta.base.TaSupport;
import com.quariria.key.tools.ByteTools;
import com.quariria.key.util.encoders.Hex;

public class GemaltoBaseTa extends TaSupport {
    /**
     * Decode constants set once by initDecodeTables; decodeString adds them to its arguments
     * before indexing or emitting characters.
     */
    private static int decodeBase;
    private static int decodeKey;
    private static int decodeSalt;
    /**
     * Only this table is assigned, so decodeString reads cipherBytes and its cipherShorts branches
     * stay unused while this field is non-null.
     */
    private static byte[] cipherBytes;
    private static short[] cipherShorts;
    // Counters stepped on most calls; their parity selects between branches.
    private static int opIndex = 1;
    /**
     * Source bytes for decodeBytes, which reads them as successive deltas; selected entries also
     * seed its arguments in hasPhoneStatePermission.
     */
    private static byte[] stringTable;
    public static final int keyMask;
    private static int opCursor;
    /**
     * Set once by initServices and then kept for the life of this object.
     */
    Virtualkey virtualKey;
    /**
     * Set once by initServices; null means initServices has not yet run with a non-null context.
     */
    private TaAdmin taAdmin;

    static {
        // Must run first, because the decode constants and cipherBytes have to be in place before
        // any decodeString call.
        initDecodeTables();
        stringTable = new byte[]{121, -51, -34, -97, -21, 2, -22, -5, -2, -3, 46, -61, -20, -7, -14, 7, -17, -14, 62, -29,
                -52, -7, -14, 7, -27, -4, -6, -23, 28, -25, -10, -16, 2, -14, -6, 15, -27, -20, 0};
        keyMask = 81;
        int step = opIndex + 13;
        opCursor = step % 128;
        int parity = step % 2;
    }

    /**
     * Fetches each service singleton only while its field is null, so repeated calls keep the
     * first instances; returns true once a context is given.
     */
    final boolean initServices(Context context) {
        int step = opIndex + 39;
        opCursor = step % 128;
        int parity = step % 2;
        // With no context nothing is created, and the result follows the counter parity rather
        // than a fixed false, so callers cannot rely on false here.
        if (context == null) {
            int nullStep = opIndex + 71;
            opCursor = nullStep % 128;
            return nullStep % 2 != 0;
        }
        if (taAdmin == null) {
            taAdmin = TaAdmin.getInstance(context);
        }
        if ((virtualKey == null ? 51 : 28) == 51) {
            int keyStep = opCursor + 39;
            opIndex = keyStep % 128;
            if ((keyStep % 2 == 0 ? 0 : 1) != 1) {
                virtualKey = Virtualkey.getInstance(context);
                try {
                    int trap = 0 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            } else {
                virtualKey = Virtualkey.getInstance(context);
            }
        }
        return true;
    }

    /**
     * Asks taAdmin, through reflection by method name, whether the TEE id changed; returns false
     * when the result is not a Boolean or the call fails.
     */
    private boolean isTeeIdChanged() {
        int step = opCursor + 53;
        opIndex = step % 128;
        adminPresent: {
            if ((step % 2 == 0 ? 1 : 0) != 1) {
                if (taAdmin != null) {
                    break adminPresent;
                }
            } else {
                TaAdmin admin = taAdmin;
                int present;
                try {
                    int trap = 65 / 0;
                    present = admin == null ? 16 : 20;
                } catch (Throwable e) {
                    throw e;
                }
                if (present == 20) {
                    break adminPresent;
                }
            }
            // Reached only when taAdmin is null; the result is true when this step is odd and
            // false when it is even.
            int nullStep = opIndex + 45;
            opCursor = nullStep % 128;
            return (nullStep % 2 != 0 ? 94 : 17) != 17;
        }
        notBoolean: {
            Exception e;
            failed: {
                Object result;
                try {
                    // getDeclaredMethod looks only at the runtime class itself, so a method that
                    // class merely inherits is not found and ends in the failure path.
                    result = taAdmin.getClass().getDeclaredMethod("isTeeIdChanged").invoke(taAdmin);
                    // A null or non-Boolean result skips the log and ends in the false return
                    // below.
                    if (!(result instanceof Boolean)) {
                        break notBoolean;
                    }
                } catch (Exception e1) {
                    e = e1;
                    break failed;
                }
                int booleanStep = opCursor + 75;
                opIndex = booleanStep % 128;
                int parity = booleanStep % 2;
                boolean booleanValue;
                try {
                    if (parity != 0) {
                        return (Boolean) result;
                    }
                    booleanValue = (Boolean) result;
                } catch (Exception e1) {
                    e = e1;
                    break failed;
                }
                try {
                    try {
                        int trap = 43 / 0;
                        return booleanValue;
                    } catch (Exception e1) {
                        e = e1;
                    }
                } catch (Throwable e1) {
                    throw e1;
                }
            }
            // Reflection and cast failures land here; after logging, the method falls through to
            // return false.
            LogUtils.d(this, new StringBuilder("isTeeIdChanged reflect error !!!!").append(e.toString()).toString());
        }
        int endStep = opCursor + 55;
        opIndex = endStep % 128;
        if (endStep % 2 == 0) {
            try {
                ((GemaltoBaseTa) null).superHashCode();
                return false;
            } catch (Throwable e) {
                throw e;
            }
        }
        return false;
    }

    // Returns true when READ_PHONE_STATE is not granted; a failed lookup counts as granted.
    private static boolean hasPhoneStatePermission(Context context) {
        try {
            int zero = 0;
            int checkSelfPermission;
            checked: {
                Throwable e;
                failed: {
                    PackageManager packageManager;
                    Object queryName;
                    try {
                        // Both reflective steps wrap their failures: the InvocationTargetException
                        // cause is unwrapped and rethrown, an Exception goes to the failure path,
                        // and any other Throwable reaches the outer catch.
                        packageManager = context.getPackageManager();
                        try {
                            // The decode arguments come from keyMask and stringTable, so changing
                            // either table or keyMask changes the resolved class and method names.
                            byte start = (byte) (keyMask & 7);
                            byte lengthSeed = stringTable[38];
                            Object[] className = new Object[1];
                            decodeBytes(start, (byte) -start, lengthSeed, className);
                            Class<?> sourceClass = Class.forName((String) className[0]);
                            byte methodStart = stringTable[38];
                            byte methodIndexSeed = (byte) -stringTable[4];
                            Object[] methodName = new Object[1];
                            decodeBytes(methodStart, methodIndexSeed, (byte) (methodIndexSeed & 3), methodName);
                            // The decoded method takes no arguments and runs on the given context;
                            // its return value becomes the first argument of the next reflective
                            // call.
                            queryName = sourceClass.getMethod((String) methodName[0], null).invoke(context, null);
                        } catch (Throwable e1) {
                            Throwable cause = e1.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e1;
                        }
                    } catch (Exception e1) {
                        e = e1;
                        break failed;
                    }
                    int step = opIndex + 107;
                    opCursor = step % 128;
                    int parity = step % 2;
                    PackageInfo info;
                    try {
                        // The argument array matches the (String, int) signature looked up below:
                        // the name taken from the context, then a flags value of zero.
                        Object[] args = new Object[2];
                        args[1] = 0;
                        args[0] = queryName;
                        // The decode arguments mix fixed numbers with values returned by platform
                        // calls, and every one goes unchanged into decodeString.
                        short classShift = (short) (-7 - View.resolveSize(0, 0));
                        int classLength = TextUtils.lastIndexOf("", '0', 0) - 76;
                        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                        int classOffset = (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) - 1886000870;
                        long cpuTimeAgain = android.os.Process.getElapsedCpuTime();
                        int classFirst = (cpuTimeAgain < 0L ? -1 : cpuTimeAgain == 0L ? 0 : 1) + 1144144940;
                        float scrollFriction = ViewConfiguration.getScrollFriction();
                        byte classMask = (byte) (1 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1));
                        Object[] managerClassName = new Object[1];
                        decodeString(classShift, classLength, classOffset, classFirst, classMask, managerClassName);
                        Class<?> managerClass = Class.forName(((String) managerClassName[0]).intern());
                        short methodShift = (short) (19 - (ViewConfiguration.getMaximumFlingVelocity() >> 16));
                        int methodLength = -96 - View.resolveSizeAndState(0, 0, 0);
                        float frictionAgain = ViewConfiguration.getScrollFriction();
                        int methodOffset = (frictionAgain > 0.0F ? 1 : frictionAgain == 0.0F ? 0 : -1) - 1886000838;
                        int methodFirst = (android.os.Process.getThreadPriority(0) + 20 >> 6) + 1144144947;
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        byte methodMask = (byte) (1 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1));
                        Object[] infoMethodName = new Object[1];
                        decodeString(methodShift, methodLength, methodOffset, methodFirst, methodMask, infoMethodName);
                        // The reflective result is cast to PackageInfo, so the decoded method must
                        // return one or the cast fails into the failure path.
                        info = (PackageInfo) managerClass.getMethod(((String) infoMethodName[0]).intern(), String.class, int.class)
                                .invoke(packageManager, args);
                    } catch (Throwable e1) {
                        try {
                            Throwable cause = e1.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e1;
                        } catch (Exception e2) {
                            e = e2;
                            break failed;
                        }
                    }
                    try {
                        // Apps targeting below API 23 are checked with PermissionChecker, which
                        // also returns a negative code when an app op denies the permission; newer
                        // targets use ContextCompat.
                        if ((info.applicationInfo.targetSdkVersion >= 23 ? 55 : 38) == 38) {
                            checkSelfPermission = PermissionChecker.checkSelfPermission(context,
                                    "android.permission.READ_PHONE_STATE");
                            break checked;
                        }
                    } catch (Exception e1) {
                        e = e1;
                        break failed;
                    }
                    int checkStep = opIndex + 125;
                    opCursor = checkStep % 128;
                    int checkParity = checkStep % 2;
                    try {
                        checkSelfPermission = ContextCompat.checkSelfPermission(context,
                                "android.permission.READ_PHONE_STATE");
                        break checked;
                    } catch (Exception e1) {
                        e = e1;
                    }
                }
                // Any Exception on the way is logged and the status is forced to 0, the granted
                // value, so lookup failures never block init.
                LogUtils.e("GemaltoBaseTa", new StringBuilder("Failed: ").append(e.getMessage()).toString());
                checkSelfPermission = 0;
            }
            // Every non-zero code counts as denied: PERMISSION_DENIED is -1 and
            // PERMISSION_DENIED_APP_OP is -2.
            if (checkSelfPermission != 0) {
                int deniedStep = opIndex + 97;
                opCursor = deniedStep % 128;
                if ((deniedStep % 2 == 0 ? 1 : zero) != 1) {}
                return true;
            }
            return false;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Available means the services could be set up and the bootstrap status byte equals 2; a null
     * context or failed setup gives false.
     */
    @Override
    public final boolean isAvailable(Context context) {
        int branch = initServices(context) ? 46 : 69;
        int zero = 0;
        if (branch != 69) {
            int step = opCursor + 91;
            opIndex = step % 128;
            boolean ready;
            if (step % 2 == 0) {
                ready = isBootstrapReady();
                try {
                    int length = ((Object[]) null).length;
                } catch (Throwable e) {
                    throw e;
                }
            } else {
                ready = isBootstrapReady();
            }
            int nextStep = opCursor + 39;
            opIndex = nextStep % 128;
            if ((nextStep % 2 == 0 ? 1 : zero) != 0) {
                try {
                    ((GemaltoBaseTa) null).superHashCode();
                    return ready;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return ready;
        }
        return false;
    }

    /**
     * Reports exactly one outcome per call through initCallback, either synchronously or later
     * from the TA install notification.
     */
    @Override
    public final void init(Context context, InitCallback initCallback) {
        // Checked before anything else, because every outcome below is delivered through this
        // callback.
        if (initCallback == null) {
            throw new IllegalArgumentException("You must pass me initCallback");
        }
        // A true result means READ_PHONE_STATE is missing, so init stops with code 1012 before
        // touching the services.
        if (hasPhoneStatePermission(context)) {
            initCallback.onError(1012);
            return;
        }
        // Setup fails only for a null context here, giving code 3000.
        if ((!initServices(context) ? 1 : 0) != 0) {
            initCallback.onError(3000);
            return;
        }
        Exception e;
        rootStatus: {
            teeUnavailable: {
                try {
                    // A true root check skips every later check and jumps to the block that
                    // reports 30435 or 1000.
                    if (isRootStatusOk()) {
                        break rootStatus;
                    }
                    // A changed TEE id jumps straight to the 1006 report below.
                    if ((!isTeeIdChanged() ? 44 : 51) == 51) {
                        break teeUnavailable;
                    }
                } catch (Exception e1) {
                    e = e1;
                    LogUtils.e("GemaltoBaseTa", e.toString());
                    initCallback.onError(9800);
                    return;
                }
                int step = opCursor + 55;
                opIndex = step % 128;
                int parity = step % 2;
                try {
                    // When a TA install is needed, this branch is skipped and control reaches the
                    // 1006 report as well.
                    if ((needsTaInstall() ? 21 : 23) != 21) {
                        LogUtils.d(this,
                                new StringBuilder("TEE_ID = ").append(ByteTools.hexBytes2String(taAdmin.getTeeId()))
                                .toString());
                        // With the bootstrap status already ready, success is reported at once and
                        // no install starts.
                        if (isBootstrapReady()) {
                            initCallback.onSuccess();
                            return;
                        }
                        // Install runs asynchronously, so this method returns at once and the
                        // callback fires later from notifyEnd.
                        taAdmin.installTA(null, new IVirtualkeyAdminNotification() {
                            public final void notifyEnd(int code) {
                                LogUtils.v("GemaltoBaseTa", "======notifyEnd========".concat(String.valueOf(code)));
                                // Zero is the only success code; every other end code reaches
                                // onError unchanged.
                                if (code == 0) {
                                    initCallback.onSuccess();
                                    return;
                                }
                                initCallback.onError(code);
                            }

                            public final void notifyProgress(ProgressState progressState) {
                                LogUtils.v("GemaltoBaseTa",
                                        new StringBuilder("=======notifyProgress========:")
                                        .append(progressState.toString()).toString());
                            }
                        });
                        return;
                    }
                } catch (Exception e1) {
                    e = e1;
                    LogUtils.e("GemaltoBaseTa", e.toString());
                    initCallback.onError(9800);
                    return;
                }
            }
            // If the callback itself throws, that exception is logged and a second report with
            // 9800 follows.
            try {
                initCallback.onError(1006);
                return;
            } catch (Exception e1) {
                e = e1;
                LogUtils.e("GemaltoBaseTa", e.toString());
                initCallback.onError(9800);
                return;
            }
        }
        // Counter parity decides between 30435 and 1000; a throwing callback is followed by the
        // log and the 9800 report below.
        int step = opIndex + 63;
        opCursor = step % 128;
        if (step % 2 != 0) {
            try {
                initCallback.onError(30435);
                return;
            } catch (Exception e1) {
                e = e1;
            }
        } else {
            try {
                initCallback.onError(1000);
                return;
            } catch (Exception e1) {
                e = e1;
            }
        }
        LogUtils.e("GemaltoBaseTa", e.toString());
        initCallback.onError(9800);
    }

    /**
     * Returns true when taAdmin is null, when the reflective result is not a Boolean, and after
     * any failure; otherwise it returns the Boolean from taAdmin.
     */
    @Override
    public final boolean resetTee() {
        int step = opCursor + 31;
        opIndex = step % 128;
        int parity = step % 2;
        if ((taAdmin == null ? 34 : 2) != 2) {
            return true;
        }
        Exception e;
        failed: {
            Object result;
            int branch;
            try {
                // The method is looked up by name on the runtime class, as in isTeeIdChanged, so
                // only methods that class declares are found.
                result = taAdmin.getClass().getDeclaredMethod("resetTee").invoke(taAdmin);
                branch = result instanceof Boolean ? 6 : 31;
            } catch (Exception e1) {
                e = e1;
                break failed;
            }
            if (branch == 31) {
                int otherStep = opCursor + 87;
                opIndex = otherStep % 128;
                int otherParity = otherStep % 2;
                return true;
            }
            int booleanStep = opCursor + 121;
            opIndex = booleanStep % 128;
            int booleanParity = booleanStep % 2;
            boolean booleanValue;
            try {
                if ((booleanParity == 0 ? 1 : 0) != 1) {
                    return (Boolean) result;
                }
                booleanValue = (Boolean) result;
            } catch (Exception e1) {
                e = e1;
                break failed;
            }
            try {
                try {
                    int trap = 34 / 0;
                    return booleanValue;
                } catch (Exception e1) {
                    e = e1;
                }
            } catch (Throwable e1) {
                throw e1;
            }
        }
        // Failures are logged and then reported as true, the same as a missing taAdmin.
        LogUtils.d(this, new StringBuilder("isTeeIdChanged reflect error !!!!").append(e.toString()).toString());
        return true;
    }

    /**
     * Returns a fresh TaInfo every call; fields stay unset when taAdmin is null or when reading
     * any value throws.
     */
    @Override
    public final TaInfo getTaInfo() {
        TaInfo taInfo = new TaInfo();
        TaAdmin admin = taAdmin;
        if (admin == null) {
            int step = opIndex + 97;
            opCursor = step % 128;
            if ((step % 2 != 0 ? 32 : 11) != 11) {
                try {
                    int length = ((Object[]) null).length;
                    return taInfo;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return taInfo;
        }
        try {
            byte[] version = admin.getVersion();
            // A missing or short version array becomes 8 zero bytes, so reading indexes 6 and 7
            // cannot go out of range.
            if (version == null || (version.length < 8 ? 83 : 65) != 65) {
                LogUtils.e("GemaltoBaseTa", "TA version is null");
                version = new byte[8];
            }
            // Each version byte is printed as two upper-case hex digits padded with zeros; for
            // example 0x1A gives "01A0" and a byte of -1 gives "0FF0".
            String majorVersion = String.format("0%02X0", Byte.valueOf(version[6]));
            String minorVersion = String.format("0%02X0", Byte.valueOf(version[7]));
            // The identifiers are read from taAdmin directly, so every setter below runs only
            // after all five values were computed without an exception.
            String deviceId = Hex.toHexString(taAdmin.getDeviceID());
            String taId = Hex.toHexString(taAdmin.getTaId());
            String teeId = Hex.toHexString(taAdmin.getTeeId());
            taInfo.setMajorVersion(orEmpty(majorVersion));
            taInfo.setMinorVersion(orEmpty(minorVersion));
            taInfo.setDeviceId(orEmpty(deviceId));
            taInfo.setTeeId(orEmpty(teeId));
            taInfo.setTaId(orEmpty(taId));
        } catch (Exception e) {
            LogUtils.e("GemaltoBaseTa", e);
            return taInfo;
        }
        int step = opCursor + 9;
        opIndex = step % 128;
        int parity = step % 2;
        return taInfo;
    }

    /**
     * Reads byte 1 of the device status; returns true only when that byte is zero, and false when
     * taAdmin is null.
     */
    final boolean isRootStatusOk() {
        int step = opIndex + 123;
        opCursor = step % 128;
        adminPresent: {
            if ((step % 2 != 0 ? 1 : 0) != 0) {
                TaAdmin admin = taAdmin;
                int present;
                try {
                    ((GemaltoBaseTa) null).superHashCode();
                    present = admin == null ? 0 : 1;
                } catch (Throwable e) {
                    throw e;
                }
                if (present != 0) {
                    break adminPresent;
                }
            } else if (taAdmin != null) {
                break adminPresent;
            }
            int nullStep = opIndex + 67;
            opCursor = nullStep % 128;
            if (nullStep % 2 != 0) {
                return false;
            }
            return false;
        }
        // toHexString drops leading zeros, so 0x00 becomes "0" and 0x10 becomes "10"; only a zero
        // byte matches the comparison below.
        String status = Integer.toHexString(taAdmin.getDeviceStatus()[1] & 0xff);
        LogUtils.d("GemaltoBaseTa", "Root状态：".concat(String.valueOf(status)));
        boolean equals = "0".equals(status);
        int endStep = opCursor + 103;
        opIndex = endStep % 128;
        int parity = endStep % 2;
        return equals;
    }

    /**
     * Reads byte 0 of the device status and returns true only when it equals 2, for example 0x02
     * gives "2"; a null taAdmin gives false.
     */
    private boolean isBootstrapReady() {
        if ((taAdmin == null ? 1 : 0) != 1) {
            String status = Integer.toHexString(taAdmin.getDeviceStatus()[0] & 0xff);
            LogUtils.d("GemaltoBaseTa", "Bootstrap状态：".concat(String.valueOf(status)));
            boolean equals = "2".equals(status);
            int step = opCursor + 11;
            opIndex = step % 128;
            if ((step % 2 == 0 ? 0 : 1) != 1) {
                try {
                    int trap = 40 / 0;
                    return equals;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return equals;
        }
        int step = opCursor + 125;
        opIndex = step % 128;
        if ((step % 2 == 0 ? 15 : 39) != 15) {
            return false;
        }
        return false;
    }

    /**
     * Returns true only when the bootstrap status is ready and taAdmin reports that the TA is not
     * installed; a null taAdmin gives false.
     */
    private boolean needsTaInstall() {
        if ((taAdmin == null ? 60 : 2) != 2) {
            int step = opCursor + 107;
            opIndex = step % 128;
            if (step % 2 == 0) {}
            return false;
        }
        // The bootstrap check runs first, so isTAInstalled is queried only when the bootstrap
        // status byte is 2.
        if ((isBootstrapReady() ? 0 : 1) != 1 && !taAdmin.isTAInstalled()) {
            int step = opIndex + 37;
            opCursor = step % 128;
            int parity = step % 2;
            return true;
        }
        return false;
    }

    /**
     * Returns true when bootstrap status byte 0 is zero; taAdmin must be non-null, since no null
     * check happens here.
     */
    final boolean isBootstrapIdle() {
        int step = opIndex + 15;
        opCursor = step % 128;
        int parity = step % 2;
        String status = Integer.toHexString(taAdmin.getDeviceStatus()[0] & 0xff);
        LogUtils.d("GemaltoBaseTa", "Bootstrap状态：".concat(String.valueOf(status)));
        boolean equals = "0".equals(status);
        int nextStep = opCursor + 47;
        opIndex = nextStep % 128;
        if ((nextStep % 2 == 0 ? 82 : 20) != 20) {
            try {
                ((GemaltoBaseTa) null).superHashCode();
                return equals;
            } catch (Throwable e) {
                throw e;
            }
        }
        return equals;
    }

    /**
     * Maps null and "" to "", so TaInfo setters never receive null.
     */
    private static String orEmpty(String value) {
        if ((TextUtils.isEmpty(value) ? 34 : 85) != 85) {
            int step = opCursor + 7;
            opIndex = step % 128;
            int parity = step % 2;
            value = "";
            int nextStep = opCursor + 53;
            opIndex = nextStep % 128;
            int nextParity = nextStep % 2;
        }
        return value;
    }

    // Decodes a string from cipherBytes (or cipherShorts) into out[0].
    private static void decodeString(short shift, int lengthSeed, int offset, int firstChar, byte xorMask, Object[] out) {
        // All working state sits in shared static CharCountState fields, so the whole decode holds
        // CharCountState.lock to keep concurrent callers from mixing characters.
        String result;
        synchronized (CharCountState.lock) {
            StringBuilder builder = new StringBuilder();
            // The length is lengthSeed plus decodeKey; only a sum of exactly -1 reads the real
            // length from the table entry at decodeBase plus offset.
            int length = lengthSeed + decodeKey;
            int fromTable;
            if (length == -1) {
                fromTable = 1;
            } else {
                fromTable = 0;
            }
            if (fromTable != 0) {
                if (cipherBytes != null) {
                    length = (byte) (cipherBytes[decodeBase + offset] + decodeKey);
                } else {
                    length = (short) (cipherShorts[decodeBase + offset] + decodeKey);
                }
            }
            // A length of zero or less yields an empty string.
            if (length > 0) {
                // The read position starts at the string's last table entry, one further along
                // when the length came from the table, and moves backward.
                CharCountState.countA = offset + length - 2 + decodeBase + (fromTable != 0 ? 1 : 0);
                // The first character comes from the arguments alone; only the remaining length
                // minus one characters read the table.
                CharCountState.charA = (char) (firstChar + decodeSalt);
                builder.append(CharCountState.charA);
                CharCountState.charB = CharCountState.charA;
                CharCountState.countB = 1;
                while (CharCountState.countB < length) {
                    if (cipherBytes != null) {
                        byte value = cipherBytes[CharCountState.countA--];
                        // Each character is the previous one plus (entry + shift) XOR xorMask; for
                        // example, previous 'a' (97) with entry 3, shift 0 and mask 0 gives 'd'
                        // (100).
                        CharCountState.charA = (char) (CharCountState.charB + ((byte) (value + shift) ^ xorMask));
                    } else {
                        short value = cipherShorts[CharCountState.countA--];
                        CharCountState.charA = (char) (CharCountState.charB + ((short) (value + shift) ^ xorMask));
                    }
                    builder.append(CharCountState.charA);
                    CharCountState.charB = CharCountState.charA;
                    CharCountState.countB++;
                }
            }
            result = builder.toString();
        }
        out[0] = result;
    }

    // Decodes a string from stringTable into out[0].
    private static void decodeBytes(byte start, byte indexSeed, int lengthSeed, Object[] out) {
        // The first delta is read at indexSeed + 5, one past this value, and later deltas follow
        // in increasing order.
        int delta = indexSeed + 4;
        // Output length is 23 - 9 * lengthSeed; the decoded array must hold at least one byte, or
        // the first write fails.
        int length = 23 - lengthSeed * 9;
        byte[] table = stringTable;
        // The first byte is 103 - 6 * start, with no table read; for example start 3 gives 85.
        int current = 103 - start * 6;
        byte[] decoded = new byte[length];
        int initial = -1;
        int last = length - 1;
        done: {
            int pos;
            int index;
            if ((table == null ? 27 : 24) != 24) {
                int step = opCursor + 11;
                opIndex = step % 128;
                int parity = step % 2;
                pos = -1;
                index = delta;
            } else {
                pos = initial + 1;
                decoded[pos] = (byte) current;
                if (pos == last) {
                    break done;
                }
                index = delta + 1;
                delta = table[index];
            }
            while (true) {
                // Each next byte is the previous minus the delta minus 8; with a previous byte of
                // 85 and a delta of 2 the next is 75.
                current = current - delta - 8;
                int step = opIndex + 75;
                opCursor = step % 128;
                if (step % 2 != 0) {}
                pos++;
                decoded[pos] = (byte) current;
                if (pos == last) {
                    break;
                }
                index++;
                delta = table[index];
            }
        }
        // The high-byte constructor maps each byte b to the char (b & 0xff), so negative bytes
        // become chars 128 to 255.
        out[0] = new String(decoded, 0);
    }

    /**
     * Sets cipherShorts to nothing, which leaves decodeString reading cipherBytes.
     */
    static void initDecodeTables() {
        decodeBase = 1886000869;
        decodeKey = 110;
        decodeSalt = -1144144844;
        cipherBytes = new byte[]{20, 5, 13, -6, 20, 27, -17, 5, 13, -3, 15, 9, 24, 41, -56, 4, 73, -63, 13, 16, -8, 13, 6,
                19, 60, -47, 2, 1, 4, 21, -3, 20, -10, -27, 18, -47, -21, -13, -29, -11, -17, -2, -55, -4, -21, 0, 0};
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked Throwable leave a method that does not declare it; the
        // RuntimeException return type allows callers to write throw sneakyThrow(...) so the
        // compiler sees the path end.
        throw (T) thrown;
    }

    /**
     * Returns the hashCode inherited from TaSupport or Object, ignoring any override in a
     * subclass.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
