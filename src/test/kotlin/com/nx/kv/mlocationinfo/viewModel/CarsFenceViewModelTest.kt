/*
 * Drives CarsFenceViewModel against TestBackend after a login, creating point fences for one VIN
 * and reading them back page by page. Before each call the matching LiveData is reset to null, so
 * await returns the new reply instead of an earlier one. Refusals show up as a rising failure
 * count on the RecordingView that is set as the view model's view.
 */
package com.nx.kv.mlocationinfo.viewModel

import com.nx.kv.RecordingView
import com.nx.kv.TestBackend
import com.nx.kv.TestBackend.await
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CarsFenceViewModelTest {
    private val vin = "LDEMO0A1230000001"
    private val vm = CarsFenceViewModel()
    private val view = RecordingView().also { vm.setView(it) }
    private var hash: String? = null

    @Before
    fun up() {
        TestBackend.start()
        hash = TestBackend.login("13800000001").first.data?.hash
    }

    @After
    fun down() = TestBackend.stop()

    /**
     * Builds a point fence of radius 2 around 39.91, 116.40 that carries the login hash.
     */
    private fun create(name: String) = vm.createCarFence(ToJsonFactory.toJson(hashMapOf<String, Any?>("name" to name, "vin" to vin,
        "hash" to hash, "centerLatitude" to "39.91", "centerLongitude" to "116.40", "radius" to 2, "isIn" to true, "isOut" to false,
        "type" to "POINT", "systemType" to "APP_OWNER")))

    private fun page(index: Int, size: Int) = vm.run {
        fenceListModel.value = null
        getCarFenceList("POINT", "", index, size, vin, "APP_OWNER", hash)
        await { fenceListModel.value }.data
    }

    @Test
    fun fencesAreStoredPagedSwitchedAndDeleted() {
        (1..3).forEach { vm.createFenceModel.value = null; create("围栏$it"); await<Any> { vm.createFenceModel.value } }
        // Three fences at two per page give two pages, and page 2 holds only the third fence, so
        // fences come back in the order they were created.
        val second = page(2, 2)
        assertEquals(listOf("围栏3"), second.pageData.map { it.name })
        assertEquals("3" to "2", second.totalCount to second.totalPage)

        val id = second.pageData[0].id
        // The fence set to INVALID must show that status on a fresh first page, and deleting it
        // must leave only the first two fences.
        vm.modifyCarFence(id, ToJsonFactory.toJson(hashMapOf("status" to "INVALID")))
        await { vm.modifyFenceBaseModel.value }
        assertEquals("INVALID", page(1, 10).pageData.first { it.id == id }.status)
        vm.deleteCarFence(id)
        await { vm.carFenceBaseModel.value }
        assertEquals(listOf("围栏1", "围栏2"), page(1, 10).pageData.map { it.name })
    }

    @Test
    fun aSeventhFenceIsRefused() {
        // Six fences are accepted. The seventh adds a failure on the view and no fence, so the
        // total stays at 6.
        repeat(6) { vm.createFenceModel.value = null; create("围栏$it"); await<Any> { vm.createFenceModel.value } }
        val failures = view.failures
        create("围栏7")
        // takeIf turns false into null, so the await block yields a value only once a new failure
        // has been recorded.
        await { (view.failures > failures).takeIf { it } }
        assertEquals("6", page(1, 10).totalCount)
    }
}
