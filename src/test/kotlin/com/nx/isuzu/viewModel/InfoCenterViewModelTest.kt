/*
 * Checks InfoCenterViewModel's unread count, message pages, detail and delete against TestBackend,
 * with a login hash taken before each test. The helpers clear the LiveData value they await before
 * each request, so each count and page is the answer to its own call.
 */
package com.nx.isuzu.viewModel

import com.nx.kv.TestBackend
import com.nx.kv.TestBackend.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InfoCenterViewModelTest {
    private val vm = InfoCenterViewModel()
    private var hash: String? = null

    @Before
    fun up() {
        TestBackend.start()
        hash = TestBackend.login("13800000001").first.data?.hash
    }

    @After
    fun down() = TestBackend.stop()

    private fun unread(): Int = vm.run {
        infoReadCountModel.value = null
        getReadCount(hash)
        // The unread count is the sum over all entries, with a missing count taken as 0: 4 at the
        // start, 3 after one message is opened, 2 after one is deleted.
        await { infoReadCountModel.value }.data.sumBy { it.count ?: 0 }
    }

    private fun page(type: Int) = vm.run {
        messagePageModel.value = null
        getMessageListInfoV3(hash, 1, 10, type)
        await { messagePageModel.value }.pageData.orEmpty()
    }

    @Test
    fun aMessageReadLeavesTheUnreadCountAndADeletedOneLeavesItsList() {
        assertEquals(4, unread())
        vm.getLatestSystemMessage(hash)
        assertEquals("系统升级通知", await { vm.latestSystemMessage.value }.title)

        val exception = page(2).single()
        assertEquals("车辆异常提醒" to false, exception.title to exception.read)
        // Opening the detail must mark the message read, as the page and the count checked next
        // show.
        vm.getMessageDetailInfoV3(exception.id, hash, exception.receiverId)
        await { vm.messageDetailModel.value }
        assertEquals(true, page(2).single().read)
        assertEquals(3, unread())

        val service = page(3).single()
        vm.deleteMessageV3(service.id, hash, service.receiverId)
        assertEquals(true, await { vm.deleteSuccess.value })
        assertEquals(emptyList<Any>(), page(3))
        assertEquals(2, unread())
        // The value is cleared so that the second delete of the same id must set its own answer,
        // which must be false.
        vm.deleteSuccess.value = null
        vm.deleteMessageV3(service.id, hash, service.receiverId)
        assertEquals(false, await { vm.deleteSuccess.value })
    }
}
