/*
 * Checks that the remote-start sheet shows an engine run time from 4 to 15 minutes, whatever the
 * saved settingTime or slider input. sheet creates the sheet, then sets the shared top-level
 * settingTime before showing it. Each call builds a new sheet.
 */
package com.nx.isuzu.widget

import android.support.v7.app.AppCompatActivity
import android.widget.TextView
import com.nx.isuzu.R
import com.nx.isuzu.activity.settingTime
import com.nx.kv.muserinfo.viewModel.CarsManageViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteStartBottomSheetDialogTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun sheet(saved: Int) = RemoteStartBottomSheetDialog.newInstance(activity, CarsManageViewModel()).also { settingTime = saved; it.show() }

    @Test
    fun theEngineRunTimeStaysWithinFourToFifteenMinutes() {
        fun RemoteStartBottomSheetDialog.shown() = findViewById<TextView>(R.id.tv_time_value).text.toString()
        // A saved 10 shows as 10. Both 20 and 0, outside the range, show as 4, so 20 is not pulled
        // down to 15.
        assertEquals(listOf("10分钟", "4分钟", "4分钟"), listOf(10, 20, 0).map { sheet(it).shown() })
        // Slider input is held to the range: 99 shows as 15 and 1 as 4.
        val slider = sheet(10).apply { findViewById<CommonStepSliderView>(R.id.start_time_slider_view).setValue(99, true) }
        assertEquals("15分钟", slider.shown())
        slider.findViewById<CommonStepSliderView>(R.id.start_time_slider_view).setValue(1, true)
        assertEquals("4分钟", slider.shown())
        // settingTime is top-level and shared across tests, so it is put back to 0.
        settingTime = 0
    }
}
