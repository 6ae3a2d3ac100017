/*
 * Covers the Mine tab and what hangs off it: profile edits, phone change, security-code reset and
 * prompt, logout, session expiry and the about page. The host is built in a field but booted
 * inside mine() or in the test itself, which lets a test set global flags such as firstUsePin
 * before the app starts. mine() logs in with the fixed phone and switches to the Mine tab, and
 * myInfo() then opens the profile. Results are checked against the user re-read from Store through
 * the user getter. Several steps sleep 800 ms of real time because buttons drop a repeat tap
 * within 700 ms.
 */
package com.nx.isuzu.jobs

import android.Manifest
import android.support.design.widget.BottomNavigationView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import backend.Store
import backend.str
import com.nx.isuzu.AppHost
import com.nx.isuzu.close
import com.nx.isuzu.R
import com.nx.isuzu.activity.AirSeatActivity
import com.nx.isuzu.activity.CommitModifyPhoneActivity
import com.nx.isuzu.activity.CommitResetSafeActivity
import com.nx.isuzu.activity.LoginActivity
import com.nx.isuzu.activity.MainTabActivity
import com.nx.isuzu.activity.ModifyNickNameActivity
import com.nx.isuzu.activity.MyInfoActivity
import com.nx.isuzu.activity.firstUsePin
import com.nx.isuzu.freshSms
import com.nx.isuzu.loggedIn
import com.nx.isuzu.pickInGallery
import com.nx.isuzu.press
import com.nx.isuzu.shows
import com.nx.isuzu.tap
import com.nx.isuzu.tapText
import com.nx.isuzu.type
import com.nx.isuzu.until
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The Mine tab, the profile, the security code, about and the session, from the start. */
@RunWith(RobolectricTestRunner::class)
class MineJobsTest {
    /**
     * Not booted here: each test boots it once, through mine() or app.boot(), and close runs after
     * every test.
     */
    private val app = AppHost()

    @After
    fun close() = app.close()

    private val phone = "13800000001"
    /**
     * A getter, so each read fetches the current user from Store and sees changes the app has
     * made.
     */
    private val user get() = Store.userByPhone(phone)!!

    private fun mine(): AppHost = app.boot().apply {
        loggedIn(phone)
        top().findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_mine
        // Gives the Mine tab 1500 to load before callers act on it.
        run(1500)
    }

    /** The profile screen, opened from the Mine tab. */
    private fun myInfo(): AppHost = mine().apply { tap(R.id.edit_entry) }

    /** The SMS step before a change: the code sent to the account's phone, entered, then next. */
    private fun AppHost.confirmOldPhone() {
        tap(R.id.send_code)
        // freshSms is called only after the send tap, so it returns the code just sent to this
        // phone.
        type(R.id.code, freshSms(phone))
        tapText("下一步")
    }

    private fun AppHost.text(id: Int) = top().findViewById<TextView>(id).text.toString()


    @Test
    fun mineTabShowsProfileDefaultVehicleAndUnreadCount() {
        val host = mine()
        // Counted under the Store lock: messages addressed to "all" or to this user, minus this
        // user's read receipts. For example, 5 such messages and 2 read receipts give "3 条".
        val unread = synchronized(Store) {
            Store.table("messages").count { it.str("to") in listOf("all", user.id.toString()) } -
                Store.table("receipts").count { it.get("userId").asLong == user.id && it.get("read").asBoolean }
        }
        host.until { host.text(R.id.mine_name) == user.nickName && host.text(R.id.vehicle_name) == "EC 2.5T 柴油四驱版" }
        host.until { host.text(R.id.message_count) == "$unread 条" }
        // Requires a non-zero count, so the badge check above cannot pass on an empty seed.
        assertTrue(unread > 0)
        host.until { host.top().findViewById<View>(R.id.vehicle_ota_entry).isShown }
    }

    @Test
    fun aNewNicknameIsStoredAndAnEmptyOneRefused() {
        val host = myInfo()
        host.tap(R.id.profileNicknameRow)
        host.type(R.id.etNickname, "  ")
        host.tap(R.id.saveButton)
        // The blank name is refused: the edit screen stays on top and the stored nickname keeps
        // its seeded value.
        assertTrue(host.top() is ModifyNickNameActivity && user.nickName == "张三")
        Thread.sleep(800) // the button drops a second tap within 700 ms of real time
        host.type(R.id.etNickname, "新昵称")
        host.tap(R.id.saveButton)
        host.until { host.top() is MyInfoActivity && user.nickName == "新昵称" }
        assertTrue(host.shows("新昵称"))
    }

