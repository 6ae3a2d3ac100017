/*
 * Rounds or formats floats to one or two decimals, returning floats via BigDecimal and strings via
 * DecimalFormat.
 */
package com.nx.isuzu.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class Utils_Parse {
    /**
     * 四舍五入保留两位小数
     */
    public static float getTwoDecimals(float f) {
        // new BigDecimal(float) uses the exact binary value, so 2.675f, stored just below 2.675,
        // rounds to 2.67, while the exact 0.125f rounds half-up to 0.13.
        BigDecimal bg = new BigDecimal(f);
        return bg.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * 保留两位小数
     */
    public static String getTwoDecimalsStr(float f) {
        // DecimalFormat defaults to half-even rounding and the default locale, so 0.125f gives
        // 0.12 and the separator may not be a dot.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        return decimalFormat.format(f);
    }
    /**
     * 四舍五入保留一位小数
     */
    public static float getOneDecimals(float f) {
        BigDecimal bg = new BigDecimal(f);
        return bg.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * 保留一位小数
     */
    public static String getOneDecimalsStr(float f) {
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        return decimalFormat.format(f);
    }
}
