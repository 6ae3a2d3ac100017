/*
 * Reads configuration entries saved as JSON strings from a key-value storage picked by the
 * setting's generated storage id. The storage is created once in init. Each read parses the stored
 * string into RDeliveryData through RequestManager, and falls back to a caller-given default when
 * parsing throws.
 */
package com.tencent.rdelivery

import android.text.TextUtils
import com.tencent.raft.standard.storage.IRStorage
import com.tencent.rdelivery.data.RDeliveryData
import com.tencent.rdelivery.net.RequestManager
import com.tencent.rdelivery.util.ʻ
import org.json.JSONObject

class RDStorageDataReader(
    val setting: RDeliverySetting,
    storageFactory: IRStorage.IRStorageFactory
) {

    private val storage: IRStorage

    companion object {
        const val TAG = "RDelivery_RDStorageDataReader"
    }

    init {
        val storageId = setting.generateDataStorageId()
        storage = storageFactory.createIRStorage(storageId)
        setting.logger?.ʻ(
            TAG,
            "init storageId = $storageId",
            setting.enableDetailLog
        )
    }

    fun containsKey(key: String): Boolean {
        // A key whose stored value is an empty string counts as absent, just like a missing key.
        return !TextUtils.isEmpty(storage.getString(key, null))
    }

    @JvmOverloads
    fun getRDeliveryDataByKey(key: String, defaultValue: RDeliveryData? = null)
            : RDeliveryData? {
        var result: RDeliveryData? = defaultValue
        val dataStr = storage.getString(key, null)
        // A missing key returns defaultValue unchanged; thanks to @JvmOverloads, Java callers may
        // omit it and then get null.
        if (dataStr != null) {
            try {
                result = RequestManager.י.ʻ(
                    JSONObject(dataStr),
                    setting.extraTagStr,
                    setting.logger,
                    setting.enableDetailLog
                )
            } catch (e: Exception) {
                // The exception is only logged, so a corrupt entry reads the same as a missing
                // one.
                setting.logger?.ʼ(
                    TAG.ʻ(setting.extraTagStr),
                    "getRDeliveryDataByKey Exception",
                    e
                )
            }
        }
        return result
    }
}
