/*
 * Follows one security code through SaveCodeViewModel. A new user has no code; after 2468 is set,
 * checkExistCode answers true. checkSaveCode refuses a different code with 100402 and accepts 2468
 * with 000000. Each LiveData is reset to null before a repeated call so that await reads the new
 * reply.
 */
package com.nx.kv.muserinfo.viewModel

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
class SaveCodeViewModelTest {
    @Before
    fun up() = TestBackend.start()

    @After
    fun down() = TestBackend.stop()

    @Test
    fun aSecurityCodeSetIsTheOneChecked() {
        // login returns both the login reply and the user, and the user's id is what checkSaveCode
        // takes.
        val (login, user) = TestBackend.login("13900000011")
        val hash = login.data?.hash
        val vm = SaveCodeViewModel()
        vm.checkExistCode(hash)
        assertEquals("false", await { vm.checkExistCodebaseModel.value }.data?.result)

        vm.setSaveCode(ToJsonFactory.toJson(hashMapOf("securityCode" to "2468", "hash" to hash)))
        await { vm.setSafeCodebaseModel.value }
        vm.checkExistCodebaseModel.value = null
        vm.checkExistCode(hash)
        assertEquals("true", await { vm.checkExistCodebaseModel.value }.data?.result)

        vm.checkSaveCode(user.id, ToJsonFactory.toJson(hashMapOf("securityCode" to "8642", "hash" to hash)))
        assertEquals("100402", await { vm.checkSafeCodebaseModel.value }.code)
        vm.checkSafeCodebaseModel.value = null
        vm.checkSaveCode(user.id, ToJsonFactory.toJson(hashMapOf("securityCode" to "2468", "hash" to hash)))
        assertEquals("000000", await { vm.checkSafeCodebaseModel.value }.code)
    }
}
