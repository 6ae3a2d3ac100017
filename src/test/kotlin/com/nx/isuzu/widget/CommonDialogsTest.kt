/*
 * Drives the app's dialogs inside a Robolectric activity and checks what each one shows, which
 * listener it calls and when it closes. Most tests click views found by resource id. For option
 * rows, clickText instead walks the window's view tree to find a view by its text. Timed behaviour
 * is checked with idle, which moves the paused main looper's clock forward. This lets delayed
 * closes and the primary button's tap throttle run without real waiting. JUnit builds a new class
 * instance per test, so every test gets a fresh activity.
 */
package com.nx.isuzu.widget

import android.app.Dialog
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.nx.isuzu.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CommonDialogsTest {

    /**
     * setup() takes the activity through create, start and resume, so dialogs can attach to its
     * window.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Clicks the first view in the dialog's window whose text exactly equals text, searching
     * depth-first from the decor view. It fails with a null-pointer error if no view matches.
     */
    private fun Dialog.clickText(text: String) {
        fun find(view: View): View? = when {
            view is TextView && view.text.toString() == text -> view
            // Children are visited in order, and the sequence stops at the first hit, so a match
            // in an earlier sibling's subtree wins over later ones.
            view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        find(window!!.decorView)!!.performClick()
    }

    /**
     * Moves the main looper's clock ahead by millis and runs every task due by then; posted delays
     * fire only through this.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun alertButtonsDismissThenCallTheirOwnListener() {
        val calls = mutableListOf<String>()
        // Confirm must close the dialog and call only onConfirm. The second dialog has a null
        // title and no onConfirm, and its cancel must call only onCancel. Together they leave
        // calls as ["confirm", "cancel"].
        val dialog = CommonDialogHelper.show(activity, "提示", "是否退出", onCancel = { calls += "cancel" }, onConfirm = { calls += "confirm" })
        dialog.findViewById<View>(R.id.tv_dialog_confirm).performClick()
        assertFalse(dialog.isShowing)
        CommonDialogHelper.show(activity, null, "是否退出", onCancel = { calls += "cancel" })
            .findViewById<View>(R.id.tv_dialog_cancel).performClick()
        assertEquals(listOf("confirm", "cancel"), calls)
    }

    @Test
    fun alertHidesBlankTitleAndCancelAndIgnoresMaskTapsByDefault() {
        // A title of a single space counts as blank, so the title view is GONE. With
        // showCancelButton false, the cancel view is GONE too.
        val dialog = CommonDialogHelper.show(activity, " ", "已提交", showCancelButton = false)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_dialog_title).visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_dialog_cancel).visibility)
        // No option to close on mask taps is passed, so the tap on the mask leaves the dialog
        // showing.
        dialog.findViewById<View>(R.id.view_dialog_mask).performClick()
        assertTrue(dialog.isShowing)
    }

    @Test
    fun windowOptionsHandOnTheirCommandAndCancelHandsOnNone() {
        val commands = mutableListOf<String>()
        // The first dialog hands on the clicked row's command. The second is cancelled, which
        // closes it without handing anything on, so commands holds one entry.
        WindowOpeningBottomDialog(activity) { commands += it }.apply { show() }.clickText("开缝透气（大约一指）")
        val dialog = WindowOpeningBottomDialog(activity) { commands += it }.apply { show() }
        dialog.clickText("取消")
        assertFalse(dialog.isShowing)
        assertEquals(listOf("00052"), commands)
    }

    @Test
    fun agreeingDismissesThenCallsTheConfirmListener() {
        var agreed = false
        val dialog = AgreementDialog(activity)
        dialog.setConfirmClickListener1(object : AgreementDialog.OnConfirmClickListener {
            override fun handleConfirmBtnClick() {
                // Records whether the dialog was already closed when the listener ran, so true
                // shows dismissal happens before the callback.
                agreed = !dialog.isShowing
            }
        })
        dialog.show()
        dialog.findViewById<View>(R.id.tv_agreement_agree).performClick()
        assertTrue(agreed)
    }

    @Test
    fun aboutDocumentShowsTheNamedAssetPage() {
        val dialog = AboutDocumentBottomDialog(activity, "sdk_share.html").apply { show() }
        val webView = dialog.contentContainer.getChildAt(0) as WebView
        assertEquals("file:///android_asset/sdk_share.html", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun activationResultClosesItselfUnlessLoadingStartsAgain() {
        var closed = 0
        val dialog = BluetoothActivationStatusDialog(activity)
        // showFailure schedules a close after 2000 ms. The next showLoading cancels it, so after
        // 3000 ms the dialog is still showing and closed is still 0.
        dialog.showLoading()
        dialog.showFailure(closeDelay = 2000L) { closed++ }
        dialog.showLoading()
        idle(3000)
        assertTrue(dialog.isShowing)
        dialog.showSuccess(closeDelay = 2000L) { closed++ }
        // At 1999 ms the success close has not fired. One more millisecond reaches 2000, the
        // dialog closes, and the callback runs once, so closed ends at 1.
        idle(1999)
        assertTrue(dialog.isShowing)
        idle(1)
        assertFalse(dialog.isShowing)
        assertEquals(1, closed)
    }

    @Test
    fun operationResultWithDelayClosesAndFinishesTheScreen() {
        val dialog = OperationDialog(activity)
        // With closeDelay 1500 and closeActivity true, the dialog stays up until the clock reaches
        // 1500 ms. Then it closes and also finishes the host activity.
        dialog.success("授权成功", closeDelay = 1500, closeActivity = true)
        assertTrue(dialog.isShowing)
        idle(1500)
        assertFalse(dialog.isShowing)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun safeCodeBoxesShowTheDigitsAndConfirmWaitsUntilEnabled() {
        var confirmed = 0
        val dialog = ConfirmSafeCodeBottomDialog(activity).apply { onConfirmClick = { confirmed++ } }
        dialog.show()
        // Two digits fill the first two of the four boxes and leave the other two empty.
        dialog.renderCodeState("12", isErrorState = true)
        val digits = listOf(R.id.codeDigitOne, R.id.codeDigitTwo, R.id.codeDigitThree, R.id.codeDigitFour)
            .map { dialog.findViewById<TextView>(it).text.toString() }
        assertEquals(listOf("1", "2", "", ""), digits)
        val confirm = dialog.bottomButtonBarView.primaryButtonView
        // This tap comes while confirm is still disabled and is not counted. After enabling and
        // waiting, the second tap makes confirmed 1.
        confirm.performClick()
        dialog.setConfirmEnabled(true)
        idle(1000) // the button drops taps within 700 ms of the last one, counted from boot
        confirm.performClick()
        assertEquals(1, confirmed)
    }
}