    @Test
    fun anAvatarPickedInTheAlbumIsUploadedAndStored() {
        val host = myInfo()
        shadowOf(host.top().application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        host.tap(R.id.avatarContainer)
        host.press("从手机相册选择")
        host.pickInGallery()
        // The new avatar URL must be a key of Store.files, meaning the picked image was uploaded,
        // and the profile screen must be back on top.
        host.until { host.top() is MyInfoActivity && user.headImgUrl?.let { it in Store.files } == true }
    }

    @Test
    fun genderPickedIsStored() {
        val host = myInfo()
        host.tap(R.id.profileGenderRow)
        // The gender sheet is a dialog, so its row is clicked directly before the confirm button;
        // the stored value for this choice is "F".
        host.dialog()!!.findViewById<View>(R.id.genderFemaleRow).performClick()
        host.run(300)
        host.tapText("确定")
        host.until { user.sex == "F" && host.shows("女性") }
    }

    @Test
    fun aNewPhoneNumberConfirmedByBothCodesReplacesTheOldAndLogsOut() {
        val host = myInfo()
        host.tap(R.id.profilePhoneRow)
        host.confirmOldPhone()
        host.until { host.top() is CommitModifyPhoneActivity }
        host.type(R.id.primaryInput, "13900000009")
        host.tapText("下一步")
        // Fetched right after next, for the new number rather than the account's old one.
        val code = host.freshSms("13900000009")
        host.until { host.shows("确认") } // the code step shows once the app has the send's answer
        host.type(R.id.primaryInput, code)
        Thread.sleep(800)
        host.tapText("确认")
        host.until { host.top() is LoginActivity }
        // The account is found by its nickname because its phone has changed.
        assertEquals("13900000009", Store.users.first { it.nickName == "张三" }.phone)
    }

    @Test
    fun resetSecurityCodeNeedsTheSmsCodeAndTheSameCodeTwice() {
        val host = mine()
        host.tap(R.id.reset_safe_entry)
        host.confirmOldPhone()
        host.until { host.top() is CommitResetSafeActivity }
        host.type(R.id.securityCodeInput, "1234")
        host.tapText("下一步")
        host.type(R.id.securityCodeInput, "1235")
        host.tapText("完成")
        // A mismatched second entry keeps the reset screen and stores nothing. The null check also
        // shows the seeded user starts without a code.
        assertTrue(host.top() is CommitResetSafeActivity && user.securityCode == null)
        Thread.sleep(800)
        host.type(R.id.securityCodeInput, "1234")
        host.tapText("完成")
        host.until { user.securityCode == "1234" && host.top() !is CommitResetSafeActivity }
    }

    @Test
    fun theSecurityCodeIsAskedBeforeASeatCommandAndAWrongOneRefused() {
        firstUsePin = true // a fresh process asks on the first sensitive action
        val host = app.boot()
        synchronized(Store) { user.securityCode = "2468"; user.engineStartTime = "10" } // seat commands carry the start time
        host.loggedIn(phone)
        host.tap(R.id.temperature_status_card)
        host.until { (host.top() as? AirSeatActivity)?.findViewById<View>(R.id.img_left_seat_heat)?.isShown == true }
        host.tap(R.id.img_left_seat_heat, 2500) // the seat command goes out 1.2 s after the last tap
        // the code sheet (a loading dialog shows over it while the code is checked)
        fun sheet() = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.securityCodeInput) != null }
        // Waits for the sheet, types the digits, presses its confirm button, then runs 1500 so the
        // check can finish.
        fun code(digits: String) {
            host.until { sheet() != null }
            sheet()!!.findViewById<EditText>(R.id.securityCodeInput).setText(digits)
            AppHost.find(sheet()!!.window!!.decorView, "确定")!!.performClick()
            host.run(1500)
        }
        code("1111")
        // The wrong code keeps the sheet open and shows its error tip.
        host.until { sheet()?.findViewById<TextView>(R.id.tip)?.text?.toString() == "输入错误，请输入正确的安全码" }
        code("2468")
        // A command row for the vehicle appears only once the right code has been accepted.
        host.until { synchronized(Store) { Store.table("commands").any { it.str("vin") == "LDEMO0A1230000001" } } }
    }

    @Test
    fun logoutEndsTheSessionAndOpensLogin() {
        val host = myInfo()
        host.tapText("退出登录")
        host.tapText("确定")
        host.until { host.top() is LoginActivity }
        // all() is true on an empty list, so this also holds if the user had no sessions.
        assertTrue(synchronized(Store) { Store.sessions.values.filter { it.userId == user.id }.all { it.state == "ENDED" } })
    }

    @Test
    fun anEndedSessionSendsTheAppBackToLogin() {
        val host = mine()
        // Ends every session under the Store lock, so the app's next request meets an ended
        // session.
        synchronized(Store) { Store.sessions.values.forEach { it.state = "ENDED" } }
        val tabs = host.top().findViewById<BottomNavigationView>(R.id.navigation)
        tabs.selectedItemId = R.id.navigation_service // the next call of either tab meets the ended session
        host.run(500)
        // If the service switch has not yet left the main screen, switching back to Mine makes
        // another call that meets the ended session.
        if (host.top() is MainTabActivity) tabs.selectedItemId = R.id.navigation_mine
        host.until { host.top() is LoginActivity }
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aboutShowsTheVersionAndOpensEachLegalDocument() {
        val host = mine()
        host.tap(R.id.about_entry)
        val info = host.top().packageManager.getPackageInfo(host.top().packageName, 0)
        // The label joins version name and code with a hyphen; for example, name 1.0 and code 5
        // give "版本号 1.0-5".
        assertTrue(host.shows("版本号 ${info.versionName}-${info.versionCode}"))
        val documents = listOf(R.id.user_agreement to "user_agreement.html", R.id.privacy_policy to "privacy_policy.html",
            R.id.person_policy to "person_collect.html", R.id.sdk_policy to "sdk_share.html")
        for ((row, file) in documents) {
            host.tap(row)
            // Depth-first search of the dialog's views for the first WebView, or null if there is
            // none.
            fun webView(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }
            assertEquals("file:///android_asset/$file", shadowOf(webView(host.dialog()!!.window!!.decorView)).lastLoadedUrl)
            // AssetManager.open throws if the file is absent, so this fails the test when the
            // document is missing from assets.
            host.top().assets.open(file).close()
            // Dismissed so that host.dialog() finds the next document's dialog, not this one.
            host.dialog()!!.dismiss()
        }
    }
}
