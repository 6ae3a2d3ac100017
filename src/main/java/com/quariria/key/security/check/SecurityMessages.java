/*
 * Maps a risk code reported by the check tasks to a Chinese message; each task uses it for the
 * exception text when it has no listener.
 */
package com.quariria.key.security.check;

public final class SecurityMessages {

    public static String getRiskMessage(int riskCode) {
        String message;
        switch (riskCode) {
            case 1:
                message = "安全环境监测不通过，当前App调试开关未关闭";
                break;
            case 2:
                message = "安全环境监测不通过，当前App正在被调试";
                break;
            case 3:
                message = "安全环境监测不通过，当前App使用了调试证书签名";
                break;
            case 4:
                message = "安全环境监测不通过，当前App运行在模拟器中";
                break;
            case 5:
                message = "安全环境监测不通过，设备被root";
                break;
            case 6:
            // Codes 6 and 7 share the hook message, 8 reports a virtual environment, and any code
            // outside 1 to 8, including 0, gets the generic unsafe-device text.
            case 7:
                message = "安全环境监测不通过，当前App被HOOK";
                break;
            case 8:
                message = "安全环境监测不通过，当前App运行在虚拟环境中";
                break;
            default:
                message = "设备存在不安全因素";
        }
        return message;
    }
}
