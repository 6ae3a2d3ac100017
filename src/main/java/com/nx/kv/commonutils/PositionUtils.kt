/*
 * Computes two offsets, each a polynomial plus sine terms of an (x, y) pair. Both read the shared
 * mutable pi field and return the sum as a decimal string, or null when either argument is null.
 * transformLat passes every intermediate sum to L.i.
 */
package com.nx.kv.commonutils

import com.nx.kv.baselibrary.log.L

object PositionUtils {
    /**
     * This is a public var, so reassigning it changes the result of both transforms.
     */
    var pi = 3.1415926535897932384626

    /**
     * 坐标转换中的纬度偏移计算，参数为空时返回 null
     */
    fun transformLat(x: Double?, y: Double?): String? {
        L.i("x$x")
        L.i("y$y")
        var ret: Double? = null
        if (x != null && y != null) {
            L.i("BB")
            // Example: x = 0, y = 0 gives -100 here and every sine term below is 0, so the result
            // is "-100.0".
            ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(
                kotlin.math.abs(
                    x
                )
            )
            L.i("ret1" + ret.toString())
            ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0
            L.i("ret2" + ret.toString())
            ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0
            L.i("ret3" + ret.toString())
            ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0
            L.i("ret4" + ret.toString())
        } else {
            L.i("AA")
        }
        L.i("ret" + ret?.toString())
        return ret?.toString()
    }

    /**
     * 坐标转换中的经度偏移计算，参数为空时返回 null
     */
    fun transformLon(x: Double?, y: Double?): String? {
        var ret: Double? = null
        if (x != null && y != null) {
            // Example: x = 0, y = 0 gives 300 and all sine terms vanish, so the result is "300.0".
            // Unlike in transformLat, the three sine lines below depend only on x.
            ret =
                300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(kotlin.math.abs(x))
            ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0
            ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0
            ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0
        }
        return ret?.toString()
    }
}
