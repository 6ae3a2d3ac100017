/*
 * Lets the user pick a start and end date and returns both as strings. bindEvent wires each row to
 * a date picker and a reset link; the top-bar completion button validates the fields and finishes
 * with them as result extras.
 */
package com.nx.isuzu.activity

import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.timePicker.TimePickerUtil
import com.nx.kv.commonextensions.click
import com.nx.kv.commonutils.DateUtil

class ChooseJouneyTimeActivity : BaseActivity() {

	override fun initData(savedInstanceState: Bundle?) {
		topBar?.let {
			it.setTitle("选择日期")
			val rightButton = it.addRightTextButton("完成", R.id.topbar_right_text_button)
			rightButton.setTextColor(rightButton.resources.getColor(R.color.colorAccent))
			rightButton.setOnClickListener {
				// Checks run in order, so only the first problem found is shown: empty start, then
				// empty end, then end before start.
				if (findViewById<TextView>(R.id.start_time).text.toString() == "") {
					L.showShort(" 请填写开始时间")
				} else if (findViewById<TextView>(R.id.end_time).text.toString() == "") {
					L.showShort(" 请填写结束时间")
				} else if (findViewById<TextView>(R.id.end_time).text.toString()
					.compareTo(
						findViewById<TextView>(
							R.id.start_time
						).text.toString(),
						true
					) < 0
				) {
					// The two texts are compared as strings, so the first differing character
					// decides: "09" against "10" gives '0' < '1', so it is negative. This follows
					// calendar order only for fixed-width yyyy-MM-dd text. Equal dates pass,
					// because only a negative result is rejected.
					L.showShort("结束时间需大于开始时间")
				} else {
					val intent = Intent()
					intent.putExtra("startTime", findViewById<TextView>(R.id.start_time).text.toString())
					intent.putExtra("endTime", findViewById<TextView>(R.id.end_time).text.toString())
					// The result code is 10, not RESULT_OK, so the caller has to check for 10.
					setResult(10, intent)
					finish()
				}
			}
		}
	}

	override fun dataObserver() {

	}

	override fun getNetData() {

	}

	override fun getLayoutId(): Int {
		return R.layout.choose_time_layout
	}

	override fun bindEvent() {
		// Each picker gets the other field's date, parsed with the yyyy-MM-dd pattern. The start
		// row passes it as the fourth argument and the end row as the third.
		findViewById<RelativeLayout>(R.id.start_time_r).click {
			//选择日期
			TimePickerUtil.showDialogPick(this, findViewById(R.id.start_time),null,DateUtil.dateToTimeStamp(findViewById<TextView>(R.id.end_time).text.toString(),"yyyy-MM-dd"))
		}
		findViewById<RelativeLayout>(R.id.end_time_r).click {
			TimePickerUtil.showDialogPick(this, findViewById(R.id.end_time), DateUtil.dateToTimeStamp(findViewById<TextView>(R.id.start_time).text.toString(),"yyyy-MM-dd"),null)
		}
		findViewById<TextView>(R.id.reset).click {
			findViewById<TextView>(R.id.start_time).text = ""
			findViewById<TextView>(R.id.end_time).text = ""
		}
	}
}
