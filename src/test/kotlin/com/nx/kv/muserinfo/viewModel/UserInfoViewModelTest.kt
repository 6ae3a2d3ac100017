/*
 * Uploads a three-byte avatar file through UserInfoViewModel and saves the returned path, along
 * with a new nickname, onto the profile. It then reads the profile back and fetches the bytes from
 * the URL that BucketHelper builds from that path.
 */
package com.nx.kv.muserinfo.viewModel

import com.nx.kv.TestBackend
import com.nx.kv.TestBackend.await
import com.nx.kv.commonutils.JsonUtils
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class UserInfoViewModelTest {
    @Before
    fun up() = TestBackend.start()

    @After
    fun down() = TestBackend.stop()

    @Test
    fun anUploadedAvatarIsStoredOnTheProfileAndServedBack() {
        val (login, user) = TestBackend.login("13900000031")
        val picture = File(RuntimeEnvironment.getApplication().cacheDir, "avatar.png").apply { writeBytes(byteArrayOf(7, 8, 9)) }
        val vm = UserInfoViewModel()
        vm.uploadImg(picture, 1)
        val path = await { vm.uploadImg.value }.data.path!!

        // The whole user, copied with the two changed fields, is sent as the JSON request body.
        vm.modifyUserInfo(login.data?.hash, ToJsonFactory.jsonToRequestBody(JsonUtils.toJson(user.copy(nickName = "新昵称", headImgUrl = path))))
        await { vm.modifyUserInfobaseModel.value }
        vm.getUserInfo(login.data?.hash)
        val saved = await { vm.userInfoBean.value }.data!!
        assertEquals("新昵称" to path, saved.nickName to saved.headImgUrl)

        var url: String? = null
        BucketHelper.transform(path) { url = it }
        // transform hands back the URL through a callback, so await waits for a non-empty value
        // before the bytes are downloaded and compared.
        assertArrayEquals(byteArrayOf(7, 8, 9), URL(await { url?.takeIf { it.isNotEmpty() } }).readBytes())
    }
}
