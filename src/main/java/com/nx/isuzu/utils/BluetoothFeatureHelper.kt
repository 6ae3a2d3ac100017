/*
 * Decides whether a vehicle has a Bluetooth key, and which MAC address and serial to use for it.
 * It compares the given car with the current default car and the live Bluetooth data, both read
 * from DataManager through default arguments. For the current car, only live data whose vehicle id
 * or VIN matches counts, while other cars fall back to their own stored MAC. It also turns a
 * command list into function codes plus a permission value, and formats phone numbers, validity
 * ranges and debug log lines.
 */
package com.nx.isuzu.utils

import com.quariria.key.exception.QuaririaException
import com.nx.kv.baselibrary.log.L
import com.nx.kv.commonutils.DateUtil
import com.nx.kv.muserinfo.model.BleBeanModel
import com.nx.kv.muserinfo.model.CarModelPageData
import com.nx.kv.remote.model.CmdListData
import java.util.Calendar

object BluetoothFeatureHelper {

    private const val BLE_DEBUG_PREFIX = "[BLE_KEY_FLOW]"
    const val AUTHORIZED_MEMBER_LIMIT_MESSAGE = "授权用户已达上限"
    const val MAX_AUTHORIZED_MEMBER_COUNT = 5
    const val EXTRA_PHONE = "extra_phone"
    const val EXTRA_VIN = "extra_vin"
    const val EXTRA_VEHICLE_ID = "extra_vehicle_id"
    const val EXTRA_BLE_MAC = "extra_ble_mac"
    const val EXTRA_BLE_SN = "extra_ble_sn"
    const val EXTRA_TITLE = "extra_title"
    const val EXTRA_HINT = "extra_hint"
    const val EXTRA_NEXT_ACTION = "extra_next_action"
    const val EXTRA_CONFIRM_TEXT = "extra_confirm_text"
    const val NEXT_ACTION_NONE = "none"
    const val NEXT_ACTION_INVITE_MEMBER = "invite_member"
    const val NEXT_ACTION_KEY_MANAGER = "key_manager"

    /**
     * functions keeps first-seen command codes in insertion order; perm is the result of
     * permissionFromMask.
     */
    data class AuthorizationSelection(
        val functions: LinkedHashSet<String>,
        val perm: Long,
    )

    data class VehicleEntryTarget(
        val vin: String?,
        val vehicleId: String?,
        val bleMacAddress: String?,
        val bleSn: String?,
    )

    fun hasCurrentVehicleBluetoothCapability(
        currentCar: CarModelPageData? = DataManager.defaultCarInfoBean,
        bleInfo: BleBeanModel? = DataManager.bleInfo,
    ): Boolean = hasLiveBluetoothCapability(car = currentCar, bleInfo = bleInfo)

    /**
     * For the current car the stored MAC is ignored and only matching live data counts; any other
     * car counts when its stored MAC is non-blank after trimming. A null car never matches, so it
     * reaches the MAC check and yields false.
     */
    fun hasBluetoothCapability(
        car: CarModelPageData?,
        currentCar: CarModelPageData? = DataManager.defaultCarInfoBean,
        bleInfo: BleBeanModel? = DataManager.bleInfo,
    ): Boolean {
        if (car.isSameVehicle(currentCar)) {
            return hasLiveBluetoothCapability(car = currentCar, bleInfo = bleInfo)
        }
        return !car?.bleMacAddress?.trim().isNullOrEmpty()
    }

    /**
     * The current car gets the live MAC only when the live data matches, otherwise null. Other
     * cars get their stored MAC exactly as stored, untrimmed and possibly blank.
     */
    fun resolveBleMacAddress(
        car: CarModelPageData?,
        currentCar: CarModelPageData? = DataManager.defaultCarInfoBean,
        bleInfo: BleBeanModel? = DataManager.bleInfo,
    ): String? {
        return if (car.isSameVehicle(currentCar)) {
            if (!hasLiveBluetoothCapability(car = currentCar, bleInfo = bleInfo)) {
                null
            } else {
                bleInfo?.data?.bleMacAddress
            }
        } else {
            car?.bleMacAddress
        }
    }

    fun resolveBleSn(
        car: CarModelPageData?,
        currentCar: CarModelPageData? = DataManager.defaultCarInfoBean,
        bleInfo: BleBeanModel? = DataManager.bleInfo,
    ): String? {
        // A serial is only known from live data, so any car other than the current one gets null.
        return if (car.isSameVehicle(currentCar) && hasLiveBluetoothCapability(car = car, bleInfo = bleInfo)) {
            bleInfo?.data?.sn
        } else {
            null
        }
    }

