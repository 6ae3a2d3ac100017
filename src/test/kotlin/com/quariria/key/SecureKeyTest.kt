/*
 * Runs the key SDK's entry point, QuaririaSecureKeyManager, against BackendServer and a
 * VehicleStandIn set as BleManager's peripheral, with Robolectric shadows for the adapter, bonding
 * and permissions. Each SDK call answers through a callback, so every helper stores the answer in
 * a nullable local and spins until() until it is set. The listeners registered in setUp append
 * short strings to events, which connect and command clear and then wait on. The two tests cover
 * activation, connection, permitted and refused commands, disabling a key, and sharing and
 * revoking a key between two seeded phones.
 */
package com.quariria.key

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import backend.BackendServer
import backend.DigitalKeyServer
import backend.Store
import com.nx.isuzu.utils.BluetoothFeatureHelper
import com.quariria.key.business.bean.QuaririaSecureKey
import com.quariria.key.business.bean.QuaririaSharedSecureKey
import com.quariria.key.business.bean.QuaririaVehicleCommand
import com.quariria.key.business.bean.QuaririaVehicleCommandResponse
import com.quariria.key.business.bean.QuaririaVehicleProperty
import com.quariria.key.business.init.QuaririaInitConfiguration
import com.quariria.key.callback.QuaririaCallback
import com.quariria.key.callback.QuaririaKeyEnabledStateCallback
import com.quariria.key.callback.QuaririaKeysCallback
import com.quariria.key.components.dependence.bluetooth.ble.BleManager
import com.quariria.key.config.ble.BlePeripheralProperty
import com.quariria.key.exception.QuaririaException
import com.quariria.key.listener.VehicleCommandListener
import com.quariria.key.listener.VehicleConnectListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import vehicle.VehicleStandIn

