/*
 * Provides shared helpers on one singleton: lookups of live vehicle-condition items by code,
 * status and number formatting, search-result highlighting, plate display, Base64 wrappers, a
 * location-service check with a prompt to open settings, and radix and rounding conversions. The
 * three code lookups each walk the groups of DataManager.carRealTimeBean and their items in order
 * and stop at the first item whose code matches. They read that shared snapshot at call time. The
 * other helpers work only on their arguments.
 */
package com.nx.isuzu.utils

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Base64
import com.nx.isuzu.widget.CommonDialogHelper
import com.nx.kv.baselibrary.log.L
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

object ISuZuUtils {

    private var notificationManager: NotificationManager? = null
    private val CHANNEL_ID = "app_push_id" //推送渠道的id
    private val CHANNEL_NAME = "推送消息" //当前渠道的名称
    private var NOTIFY_ID = 1000 //通知id
    private val MAX_NOTIFY_ID = 11000

    /**
     * Null input becomes an empty string and falls to "驻车异常". Word labels and hex forms are
     * compared ignoring case, but the bare digits must match exactly: " release " gives "已释放",
     * "0X02" gives "已驻车", and "01" gives "驻车异常".
     */
    fun formatHandBrakeStatus(raw: String?): String {
        val status = raw?.trim() ?: ""
        return when {
            status.equals("RELEASE", true) || status.equals("释放", true) ||
                status.equals("0x01", true) || status == "1" -> "已释放"
            status.equals("TENSION", true) || status.equals("拉紧", true) ||
                status.equals("0x02", true) || status == "2" -> "已驻车"
            else -> "驻车异常"
        }
    }

    /**根据code获取车况参数值*/
    fun getValue(code:String):String{

        // Returns the first matching item's value. It returns "" when there is no snapshot, no
        // item matches, or the matched value is null, so callers must use hasData to tell a
        // missing item from an empty one.
        var size = DataManager.carRealTimeBean?.groupItems?.size?:0
        for (i in 0 until size){
            var sizeJ = DataManager.carRealTimeBean?.groupItems?.get(i)?.items?.size?:0
            for (j in 0 until sizeJ){
                if (code == DataManager.carRealTimeBean?.groupItems?.get(i)?.items?.get(j)?.code){
                    return DataManager.carRealTimeBean?.groupItems?.get(i)?.items?.get(j)?.value?:""
                }
            }
        }
        return ""
    }

    fun getUnit(code:String):String{

        // Uses the same first-match walk as getValue, but returns the unit instead of the value.
        var size = DataManager.carRealTimeBean?.groupItems?.size?:0
        for (i in 0 until size){
            var sizeJ = DataManager.carRealTimeBean?.groupItems?.get(i)?.items?.size?:0
            for (j in 0 until sizeJ){
                if (code == DataManager.carRealTimeBean?.groupItems?.get(i)?.items?.get(j)?.code){
                    return DataManager.carRealTimeBean?.groupItems?.get(i)?.items?.get(j)?.unit?:""
                }
            }
        }
        return ""
    }

    fun hasData(code:String):Boolean{

        // Reports true as soon as any item has this code, even if that item's value is null.
        var size = DataManager.carRealTimeBean?.groupItems?.size?:0
        for (i in 0 until size){
            var sizeJ = DataManager.carRealTimeBean?.groupItems?.get(i)?.items?.size?:0
            for (j in 0 until sizeJ){
                if (code == DataManager.carRealTimeBean?.groupItems?.get(i)?.items?.get(j)?.code){
                    return true
                }
            }
        }
        return false
    }


    /**提取手机号，解析使用*/
    internal fun getTelnum(sParam: String): String {
        if (sParam.isEmpty()) return ""
        // Matches "1" or "861", then one digit from 3 to 9, then nine more digits, as in
        // "13812345678". find() scans left to right and does not let matches overlap.
        val pattern = Pattern.compile("(1|861)(3|4|5|6|7|8|9)\\d{9}$*")
        val mts = pattern.matcher(sParam)
        val sb = StringBuffer()
        while (mts.find()) {
            sb.append(mts.group())
            sb.append(",")
        }
        // Every match was followed by a comma, so the last one is removed:
        // "a13812345678b15900001111" gives "13812345678,15900001111", and no match gives "".
        val sLength = sb.length
        if (sLength > 0) {
            sb.deleteCharAt(sLength - 1)
        }
        return sb.toString()
    }

    fun noZero(str: String?): String? {
        var str = str
        if (!TextUtils.isEmpty(str)) {
            // Text that does not parse is returned unchanged. Parsed numbers are formatted to one
            // decimal and then trimmed: "3.50" becomes "3.5", "2.04" becomes "2.0" and then "2",
            // and an empty or null string gives null.
            str = String.format("%.1f", str!!.toFloatOrNull() ?: return str)
            if (str.indexOf(".") > 0) {
                str = "0+?$".toRegex().replace(str, "")//去掉多余的0
                str = "[.]$".toRegex().replace(str, "")//如最后一位是.则去掉
            }
        } else {
            str = null //空串同样返回null
        }
        return str
    }

