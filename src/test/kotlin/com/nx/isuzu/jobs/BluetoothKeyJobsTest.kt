/*
 * Runs the Bluetooth key's owner and shared-user flows through AppHost with a car in range. Key
 * state is seeded in Store's dk_keys table and sharing state in Store.bindings before login. The
 * tests then drive the screens and check both stores, reading them under the Store monitor.
 * carInRange rebuilds the car and the device state before every test, and down() closes the host
 * before ending the link and logging the key manager out.
 */
package com.nx.isuzu.jobs

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.pm.PackageManager
import android.location.LocationManager
import android.provider.Settings
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import backend.Binding
import backend.DigitalKeyServer
import backend.Store
import com.google.gson.JsonObject
import com.nx.isuzu.AppHost
import com.nx.isuzu.R
import com.nx.isuzu.activity.AuthorizedDetailActivity
import com.nx.isuzu.activity.BAgreeWebActivity
import com.nx.isuzu.activity.BluetoothKeyManagerActivity
import com.nx.isuzu.activity.CarManagerActivity
import com.nx.isuzu.activity.InviteMemberActivity
import com.nx.isuzu.activity.LoginActivity
import com.nx.isuzu.activity.firstUsePin
import com.nx.isuzu.close
import com.nx.isuzu.loggedIn
import com.nx.isuzu.press
import com.nx.isuzu.setSecurityCode
import com.nx.isuzu.shows
import com.nx.isuzu.spin
import com.nx.isuzu.tap
import com.nx.isuzu.tapRow
import com.nx.isuzu.tapText
import com.nx.isuzu.type
import com.nx.isuzu.until
import com.nx.isuzu.utils.BluetoothConnectionStateCenter
import com.nx.isuzu.utils.BluetoothFeatureHelper
import com.nx.kv.remote.model.CmdListData
import com.quariria.key.QuaririaSecureKeyManager
import com.quariria.key.components.dependence.bluetooth.ble.BleManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import vehicle.VehicleStandIn

/** The Bluetooth key's activation, its shares and their management, as the seed user with the car in range; the sharing rules; the shared user's own view. */
@RunWith(RobolectricTestRunner::class)
class BluetoothKeyJobsTest {
    private val vin = "LDEMO0A1230000001"
    private val owner = "13800000001"
    private val host = AppHost().also { QuaririaSecureKeyManager.logout() }.boot() // a new process: the SDK is not initialised yet
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Created in carInRange, so each test gets a new car object.
     */
    private lateinit var car: VehicleStandIn

    /** The phone's Bluetooth is on and was paired with the car in the system settings; the car is in range. */
    @Before
    fun carInRange() {
        shadowOf(BluetoothAdapter.getDefaultAdapter() as BluetoothAdapter).setEnabled(true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        // Location services are switched on and set to high accuracy, in addition to the
        // permissions being granted.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
        car = VehicleStandIn(vin, "CARKEY0001", "A4:C1:38:00:00:01", BluetoothFeatureHelper.permissionFromMask(0x0F)).provision(DigitalKeyServer.publicKey)
        shadowOf(car.device()).setBondState(BluetoothDevice.BOND_BONDED)
        BleManager.getInstance().setPeripheral(car)
        // The owner's security code is the one enterSecurityCode types.
        Store.userByPhone(owner)!!.securityCode = "2468"
        firstUsePin = true
    }

    @After
    fun down() {
        host.close() // first: a closing screen connects no more
        BleManager.getInstance().onPeripheralDisconnected(car.address) // the car leaves: the next run connects anew
        QuaririaSecureKeyManager.logout()
        BleManager.getInstance().setPeripheral(null)
    }

    /**
     * toList copies the rows while the lock is held, so later filtering works on a snapshot.
     * shares() keeps the style 4 rows that sharedWith writes.
     */
    private fun keys() = synchronized(Store) { Store.table("dk_keys").toList() }
    private fun shares() = keys().filter { it.get("style").asInt == 4 }

    /** The key server's state: the owner's key for the vehicle, activated on an earlier day. */
    private fun ownerKeyActivated() = key(2, null).addProperty("activated", true)

    /** The key server's and backend's state: the owner shared the vehicle with [phone] for a day. */
    private fun sharedWith(phone: String, mask: Int = 0x0F) = synchronized(Store) {
        // The share row and the binding both end about one day (86,400,000 ms) from now. An
        // existing user for the phone is reused; otherwise one is created.
        key(4, phone, mask)
        val friend = Store.userByPhone(phone) ?: Store.createUser(phone)
        // The binding points at the owner through sharedBy and is marked as the receiver's default
        // vehicle.
        Store.bindings += Binding(Store.nextId().toString(), friend.id, Store.vehicleByVin(vin)!!, "AUTHORIZED")
            .apply { expiryTime = System.currentTimeMillis() + 86_400_000; sharedBy = Store.userByPhone(owner)!!.id; isDefault = true }
    }

    /**
     * Adds one dk_keys row valid from a minute ago to a day ahead and returns it, so callers such
     * as ownerKeyActivated can add fields. recMobileNo is set only when there is a receiver, and
     * kpre holds permissionFromMask(mask) as text.
     */
    private fun key(style: Int, receiver: String?, mask: Int = 0x0F) = synchronized(Store) {
        val now = System.currentTimeMillis()
        JsonObject().apply {
            addProperty("keyId", Store.token()); addProperty("vin", vin); addProperty("style", style)
            addProperty("kpre", BluetoothFeatureHelper.permissionFromMask(mask).toString())
            addProperty("startDate", now - 60_000); addProperty("endDate", now + 86_400_000); addProperty("createDate", now)
            addProperty("ownerUserId", Store.userByPhone(owner)!!.id.toString()); addProperty("ownerMobileNo", owner)
            receiver?.let { addProperty("recMobileNo", it) }
            Store.table("dk_keys") += this
        }
    }

    /** Mine tab → my vehicles → the vehicle's "授权管理" chip. */
    private fun authorizationFromMyVehicles() {
        host.loggedIn(owner).findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_mine
        host.run(1500)
        host.tap(R.id.my_vehicle_card)
        // Stays null until CarManagerActivity is on top and its first row is bound, which the wait
        // below polls for.
        fun chip() = (host.top() as? CarManagerActivity)?.findViewById<RecyclerView>(R.id.recycler_view)
            ?.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.action_authorization)
        host.until { chip()?.isShown == true }
        chip()!!.performClick()
        host.run(1500)
    }

