/*
 * Holds SDK-wide settings as static fields. Callers set them through public setters, and SDK code
 * reads them through getters, most of which are package-private. Every setter and getter also
 * rewrites the two shared counters, flowIndex and flowState. Each step computes a bitwise
 * expression that reduces to the other counter plus a constant, stores it modulo 128 and tests its
 * parity. On some parities the method raises an ArithmeticException or NullPointerException and
 * rethrows it from its catch block, so whether a call returns depends on every earlier call into
 * the class. Every throwing setter except setOfflineUsageTime has already stored its new value
 * when it throws.
 */
package com.quariria.key.config;

import com.quariria.TaType;
import com.quariria.key.sdk.TrustAppTypes;

/**
 * This class is used for Setting the properties of the SDK
 *
 */
public class QuaririaSdkConfig {
    /*
     * Counters driving the control-flow checks below; on some parities the
     * accessors deliberately fail with a runtime exception.
     */
    private static int flowIndex;
    /**
     * Starts at 1, but the static initializer replaces it with 109 when the class loads, so no
     * method sees this starting value.
     */
    private static int flowState = 1;
    /**
     * This field indicates the type of Activation.
     */
    private static int activationType;

    private static int bleAdvertisingType;

    private static int bleLocationType;

    /**
     * bluetooth MTU size
     */
    private static int bleMtuSize = 203;

    private static String bleNamePrefix = "CAR";

    private static int bleNameType;

    /**
     * -1 means no version has been accepted yet. setGattVersion stores only 0 or 1, so
     * getGattVersion returns -1 only before such a call.
     */
    private static int gattVersion = -1;

    /**
     * Offline usage time
     */
    private static int offlineUsageTime = 50;

    /**
     * This field indicates the type of Vehicle Personalization Settings.
     */
    private static int personalizationSettingType;

    private static int rtcCalibrateType;

    /**
     * setSdkServerPath replaces this whole path with no check, so null or any string is kept as
     * given.
     */
    private static String sdkServerPath = "/v3/keyvendor/business_operation";

    private static boolean legacyVersion = TaType.defaultLegacyVersion;

    private static boolean supportDebug = false;

    private static boolean supportAutoPair = true;

    private static boolean supportDirectConnect = false;

    private static boolean enableHandshakeProtocol = true;

    /**
     * setHandshakeProtocolTimeOut stores its argument with no range check, so zero or negative
     * values pass through.
     */
    private static int handshakeProtocolTimeOut = 3000;

    private static boolean hookCheck = true;

    private static boolean debuggingCheck = true;

    private static boolean runTimeCheck = true;

    /**
     * enablePKISupport is the only method here that changes this, and it can only switch to the
     * PKI kind.
     */
    private static TrustAppTypes.TrustAppKind securityType = TaType.defaultSecurityType;

    static {
        // flowIndex is still 0 here, so r is 110. The next line's shift-and-subtract equals r
        // minus 1, so flowState becomes 109.
        int r = flowIndex + 111 - 1;
        int r1 = ((r | 0xffffffff) << 1) - ~r;
        flowState = r1 % 128;
        int r2 = r1 % 2;
    }

