/*
 * Builds five-minute minute labels for a picker: a start timestamp is pushed to a five-minute
 * mark, the end is one day later, and each end's minute picks which labels its hour shows. Every
 * read overwrites one shared Calendar.
 */
package com.loper7.date_time_picker.utils

import android.util.Log
import java.util.Calendar
import kotlin.math.sign

object DatePickHelper{
    private var calendar =  Calendar.getInstance()
    private fun getMinuteOfTheTime(timestamp: Long):Int{
        calendar.timeInMillis=timestamp
        return  calendar.get(Calendar.MINUTE)
    }

    /**
     * Rebuilt on every read: 0, 5, …, 55, twelve entries matching minuteValues index by index.
     */
    private val minuteNumbers:ArrayList<Int> get() {
        val outList=ArrayList<Int>()
        (0..59 step 5).forEach {
            outList.add(it)
        }
        return outList

    }
    private val minuteValues:ArrayList<String> get() {
        val outList=ArrayList<String>()
        (0..59 step 5).forEach {
            outList.add(String.format("%02d",it))
        }
        return outList

    }
    private  var TAG="DatePickHelper"
    fun getTheStartTimeStamp(timestamp: Long):Long{
        val x1=getMinuteOfTheTime(timestamp)
        // Minute 7: 7%5=2, sign 1, x2=5-2+5=8, giving minute 15. Minute 10: remainder 0, sign 0,
        // x2=5, also 15. Seconds and milliseconds are kept.
        val x2=5- x1%5+5*sign(x1%5.toFloat()).toInt()
        Log.w(TAG,"x1 = ${x1},x2=${x2}")
        return timestamp+(x2* 60 * 1000).toLong()
    }
    fun getStartDisplayValues(timestamp: Long):Array<String>{
        var s1=getMinuteOfTheTime(timestamp)
        // Minute must be a multiple of 5, else index is -1 and subList throws; minute 15 gives
        // index 3, labels "15" to "55".
        var s2= minuteNumbers.indexOf(s1)
        Log.w(TAG,"S1 = ${s1},S2=${s2}")
        var out= minuteValues.subList(s2,minuteValues.size)

        return out.toTypedArray()



    }
    fun getMaxDisplayValues(timestamp: Long):Array<String>{
        val e1=getMinuteOfTheTime(timestamp)
        val e2= minuteNumbers.indexOf(e1)
        // Minute 15 keeps "00" through "15"; an unlisted minute gives index -1 and an empty array.
        val out= minuteValues.subList(0,e2+1)
        Log.w(TAG,"E1 = ${e1},E2=${e2}")
        return  out.toTypedArray()
    }
     fun getMiddleDisplayValues():Array<String>{
        return minuteValues.toTypedArray()
    }
    fun getTheEndTimeStamp(timestamp: Long):Long{
        // Adds 86,400,000 ms, which fits in Int before widening.
        return timestamp+24*60*60*1000
    }

}