    private fun enterSecurityCode() {
        host.until { host.dialog()?.findViewById<EditText>(R.id.securityCodeInput) != null }
        host.dialog()!!.findViewById<EditText>(R.id.securityCodeInput).setText("2468")
        host.tapText("确定")
    }

    /** On the invitation screen: the phone number, one day from now, the invitation confirmed with the security code. */
    private fun invite(phone: String) {
        host.until { host.top() is InviteMemberActivity }
        host.tap(R.id.phoneRow)
        host.type(R.id.etPhone, phone)
        host.tap(R.id.ensure)
        host.tap(R.id.timeRow)
        host.press("1天")
        host.tapText("确定")
        host.tapText("确定邀请")
        enterSecurityCode()
    }

    /** Car tab → "蓝牙钥匙": the key is activated on this phone, the app connects to the car, then opens the key manager with its [members]. */
    private fun keyManager(members: Int) {
        host.loggedIn(owner)
        host.until { host.top().findViewById<View>(R.id.function_bluetooth_key)?.isShown == true }
        host.tap(R.id.function_bluetooth_key)
        host.tapText("我已阅读并同意")
        host.tapText("确认激活")
        // The title shows the member count against a limit of five, which the refusal tests reach.
        host.until { host.top() is BluetoothKeyManagerActivity && host.shows("授权用户：$members/5") }
    }

    /**
     * The backend's view of sharing: the phones of all AUTHORIZED bindings.
     */
    private fun authorizedPhones() = synchronized(Store) { Store.bindings.filter { it.type == "AUTHORIZED" }.map { Store.userById(it.userId)!!.phone } }

    @Test
    fun activationAcceptsTheAgreementEnablesTheKeyOnTheCarAndIsRecorded() {
        authorizationFromMyVehicles()
        // false.also makes each failed check tap the activation button again, so the wait ends
        // only once the agreement page is on top.
        host.until { host.top() is BAgreeWebActivity || false.also { host.tapText("确认激活") } } // again after "正在获取协议状态，请稍后重试"
        host.tapText("我已阅读并同意")
        host.until { host.top() is InviteMemberActivity }
        // Accepting leads straight to the invitation screen. The car, the single key row, and one
        // agreement row and one activation row all reflect the activation.
        assertTrue(car.isActivated && keys().single().get("activated").asBoolean)
        synchronized(Store) {
            assertEquals(vin, Store.table("bleAgreements").single().get("vin").asString)
            assertEquals(vin, Store.table("bleActivations").single().get("vin").asString)
        }
    }