    fun resolveVehicleEntryTarget(
        car: CarModelPageData?,
        currentCar: CarModelPageData? = DataManager.defaultCarInfoBean,
        bleInfo: BleBeanModel? = DataManager.bleInfo,
    ): VehicleEntryTarget {
        return VehicleEntryTarget(
            vin = car?.vin,
            vehicleId = car?.vehicleId,
            bleMacAddress = resolveBleMacAddress(car, currentCar, bleInfo),
            bleSn = resolveBleSn(car, currentCar, bleInfo),
        )
    }

    fun shouldShowBluetoothEntry(hasBluetooth: Boolean): Boolean {
        return hasBluetooth
    }

    /**
     * Duplicate command codes keep only their first command, and commands with a null code also
     * collapse to one. For example, commands with cmdId "1" and "4" set bits 0x01 and 0x04, giving
     * mask 0x05.
     */
    fun collectDefaultAuthorization(commands: List<CmdListData>?): AuthorizationSelection {
        val functions = linkedSetOf<String>()
        var permissionMask = 0
        (commands ?: emptyList())
            .distinctBy { it.cmdCode }
            .forEach { command ->
                command.cmdCode?.takeIf { it.isNotBlank() }?.let { functions.add(it) }
                // Other cmdId values still contribute their function code but set no permission
                // bit.
                when (command.cmdId) {
                    "1" -> permissionMask = permissionMask or 0x01
                    "3" -> permissionMask = permissionMask or 0x02
                    "4" -> permissionMask = permissionMask or 0x04
                    "5" -> permissionMask = permissionMask or 0x08
                }
            }
        return AuthorizationSelection(
            functions = functions,
            perm = permissionFromMask(permissionMask),
        )
    }

    // An empty mask falls back to all four permission bits.
    fun permissionFromMask(mask: Int): Long {
        // Mask 5 becomes "5" + "0000000300" = "50000000300", and an empty mask becomes
        // "f0000000300". The masks built above stay at or below 0x0F, so the prefix is always one
        // hex digit.
        val normalizedMask = if (mask <= 0) 0x0F else mask
        return Hex.toHexString(Integer.toHexString(normalizedMask) + "0000000300")
    }

    // Sharing function "11100" also requires function "11101".
    fun sanitizeSharedFunctions(source: Set<String>): LinkedHashSet<String> {
        // The set is copied, so the caller's set is left unchanged, and an added "11101" lands at
        // the end of the iteration order.
        val result = LinkedHashSet(source)
        if (result.contains("11100") && !result.contains("11101")) {
            result.add("11101")
        }
        return result
    }

    fun maskPhone(phone: String?): String {
        val normalized = phone?.trim().orEmpty()
        // "13812345678" becomes "138****5678". Shorter input is returned trimmed but unmasked, and
        // longer input still has positions 3 to 6 replaced.
        return if (normalized.length >= 11) {
            normalized.replaceRange(3, 7, "****")
        } else {
            normalized
        }
    }

    fun formatPhoneInput(phone: String?): String {
        // Non-digits are dropped and at most 11 digits are kept. "138-1234-5678" becomes "138 1234
        // 5678", and "13812" becomes "138 12".
        val digits = phone?.filter { it.isDigit() }.orEmpty().take(11)
        return when {
            digits.length <= 3 -> digits
            digits.length <= 7 -> "${digits.substring(0, 3)} ${digits.substring(3)}"
            else -> "${digits.substring(0, 3)} ${digits.substring(3, 7)} ${digits.substring(7)}"
        }
    }

    fun parsePhoneDigits(phone: String?): String =
        phone?.filter { it.isDigit() }.orEmpty().take(11)

    /**
     * Only the start carries a time. A non-positive time formats as empty, so both missing gives "
     * - ".
     */
    fun buildInviteTimeSummary(startTime: Long, endTime: Long): String =
        "${formatDate(startTime, "yyyy.MM.dd HH:mm")} - ${formatDate(endTime, "yyyy.MM.dd")}"

    fun formatInviteRange(startTime: Long, endTime: Long): String =
        "${formatDate(startTime, "yyyy.MM.dd")} - ${formatDate(endTime, "yyyy.MM.dd")}"

    fun formatKeyManagerRange(startTime: Long, endTime: Long): String {
        // Both ends must be positive; otherwise the placeholder "--" is shown rather than a
        // half-empty range.
        return if (startTime > 0L && endTime > 0L) {
            "${formatDate(startTime, "yyyy.MM.dd")} - ${formatDate(endTime, "yyyy.MM.dd")}"
        } else {
            "--"
        }
    }