    /**
     * Set Activation type.
     * @param aType             Activation Type
     */
    public static void setActivationType(int aType) {
        // Reduces to flowIndex plus 55. ~(r & 0x37) & r1 is r ^ 0x37, and twice the OR minus the
        // XOR equals the sum. On a freshly loaded class flowState becomes 55.
        int r = flowIndex;
        int r1 = r | 0x37;
        int r2 = (r1 << 1) - ~-(~(r & 0x37) & r1) - 1;
        flowState = r2 % 128;
        int r3 = r2 % 2;
        activationType = aType;
        int r4 = flowIndex;
        // Same pattern with 0x49, so r7 is flowIndex plus 73. With flowIndex 0 that is 73, which
        // is odd, so the method returns.
        int r5 = (r4 ^ 0x49 | r4 & 0x49) << 1;
        int r6 = -(~r4 & 0x49 | r4 & ~0x49);
        int r7 = (r5 & r6) + (r6 | r5);
        flowState = r7 % 128;
        // An even r7 selects 4 and falls into the null dereference. activationType stays changed
        // even though the call throws.
        if ((r7 % 2 == 0 ? 4 : 30) != 4) {
            return;
        }
        try {
            ((Object) null).hashCode();
            return;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Obtain Activation type.
     * @return                  int
     */
    static int getActivationType() {
        // Reduces to flowState plus 101. On a fresh class flowState is 109, so r2 is 210 and
        // flowIndex becomes 82; because 210 is even, the plain branch returns activationType.
        int r = flowState;
        int r1 = r & 0x65;
        int r2 = ((r ^ 0x65 | r1) << 1) - ~-((r | 0x65) & ~r1) - 1;
        flowIndex = r2 % 128;
        int value;
        // Parity is tested on r2 before the modulo, which matches flowIndex's parity because 128
        // is even.
        if ((r2 % 2 != 0 ? 0 : 1) != 1) {
            value = activationType;
            try {
                ((Object) null).hashCode();
            } catch (Throwable e) {
                throw e;
            }
        } else {
            value = activationType;
        }
        return value;
    }

    /**
     * Set Offline usage time. Negative values are ignored.
     * @param aTime             Offline usage time
     */
    public static void setOfflineUsageTime(int aTime)  {
        // Reduces to flowState plus 45. An odd sum divides by zero and throws before aTime is
        // checked, so nothing is stored.
        int r = flowState;
        int r1 = r ^ 0x2d;
        int r2 = ((r & 0x2d | r1) << 1) - r1;
        flowIndex = r2 % 128;
        validTime: {
            if ((r2 % 2 != 0 ? 0 : 1) != 0) {
                // Zero is accepted; only negative times are rejected.
                if (aTime >= 0) {
                    break validTime;
                }
            } else {
                try {
                    int r3 = 12 / 0;
                } catch (Throwable e) {
                    throw e;
                }
                if (aTime >= 0) {
                    break validTime;
                }
            }
            // On rejection flowIndex still advances, to flowState plus 47, and the method returns
            // keeping the previous value. For example, aTime -5 leaves the default 50.
            int r4 = flowState;
            int r5 = (r4 ^ 0x30) + ((r4 & 0x30) << 1);
            int r6 = (r5 & ~0) + (r5 | 0xffffffff);
            flowIndex = r6 % 128;
            int r7 = r6 % 2;
            return;
        }
        // After a successful store, flowIndex becomes flowState plus 71.
        offlineUsageTime = aTime;
        int r8 = flowState;
        int r9 = r8 ^ 0x47;
        int r10 = (r8 & 0x47) << 1;
        int r11 = ((r9 | r10) << 1) - (r10 ^ r9);
        flowIndex = r11 % 128;
        int r12 = r11 % 2;
    }

    static int getOfflineUsageTime() {
        // Reduces to flowIndex plus 89. An even result throws after the field is read, so the
        // caller gets no value.
        int r = flowIndex;
        int r1 = (r & 0x5a) + (r | 0x5a);
        int r2 = ((r1 | 0xffffffff) << 1) - ~r1;
        flowState = r2 % 128;
        int value;
        if ((r2 % 2 == 0 ? 96 : 70) != 70) {
            value = offlineUsageTime;
            try {
                ((Object) null).hashCode();
            } catch (Throwable e) {
                throw e;
            }
        } else {
            value = offlineUsageTime;
        }
        return value;
    }

    /**
     * Set Personalization Setting Type.
     * @param aType             Personalization Setting Type
     */
    public static void setPersonalizationType(int aType) {
        // (r & 0x35) + (r | 0x35) is flowIndex plus 53. An even sum takes the else branch, which
        // stores aType and then throws.
        int r = flowIndex;
        int r1 = r & 0x35;
        int r2 = r | 0x35;
        int r3 = (r1 & r2) + (r2 | r1);
        flowState = r3 % 128;
        if ((r3 % 2 == 0 ? 1 : 0) != 1) {
            personalizationSettingType = aType;
        } else {
            personalizationSettingType = aType;
            try {
                ((Object) null).hashCode();
            } catch (Throwable e) {
                throw e;
            }
        }
        // Puts flowIndex plus 69 into flowState. No parity test follows, so this step cannot
        // throw.
        int r4 = flowIndex;
        int r5 = r4 & ~0x45 | ~r4 & 0x45;
        int r6 = -(-((r4 & 0x45) << 1));
        int r7 = ((r5 | r6) << 1) - (r6 ^ r5);
        flowState = r7 % 128;
        int r8 = r7 % 2;
    }

    static int getPersonalizationSettingType() {
        // The two updates reduce to flowIndex plus 17 and then flowIndex plus 101, each written to
        // flowState. Neither parity is tested, so this getter always returns the field.
        int r = flowIndex;
        int r1 = r & 0x11;
        int r2 = r1 - ~(r ^ 0x11 | r1) - 1;
        flowState = r2 % 128;
        int r3 = r2 % 2;
        int value = personalizationSettingType;
        int r4 = flowIndex;
        int r5 = r4 & 0x65;
        int r6 = r4 ^ 0x65 | r5;
        int r7 = (r5 & r6) + (r6 | r5);
        flowState = r7 % 128;
        int r8 = r7 % 2;
        return value;
    }

    /**
     * Set BLE name prefix.
     * @param aNamePrefix       BLE name prefix
     */
    public static void setBleNamePrefix(String aNamePrefix) {
        // Reduces to flowState plus 91. The prefix is stored with no null or length check.
        int r = flowState;
        int r1 = r & 0x5b;
        int r2 = (r ^ 0x5b | r1) << 1;
        int r3 = -((r | 0x5b) & ~r1);
        int r4 = (r2 & r3) + (r3 | r2);
        flowIndex = r4 % 128;
        int r5 = r4 % 2;
        bleNamePrefix = aNamePrefix;
        // Adds 25 to flowIndex. If the sum is even, reading the length of a null array throws
        // after the prefix is already set.
        int r6 = flowIndex + 25;
        flowState = r6 % 128;
        if ((r6 % 2 == 0 ? 39 : 62) != 39) {
            return;
        }
        try {
            int length = ((Object[]) null).length;
            return;
        } catch (Throwable e) {
            throw e;
        }
    }

    static String getBleNamePrefix() {
        // Reduces to flowState plus 45. An odd sum takes the else branch, which divides by zero
        // after reading the prefix.
        int r = flowState;
        int r1 = (r | 0x2d) << 1;
        int r2 = -(r ^ 0x2d);
        int r3 = (r1 & r2) + (r2 | r1);
        flowIndex = r3 % 128;
        String str;
        if ((r3 % 2 != 0 ? 1 : 0) != 1) {
            str = bleNamePrefix;
        } else {
            str = bleNamePrefix;
            try {
                int r4 = 89 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        return str;
    }

    /**
     * Set BLE name type.
     * @param aNameType         BLE name type
     */
    public static void setBleNameType(int aNameType) {
        // r2 is r ^ 0x61 and r3 is twice r & 0x61, so r4 is flowState plus 97. An odd sum selects
        // 99 and the throwing branch.
        int r = flowState;
        int r1 = r & 0x61;
        int r2 = (r | 0x61) & ~r1;
        int r3 = r1 << 1;
        int r4 = ((r2 | r3) << 1) - (r2 ^ r3);
        flowIndex = r4 % 128;
        if ((r4 % 2 != 0 ? 99 : 36) != 99) {
            bleNameType = aNameType;
        } else {
            bleNameType = aNameType;
            try {
                int r5 = 13 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        // Puts flowIndex plus 3 into flowState, with no parity test.
        int r6 = flowIndex;
        int r7 = (r6 ^ 3) - ~((r6 & 3) << 1) - 1;
        flowState = r7 % 128;
        int r8 = r7 % 2;
    }

    static int getBleNameType() {
        // Reduces to flowState plus 67, and an odd result throws. The second update, flowIndex
        // plus 111, runs only when the first step did not throw.
        int r = flowState;
        int r1 = (r & ~0x43 | ~r & 0x43) - ~-(-((r & 0x43) << 1)) - 1;
        flowIndex = r1 % 128;
        int value;
        if ((r1 % 2 != 0 ? 97 : 32) != 97) {
            value = bleNameType;
        } else {
            value = bleNameType;
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        }
        int r2 = flowIndex;
        int r3 = r2 & 0x6f;
        int r4 = ((r2 ^ 0x6f | r3) << 1) - ~-((r2 | 0x6f) & ~r3) - 1;
        flowState = r4 % 128;
        int r5 = r4 % 2;
        return value;
    }

    /**
     * Set BLE location type.
     * @param aLocationType     BLE location type
     */
    public static void setBleLocationType(int aLocationType) {
        // Puts flowIndex plus 51 into flowState, then flowState plus 115 into flowIndex. This
        // setter has no throwing branch.
        int r = flowIndex;
        int r1 = r & 0x33;
        int r2 = r ^ 0x33 | r1;
        int r3 = ((r1 | r2) << 1) - (r2 ^ r1);
        flowState = r3 % 128;
        int r4 = r3 % 2;
        bleLocationType = aLocationType;
        int r5 = flowState;
        int r6 = (r5 ^ 0x74) + ((r5 & 0x74) << 1) - 1;
        flowIndex = r6 % 128;
        int r7 = r6 % 2;
    }

    static int getBleLocationType() {
        // Adds 23 to flowState; an odd sum throws before the second update.
        int r = flowState;
        int r1 = (r ^ 0x17) + ((r & 0x17) << 1);
        flowIndex = r1 % 128;
        int value;
        if ((r1 % 2 != 0 ? 0 : 1) != 1) {
            value = bleLocationType;
            try {
                int r2 = 11 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            value = bleLocationType;
        }
        // Adds 95 to flowIndex. An even sum throws even though the value was read, so this getter
        // has two points where it can fail.
        int r3 = flowIndex;
        int r4 = r3 & 0x5f;
        int r5 = (r3 ^ 0x5f | r4) << 1;
        int r6 = -((r3 | 0x5f) & ~r4);
        int r7 = (r5 ^ r6) + ((r6 & r5) << 1);
        flowState = r7 % 128;
        if ((r7 % 2 == 0 ? 81 : 84) != 84) {
            try {
                ((Object) null).hashCode();
                return value;
            } catch (Throwable e) {
                throw e;
            }
        }
        return value;
    }

    /**
     * Set BLE advertising type.
     * @param aAdvertisingType  BLE advertising type
     */
    public static void setBleAdvertisingType(int aAdvertisingType) {
        // Writes flowIndex plus 51 and then flowIndex plus 25 to flowState, so the second write
        // replaces the first. There is no parity test, so this setter returns normally.
        int r = flowIndex;
        int r1 = (r & 0x34) + (r | 0x34) - 1;
        flowState = r1 % 128;
        int r2 = r1 % 2;
        bleAdvertisingType = aAdvertisingType;
        int r3 = flowIndex;
        int r4 = (r3 ^ 0x19) + ((r3 & 0x19) << 1);
        flowState = r4 % 128;
        int r5 = r4 % 2;
    }

    static int getBleAdvertisingType() {
        // Puts flowIndex plus 79 and then flowIndex plus 105 into flowState. When the second sum
        // is even, the division by zero throws.
        int r = flowIndex;
        int r1 = ((r | 0x4f) << 1) - (r ^ 0x4f);
        flowState = r1 % 128;
        int r2 = r1 % 2;
        int value = bleAdvertisingType;
        int r3 = flowIndex;
        int r4 = (r3 ^ 0x69) + ((r3 & 0x69) << 1);
        flowState = r4 % 128;
        if ((r4 % 2 == 0 ? 25 : 72) != 72) {
            try {
                int r5 = 52 / 0;
                return value;
            } catch (Throwable e) {
                throw e;
            }
        }
        return value;
    }

    /**
     * Set Bluetooth MTU size. Values not above 0 are ignored.
     * @param aMtuSize          Bluetooth MTU size
     */
    public static void setBleMtuSize(int aMtuSize) {
        // Puts flowIndex plus 75 into flowState.
        int r = flowIndex + 76 - 1;
        flowState = r % 128;
        int r1 = r % 2;
        // A size of zero or below is dropped, keeping the default 203 or an earlier size.
        // flowIndex becomes flowState plus 25: the shift-and-subtract adds 26, then ~r3 + 2·r3
        // takes away 1.
        if (aMtuSize <= 0) {
            int r2 = flowState;
            int r3 = ((r2 | 0x1a) << 1) - (r2 ^ 0x1a);
            int r4 = ~r3 + ((r3 & ~0) << 1);
            flowIndex = r4 % 128;
            int r5 = r4 % 2;
            return;
        }
        bleMtuSize = aMtuSize;
        // Accepted sizes are stored with no upper bound, and flowIndex becomes flowState plus 15.
        int r6 = flowState + 16 + 0 - 1;
        flowIndex = r6 % 128;
        int r7 = r6 % 2;
    }

    static int getBleMtuSize() {
        // Puts flowState plus 61 and then flowState plus 103 into flowIndex. An odd second sum
        // throws.
        int r = flowState;
        int r1 = (r ^ 0x3d) + ((r & 0x3d) << 1);
        flowIndex = r1 % 128;
        int r2 = r1 % 2;
        int value = bleMtuSize;
        int r3 = flowState;
        int r4 = (r3 & 0x67) + (r3 | 0x67);
        flowIndex = r4 % 128;
        if ((r4 % 2 != 0 ? 55 : 80) != 55) {
            return value;
        }
        try {
            ((Object) null).hashCode();
            return value;
        } catch (Throwable e) {
            throw e;
        }
    }

    public static void setRtcCalibrateType(int aType) {
        // Puts flowIndex plus 85 and then flowIndex plus 107 into flowState. An even second sum
        // throws after rtcCalibrateType has been replaced.
        int r = flowIndex;
        int r1 = r & 0x55;
        int r2 = r ^ 0x55 | r1;
        int r3 = (r1 ^ r2) + ((r2 & r1) << 1);
        flowState = r3 % 128;
        int r4 = r3 % 2;
        rtcCalibrateType = aType;
        int r5 = flowIndex;
        int r6 = r5 ^ 0x6b;
        int r7 = (r5 & 0x6b) << 1;
        int r8 = ((r6 | r7) << 1) - (r7 ^ r6);
        flowState = r8 % 128;
        if ((r8 % 2 == 0 ? 24 : 87) != 24) {
            return;
        }
        try {
            ((Object) null).hashCode();
            return;
        } catch (Throwable e) {
            throw e;
        }
    }

    static int getRtcCalibrateType() {
        // r1 + (r ^ 0x43 | r1) equals (r & 0x43) + (r | 0x43), which is flowIndex plus 67. The
        // later step puts flowState plus 31 into flowIndex, and no branch throws.
        int r = flowIndex;
        int r1 = r & 0x43;
        int r2 = r1 + (r ^ 0x43 | r1);
        flowState = r2 % 128;
        int r3 = r2 % 2;
        int value = rtcCalibrateType;
        int r4 = flowState;
        int r5 = ((r4 ^ 0x1f | r4 & 0x1f) << 1) - ~-(~r4 & 0x1f | r4 & ~0x1f) - 1;
        flowIndex = r5 % 128;
        int r6 = r5 % 2;
        return value;
    }

    public static void setSdkServerPath(String aServerPath) {
        // Reduces to flowState plus 101. An odd sum stores the path and then throws.
        int r = flowState;
        int r1 = r & 0x65;
        int r2 = r ^ 0x65 | r1;
        int r3 = ((r1 | r2) << 1) - (r2 ^ r1);
        flowIndex = r3 % 128;
        if ((r3 % 2 != 0 ? 56 : 18) != 56) {
            sdkServerPath = aServerPath;
        } else {
            sdkServerPath = aServerPath;
            try {
                int r4 = 24 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        // Puts flowState plus 103 into flowIndex, with no parity test.
        int r5 = flowState;
        int r6 = (r5 & 0x67) + (r5 | 0x67);
        flowIndex = r6 % 128;
        int r7 = r6 % 2;
    }

    static String getSdkServerPath() {
        // (r & 0x50) + (r | 0x50), then adding -1 through (r1 | 0xffffffff), gives flowIndex plus
        // 79. The second sum is flowIndex plus 81 and throws when even.
        int r = flowIndex;
        int r1 = (r & 0x50) + (r | 0x50);
        int r2 = (r1 & ~0) + (r1 | 0xffffffff);
        flowState = r2 % 128;
        int r3 = r2 % 2;
        String str = sdkServerPath;
        int r4 = flowIndex;
        int r5 = r4 & 0x51;
        int r6 = r5 - ~(r4 ^ 0x51 | r5) - 1;
        flowState = r6 % 128;
        if ((r6 % 2 == 0 ? 0 : 1) != 1) {
            try {
                ((Object) null).hashCode();
                return str;
            } catch (Throwable e) {
                throw e;
            }
        }
        return str;
    }

    /**
     * Set to use the old version SDK.
     * @param aFlag             true: Use the old version of SDK, false: Use the new version.
     */
    public static void setLegacyVersion(boolean aFlag) {
        // Twice (r | 0x43) minus (r ^ 0x43) gives flowState plus 67. An odd sum stores the flag
        // and then throws.
        int r = flowState;
        int r1 = r ^ 0x43;
        int r2 = (r & 0x43 | r1) << 1;
        int r3 = -r1;
        int r4 = (r2 ^ r3) + ((r2 & r3) << 1);
        flowIndex = r4 % 128;
        if ((r4 % 2 != 0 ? 38 : 96) != 96) {
            legacyVersion = aFlag;
            try {
                int r5 = 74 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            legacyVersion = aFlag;
        }
    }

    static boolean isLegacyVersion() {
        // Adds 63 to flowState. The later step puts flowIndex plus 59 into flowState and throws
        // when that sum is even.
        int r = flowState + 65 - 1 + 0 - 1;
        flowIndex = r % 128;
        int r1 = r % 2;
        boolean z = legacyVersion;
        int r2 = flowIndex;
        int r3 = r2 & 0x3b;
        int r4 = r2 ^ 0x3b | r3;
        int r5 = (r3 & r4) + (r4 | r3);
        flowState = r5 % 128;
        if ((r5 % 2 == 0 ? 59 : 32) != 59) {
            return z;
        }
        try {
            int length = ((Object[]) null).length;
            return z;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Enable Debug mode.
     * for developing mode or not for developing mode.
     * @param aFlag             true: Enable Debug mode, false: Disable Debug mode.
     */
    public static void setSupportDebug(boolean aFlag) {
        // Puts flowState plus 31 and then flowState plus 105 into flowIndex. An odd second sum
        // throws after supportDebug has changed.
        int r = flowState;
        int r1 = r & 0x1f;
        int r2 = r ^ 0x1f | r1;
        int r3 = (r1 ^ r2) + ((r2 & r1) << 1);
        flowIndex = r3 % 128;
        int r4 = r3 % 2;
        supportDebug = aFlag;
        int r5 = flowState;
        int r6 = r5 & 0x69;
        int r7 = r6 + (r5 ^ 0x69 | r6);
        flowIndex = r7 % 128;
        if ((r7 % 2 != 0 ? 36 : 21) != 21) {
            try {
                int r8 = 48 / 0;
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    static boolean isSupportDebug() {
        // Reduces to flowIndex plus 75 and then flowIndex plus 19. There is no parity test, so the
        // flag is always returned.
        int r = flowIndex;
        int r1 = r & 0x4b;
        int r2 = ((r | 0x4b) & ~r1) + (r1 << 1);
        flowState = r2 % 128;
        int r3 = r2 % 2;
        boolean z = supportDebug;
        int r4 = flowIndex;
        int r5 = (r4 & 0x13) - ~(r4 | 0x13) - 1;
        flowState = r5 % 128;
        int r6 = r5 % 2;
        return z;
    }

    /**
     * Set gatt version; only 0 and 1 are accepted.
     * @param aVersion          gatt version
     * @return                  0 when the version was stored, 1 when it was rejected
     */
    public static int setGattVersion(int aVersion) {
        // Puts flowState plus 101 into flowIndex; this parity is not tested.
        int r = flowState;
        int r1 = (r ^ 0x65) + ((r & 0x65) << 1);
        flowIndex = r1 % 128;
        int r2 = r1 % 2;
        // Zero skips straight to the store. Any other value goes on to the check below, which lets
        // only 1 through.
        if ((aVersion != 0 ? 0 : 1) != 1) {
            int r3 = flowIndex;
            int r4 = r3 & ~0x63 | ~r3 & 0x63;
            int r5 = -(-((r3 & 0x63) << 1));
            int r6 = ((r4 | r5) << 1) - (r5 ^ r4);
            flowState = r6 % 128;
            int r7 = r6 % 2;
            // For example, with aVersion 2, flowState becomes flowIndex plus 99; since 2 is not 1,
            // 76 is chosen and the method returns 1 with gattVersion unchanged.
            if ((aVersion == 1 ? 60 : 76) == 76) {
                int r8 = flowState;
                int r9 = r8 & 0xb;
                int r10 = r9 + (r8 ^ 0xb | r9);
                flowIndex = r10 % 128;
                int r11 = r10 % 2;
                return 1;
            }
        }
        // Reached only with 0 or 1, and returns 0 to signal the value was kept.
        gattVersion = aVersion;
        int r12 = flowIndex;
        int r13 = (r12 & 0xb) + (r12 | 0xb);
        flowState = r13 % 128;
        int r14 = r13 % 2;
        return 0;
    }

    static int getGattVersion() {
        // Adds 78 to flowState and then subtracts 1, so the net step is plus 77. An odd sum throws
        // after reading.
        int r = flowState;
        int r1 = (r & 0x4e) + (r | 0x4e);
        int r2 = ~r1 + ((r1 & ~0) << 1);
        flowIndex = r2 % 128;
        int value;
        if ((r2 % 2 != 0 ? 0 : 1) != 1) {
            value = gattVersion;
            try {
                int r3 = 20 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            value = gattVersion;
        }
        return value;
    }

    /**
     * Enable automatic pairing.
     * @param aFlag             true: Enable auto pair, false: Disable auto pair
     */
    public static void setSupportAutoPair(boolean aFlag) {
        // Adds 91 to flowIndex. An even sum stores the flag and then throws.
        int r = flowIndex;
        int r1 = r & 0x5b;
        int r2 = r ^ 0x5b | r1;
        int r3 = (r1 & r2) + (r2 | r1);
        flowState = r3 % 128;
        if ((r3 % 2 == 0 ? 1 : 0) != 0) {
            supportAutoPair = aFlag;
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            supportAutoPair = aFlag;
        }
        // Adds 15 to flowIndex. If the sum is even, the second null-array read throws, so this
        // setter can fail at either of two points, both after the store.
        int r4 = flowIndex;
        int r5 = r4 & 0xf;
        int r6 = r5 + (r4 ^ 0xf | r5);
        flowState = r6 % 128;
        if ((r6 % 2 == 0 ? 18 : 20) != 18) {
            return;
        }
        try {
            int length = ((Object[]) null).length;
            return;
        } catch (Throwable e) {
            throw e;
        }
    }

    public static boolean supportAutoPair() {
        // r ^ 3 plus twice r & 3 equals flowIndex plus 3, and an even sum throws. This getter is
        // public, unlike most getters here.
        int r = flowIndex;
        int r1 = r & 3;
        int r2 = (r | 3) & ~r1;
        int r3 = -(-(r1 << 1));
        int r4 = (r2 ^ r3) + ((r2 & r3) << 1);
        flowState = r4 % 128;
        boolean z;
        if ((r4 % 2 != 0 ? 0 : 1) != 0) {
            z = supportAutoPair;
            try {
                ((Object) null).hashCode();
            } catch (Throwable e) {
                throw e;
            }
        } else {
            z = supportAutoPair;
        }
        return z;
    }

    /**
     * Enable direct connection.
     * @param aFlag             true: Enable direct connect, false: Disable direct connect
     */
    public static void setSupportDirectConnect(boolean aFlag) {
        // Adds 7 to flowState. An odd sum stores the flag and then throws.
        int r = flowState + 7;
        flowIndex = r % 128;
        if ((r % 2 != 0 ? 24 : 13) != 13) {
            supportDirectConnect = aFlag;
            try {
                ((Object) null).hashCode();
            } catch (Throwable e) {
                throw e;
            }
        } else {
            supportDirectConnect = aFlag;
        }
    }

    public static boolean supportDirectConnect() {
        // Adds 56 to flowState and subtracts 1, so plus 55, and throws when odd. The second step,
        // flowIndex plus 119, throws when even.
        int r = flowState;
        int r1 = (r ^ 0x38) + ((r & 0x38) << 1);
        int r2 = ((r1 | 0xffffffff) << 1) - ~r1;
        flowIndex = r2 % 128;
        boolean z;
        if ((r2 % 2 != 0 ? 1 : 0) != 0) {
            z = supportDirectConnect;
            try {
                int r3 = 2 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            z = supportDirectConnect;
        }
        int r4 = flowIndex;
        int r5 = ((r4 | 0x78) << 1) - (r4 ^ 0x78);
        int r6 = ~r5 + ((r5 & ~0) << 1);
        flowState = r6 % 128;
        if ((r6 % 2 == 0 ? 0 : 1) != 0) {
            return z;
        }
        try {
            int r7 = 26 / 0;
            return z;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Enable handshake protocol.
     * @param aFlag             true: Enable Handshake Protocol, false: Disable Handshake Protocol
     */
    public static void setEnableHandshakeProtocol(boolean aFlag) {
        int r = flowState;
        // Adds 109 to flowState. An odd sum stores the flag and then throws.
        int r1 = ((r | 0x6e) << 1) - (r ^ 0x6e) + 0 - 1;
        flowIndex = r1 % 128;
        if ((r1 % 2 != 0 ? 88 : 53) != 88) {
            enableHandshakeProtocol = aFlag;
        } else {
            enableHandshakeProtocol = aFlag;
            try {
                int r2 = 39 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    public static boolean isEnableHandshakeProtocol() {
        // Puts flowState plus 65 into flowIndex, then replaces it with flowState plus 7. An odd
        // second sum throws.
        int r = flowState;
        int r1 = (r ^ 0x41) + ((r & 0x41) << 1);
        flowIndex = r1 % 128;
        int r2 = r1 % 2;
        boolean z = enableHandshakeProtocol;
        int r3 = flowState;
        int r4 = (r3 ^ 8) + ((r3 & 8) << 1);
        int r5 = (r4 & ~0) + (r4 | 0xffffffff);
        flowIndex = r5 % 128;
        if ((r5 % 2 != 0 ? 96 : 22) != 22) {
            try {
                int length = ((Object[]) null).length;
                return z;
            } catch (Throwable e) {
                throw e;
            }
        }
        return z;
    }

    /**
     * Set handshake protocol timeOut
     * @param aTimeOut                 timeout
     */
    public static void setHandshakeProtocolTimeOut(int aTimeOut) {
        // (r & 0x6f) + (r | 0x6f) is flowState plus 111. An odd sum stores the timeout and then
        // throws.
        int r = flowState;
        int r1 = r & 0x6f;
        int r2 = r | 0x6f;
        int r3 = (r1 ^ r2) + ((r2 & r1) << 1);
        flowIndex = r3 % 128;
        if ((r3 % 2 != 0 ? 97 : 91) != 91) {
            handshakeProtocolTimeOut = aTimeOut;
            try {
                ((Object) null).hashCode();
            } catch (Throwable e) {
                throw e;
            }
        } else {
            handshakeProtocolTimeOut = aTimeOut;
        }
    }

    public static int getHandshakeProtocolTimeOut() {
        // Puts flowIndex plus 1 into flowState, then flowState plus 55 into flowIndex. There is no
        // parity test, so the timeout is always returned.
        int r = flowIndex;
        int r1 = (r ^ 1) + ((r & 1) << 1);
        flowState = r1 % 128;
        int r2 = r1 % 2;
        int value = handshakeProtocolTimeOut;
        int r3 = flowState;
        int r4 = r3 & 0x37;
        int r5 = r3 ^ 0x37 | r4;
        int r6 = ((r4 | r5) << 1) - (r5 ^ r4);
        flowIndex = r6 % 128;
        int r7 = r6 % 2;
        return value;
    }

    public static void setHookCheck(boolean aFlag) {
        // Adds 118 to flowIndex and subtracts 1, so flowState gets flowIndex plus 117. The next
        // step adds 67, and an odd sum throws after hookCheck is set.
        int r = flowIndex + 118;
        int r1 = ((r | 0xffffffff) << 1) - ~r;
        flowState = r1 % 128;
        int r2 = r1 % 2;
        hookCheck = aFlag;
        int r3 = flowState + 67;
        flowIndex = r3 % 128;
        if ((r3 % 2 == 0 ? 0 : 1) != 0) {
            try {
                int r4 = 85 / 0;
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    static boolean isHookCheck() {
        // Reduces to flowState plus 107, and an odd sum throws.
        int r = flowState;
        int r1 = (r ^ 0x6b | r & 0x6b) << 1;
        int r2 = -(~r & 0x6b | r & ~0x6b);
        int r3 = (r1 & r2) + (r2 | r1);
        flowIndex = r3 % 128;
        boolean z;
        if ((r3 % 2 != 0 ? 22 : 82) != 82) {
            z = hookCheck;
            try {
                ((Object) null).hashCode();
            } catch (Throwable e) {
                throw e;
            }
        } else {
            z = hookCheck;
        }
        return z;
    }

    public static void setDebuggingCheck(boolean aFlag) {
        // Puts flowState plus 21 into flowIndex, then flowIndex plus 17 into flowState. No branch
        // throws.
        int r = flowState + 23 - 1;
        int r1 = ~r + ((r & ~0) << 1);
        flowIndex = r1 % 128;
        int r2 = r1 % 2;
        debuggingCheck = aFlag;
        int r3 = flowIndex;
        int r4 = r3 & 0x11;
        int r5 = r4 + (r3 ^ 0x11 | r4);
        flowState = r5 % 128;
        int r6 = r5 % 2;
    }

    static boolean isDebuggingCheck() {
        // Reduces to flowIndex plus 25. An even sum selects 28 and the throwing branch.
        int r = flowIndex;
        int r1 = r & 0x19;
        int r2 = (r ^ 0x19 | r1) << 1;
        int r3 = -((r | 0x19) & ~r1);
        int r4 = (r2 ^ r3) + ((r3 & r2) << 1);
        flowState = r4 % 128;
        boolean z;
        if ((r4 % 2 == 0 ? 28 : 70) != 28) {
            z = debuggingCheck;
        } else {
            z = debuggingCheck;
            try {
                int r5 = 77 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        return z;
    }

    public static void setRunTimeCheck(boolean aFlag) {
        // Twice the OR minus the XOR with 0xd gives flowIndex plus 13. An even sum stores the flag
        // and then throws.
        int r = flowIndex;
        int r1 = (r ^ 0xd | r & 0xd) << 1;
        int r2 = -(~r & 0xd | r & ~0xd);
        int r3 = ((r1 | r2) << 1) - (r2 ^ r1);
        flowState = r3 % 128;
        if ((r3 % 2 == 0 ? 60 : 90) != 60) {
            runTimeCheck = aFlag;
        } else {
            runTimeCheck = aFlag;
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    static boolean isRunTimeCheck() {
        // Adds 73 to flowState, and an odd sum throws. The later update, flowIndex plus 107, runs
        // only on the path that did not throw.
        int r = flowState;
        int r1 = (r ^ 0x49 | r & 0x49) << 1;
        int r2 = -(~r & 0x49 | r & ~0x49);
        int r3 = (r1 & r2) + (r2 | r1);
        flowIndex = r3 % 128;
        boolean z;
        if ((r3 % 2 != 0 ? 2 : 99) != 99) {
            z = runTimeCheck;
            try {
                int r4 = 92 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            z = runTimeCheck;
        }
        int r5 = flowIndex;
        int r6 = r5 & 0x6b;
        int r7 = r5 ^ 0x6b | r6;
        int r8 = (r6 & r7) + (r7 | r6);
        flowState = r8 % 128;
        int r9 = r8 % 2;
        return z;
    }

    static TrustAppTypes.TrustAppKind getSecurityType () {
        // Puts flowIndex plus 5 and then flowIndex plus 19 into flowState. An even second sum
        // throws after the kind is read.
        int r = flowIndex;
        int r1 = (r & 5) + (r | 5);
        flowState = r1 % 128;
        int r2 = r1 % 2;
        TrustAppTypes.TrustAppKind trustAppKind = securityType;
        int r3 = flowIndex;
        int r4 = (r3 ^ 0x13) + ((r3 & 0x13) << 1);
        flowState = r4 % 128;
        if ((r4 % 2 == 0 ? 0 : 1) != 1) {
            try {
                ((Object) null).hashCode();
                return trustAppKind;
            } catch (Throwable e) {
                throw e;
            }
        }
        return trustAppKind;
    }

    /**
     * Use the PKI trust app as security type.
     */
    public static void enablePKISupport() {
        // Puts flowState plus 9 and then flowState plus 103 into flowIndex. An odd second sum
        // throws after securityType has switched to the PKI kind, so the switch persists even when
        // the call fails.
        int r = flowState;
        int r1 = (r ^ 9) + ((r & 9) << 1);
        flowIndex = r1 % 128;
        int r2 = r1 % 2;
        securityType = TrustAppTypes.TrustAppKind.QuariRiaTA_PKI;
        int r3 = flowState;
        int r4 = r3 ^ 0x67;
        int r5 = -(-((r3 & 0x67) << 1));
        int r6 = (r4 & r5) + (r5 | r4);
        flowIndex = r6 % 128;
        if ((r6 % 2 != 0 ? 92 : 52) != 92) {
            return;
        }
        try {
            int length = ((Object[]) null).length;
            return;
        } catch (Throwable th) {
            throw th;
        }
    }
}