    /**精准搜索结果显示*/
    fun matcherSearchText(color: Int, text: String, keyword: String):SpannableString?{

        val s = SpannableString(text)
        // The keyword is matched as plain text against a lower-cased copy of the text.
        val p = Pattern.compile(keyword, Pattern.LITERAL)

        // Only the text is lower-cased, not the keyword, so a keyword containing capitals never
        // matches here.
        val text1 = text.lowercase(Locale.getDefault())
        val m: Matcher = p.matcher(SpannableString(text1))
        if(m.find()) {
            L.i("find")
            val start = m.start()
            val end = m.end()

            L.i(s.toString())

            // Cuts up to 30 characters on each side of the match from the original text. For a
            // 100-character text with a match at 50–54, the window is 20..84. A match starting at
            // exactly 30 keeps the text from 0.
            val s1 = if(start>30){
                if((s.length-end)>30) {
                     s.subSequence(start-30, end+30).toString()
                }else {
                     s.subSequence(start-30, s.length).toString()
                }

            }else {
                if((s.length-end)>30) {
                     s.subSequence(0, end + 30).toString()
                }else {
                     s.subSequence(0, s.length).toString()
                }
            }
            var s2 = SpannableString(s1)
            // This search is case-sensitive on the original-case window. If the text had capitals
            // where the match was found, the window is returned without a span.
            var firstEmptyIndex: Int = s1.indexOf(keyword) // 关键字首次出现的位置
            if (firstEmptyIndex >= 0) {
                s2.setSpan(
                    ForegroundColorSpan(color),
                    firstEmptyIndex,
                    firstEmptyIndex + keyword.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return s2
        }

        return null

    }

    /**精准搜索单个结果显示名称*/
    fun matcherText(color: Int, text: String, keyword: String):SpannableString?{
        L.i("text"+text)
        L.i("keyword"+keyword)
        val p = Pattern.compile(keyword, Pattern.LITERAL)

        val m1: Matcher = p.matcher(SpannableString(text))
        val text1 = text.lowercase(Locale.getDefault())
        val m: Matcher = p.matcher(SpannableString(text1))


        // Returns null only when the keyword is missing from both the original and the lower-cased
        // text.
        if(m1.find() || m.find()) {
            L.i("find")
            val s2 = SpannableString(text)
            // Placing the highlight ignores case: for text "ABC Car" and keyword "car", the first
            // matcher misses, the lower-cased one hits, and the span covers 4..7.
            val firstEmptyIndex = text.lowercase(Locale.getDefault()).indexOf(keyword.lowercase(Locale.getDefault())) // 忽略大小写时关键字首次出现的位置
            L.i("indexOf"+firstEmptyIndex)
            if(firstEmptyIndex >= 0 && keyword.length <= text.length) {
                s2.setSpan(
                    ForegroundColorSpan(color),
                    firstEmptyIndex,
                    firstEmptyIndex + keyword.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return s2
        }

        return null

    }


    /** 车牌号显示*/
    fun getLicensePlate( licensePlate:String?, vin:String?):String{
        // An empty or null plate falls back to the last 8 characters of the VIN, which must
        // therefore be at least 8 characters long. A 17-character VIN yields characters 9–16.
        if(licensePlate.isNullOrEmpty()){
            if(vin==null){
                return ""
            }else {
                return vin.substring(vin.length - 8, vin.length)
            }
        }else {
            return licensePlate
        }
    }



    /**base64 编解码*/
    fun encode(plain: ByteArray): ByteArray {
        // Base64.DEFAULT wraps lines in the output and ends it with a newline.
        return Base64.encode(plain, Base64.DEFAULT)
    }

    fun encodeToString(plain: ByteArray?): String {
        return Base64.encodeToString(plain, Base64.DEFAULT)
    }

    fun decode(text: String?): ByteArray {
        return Base64.decode(text, Base64.DEFAULT)
    }

    fun decode(text: ByteArray?): ByteArray {
        return Base64.decode(text, Base64.DEFAULT)
    }

    //判断gps是否打开
    fun isLocationEnabled(context: Context): Boolean {
        var locationMode = 0
        val locationProviders: String
        // On KitKat and later, any location mode other than OFF counts as enabled, and a missing
        // setting counts as disabled. Older versions treat any non-empty provider list as enabled.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE)
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
                return false
            }
            locationMode != Settings.Secure.LOCATION_MODE_OFF
        } else {
            locationProviders = Settings.Secure.getString(context.contentResolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED)
            !TextUtils.isEmpty(locationProviders)
        }
    }

    fun toOpenGPS(activity: Activity) {
        // Does not check isLocationEnabled itself. The system location settings screen opens only
        // when the user confirms.
        CommonDialogHelper.show(
            activity,
            title = "提示",
            message = "手机定位服务未开启，无法获取到您的准确位置信息，是否前往开启？",
            confirmText = "去开启"
        ) {
            val intent = Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            activity.startActivity(intent)
        }
    }

    /**
     * 16进制转10进制
     * @param value 16进制的值
     */
    fun sixToTen(value: String): Int {
        // "1A" gives 26. Invalid digits, or values beyond the Int range, throw
        // NumberFormatException.
        return Integer.parseInt(value, 16)
    }


    /**
     * 2进制转10进制
     * @param value 2进制的值
     */
    fun binToTen(value: String): Int {
        // "101" gives 5. Non-binary characters throw NumberFormatException.
        return Integer.parseInt(value, 2)
    }

    //按每两个字符一组拆分状态字符串
    fun getStatusResult(statusResult:String):List<String>{
        var listS = mutableListOf<String>()
        var start = 0
        // "0A1B" gives ["0A", "1B"]. The input must have an even length, because an odd last
        // character makes substring run past the end.
        while (start < statusResult.length){
            var end = start + 2
            listS.add(statusResult.substring(start,end))
            start = end
        }
        return listS
    }


    //字符串数值四舍五入取整，解析失败返回空串
    fun round(number:String):String{
        val result:String
        try {
            val float:Float = number.toFloat()
            // Math.round on a Float rounds halves toward positive infinity: "2.5" gives "3" and
            // "-2.5" gives "-2". Unparseable text returns "".
            val float1 = Math.round(float)
            result = float1.toString()//这会返回个Int类型 自动转成字符类型
        }catch (e:Exception){
            e.printStackTrace()
            return ""
        }
        return result
    }


}
