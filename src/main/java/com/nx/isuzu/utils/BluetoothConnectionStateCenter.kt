/*
 * Caches Bluetooth connection state per trimmed vin and posts a ConnectionStateEvent on the RxBus
 * when a write changes that state. Reads prefer the cache and fall back to an SDK query whose
 * result is not stored, while sync, update and clear all write through cacheState.
 */
package com.nx.isuzu.utils

import com.blankj.rxbus.RxBus
import com.quariria.key.QuaririaSecureKeyManager
import java.util.concurrent.ConcurrentHashMap

/**
 * 维护蓝牙车辆连接状态缓存。
 *
 * 连接态按 vin 缓存在内存中，状态变化时通过 RxBus 事件广播。
 */
object BluetoothConnectionStateCenter {

    const val EVENT_CONNECTION_STATE_CHANGED: String = "bluetooth_connection_state_changed"

    data class ConnectionStateEvent(
        val vin: String,
        val connected: Boolean
    )

    private val stateCache = ConcurrentHashMap<String, Boolean>()

    /**
     * 读取指定车辆的连接态。
     *
     * 缓存中没有该车辆时查询 SDK，查询结果不写入缓存。
     */
    fun isConnected(vin: String?): Boolean {
        val normalizedVin = vin?.trim().orEmpty()
        if (normalizedVin.isEmpty()) return false
        /**
         * A cache miss queries the SDK on every call until sync, update or clear stores a value.
         */
        return stateCache[normalizedVin] ?: querySdkState(normalizedVin)
    }

    /**
     * 主动同步最新连接态。
     */
    fun sync(vin: String?): Boolean {
        val normalizedVin = vin?.trim().orEmpty()
        if (normalizedVin.isEmpty()) return false
        return cacheState(normalizedVin, querySdkState(normalizedVin), dispatchChange = true)
    }

    /**
     * 写入指定车辆的连接态，状态与之前不同时分发事件。
     */
    fun update(vin: String?, connected: Boolean): Boolean {
        val normalizedVin = vin?.trim().orEmpty()
        if (normalizedVin.isEmpty()) return false
        return cacheState(normalizedVin, connected, dispatchChange = true)
    }

    fun clear(vin: String?) {
        val normalizedVin = vin?.trim().orEmpty()
        if (normalizedVin.isEmpty()) return
        // Stores false rather than removing the entry, so later reads answer from the cache and
        // skip the SDK.
        cacheState(normalizedVin, connected = false, dispatchChange = true)
    }

    fun clearAll() {
        if (stateCache.isEmpty()) return
        // Keys are copied before clearing, and each one gets a false event, even one that was
        // already false.
        val vinList = stateCache.keys.toList()
        stateCache.clear()
        vinList.forEach { vin ->
            RxBus.getDefault().post(ConnectionStateEvent(vin, false), EVENT_CONNECTION_STATE_CHANGED)
        }
    }

    private fun cacheState(vin: String, connected: Boolean, dispatchChange: Boolean): Boolean {
        // A first write returns null, which counts as a change, so update("V1", false) on an empty
        // cache still posts an event.
        val previousState = stateCache.put(vin, connected)
        if (dispatchChange && previousState != connected) {
            RxBus.getDefault().post(ConnectionStateEvent(vin, connected), EVENT_CONNECTION_STATE_CHANGED)
        }
        return connected
    }

    private fun querySdkState(vin: String): Boolean {
        return try {
            // Only a status of exactly 0 counts as connected, and any other value or a thrown
            // exception yields false.
            QuaririaSecureKeyManager.getVehicleConnectionStatus(vin) == 0
        } catch (e: Exception) {
            false
        }
    }
}
