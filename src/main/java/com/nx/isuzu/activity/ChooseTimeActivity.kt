/*
 * Shows a start and end date, filled at first from timestamp extras on the launching intent. The
 * user can change them with date pickers and send them back as display strings. Completion only
 * requires both fields to be non-empty; their order is not checked.
 */
package com.nx.isuzu.activity

import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView
import android.content.Intent
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.timePicker.TimePickerUtil
import com.nx.kv.commonextensions.click
import com.nx.kv.commonutils.DateUtil

class ChooseTimeActivity : BaseActivity() {

	override fun initData(savedInstanceState: Bundle?) {
		topBar?.let {
			it.setTitle("选择日期")
			val rightButton = it.addRightTextButton("完成", R.id.topbar_right_text_button)
			rightButton.setTextColor(rightButton.resources.getColor(R.color.colorAccent))
			rightButton.setOnClickListener {
				if (findViewById<TextView>(R.id.start_time).text.toString() == "") {
					L.showShort(" 请填写开始时间")
				} else if (findViewById<TextView>(R.id.end_time).text.toString() == "") {
					L.showShort(" 请填写结束时间")
				} else {
					val intent = Intent()
					intent.putExtra("startTime", findViewById<TextView>(R.id.start_time).text.toString())
					intent.putExtra("endTime", findViewById<TextView>(R.id.end_time).text.toString())
					// The result code is 10, not RESULT_OK, so callers must match 10 to read
					// startTime and endTime.
					setResult(10, intent)
					finish()
				}
			}
		}
		// The incoming extras are timestamps converted for display. The extras sent back on
		// completion are these display strings, not timestamps.
		findViewById<TextView>(R.id.start_time).text = DateUtil.timeStampToDate(intent.getStringExtra("startTime"), "yyyy-MM-dd")
		findViewById<TextView>(R.id.end_time).text = DateUtil.timeStampToDate(intent.getStringExtra("endTime"), "yyyy-MM-dd")
	}

	override fun dataObserver() {

	}

	override fun getNetData() {

	}

	override fun getLayoutId(): Int {
		return R.layout.choose_time_layout
	}

	override fun bindEvent() {
		// The third picker argument is the current time minus 1000L*60*60*24*30*3 = 7,776,000,000
		// ms (90 days), passed as a string. The Long literal keeps the product from overflowing
		// Int, whose maximum is 2,147,483,647. The fourth argument is the end field's date.
		findViewById<RelativeLayout>(R.id.start_time_r).click {
			//选择日期
			TimePickerUtil.showDialogPick(this, findViewById(R.id.start_time),(System.currentTimeMillis()-(1000L*60*60*24*30*3)).toString(),DateUtil.dateToTimeStamp(findViewById<TextView>(R.id.end_time).text.toString(),"yyyy-MM-dd"))
		}
		// The end picker gets the start field's date as its third argument and nothing as its
		// fourth.
		findViewById<RelativeLayout>(R.id.end_time_r).click {
			TimePickerUtil.showDialogPick(this, findViewById(R.id.end_time), DateUtil.dateToTimeStamp(findViewById<TextView>(R.id.start_time).text.toString(),"yyyy-MM-dd"),null)
		}
		// Clears only the two fields; the intent extras are left as they were.
		findViewById<TextView>(R.id.reset).click {
			findViewById<TextView>(R.id.start_time).text = ""
			findViewById<TextView>(R.id.end_time).text = ""
		}
	}
}
