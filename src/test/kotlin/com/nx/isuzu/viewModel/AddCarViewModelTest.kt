/*
 * Runs AddCarViewModel against TestBackend, which is started before and stopped after each test,
 * to check the VIN lookup and the binding rules. Each helper clears the LiveData value it waits on
 * before the call, so await returns the answer to this call and not an earlier one. Response codes
 * are compared as strings.
 */
package com.nx.isuzu.viewModel

import com.nx.kv.TestBackend
import com.nx.kv.TestBackend.await
import com.nx.kv.muserinfo.viewModel.CarsManageViewModel
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AddCarViewModelTest {
    @Before
    fun up() = TestBackend.start()

    @After
    fun down() = TestBackend.stop()

    private fun bind(vm: AddCarViewModel, phone: String, hash: String?, vin: String, idNumber: String, newOwner: Boolean): String? {
        vm.bindCarBaseModel.value = null
        // The request body is a JSON object built from the map by ToJsonFactory; ownerName is
        // always the same and is not asserted.
        vm.bindCarInfo(ToJsonFactory.toJson(hashMapOf<String, Any?>("phoneNumber" to phone, "hash" to hash, "vin" to vin,
            "idNumber" to idNumber, "ownerName" to "车主", "newOwner" to newOwner)))
        return await { vm.bindCarBaseModel.value }.code
    }

    private fun check(vm: AddCarViewModel, suffix: String, hash: String?) = vm.run {
        checkVinModel2.value = null
        checkVinInfo2(suffix, hash)
        await { checkVinModel2.value }
    }

    @Test
    fun aNewVehicleBoundByVinIsListedAndThenReportedAsBound() {
        val hash = TestBackend.login("13900000021").first.data?.hash
        val vm = AddCarViewModel()
        val checked = check(vm, "30000004", hash)
        // A vehicle with no binding yet is looked up with 000002; after binding, the same lookup
        // must give 000001.
        assertEquals("000002", checked.code)
        assertEquals("000000", bind(vm, "13900000021", hash, checked.data.vehicleInfo?.vin!!, "110101199909091234", true))

        val cars = CarsManageViewModel()
        cars.getUserCars(hash!!, 1, 10)
        // The new user's list holds only the vehicle just bound, whose VIN ends in the suffix
        // 30000004.
        assertEquals(listOf("LDEMO0A1230000004"), await { cars.carsModel.value }.data?.pageData?.map { it.vin })
        assertEquals("000001", check(vm, "30000004", hash).code)
    }

    @Test
    fun theOwnerMustGiveTheRegisteredIdNumberAndOthersAreSentToAppeal() {
        val hash = TestBackend.login("13800000002").first.data?.hash
        val vm = AddCarViewModel()
        val checked = check(vm, "30000002", hash)
        assertEquals("000000" to "PERSONAL", checked.code to checked.data.ownerInfo?.type)
        // The registered owner giving a wrong ID number is refused with 160103; the registered
        // number then succeeds.
        assertEquals("160103", bind(vm, "13800000002", hash, "LDEMO0A1230000002", "110101198505050000", false))
        assertEquals("000000", bind(vm, "13800000002", hash, "LDEMO0A1230000002", "110101198505052345", false))

        val other = TestBackend.login("13900000022").first.data?.hash
        val refused = check(vm, "30000002", other)
        // Another phone looking up the same owned vehicle gets 160201 and appeal type 4.
        assertEquals("160201" to "4", refused.code to refused.data.appealTypel)
    }
}
