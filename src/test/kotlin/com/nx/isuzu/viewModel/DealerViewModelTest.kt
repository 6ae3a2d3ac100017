package com.nx.isuzu.viewModel

import com.nx.kv.TestBackend
import com.nx.kv.TestBackend.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The dealers (vehicle-center): a city's active dealers nearest first; the service-station search the booking uses. */
@RunWith(RobolectricTestRunner::class)
class DealerViewModelTest {
    private val vm = DealerViewModel()

    @Before
    fun up() = TestBackend.start()

    @After
    fun down() = TestBackend.stop()

    private fun names(dealerType: String?, maintainFlag: String?) = vm.run {
        dealerListModel.value = null
        // as the screens ask: active dealers of the city around the phone's position (Fengtai, Beijing)
        getDealListInfo("ACTIVE", null, dealerType, 39.86, 116.37, 1, 10, "北京市", maintainFlag)
        await { dealerListModel.value }.data.pageData.map { it.name!!.removePrefix("示例汽车") }
    }

    @Test
    fun aCitysDealersComeNearestFirstAndTheServiceSearchKeepsTheRepairStations() {
        assertEquals(listOf("北京丰台销售中心", "北京东城服务站", "北京海淀服务站"), names(null, null))
        assertEquals(listOf("北京海淀服务站"), names("repair", "true"))
    }
}