    fun formatKeyManagerDetailRange(startTime: Long, endTime: Long): String {
        return if (startTime > 0L && endTime > 0L) {
            "${formatDate(startTime, "yyyy.MM.dd HH:mm")} - ${formatDate(endTime, "yyyy.MM.dd HH:mm")}"
        } else {
            "--"
        }
    }

    fun defaultInviteStart(): Long = System.currentTimeMillis()

    /**
     * The end of today, computed in the device's default time zone.
     */
    fun defaultInviteEnd(): Long = endOfDay(System.currentTimeMillis())

    fun endOfDay(timeMillis: Long): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timeMillis
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        calendar.set(Calendar.MILLISECOND, 999)
        return calendar.timeInMillis
    }

    /**
     * An end time equal to now already counts as expired.
     */
    fun isExpired(endTime: Long): Boolean = endTime <= System.currentTimeMillis()

    fun resolveInitializationErrorMessage(errorMsg: String?): String {
        val normalizedMessage = errorMsg?.trim().orEmpty()
        // A literal "null" text is treated as missing, so the fixed fallback message replaces it.
        return if (normalizedMessage.isEmpty() || normalizedMessage.equals("null", ignoreCase = true)) {
            "蓝牙钥匙初始化失败，请稍后重试"
        } else {
            normalizedMessage
        }
    }

    @JvmStatic
    fun logDebug(stage: String, detail: String) {
        // Lines look like "[BLE_KEY_FLOW][stage] detail", which makes the flow searchable by one
        // prefix.
        L.i("$BLE_DEBUG_PREFIX[$stage] $detail")
    }

    @JvmStatic
    fun buildVehicleDebugInfo(
        vin: String? = DataManager.defaultCarInfoBean?.vin,
        vehicleId: String? = DataManager.defaultCarInfoBean?.vehicleId,
        bleMacAddress: String? = DataManager.bleInfo?.data?.bleMacAddress,
        bleSn: String? = DataManager.bleInfo?.data?.sn,
    ): String {
        // Null values print as empty, so every field name always appears.
        return "vin=${vin.orEmpty()}, vehicleId=${vehicleId.orEmpty()}, bleMac=${bleMacAddress.orEmpty()}, bleSn=${bleSn.orEmpty()}"
    }

    @JvmStatic
    fun buildQuaririaErrorDebugInfo(error: QuaririaException?): String {
        // A null error short-circuits to "error=null" before any field is read.
        val keyException = error ?: return "error=null"
        return "errorCode=${keyException.errorCode}, errorMsg=${keyException.errorMsg.orEmpty()}, raw=$keyException"
    }

    @JvmStatic
    fun buildInitErrorDebugInfo(errorMsg: String?): String {
        return "errorMsg=${errorMsg?.trim().orEmpty()}"
    }

    private fun hasLiveBluetoothCapability(
        car: CarModelPageData?,
        bleInfo: BleBeanModel?,
    ): Boolean {
        // Without live data there is nothing to match against, so no vehicle has capability.
        val liveBleData = bleInfo?.data ?: return false
        return car.isSameVehicle(liveBleData.vehicleId, liveBleData.vin)
    }

    private fun CarModelPageData?.isSameVehicle(other: CarModelPageData?): Boolean {
        return isSameVehicle(other?.vehicleId, other?.vin)
    }

    /**
     * When both vehicle ids are present, their case-insensitive comparison decides alone, even if
     * the VINs agree. For example, "A1" matches "a1 ", but "A1" against "B2" fails with equal
     * VINs. VINs are compared only when an id is missing, and two empty values never match.
     */
    private fun CarModelPageData?.isSameVehicle(vehicleId: String?, vin: String?): Boolean {
        val currentVehicleId = this?.vehicleId?.trim().orEmpty()
        val targetVehicleId = vehicleId?.trim().orEmpty()
        if (currentVehicleId.isNotEmpty() && targetVehicleId.isNotEmpty()) {
            return currentVehicleId.equals(targetVehicleId, ignoreCase = true)
        }

        val currentVin = this?.vin?.trim().orEmpty()
        val targetVin = vin?.trim().orEmpty()
        return currentVin.isNotEmpty() && targetVin.isNotEmpty() && currentVin.equals(targetVin, ignoreCase = true)
    }

    private fun formatDate(timeMillis: Long, pattern: String): String {
        // Non-positive timestamps produce an empty string instead of the epoch date.
        if (timeMillis <= 0L) return ""
        return DateUtil.timeStampToDate(timeMillis.toString(), pattern)
    }
}
