/*
 * Shows a date picker that opens on today, allows only the 90 days ending now, and writes the
 * chosen date into the given TextView as year-MM-dd with zero-padded month and day. The listener
 * built inside showDialogPick formats the date when one is picked, and the range is set on the
 * dialog's DatePicker before show.
 */
package com.nx.kv.cc.timePicker

import android.app.DatePickerDialog
import android.content.Context
import android.widget.DatePicker
import android.widget.TextView
import com.nx.kv.baselibrary.log.L
import java.util.Calendar

object TimePickerUtil {

    //展示时间选择组件
    fun showDialogPick(context:Context,timeText:TextView,startTime:String?,endTime:String?){
        //时间选择
        val buffer = StringBuffer()
        //时间选择器
        val ca = Calendar.getInstance();
        val mYear = ca.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, which is why the listener adds one before formatting.
        val mMonth = ca.get(Calendar.MONTH)
        val mDay = ca.get(Calendar.DAY_OF_MONTH)
        val dialog = DatePickerDialog(context,
            object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(p0: DatePicker?, y: Int, m: Int, d: Int) {
                    val m2 = m + 1

                    //追加文本
                    if(m2<10){
                        if(d < 10){
                            //noinspection ResultOfMethodCallIgnored
                            buffer.append("$y-0$m2-0$d")
                        }else{
                            //noinspection ResultOfMethodCallIgnored
                            buffer.append("$y-0$m2-$d")
                        }
                    }else{
                        if(d < 10){
                            //noinspection ResultOfMethodCallIgnored
                            buffer.append("$y-$m2-0$d")
                        }else{
                            //noinspection ResultOfMethodCallIgnored
                            buffer.append("$y-$m2-$d")
                        }
                    }
                    timeText.setText(buffer)

                }
            },
            mYear, mMonth, mDay)

        val datePicker : DatePicker = dialog.getDatePicker()
        //最前时间
        val beginTime = ca.getTimeInMillis() - 90L*24*60*60*1000
        //当前时间
        val endTime = ca.getTimeInMillis()

        datePicker.setMaxDate(endTime)
        datePicker.setMinDate(beginTime)

        L.i("beginTime:$beginTime => endTime:$endTime")

        dialog.show()
    }
}
