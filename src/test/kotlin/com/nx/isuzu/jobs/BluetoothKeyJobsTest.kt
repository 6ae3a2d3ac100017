package com.nx.isuzu.jobs

import com.nx.isuzu.utils.BluetoothFeatureHelper
import com.nx.kv.remote.model.CmdListData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J39's rule: what an invitation shares follows the vehicle's Bluetooth functions. */
@RunWith(RobolectricTestRunner::class)
class BluetoothKeyJobsTest {
    @Test
    fun theSharedPermissionFollowsTheVehiclesBluetoothFunctions() {
        fun cmd(id: String, code: String) = CmdListData(id, code, code)
        val lockAndFlash = BluetoothFeatureHelper.collectDefaultAuthorization(listOf(cmd("1", "11100"), cmd("2", "11101"), cmd("4", "11102")))
        assertEquals(0x50000000300L, lockAndFlash.perm)
        assertEquals(linkedSetOf("11100", "11101", "11102"), lockAndFlash.functions)
        assertEquals(0xf0000000300L, BluetoothFeatureHelper.collectDefaultAuthorization(emptyList()).perm)
        assertEquals(linkedSetOf("11100", "11102", "11101"), BluetoothFeatureHelper.sanitizeSharedFunctions(setOf("11100", "11102")))
    }
}