/** The key SDK through its entry point, against the key server and car stand-ins (the radio: Robolectric's shadows). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SecureKeyTest {
    /**
     * The same VIN serves as both Vin and Ven in property and is the one the car is built with.
     */
    private val vin = "LDEMO0A1230000001"
    private val owner = "13800000001"
    private val friend = "13800000002"
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Filled by the connect and command listeners, e.g. "connected", "sendFail 3000" or "refused
     * 5007"; helpers clear it before a call and return once it is non-empty.
     */
    private val events = mutableListOf<String>()
    /**
     * A getter, not a stored value: car is lateinit and set only in setUp, so each read builds a
     * fresh property with the car's current BLE address.
     */
    private val property get() = QuaririaVehicleProperty().setBleId(car.address).setVin(vin).setVen(vin)
    private lateinit var car: VehicleStandIn

    @Before
    fun setUp() {
        BackendServer.start()
        // Through shadows the adapter is switched on, fine location granted and the BLE system
        // feature declared, so the SDK sees a phone able to scan.
        shadowOf(BluetoothAdapter.getDefaultAdapter() as BluetoothAdapter).setEnabled(true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        // The car gets the permission from mask 0x0F, which has more bits set than the mask 1 the
        // shared key receives later, and is provisioned with the key server's public key.
        car = VehicleStandIn(vin, "CARKEY0001", "A4:C1:38:00:00:01", BluetoothFeatureHelper.permissionFromMask(0x0F)).provision(DigitalKeyServer.publicKey)
        // With setCreatedBond(true), createBond on this device reports success under Robolectric.
        shadowOf(car.device()).setCreatedBond(true)
        // BleManager sends its traffic to this car; tearDown clears it with setPeripheral(null).
        BleManager.getInstance().setPeripheral(car)
        // The "CARKEY" name prefix matches the car's name "CARKEY0001", which lets scanning pick
        // it out.
        QuaririaSecureKeyManager.setBlePeripheralProperty(BlePeripheralProperty.Builder().setBleNamePrefix("CARKEY")
            .setBleNameType(2).setBleAdvertisingType(1).setLocationType(5).setBleMtuSize(203).build())
        QuaririaSecureKeyManager.setVehicleActivationType(2)
        QuaririaSecureKeyManager.setVehicleConnectListener(object : VehicleConnectListener() {
            override fun onConnected(vin: String) { events += "connected" }
            override fun onConnectFail(vin: String, e: QuaririaException) { events += "connectFail ${e.errorCode}" }
        })
        QuaririaSecureKeyManager.setVehicleCommandListener(object : VehicleCommandListener() {
            override fun onSendFail(response: QuaririaVehicleCommandResponse, e: QuaririaException) { events += "sendFail ${e.errorCode}" }
            override fun onExecuteSuccess(response: QuaririaVehicleCommandResponse) { events += "executed" }
            override fun onExecuteFail(response: QuaririaVehicleCommandResponse, e: QuaririaException) { events += "refused ${e.errorCode}" }
        })
    }

    @After
    fun tearDown() {
        // Logs out before the backend stops, so the next test starts from an uninitialised
        // manager.
        QuaririaSecureKeyManager.logout()
        BleManager.getInstance().setPeripheral(null)
        BackendServer.stop()
    }

    /**
     * Polls every 10 ms and idles the main looper each round so posted callbacks and broadcasts
     * run; after 10 s it fails and lists the events seen so far.
     */
    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out; events $events", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Turns a QuaririaCallback call into one Int: 0 on success, the exception's errorCode on
     * error.
     */
    private fun result(call: (QuaririaCallback) -> Unit): Int {
        var code: Int? = null
        call(object : QuaririaCallback {
            override fun onSuccess() { code = 0 }
            override fun onError(e: QuaririaException) { code = e.errorCode }
        })
        until { code != null }
        return code!!
    }

    private fun init(phone: String) {
        // Logging out first lets the manager initialise again as the given phone, even within the
        // same test.
        QuaririaSecureKeyManager.logout()
        assertEquals(0, result { QuaririaSecureKeyManager.initSecureKey(app, QuaririaInitConfiguration.Builder()
            .setAppId("YOUR_APP_ID").setAppToken("0000").setCompanyId("1").setSession("0000").setBaseUrl(BackendServer.baseUrl)
            .setPath("/sdk/apis/v3/business/operation").setMobile(phone).setUserId(Store.userByPhone(phone)!!.hash).build(), it) })
    }

    /** The phone's OS bonds with the car: the SDK enters the pair code it derives, the car checks it. */
    private fun bond(device: BluetoothDevice) {
        // Sets BONDING, then sends the pairing request as an ordered broadcast so the SDK's
        // receiver can set the PIN. Idling the looper lets that receiver run before the car checks
        // the PIN the shadow recorded. BONDED or NONE is then announced with
        // ACTION_BOND_STATE_CHANGED.
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDING)
        app.sendOrderedBroadcast(Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
            .putExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.PAIRING_VARIANT_PIN), null)
        shadowOf(Looper.getMainLooper()).idle()
        val paired = car.acceptsPin(shadowOf(device).pin)
        shadowOf(device).setBondState(if (paired) BluetoothDevice.BOND_BONDED else BluetoothDevice.BOND_NONE)
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
    }

    /** Activates the key; [pair]: the phone's OS bonds with the car on the way (else it is bonded already). */
    private fun activate(pair: Boolean = true): Int {
        var code: Int? = null
        // The scan count is taken before enabling, so the first wait ends with either a result or
        // one more scan of the car; only after that scan is bonding run.
        val scans = car.scans
        QuaririaSecureKeyManager.enableSecureKey(property, object : QuaririaCallback {
            override fun onSuccess() { code = 0 }
            override fun onError(e: QuaririaException) { code = e.errorCode }
        })
        until { code != null || car.scans > scans }
        // With pair = false the phone is already bonded, so no bonding is run and the wait simply
        // goes on to the result.
        if (code == null && pair) bond(car.device())
        until { code != null }
        return code!!
    }

    private fun enabledState(): Int {
        var state: Int? = null
        QuaririaSecureKeyManager.getSecureKeyEnabledState(vin, object : QuaririaKeyEnabledStateCallback {
            override fun onSuccess(s: Int) { state = s }
            // Errors come back negated, so a positive error code cannot read as the states 0 or 1.
            override fun onError(e: QuaririaException) { state = -e.errorCode }
        })
        until { state != null }
        return state!!
    }

    private fun connect() {
        // Waits for the first listener event only: "connected" or "connectFail <code>".
        events.clear()
        QuaririaSecureKeyManager.connectVehicleAutomatic(property)
        until { events.isNotEmpty() }
    }

    /** What the command listener reports for an app command code (1 lock, 2 unlock, 3 trunk). */
    private fun command(code: Int): List<String> {
        events.clear()
        QuaririaSecureKeyManager.sendVehicleCommand(QuaririaVehicleCommand.Builder().setVin(vin).initWithCode(code).create())
        until { events.isNotEmpty() }
        // A copy is returned because the next call clears events.
        return events.toList()
    }

    private fun share(kpre: Long, to: String) = result { QuaririaSecureKeyManager.shareSecureKey(QuaririaSharedSecureKey().apply {
        val now = System.currentTimeMillis()
        // Valid from one second before now until an hour (3_600_000 ms) later, so the key is in
        // force at once.
        setVin(this@SecureKeyTest.vin); this.kpre = kpre; startTimestamp = now - 1000; endTimestamp = now + 3_600_000; receiverMobile = to }, it) }

    /** Key ids of the keys listed (owned: style 2 owner or 4 shared to me; shared: the ones I gave), valid ones only. */
    private fun keys(owned: Boolean): List<QuaririaSecureKey> {
        var keys: List<QuaririaSecureKey>? = null
        val callback = object : QuaririaKeysCallback {
            override fun onSuccess(list: List<QuaririaSecureKey>, hasMore: Boolean) { keys = list }
            // Error 9999 is read as an empty list; any other error code throws from the callback.
            override fun onError(e: QuaririaException) { keys = if (e.errorCode == 9999) emptyList() else error("error ${e.errorCode}") }
        }
        // Only the list from the callback is kept; hasMore is ignored, so only the first page
        // counts.
        if (owned) QuaririaSecureKeyManager.getOwnedSecureKeys(listOf(vin), 6, 4, 1, callback)
        else QuaririaSecureKeyManager.getSharedSecureKeys(listOf(vin), 4, 4, 1, callback)
        until { keys != null }
        return keys!!
    }

    /** One paired phone for all (the SDK's bond receiver is registered once per JVM). */
    @Test
    fun activationPairsWithTheCarWhichRunsTheCommandsTheKeyPermitsUntilTheKeyIsDisabled() {
        init(owner)
        // Before activation the state reads 1; after activate it reads 0.
        assertEquals(1, enabledState())
        assertEquals(0, activate())
        assertTrue(car.isActivated)
        assertEquals(0, enabledState())
        connect()
        assertEquals(listOf("connected"), events)
        // Once connected, the connection status for the VIN reads 0.
        assertEquals(0, QuaririaSecureKeyManager.getVehicleConnectionStatus(vin))

        // a command changes the car's state and reports success
        assertEquals(listOf("executed"), command(2))
        assertFalse(car.isLocked)
        assertEquals(listOf("executed"), command(1))
        assertTrue(car.isLocked)
        assertEquals(listOf("sendFail 3000"), command(11101)) // a vehicle command id is no app code: not sent

        // a command the key does not permit is refused: a shared key for lock/unlock only, which the key server gives the car
        assertEquals(0, share(BluetoothFeatureHelper.permissionFromMask(1), friend))
        // The owner's connection is dropped at BleManager before the friend signs in.
        BleManager.getInstance().onPeripheralDisconnected(car.address)
        init(friend)
        // The phone stays bonded from the owner's activation, so the friend activates with pair =
        // false.
        assertEquals(0, activate(pair = false))
        // The car receives the kpre of the friend's single owned key, read back from the key list.
        car.setKpre(keys(owned = true).single().kpre)
        connect()
        // Code 3 is refused with 5007 and the trunk stays shut, while unlock (2) still runs.
        assertEquals(listOf("refused 5007"), command(3))
        assertFalse(car.isTrunkOpen)
        assertEquals(listOf("executed"), command(2))
        assertFalse(car.isLocked)

        // a disabled key connects no more
        assertEquals(0, result { QuaririaSecureKeyManager.disableSecureKey(vin, it) })
        assertEquals(1, enabledState())
        connect()
        assertEquals(listOf("connectFail 3003"), events)
    }

    @Test
    fun aSharedKeyIsListedForItsReceiverUntilRevoked() {
        init(owner)
        assertEquals(0, share(BluetoothFeatureHelper.permissionFromMask(1), friend))
        // The owner's shared list holds exactly one key after the share; the friend must see that
        // keyId.
        val keyId = keys(owned = false).single().keyId

        init(friend)
        assertEquals(listOf(keyId), keys(owned = true).map { it.keyId })

        init(owner)
        assertEquals(0, result { QuaririaSecureKeyManager.revokeSharedSecureKey(keyId, vin, it) })
        init(friend)
        // After revocation the friend's owned list is empty, whether it comes back empty or as
        // error 9999.
        assertEquals(emptyList<String>(), keys(owned = true).map { it.keyId })
    }
}
