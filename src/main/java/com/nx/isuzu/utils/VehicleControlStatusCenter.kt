/*
 * Turns a vehicle's real-time data into per-feature control states (engine, lock, window, trunk)
 * and passes them to a shared history. accept filters out data whose device id doesn't match the
 * VIN. It then classifies each status and hands the results, a millisecond timestamp and a
 * window-venting flag to ControlStatusHistory.update.
 */
package com.nx.isuzu.utils

import com.nx.kv.muserinfo.model.CarRealTimeData
import org.json.JSONObject

object VehicleControlStatusCenter {
    val history: ControlStatusHistory = ControlStatusHistory()
    val unlockedStates: Set<String> = setOf("未锁", "解锁", "开启")
    val lockedStates: Set<String> = setOf("已锁", "上锁", "锁止", "关闭")
    val runningStates: Set<String> = setOf("运行", "已启动", "启动", "发动机开", "开启", "ON", "on")
    val stoppedStates: Set<String> = setOf("熄火", "停止", "已熄火", "已驻车", "关闭", "OFF", "off", "未启动")
    val openStates: Set<String> = setOf("开启", "打开", "未关")
    val windowOpenStates: Set<String> = openStates + "通风"
    val closedStates: Set<String> = setOf("关闭")
    private val windowKeys: List<String> = listOf("左前窗状态", "右前窗状态", "左后窗状态", "右后窗状态")

    // Values below 1e11 are treated as seconds and converted to milliseconds.
    fun timestamp(data: CarRealTimeData?): Long? {
        val value = data?.acquisitionTime?.toLongOrNull() ?: return null
        // Example: 1,700,000,000 becomes 1,700,000,000,000, while 1,700,000,000,000 is returned
        // unchanged.
        return if (value < 100_000_000_000L) value * 1000L else value
    }

    fun accept(vin: String, data: CarRealTimeData): Boolean {
        if (vin.isBlank()) return false
        val deviceId = data.deviceId
        // A blank device id is accepted; otherwise it must equal the VIN, ignoring case.
        if (!deviceId.isNullOrBlank() && !deviceId.equals(vin, true)) return false

        val states = ControlStatus.values().associateWith { state(data, it) }
        return history.update(vin, timestamp(data), states, windowVenting(data))
    }

    fun state(data: CarRealTimeData?, status: ControlStatus): ControlState {
        val items = data?.groupItems.orEmpty().flatMap { it.items ?: emptyList() }
        // Reads the first item with the code across all groups, trimmed. A missing item yields an
        // empty string, which classifies as UNKNOWN.
        fun value(code: String) = items.firstOrNull { it.code == code }?.value?.trim().orEmpty()

        return when (status) {
            ControlStatus.ENGINE -> scalar(value("2004001"), runningStates, stoppedStates)
            ControlStatus.LOCK -> composite(value("2004010"), listOf("左前门锁状态"), unlockedStates, lockedStates)
            // Window uses windowOpenStates, so a venting value counts as OPEN here; windowVenting
            // reports that case separately.
            ControlStatus.WINDOW -> composite(value("2004011"), windowKeys, windowOpenStates, closedStates)
            ControlStatus.TRUNK -> composite(value("2004009"), listOf("行李箱门状态"), openStates, closedStates)
        }
    }

    private fun windowVenting(data: CarRealTimeData): Boolean {
        val items = data.groupItems.orEmpty().flatMap { it.items ?: emptyList() }
        val value = items.firstOrNull { it.code == "2004011" }?.value?.trim().orEmpty()
        val states = try {
            val json = JSONObject(value)
            windowKeys.map { json.optString(it).trim() }
        } catch (e: Exception) {
            listOf(value)
        }
        // True only when no window reads as open and at least one reads as venting. A non-JSON
        // value is judged on its own.
        return states.none { it in openStates } && states.contains("通风")
    }

    private fun scalar(value: String, open: Set<String>, closed: Set<String>): ControlState = when {
        value in open -> ControlState.OPEN
        value in closed -> ControlState.CLOSED
        else -> ControlState.UNKNOWN
    }

    private fun composite(raw: String, keys: List<String>, open: Set<String>, closed: Set<String>): ControlState {
        // An empty or non-JSON value makes JSONObject throw, and the raw text is then classified
        // as a single value.
        val states = try {
            val json = JSONObject(raw)
            keys.map { json.optString(it).trim() }
        } catch (e: Exception) {
            return scalar(raw, open, closed)
        }

        // One open key outweighs closed ones. A missing key reads as "", which blocks CLOSED and
        // gives UNKNOWN unless another key is open.
        return when {
            states.any { it in open } -> ControlState.OPEN
            states.all { it in closed } -> ControlState.CLOSED
            else -> ControlState.UNKNOWN
        }
    }
}
