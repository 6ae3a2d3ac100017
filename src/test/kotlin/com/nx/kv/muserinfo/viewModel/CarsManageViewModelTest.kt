/*
 * Tests CarsManageViewModel's journey calls against TestBackend: setting the recording switch and
 * reading it back, listing yesterday's journeys one per page, and fetching that period's track. up
 * clears JourneySwitchStateStore after logging in, so each test starts with no stored switch
 * state.
 */
package com.nx.kv.muserinfo.viewModel

import com.nx.kv.TestBackend
import com.nx.kv.TestBackend.await
import com.nx.kv.muserinfo.state.JourneySwitchStateStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The journeys (vehicle-journey): the recording switch, the list of a period page by page, and its track. */
@RunWith(RobolectricTestRunner::class)
class CarsManageViewModelTest {
    private val vin = "LDEMO0A1230000001"
    private val vm = CarsManageViewModel()

    @Before
    fun up() {
        TestBackend.start()
        TestBackend.login("13800000001")
        JourneySwitchStateStore.clear()
    }

    @After
    fun down() = TestBackend.stop()

    @Test
    fun aSwitchedOffRecordingIsReadBackOff() {
        var accepted: Boolean? = null
        vm.configCarJourneySwitch(vin, 0) { accepted = it }
        assertEquals(true, await { accepted })
        // Both the store and the LiveData are cleared, so the asserted status of 0 comes from the
        // new getCarJourneySwitch call.
        JourneySwitchStateStore.clear()
        vm.journeySwitchLiveData.value = null
        vm.getCarJourneySwitch(null, vin)
        assertEquals(0, await { vm.journeySwitchLiveData.value }.data?.status)
    }

    @Test
    fun thePeriodsJourneysArePagedAndItsTrackHoldsOnlyTheirPoints() {
        val day = 86_400_000L
        // Whole days since the epoch times 86,400,000 gives today's UTC midnight; one day less is
        // yesterday's midnight, and to is that day's last millisecond.
        val from = System.currentTimeMillis() / day * day - day
        val to = from + day - 1
        fun page(index: Int) = vm.run {
            carJourneyList.value = null
            // With a page size of 1, two journeys give totalCount 2 and totalPage 2.
            getCarJourneyList(null, vin, from.toString(), to.toString(), index, 1)
            await { carJourneyList.value }.data
        }
        val first = page(1)
        val second = page(2)
        assertEquals("2" to "2", first.totalCount to first.totalPage)
        val journeys = first.pageData!! + second.pageData!!
        // the latest first
        assertTrue(journeys[0].startTime!!.toLong() > journeys[1].startTime!!.toLong())

        vm.getTrajectoryData(vin, from.toString(), to.toString())
        val points = await { vm.trajectoryDataModel.value }.data!!.map { it.acquisitionTime!!.toLong() }
        // Every track point's acquisition time must fall inside the start-to-end range of one of
        // the listed journeys.
        assertTrue(points.isNotEmpty() && points.all { t -> journeys.any { t in it.startTime!!.toLong()..it.endTime!!.toLong() } })
    }
}
