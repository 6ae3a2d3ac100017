/*
 * Drives the whole app through AppHost against a car object reached over BleManager. It covers
 * unlocking, a command the car receives but never executes, the car leaving, and finding the car
 * from the map. Each test first calls connected(), which sets Bluetooth state, permissions and the
 * bond before logging in and activating. down() ends the car's link and clears the peripheral
 * before closing the host.
 */
package com.nx.isuzu.jobs

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import backend.DigitalKeyServer
import backend.Store
import com.nx.isuzu.AppHost
import com.nx.isuzu.R
import com.nx.isuzu.close
import com.nx.isuzu.loggedIn
import com.nx.isuzu.press
import com.nx.isuzu.setSecurityCode
import com.nx.isuzu.shows
import com.nx.isuzu.tap
import com.nx.isuzu.tapText
import com.nx.isuzu.until
import com.nx.isuzu.utils.BluetoothConnectionStateCenter
import com.nx.isuzu.utils.BluetoothFeatureHelper
import com.quariria.key.QuaririaSecureKeyManager
import com.quariria.key.components.dependence.bluetooth.ble.BleManager
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import vehicle.VehicleStandIn

/** The Car tab's Bluetooth control against the car stand-in, the map's find-car in Bluetooth mode, and the connection states (the phone is bonded with the car already; pairing: SecureKeyTest); the car reports its state to the backend. */
@RunWith(RobolectricTestRunner::class)
class BluetoothCommandJobsTest {
    private val host = AppHost().also { QuaririaSecureKeyManager.logout() }.boot() // a new process: the SDK is not initialised yet
    /**
     * The car takes its permission from mask 0x0F, is provisioned with DigitalKeyServer's public
     * key, and reports its state to Store.telematics.
     */
    private val car = VehicleStandIn("LDEMO0A1230000001", "CARKEY0001", "A4:C1:38:00:00:01", BluetoothFeatureHelper.permissionFromMask(0x0F)).provision(DigitalKeyServer.publicKey).reportTo(Store.telematics)

    @After
    fun down() {
        BleManager.getInstance().onPeripheralDisconnected(car.address) // the car leaves: the next run connects anew
        BleManager.getInstance().setPeripheral(null)
        host.close()
    }

    /** Bluetooth on, the phone bonded with the car in range: the Car tab's Bluetooth control activates the key and connects. */
    private fun connected() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(BluetoothAdapter.getDefaultAdapter() as BluetoothAdapter).setEnabled(true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(car.device()).setBondState(BluetoothDevice.BOND_BONDED)
        BleManager.getInstance().setPeripheral(car)
        host.loggedIn()
        // Waits for the home screen's location text before tapping, so that the Car tab is bound.
        host.until { host.shows("北京市东城区东长安街") }
        host.tap(R.id.control_mode_bluetooth_area)
        host.tapText("我已阅读并同意")
        host.tapText("确认激活")
        // Activation counts as done only when all three hold: the car reports activated, the
        // connected label shows, and the not-activated prompt is gone.
        host.until { car.isActivated && host.shows("蓝牙已连接") && !host.shows("蓝牙钥匙未开通，点击阅读协议并激活") }
    }

    @Test
    fun theCarTabActivatesTheKeyConnectsAndUnlocksTheCarOverBluetooth() {
        connected()
        host.press("蓝牙解锁")
        host.setSecurityCode()
        host.until { ShadowToast.getTextOfLatestToast() == "远程解锁执行成功：车门已解锁" }
        // Success is checked on both sides: the car's own lock state and the screen's label.
        assertTrue(!car.isLocked && host.shows("车锁已开"))
    }

    @Test
    fun aCommandTheCarReceivesButNeverCarriesOutFailsInExecutionNotInSending() {
        connected()
        BleManager.getInstance().setPeripheral(object : BleManager.Peripheral by car { // the car answers "received" (4), then falls silent
            // Every write still reaches the car, but only answers with 4 at byte 12 come back.
            // They are posted to the main looper rather than delivered inside write.
            override fun write(device: BluetoothDevice, data: ByteArray) = car.onWrite(data) { answer ->
                if (answer[12] == 4.toByte()) Handler(Looper.getMainLooper()).post { BleManager.getInstance().onNotify(car.address, answer) }
            }
        })
        host.press("蓝牙解锁")
        host.setSecurityCode()
        host.until { ShadowToast.getTextOfLatestToast() == "车控指令执行失败" } // the SDK's 10 s timeout
    }

    @Test
    fun theCarLeavingDisconnectsItAndAConnectionOutOfRangeFails() {
        connected()
        BleManager.getInstance().onPeripheralDisconnected(car.address)
        BleManager.getInstance().setPeripheral(null)
        // Clearing the peripheral after the disconnect keeps the reconnect below from finding the
        // car.
        host.until { ShadowToast.getTextOfLatestToast() == "车辆断开连接了" && !host.shows("蓝牙已连接") }
        host.tap(R.id.control_mode_bluetooth_area, 100)
        assertTrue(host.shows("连接车辆"))
        // The connecting label appears at once, then gives way to the not-found toast.
        host.until { !host.shows("连接车辆") && ShadowToast.getTextOfLatestToast() == "未搜索到车辆，请靠近车辆后重试" }
        // Afterwards, neither the screen nor BluetoothConnectionStateCenter may report the car as
        // connected.
        assertFalse(host.shows("蓝牙已连接") || BluetoothConnectionStateCenter.isConnected("LDEMO0A1230000001"))
    }

    @Test
    fun theMapScreenFindsTheCarByFlashingItsLightsOverBluetooth() {
        connected()
        host.tap(R.id.map_preview, 2000)
        host.tapText("闪灯寻车")
        host.setSecurityCode()
        // Exactly one flash is required, so a command sent twice would fail here.
        host.until { car.flashes == 1 && ShadowToast.getTextOfLatestToast() == "寻车成功" }
        assertTrue(synchronized(Store) { Store.table("commands").none { it.get("cmdCode").asString == "00002" } }) // not through the cloud
    }
}