    @Test
    fun anInvitationSharesThePermittedFunctionsForTheChosenTimeAndIsRecorded() {
        // With three of the model's Bluetooth functions removed, the share's kpre comes from mask
        // 0x01 or 0x04, and the binding lists the three remaining function ids. The key spans
        // exactly one day, and the binding's expiry equals the key's end.
        Store.vehicleByVin(vin)!!.model.getAsJsonArray("bluetooth").removeAll { it.asString in setOf("11103", "11104", "11105") }
        ownerKeyActivated()
        authorizationFromMyVehicles()
        invite("13800000002")
        host.until { host.top() !is InviteMemberActivity }
        val share = shares().single()
        assertEquals("13800000002", share.get("recMobileNo").asString)
        assertEquals(86_400_000L, share.get("endDate").asLong - share.get("startDate").asLong)
        assertEquals(BluetoothFeatureHelper.permissionFromMask(0x01 or 0x04).toString(), share.get("kpre").asString)
        val record = synchronized(Store) { Store.bindings.single { it.type == "AUTHORIZED" } }
        assertEquals(listOf("11100", "11101", "11102"), record.functionIds)
        assertEquals(share.get("endDate").asLong, record.expiryTime)
    }

    @Test
    fun anInvitationWaitsForItsTimeRangeAndACustomRangeEndsWithTheLastDayAllowed() {
        ownerKeyActivated()
        authorizationFromMyVehicles()
        val invite = host.until { host.top() is InviteMemberActivity } as InviteMemberActivity
        host.tap(R.id.phoneRow)
        host.type(R.id.etPhone, "13800000002")
        host.tap(R.id.ensure)
        // Without a chosen time range, the invite tap stays on the same screen and creates no
        // share.
        host.tapText("确定邀请")
        assertTrue(host.top() === invite && shares().isEmpty())
        host.tap(R.id.timeRow)
        host.press("自定义")
        // Once the year, month and day pickers are spun, the end time is expected to land on
        // inviteCustomMaximumEndDate(), the last day the screen allows.
        listOf(R.id.custom_end_year_picker, R.id.custom_end_month_picker, R.id.custom_end_day_picker).forEach { host.spin(it) }
        host.tapText("确定")
        assertEquals(invite.inviteCustomMaximumEndDate().time, invite.endTime)
    }

    @Test
    fun aSixthMemberIsRefused() {
        ownerKeyActivated()
        (2..6).forEach { sharedWith("1380000000$it") }
        // Five shares already exist, so opening authorization is refused with the limit toast and
        // the share count stays at five.
        authorizationFromMyVehicles()
        host.until { ShadowToast.getTextOfLatestToast() == "授权用户已达上限" }
        assertTrue(host.top() is CarManagerActivity && shares().size == 5)
    }

    @Test
    fun theSharedPermissionFollowsTheVehiclesBluetoothFunctions() {
        fun cmd(id: String, code: String) = CmdListData(id, code, code)
        val lockAndFlash = BluetoothFeatureHelper.collectDefaultAuthorization(listOf(cmd("1", "11100"), cmd("2", "11101"), cmd("4", "11102")))
        // Pins the exact perm values: the three commands give one value plus their function ids in
        // order, and an empty list gives another. sanitizeSharedFunctions appends 11101 when given
        // 11100 and 11102.
        assertEquals(0x50000000300L, lockAndFlash.perm)
        assertEquals(linkedSetOf("11100", "11101", "11102"), lockAndFlash.functions)
        assertEquals(0xf0000000300L, BluetoothFeatureHelper.collectDefaultAuthorization(emptyList()).perm)
        assertEquals(linkedSetOf("11100", "11102", "11101"), BluetoothFeatureHelper.sanitizeSharedFunctions(setOf("11100", "11102")))
    }

    @Test
    fun theKeyManagerListsTheMembersAndRemovingOneRevokesItsKeyAndRecord() {
        key(2, null)
        listOf("13800000002", "13800000003").forEach(::sharedWith)
        keyManager(2)
        // The test does not fix which member is removed. The assert finds the revoked share as the
        // one given a state and expects only the other phone to stay bound.
        host.tapText("移除")
        host.tapText("确认")
        host.until { host.shows("授权用户：1/5") }
        val revoked = shares().single { it.has("state") }.get("recMobileNo").asString
        assertEquals(listOf("13800000002", "13800000003") - revoked, authorizedPhones())
    }

