/*
 * Exercises the app's shared custom views, built in code without a layout, and checks how each
 * filters input and when it tells its listener. Views that react to raw touches are sized and laid
 * out with layoutAt, so tap x positions fall in known regions, and then get a down/up pair through
 * tapAt. The primary button's time-based filtering is driven by idle moving the main looper's
 * clock. Listeners append to lists, so each test can check both which events fired and their
 * order.
 */
package com.nx.isuzu.widget

import android.os.Looper
import android.os.SystemClock
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import com.nx.isuzu.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CommonViewsTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Forces an exact size and lays the view out at the origin, then returns the same view for
     * chaining.
     */
    private fun View.layoutAt(width: Int, height: Int) = apply {
        measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        layout(0, 0, width, height)
    }

    /**
     * Sends a down and then an up at the same point, both stamped with the current uptime, which
     * the view treats as a tap with no movement.
     */
    private fun View.tapAt(x: Float) {
        val time = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10f, 0))
        dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, 10f, 0))
    }

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun checkableIconsReportOnlyTapsThatChangeThem() {
        val states = mutableListOf<Boolean>()
        // The first click checks the radio and records true. setChecked(false) records nothing,
        // and the click while disabled is ignored.
        val radio = CommonRadioButtonView(activity).apply { setOnCheckedChangeListener { states += it } }
        radio.performClick()
        assertTrue(radio.isChecked)
        radio.setChecked(false)
        radio.isEnabled = false
        radio.performClick()
        assertFalse(radio.isChecked)
        val toggle = CommonToggleSwitchView(activity).apply { setOnCheckedChangeListener { states += it } }
        // The toggle's click adds the second true, and its silent setChecked(false) leaves states
        // at [true, true].
        toggle.performClick()
        toggle.setChecked(false)
        assertEquals(listOf(true, true), states)
        assertFalse(toggle.isChecked())
    }

    @Test
    fun primaryButtonDropsRepeatedAndDisabledTaps() {
        var taps = 0
        val button = CommonPrimaryButtonView(activity).apply { setOnClickListener { taps++ } }
        // The button's throttle counts from boot, so the clock first moves 1000 ms ahead to let
        // the first tap through.
        idle(1000)
        button.performClick()
        // This tap comes within 700 ms of the first and is dropped. The tap after 700 ms counts.
        // The tap after setDisable(true) is dropped, so taps ends at 2.
        button.performClick()
        idle(700)
        button.performClick()
        button.setDisable(true)
        idle(700)
        button.performClick()
        assertEquals(2, taps)
    }

    @Test
    fun primaryButtonDeclaredDisabledInItsLayoutStaysDisabled() {
        // android:enabled set to false in the attributes must set the view's own disable flag as
        // well as clearing isEnabled.
        val attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.enabled, "false").build()
        val button = CommonPrimaryButtonView(activity, attrs)
        assertTrue(button.disable)
        assertFalse(button.isEnabled)
    }

    @Test
    fun tabsSkipDisabledTabsAndReportOnlyChanges() {
        val picked = mutableListOf<String?>()
        val tabs = CommonTabsView(activity)
        // Index 9 is out of range, and with these tabs the selection ends on index 2, the last
        // tab.
        tabs.setTabs(listOf(CommonTabsView.TabItem("4小时", "a"), CommonTabsView.TabItem("1天", "b", enabled = false), CommonTabsView.TabItem("1年", "c")), initialSelectedIndex = 9)
        assertEquals(2, tabs.selectedIndex)
        tabs.setOnTabSelectedListener { _, item -> picked += item.key }
        // Selecting the disabled tab 1 changes nothing, and selecting 2, already selected, reports
        // nothing. Only the move to 0 reports, adding key "a".
        tabs.selectTab(1, notify = true)
        tabs.selectTab(2, notify = true)
        tabs.selectTab(0, notify = true)
        assertEquals(listOf<String?>("a"), picked)
        assertEquals(0, tabs.selectedIndex)
    }

    @Test
    fun searchClearIconShowsWithTextAndTappingItClears() {
        var cleared = false
        val search = CommonSearchInputView(activity).apply { setOnClearClickListener { cleared = true } }
        // Index 2 of the compound drawables is the right-hand clear icon. It is absent while the
        // text is empty and present once text is set.
        assertNull(search.editText.compoundDrawables[2])
        search.setText("北京")
        assertNotNull(search.editText.compoundDrawables[2])
        search.layoutAt(400, 80)
        // At width 400, a tap at x 395 hits the right end where the clear icon sits. It empties
        // the text and calls the clear listener.
        search.editText.tapAt(395f)
        assertEquals("", search.textValue)
        assertTrue(cleared)
    }

    @Test
    fun stepSliderStaysInRangeAndStepsByOne() {
        val values = mutableListOf<Int>()
        val slider = CommonStepSliderView(activity)
        // A value of 9 above maxValue 5 is held at 5. The listener is attached afterwards, so this
        // value is not recorded.
        slider.configure(minValue = 1, maxValue = 5, value = 9)
        slider.onValueChanged = { value, _ -> values += value }
        assertEquals(5, slider.getValue())
        // Plus at the maximum stays at 5 and reports nothing, and minus reports 4. The seek bar
        // then shows 3, which is 4 minus minValue 1.
        slider.findViewById<View>(R.id.plus_action).performClick()
        slider.findViewById<View>(R.id.minus_action).performClick()
        assertEquals(3, slider.findViewById<SeekBar>(R.id.slider_seek_bar).progress)
        // -3 is held at the minimum 1 and reported, so values ends as [4, 1].
        slider.setValue(-3, true)
        assertEquals(listOf(4, 1), values)
    }

    @Test
    fun emptyStateTextFollowsTheIconUntilTextIsSet() {
        val empty = CommonEmptyStateView(activity)
        // With no text of its own, the built-in icon supplies its text. Once setText is called, a
        // later icon change keeps that text but still switches the icon resource.
        empty.setBuiltInIcon(CommonEmptyStateView.BUILT_IN_ICON_CONTENT_EMPTY)
        assertEquals("无内容", empty.textView.text.toString())
        empty.setText("暂无授权记录")
        empty.setBuiltInIcon(CommonEmptyStateView.BUILT_IN_ICON_MAP_EMPTY)
        assertEquals("暂无授权记录", empty.textView.text.toString())
        assertEquals(R.mipmap.map_empty_icon, empty.getCurrentIconResId())
    }

    @Test
    fun repairProgressMarksStagesAndAnswersTapsOnReachedOnes() {
        val tapped = mutableListOf<Int>()
        val progress = RepairProgressView(activity)
        // Icons and labels are added in pairs, so the icons are the even children.
        fun icons() = (0 until 4).map { shadowOf((progress.getChildAt(it * 2) as ImageView).drawable).createdFromResId }
        // Stage 3 (counted from 1) shows stages 1 and 2 as done, 3 as in progress and 4 as not
        // reached.
        progress.setCurrentStage(3) { tapped += it }
        assertEquals(listOf(R.mipmap.progress_done, R.mipmap.progress_done, R.mipmap.progress_doing, R.mipmap.progress_undo), icons())
        progress.layoutAt(400, 52)
        // At width 400, the tap at x 142 is reported as stage 2, a reached stage. The tap at x 372
        // is on the unreached stage 4 and is ignored.
        progress.tapAt(142f)
        progress.tapAt(372f)
        assertEquals(listOf(2), tapped)
        // Stage 7 is beyond the four stages, and all four icons then show as not reached.
        progress.setCurrentStage(7)
        assertEquals(List(4) { R.mipmap.progress_undo }, icons())
    }
}
