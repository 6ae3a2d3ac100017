/*
 * Exercises the vehicle screens end to end: each test may add a binding to Store after boot, logs
 * a phone in, opens the Mine tab, then walks one flow through AppHost and checks both the screens
 * and the Store records. Bindings are read and changed inside synchronized(Store), the lock every
 * such access in this class takes. Vehicles are addressed as vin(n), and the add-vehicle flow
 * types a VIN's last eight characters. The QR helper writes two system properties that the @After
 * method clears together with the host.
 */
package com.nx.isuzu.jobs

import android.Manifest
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import backend.str
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.mylhyl.zxing.scanner.ScannerView
import com.nx.isuzu.activity.AddCarCompanyActivity
import com.nx.kv.commonutils.AESUtils
import org.junit.After
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import javax.imageio.ImageIO
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import backend.Binding
import backend.Store
import com.nx.isuzu.AppHost
import com.nx.isuzu.close
import com.nx.isuzu.R
import com.nx.isuzu.activity.AddCarPersonalEActivity
import com.nx.isuzu.activity.AppealCarActivity
import com.nx.isuzu.activity.BindCarVertifyActivity
import com.nx.isuzu.activity.CarManagerActivity
import com.nx.isuzu.activity.UnbindCarActivity
import com.nx.isuzu.activity.WebActivity
import com.nx.isuzu.freshSms
import com.nx.isuzu.loggedIn
import com.nx.isuzu.pickInGallery
import com.nx.isuzu.press
import com.nx.isuzu.shows
import com.nx.isuzu.tap
import com.nx.isuzu.tapText
import com.nx.isuzu.type
import com.nx.isuzu.until
import com.nx.isuzu.utils.DataManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Binding, listing, plate, unbinding and head-unit login, from the start. */
@RunWith(RobolectricTestRunner::class)
class VehicleJobsTest {
    /**
     * JUnit creates a new instance for each test, so every test gets its own host from this field.
     */
    private val app = AppHost()

    @After
    fun close() {
        app.close()
        // Both properties are set by qrInFrontOfTheCamera; clearing them keeps a later test from
        // reading an old key or image path.
        System.clearProperty(AESUtils.KEY_PROPERTY)
        System.clearProperty(ScannerView.IMAGE_SETTING)
    }

    /**
     * The !! throws as soon as the phone is not a known user, so a wrong phone stops the test at
     * once.
     */
    private fun user(phone: String) = Store.userByPhone(phone)!!
    /**
     * A fixed 16-character prefix plus one digit gives a 17-character VIN: vin(2) is
     * LDEMO0A1230000002, whose last eight characters are 30000002.
     */
    private fun vin(n: Int) = "LDEMO0A123000000$n"

    /** The stand-in's state before the app starts: [phone] owns vehicle [n] besides what the seed gives. */
    private fun AppHost.owning(phone: String, n: Int): AppHost = apply {
        synchronized(Store) {
            val user = user(phone)
            // The binding gets the next Store id and the OWNER type; it becomes the default only
            // when the user has no default binding yet, so an existing default is kept. The !!
            // requires the vehicle to exist in Store.
            Store.bindings += Binding(Store.nextId().toString(), user.id, Store.vehicleByVin(vin(n))!!, "OWNER")
                .apply { isDefault = Store.bindingsOf(user).none { it.isDefault } }
        }
    }

    private fun AppHost.mine(phone: String): AppHost = apply {
        loggedIn(phone)
        // The Mine tab is chosen by setting selectedItemId rather than tapping, then the host runs
        // 1500 for the tab to load.
        top().findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_mine
        run(1500)
    }

    /** Taps the view [id] in row [row] of the top screen's list. */
    private fun AppHost.tapInRow(list: Int, row: Int, id: Int) {
        // findViewHolderForAdapterPosition returns null until the list has laid out that row, so
        // the wait must come before the lookup on the next line.
        until { (top().findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(row)) != null }
        top().findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(id).performClick()
        run(1500)
    }

