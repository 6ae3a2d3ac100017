/*
 * Collects stateless string helpers for building URLs, parsing numbers and masking names and ID
 * numbers for display, plus fixed sample lists. toIntString relies on toInt returning -1 as its
 * failure value. getShowIdNumber masks only what isIdNumber accepts. The single shared field is
 * the DecimalFormat used by kmFormat.
 */
package com.nx.kv.commonutils

import android.text.TextUtils
import java.text.DecimalFormat
import java.util.regex.Pattern

object StringUtils {
    /**
     * Pattern 0.# prints at most one decimal and drops a trailing zero: 3.14 gives "3.1" and 2.0
     * gives "2".
     */
    private val kmFormat = DecimalFormat("0.#")
    val list: List<String>
        get() {
            // Builds a new 50-element list, Second0 to Second49, on every access; listC does the
            // same with five elements.
            val list: MutableList<String> = ArrayList()
            for (i in 0..49) {
                list.add("Second$i")
            }
            return list
        }
    val listC: List<String>
        get() {
            val list: MutableList<String> = ArrayList()
            for (i in 0..4) {
                list.add("Second$i")
            }
            return list
        }

    /**
     * 拼接URL参数
     * @return 新的url
     */
    fun addUrlParam(url: String, key: String, param: Any): String {
        // Any '?' already present switches the separator to '&'. Key and param are appended
        // without URL encoding, e.g. "a?x=1" with k and 2 gives "a?x=1&k=2".
        return if (url.contains("?")) "$url&$key=$param" else "$url?$key=$param"
    }

    fun getImageUrl(url: String?): String {
        // Returns the literal "error" for null or for any value not starting with http; the check
        // also admits https.
        return if (url != null && url.startsWith("http")) url else "error"
    }

    fun toIntString(value: String): String {
        val toInt = toInt(value)
        // -1 also serves as the failure value, so an input of "-1" shows "--" as well.
        return if (toInt == -1) "--" else toInt.toString()
    }

    fun toInt(value: String): Int {
        if (!TextUtils.isEmpty(value)) {
            try {
                // floor rounds toward negative infinity: "3.7" gives 3 and "-2.5" gives -3. An
                // empty or unparsable value falls through to -1.
                return Math.floor(value.toDouble()).toInt()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return -1
    }

    /**
     * 姓名隐藏首字 [张三] -> [*三]，为空时返回 null
     */
    fun getShowName(name: String?): String? {
        return if (TextUtils.isEmpty(name)) {
            null
        } else {
            // A one-character name is returned unmasked.
            if (name!!.length == 1)
                name.substring(0, 1)
            else
                "*" + name.substring(1)
        }
    }

    /**
     * 只显示身份证前6位和后4位
     */
    fun getShowIdNumber(idNumber: String?): String? {
        return if (isIdNumber(idNumber)) {
            assert(idNumber != null)
            // The pattern covers 18 characters only, e.g. 123456789012345678 becomes
            // 123456********5678. A 15-digit number passes isIdNumber but is returned unchanged.
            idNumber?.replace("(\\d{6})\\d{8}(\\d{3}(\\d|x|X))".toRegex(), "$1********$2")
        } else {
            idNumber
        }
    }

    /**
     * 判断是不是身份证
     */
    fun isIdNumber(idNumber: String?): Boolean {
        return if (!TextUtils.isEmpty(idNumber)) {
            // Checks shape only: 17 digits plus a digit or x/X, or 15 digits. Neither a checksum
            // nor a date is validated.
            idNumber!!.matches("([0-9]{17}([0-9]|x|X))|[0-9]{15}".toRegex())
        } else
            false
    }

    fun kmFormat(value: Double): String {
        return if (value < 0)
            "- -"
        else
            kmFormat.format(value)
    }

    fun isHttpUrl(urls: String): Boolean {
        val regex =
            "(((https|http)?://)?([a-z0-9]+[.])|(www.))" + "\\w+[.|\\/]([a-z0-9]{0,})?[[.]([a-z0-9]{0,})]+((/[\\S&&[^,;\u4E00-\u9FA5]]+)+)?([.][a-z0-9]{0,}+|/?)" //设置正则表达式
        val pattern = Pattern.compile(regex.trim { it <= ' ' })
        // Both pattern and input are trimmed, and matches() requires the whole input to fit, so
        // any extra text inside makes it false.
        val matcher = pattern.matcher(urls.trim { it <= ' ' })
        return matcher.matches()
    }

    fun replaceString(replaceStr: String?): String {
        if (replaceStr != null && replaceStr != "") {
            val length = replaceStr.length
            // Lengths 1 to 4 keep the first character, and length 4 also keeps the last: "ab"
            // gives "a*", "abc" gives "a**" and "abcd" gives "a**d".
            return when (length) {
                1 -> {
                    replaceStr
                }
                2 -> {
                    replaceStr.replaceRange(1..1, "*").toString()
                }
                3 -> {
                    replaceStr.replaceRange(1..2, "**").toString()
                }
                4 -> {
                    replaceStr.replaceRange(1..2, "**").toString()
                }
                else -> {
                    // From five characters up, the first two and last two stay and length minus 4
                    // stars fill the middle: "abcdef" becomes "ab**ef".
                    val stringBuffer = StringBuffer("")
                    for (i in 0..(length - 5))
                        stringBuffer.append("*")
                    replaceStr.replaceRange(2..(length - 3), stringBuffer.toString()).toString()
                }
            }
        } else {
            return ""
        }
    }
}