    @Test
    fun anAuthorizationIsCancelledFromItsDetailAfterTheSecurityCode() {
        key(2, null)
        sharedWith("13800000002")
        keyManager(1)
        // The row label shows the receiver's number with its middle digits masked.
        host.tapRow("被授权人 138****0002")
        host.until { host.top() is AuthorizedDetailActivity }
        host.tapText("取消授权")
        host.tapText("确认")
        enterSecurityCode()
        host.until { host.top() is BluetoothKeyManagerActivity && host.shows("授权用户：0/5") }
        // Cancelling marks the share with a state instead of deleting it, and removes the backend
        // binding.
        assertTrue(shares().single().has("state") && authorizedPhones().isEmpty())
    }

    @Test
    fun aShareTheBackendRefusesToRecordIsRevoked() {
        ownerKeyActivated()
        (2..6).forEach { sharedWith("1380000000$it") }
        // The key server now has room, while the backend already holds five bindings.
        synchronized(Store) { Store.table("dk_keys").removeIf { it.get("style").asInt == 4 } } // the key server lost the shares the backend still records
        authorizationFromMyVehicles()
        invite("13800000007")
        // A new share row appears and ends up with a state: the backend refuses the seventh member
        // at the limit, and the screen stays on the invitation.
        host.until { ShadowToast.getTextOfLatestToast() == "授权用户已达上限" && shares().singleOrNull()?.has("state") == true }
        assertTrue(host.top() is InviteMemberActivity && "13800000007" !in authorizedPhones())
    }

    @Test
    fun theSharedUserSeesTheSharedKeyAndSendsOnlyThePermittedCommands() {
        // The share carries mask 0x01 or 0x04, and the shared user's action grid must hold exactly
        // three actions.
        sharedWith("13800000002", 0x01 or 0x04)
        host.loggedIn("13800000002")
        host.tap(R.id.control_mode_bluetooth_area)
        fun grid() = AppHost.texts(host.top().findViewById(R.id.remote_action_container))
        host.until { host.shows("蓝牙已连接") && "闪灯寻车" in grid() }
        assertEquals(listOf("上锁", "解锁", "闪灯寻车"), grid())
        host.press("解锁")
        host.setSecurityCode()
        // The unlock on the shared key is checked on the car itself.
        host.until { !car.isLocked }
    }

    /** The shared key, loaded inside its time range, connects; once the range has ended, the phone's own check refuses it and the app says why. */
    @Test
    fun aSharedKeyWhoseTimeRangeEndedWhileTheAppRunsConnectsNoMore() {
        sharedWith("13800000002")
        // The share's end moves to 15 s from now, long enough for the first connection below to
        // succeed.
        val end = System.currentTimeMillis() + 15_000
        synchronized(Store) { shares().single().addProperty("endDate", end) }
        host.loggedIn("13800000002")
        host.tap(R.id.control_mode_bluetooth_area)
        host.until { host.shows("蓝牙已连接") }
        BleManager.getInstance().onPeripheralDisconnected(car.address) // the car leaves while the range ends
        host.until { !host.shows("蓝牙已连接") }
        // Sleeps until 1 s past the end. maxOf keeps the argument from going negative, which
        // Thread.sleep rejects.
        Thread.sleep(maxOf(0L, end + 1000 - System.currentTimeMillis()))
        host.tap(R.id.control_mode_bluetooth_area)
        host.until { ShadowToast.getTextOfLatestToast() == "无可用钥匙" && !host.shows("连接车辆") }
        // The key manager then reports status 1 for the vehicle, whereas the logout test waits for
        // 0.
        assertEquals(1, QuaririaSecureKeyManager.getVehicleConnectionStatus(vin))
    }

    /** A logout ends the owner's link; the next user of the phone is shown a connection only once connected anew with a key of their own. */
    @Test
    fun logoutEndsTheLinkAndTheNextUserConnectsWithTheirOwnKey() {
        // The second user's share exists from the start, and the owner activates and connects
        // first.
        sharedWith("13800000002")
        host.loggedIn(owner)
        host.tap(R.id.control_mode_bluetooth_area)
        host.tapText("我已阅读并同意")
        host.tapText("确认激活")
        host.until { host.shows("蓝牙已连接") }
        host.top().findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_mine
        host.run(1500)
        host.tap(R.id.edit_entry)
        host.tapText("退出登录")
        host.tapText("确定")
        host.until { host.top() is LoginActivity && !BluetoothConnectionStateCenter.isConnected(vin) }
        // The scan count at logout lets the wait below require a scan made for the next user.
        val scans = car.scans
        host.loggedIn("13800000002")
        host.until { host.shows("蓝牙已连接") && car.scans > scans && QuaririaSecureKeyManager.getVehicleConnectionStatus(vin) == 0 }
    }
}
