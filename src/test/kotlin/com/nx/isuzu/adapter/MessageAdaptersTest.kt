/*
 * Binds the two message list adapters into the same card layout and checks the unread dot and the
 * body text.
 */
package com.nx.isuzu.adapter

import android.view.View
import com.nx.isuzu.R
import com.nx.isuzu.model.MessageInfoListPageData
import com.nx.isuzu.model.MessagePageData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessageAdaptersTest {
    private val host = ListHost()

    private fun dot(position: Int) = host.view<View>(position, R.id.isRead).visibility

    @Test
    fun messagesNotReadShowTheDotAndTheBodyWithoutTags() {
        host.show(MessageListAdapter(R.layout.item_message_list_card, mutableListOf(
            MessagePageData(title = "保养提醒", content = "<p>旧</p>", contentShow = "<p>请于<b>本周</b>保养</p>", read = false),
            MessagePageData(title = "已读", content = "<div>车辆已锁</div>", read = true),
            MessagePageData(title = "未知"))))
        // Only read = true hides the dot. A message with read unset counts as unread.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE), (0..2).map { dot(it) })
        // contentShow wins over content, and HTML tags are stripped from the body shown.
        assertEquals("请于本周保养", host.text(0, R.id.content))
        assertEquals("车辆已锁", host.text(1, R.id.content))
        assertEquals(View.GONE, host.view<View>(0, R.id.custom_data).visibility)
    }

    @Test
    fun surveyMessagesCountAsReadOnlyForTheTextTrue() {
        host.show(SatisfactionSurveyMessageListAdapter(R.layout.item_message_list_card, mutableListOf(
            MessageInfoListPageData(title = "问卷", isRead = "true"),
            MessageInfoListPageData(title = "问卷", isRead = "TRUE"),
            MessageInfoListPageData(title = "问卷"))))
        // The text match is case-sensitive, so "TRUE" and an unset isRead both keep the dot.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE), (0..2).map { dot(it) })
    }
}