    /** The camera stand-in sees a QR code of the head unit or vehicle: the URL's query is the AES of its parameters. */
    private fun qrInFrontOfTheCamera(vin: String, deviceId: String) {
        val key = "0123456789abcdef"
        System.setProperty(AESUtils.KEY_PROPERTY, key)
        // AES in ECB mode with PKCS5 padding, keyed with the same string just put in
        // AESUtils.KEY_PROPERTY, so both sides use one key.
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding").apply { init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES")) }
        // The plaintext is the parameter list in braces, e.g.
        // {type=1&vin=LDEMO0A1230000001&deviceId=HU-7} for the head-unit test; the standard
        // java.util.Base64 encoder adds no line breaks.
        val query = Base64.getEncoder().encodeToString(cipher.doFinal("{type=1&vin=$vin&deviceId=$deviceId}".toByteArray()))
        val matrix = QRCodeWriter().encode("https://qr.example/car?$query", BarcodeFormat.QR_CODE, 240, 240)
        val image = BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB)
        // A true module is drawn black (0) and every other pixel white (0xFFFFFF), one pixel per
        // module, giving a 240 by 240 image with no scaling.
        for (x in 0 until 240) for (y in 0 until 240) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        val file = File.createTempFile("qrcode", ".png").also { ImageIO.write(image, "png", it) }
        // Only the temp file's path is handed over; the tests that call this then open the scan
        // screen.
        System.setProperty(ScannerView.IMAGE_SETTING, file.path)
    }

    /** My vehicles → 添加车辆, with the VIN's last 8 typed. */
    private fun addCar(host: AppHost, vinSuffix: String) {
        host.tap(R.id.my_vehicle_card)
        host.tapText("添加车辆")
        host.type(R.id.vinInput, vinSuffix)
    }

    private fun verifyBySms(host: AppHost, phone: String) {
        host.tap(R.id.send_code)
        host.type(R.id.vertify_code, host.freshSms(phone))
    }

    /**
     * Null when the phone has no binding for vin(n); the tests use it both to wait for a new
     * binding and to confirm that one was removed.
     */
    private fun bound(phone: String, n: Int) = synchronized(Store) { Store.binding(user(phone), vin(n)) }

    @Test
    fun theDefaultVehicleChosenInTheListIsStoredAndFollowed() {
        // The user keeps the vin(1) binding from the seed and gains vin(2), so the list has two
        // rows and row 1 is vin(2).
        val host = app.boot().owning("13800000001", 2).mine("13800000001")
        host.tap(R.id.my_vehicle_card)
        host.until { host.shows(vin(2)) }
        host.tapInRow(R.id.recycler_view, 1, R.id.default_car_badge)
        // Both the Store flag and DataManager's default car must follow the choice, and the
        // assertion below checks that vin(1) lost its default flag.
        host.until { bound("13800000001", 2)!!.isDefault && DataManager.defaultCarInfoBean?.vin == vin(2) }
        assertTrue(!bound("13800000001", 1)!!.isDefault)
    }

    @Test
    fun aVehicleBoundByVinSuffixAndSmsCodeJoinsTheList() {
        val phone = "13800000002"
        val host = app.boot().mine(phone)
        addCar(host, "99999999")
        // An unknown suffix first shows the not-found message; typing the right last eight for
        // vin(2) in the same field then leads to the personal owner form.
        host.until { host.shows("未查询到车辆信息") }
        host.type(R.id.vinInput, "30000002")
        host.until { host.top() is AddCarPersonalEActivity }
        // The ID number must match the one registered for vin(2); AddCarViewModelTest shows that a
        // different number is refused.
        host.type(R.id.id, "110101198505052345")
        host.tapText("确认")
        host.until { host.top() is BindCarVertifyActivity }
        verifyBySms(host, phone)
        // Once the code is accepted, the binding is in Store and the screen offers certification;
        // cancelling goes back to the vehicle list, which must show vin(2).
        host.until { bound(phone, 2) != null && host.shows("去认证") }
        host.tapText("取消")
        host.until { host.top() is CarManagerActivity && host.shows(vin(2)) }
    }

    @Test
    fun aScannedVehicleQrCodeLeadsToTheOwnersBindingForm() {
        val host = app.boot().mine("13800000003")
        // CAMERA is granted through Robolectric's shadow application, so the permission check on
        // the scan path passes.
        shadowOf(host.top().application).grantPermissions(Manifest.permission.CAMERA)
        qrInFrontOfTheCamera(vin(3), "D3")
        host.tap(R.id.my_vehicle_card)
        host.tapText("添加车辆")
        // The icon is tapped to scan; the QR prepared above carries vin(3), which must arrive as
        // the form's vin extra.
        host.tap(R.id.rightFirstIconContainer)
        val form = host.until { host.top() is AddCarCompanyActivity }
        assertEquals(vin(3), form.intent.getStringExtra("vin"))
    }

    @Test
    fun anEnterpriseVehicleBindsWithTheOrganisationCodesLastEightAndItsCertificationOpensForIt() {
        val phone = "13800000003"
        val host = app.boot().mine(phone)
        addCar(host, "30000003")
        host.until { host.top() is AddCarCompanyActivity }
        // 00000009 does not match the organisation code, and the mismatch is reported only after
        // the SMS step, back on the company form with an error message.
        host.type(R.id.id, "00000009")
        host.tapText("确认")
        host.until { host.top() is BindCarVertifyActivity }
        verifyBySms(host, phone)
        host.until { host.top() is AddCarCompanyActivity && host.shows("请输入正确的信息") }
        host.type(R.id.id, "00000003")
        host.tapText("确认")
        host.until { bound(phone, 3) != null && host.shows("去认证") }
        host.tapText("去认证")
        val src = host.until { host.top() is WebActivity }.intent.getStringExtra("src")!!
        // The src must end with the vehicle's vin and its iccid read from Store; src is also
        // passed as the assertion message, so a failure prints it.
        assertTrue(src, src.endsWith("vin=${vin(3)}&iccid=${Store.vehicleByVin(vin(3))!!.iccid}"))
    }

    @Test
    fun anAppealWithReasonAndFourPhotosIsRecordedAndShownInTheList() {
        val phone = "13800000001"
        val host = app.boot().mine(phone)
        // The storage permissions let each photo slot open the gallery pick.
        shadowOf(host.top().application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        addCar(host, "30000002")
        // vin(2) is registered to another phone, so this user is offered the owner appeal instead
        // of the binding form.
        host.until { host.shows("车主手机号与当前账号不一致") }
        host.tapText("车主申诉")
        host.type(R.id.reason, "车辆已过户给我")
        for (photo in listOf(R.id.driving_license1_r, R.id.driving_license2_r, R.id.id_pic1_r, R.id.id_pic2_r)) {
            host.tap(photo)
            host.press("从手机相册选择")
            host.pickInGallery()
        }
        host.tapText("提交申诉")
        host.until { host.top() is CarManagerActivity && host.shows("车主申诉审核中") }
        // single requires exactly one APPEAL binding for the user, so a duplicate submission also
        // fails here.
        val appeal = synchronized(Store) { Store.bindingsOf(user(phone)).single { it.type == "APPEAL" } }
        assertEquals(vin(2) to "DOING", appeal.vehicle.vin to appeal.status)
        // Pressing the status text opens the appeal, which must show the reason that was typed.
        host.press("车主申诉审核中，请耐心等待")
        host.until { host.top() is AppealCarActivity && host.shows("车辆已过户给我") }
        val photos = listOf(R.id.driving_license1_img, R.id.driving_license2_img, R.id.id_pic1_img, R.id.id_pic2_img)
        // A slot counts as filled once it has a drawable that was not created from
        // R.drawable.image_general, and all four slots must pass.
        host.until { photos.all { host.top().findViewById<ImageView>(it).drawable?.let { d -> shadowOf(d).createdFromResId != R.drawable.image_general } == true } }
    }

    @Test
    fun aPlateTypedOnThePlateKeyboardIsStored() {
        val host = app.boot().mine("13800000001")
        host.tap(R.id.my_vehicle_card)
        host.tapInRow(R.id.recycler_view, 0, R.id.license_plate_row)
        // getOnKeyboardActionListener is a protected method of KeyboardView, so it is reached by
        // reflection; onKey then types exactly as a key press would, without touching key
        // positions.
        val keys = KeyboardView::class.java.getDeclaredMethod("getOnKeyboardActionListener").apply { isAccessible = true }
            .invoke(host.top().findViewById<KeyboardView>(R.id.keyboard_view)) as KeyboardView.OnKeyboardActionListener
        // After one delete, confirming must be refused with the toast; adding 8 must then yield
        // 京A12348, so the plate before the delete was 京A1234 plus one character.
        keys.onKey(Keyboard.KEYCODE_DELETE, null)
        host.tapText("确认")
        assertEquals("请输入正确的车牌号", ShadowToast.getTextOfLatestToast())
        keys.onKey('8'.code, null)
        host.tapText("确认")
        host.until { host.top() is CarManagerActivity && host.shows("京A12348") }
        // The new plate is checked in Store too, not only on screen.
        assertEquals("京A12348", Store.vehicleByVin(vin(1))!!.licensePlate)
    }

    @Test
    fun theHeadUnitScannedIsLoggedInForTheUser() {
        val host = app.boot().mine("13800000001")
        shadowOf(host.top().application).grantPermissions(Manifest.permission.CAMERA)
        // The code in front of the camera names vin(1) and device HU-7, and the login row in Store
        // must hold both.
        qrInFrontOfTheCamera(vin(1), "HU-7")
        host.tap(R.id.scan_entry)
        host.until { host.shows("确认登录") }
        host.tapText("确认登录")
        host.until { synchronized(Store) { Store.table("headUnitLogins").any { it.str("deviceId") == "HU-7" && it.str("vin") == vin(1) } } }
    }

    @Test
    fun theRealNamePromptOpensCertificationForTheDefaultVehicle() {
        // This user has no other binding (the unbinding test ends with none), so owning makes
        // vin(2) the default and certification must open for vin(2).
        val host = app.boot().owning("13800000002", 2).mine("13800000002")
        host.tap(R.id.reset_safe_entry)
        host.tapText("去认证")
        val web = host.until { host.top() is WebActivity }
        val src = web.intent.getStringExtra("src")!!
        assertTrue(src, src.endsWith("vin=${vin(2)}&iccid=${Store.vehicleByVin(vin(2))!!.iccid}"))
    }

    @Test
    fun unbindingWithSmsCodeAndIdNumberRemovesTheVehicle() {
        val phone = "13800000002"
        val host = app.boot().owning(phone, 2).mine(phone)
        host.tap(R.id.my_vehicle_card)
        host.until { host.shows(vin(2)) }
        host.tapText("解绑")
        // The user's only binding is vin(2), so row 0 of the unbind list is that vehicle.
        host.tapInRow(R.id.unbind_recycler_view, 0, R.id.action_unbind_vehicle)
        host.until { host.top() is UnbindCarActivity }
        host.tap(R.id.send_code)
        host.type(R.id.code, host.freshSms(phone))
        host.type(R.id.idCard, "110101198505052345")
        host.tapText("确认解绑")
        // The wait needs both the binding gone from Store and the unbind screen no longer on top.
        host.until { bound(phone, 2) == null && host.top() !is UnbindCarActivity }
        // Zero bindings left means only the vehicle that owning added was ever bound to this user,
        // and it is gone.
        assertEquals(0, synchronized(Store) { Store.bindingsOf(user(phone)).size })
    }
}
