/*
 * Binds survey message items with title, send time, read flag, plain-text content and an optional
 * image. The content is taken from contentShow or content with HTML tags removed. When customData
 * starts with "http" in any case, it goes through BucketHelper.transform and the image view loads
 * the resulting URL.
 */
package com.nx.isuzu.adapter

import android.widget.ImageView
import android.widget.TextView
import com.quariria.R
import com.nx.isuzu.model.MessageInfoListPageData
import com.nx.isuzu.utils.ISuZuDateUtils
import com.nx.kv.commonutils.GlideUtils
import com.nx.kv.muserinfo.viewModel.BucketHelper
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder

class SatisfactionSurveyMessageListAdapter(layoutResId: Int, data: MutableList<MessageInfoListPageData>?) : BaseQuickAdapter<MessageInfoListPageData, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder?, item: MessageInfoListPageData?) {
        if (helper == null) {
            return
        }
        helper.setText(R.id.title, item?.title);

        // sendTime is a string; a non-numeric value becomes null before it reaches the formatter.
        helper.setText(
            com.nx.isuzu.R.id.sendTime,
            ISuZuDateUtils.getMessageDisplayTime(item?.sendTime?.toLongOrNull(), false, true)
        );
        // The flag passed is true unless isRead is exactly the string "true", so null or "false"
        // both give true.
        helper.setGone(com.nx.isuzu.R.id.isRead, item?.isRead != "true");

        // 优先使用 contentShow，若不存在则回退到 content
        val html = item?.contentShow?.takeUnless { it.isEmpty() } ?: item?.content
        // Tags are stripped with a regex and the result is trimmed, e.g. "<p>Hi</p>" becomes "Hi".
        // Entities such as &amp; stay as written.
        val plain = html?.replace("<[^>]+>".toRegex(), "")?.trim()
        helper.setText(R.id.content, plain);


        val textView = helper.getView<TextView>(R.id.content)

        if (item?.customData?.startsWith("http", ignoreCase = true) == true) {
            // 显示图片
            helper.setGone(com.nx.isuzu.R.id.custom_data, true)
            textView.maxLines = 2
            // The same image_general drawable serves as both placeholder and error image.
            BucketHelper.transform(item.customData) { imageUrl ->
                GlideUtils.loadImageViewHolderAndErr(
                    imageUrl,
                    helper.getView<ImageView>(com.nx.isuzu.R.id.custom_data),
                    com.nx.isuzu.R.drawable.image_general,
                    com.nx.isuzu.R.drawable.image_general
                )
            }

        } else {
            // 隐藏图片
            helper.setGone(com.nx.isuzu.R.id.custom_data, false)
            textView.maxLines = 2
        }

    }
}
