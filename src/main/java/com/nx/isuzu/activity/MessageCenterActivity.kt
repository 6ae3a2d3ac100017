/*
 * Lists message categories built from three view-model values: the unread counts per category, and
 * the newest system and activity messages. All three are requested again in every onResume.
 * Whenever any of them changes, every row is rebuilt from whatever values are present, so the rows
 * end up right whichever reply arrives last. Tapping a row opens InfoCenterActivity with that
 * category's type and name.
 */
package com.nx.isuzu.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.model.InfoReadCounData
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.ISuZuDateUtils
import com.nx.isuzu.viewModel.InfoCenterViewModel
import com.nx.isuzu.widget.CommonLightHeaderView
import com.nx.kv.commonextensions.click
import org.jetbrains.anko.startActivity

/**
 * 消息中心：每类消息一行，带未读条数；系统消息与活动消息两行还显示最新一条。点击一行进入该类的消息列表。
 */
class MessageCenterActivity : BaseActivity() {

    private val infoCenterViewModel: InfoCenterViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(InfoCenterViewModel::class.java).apply {
            setView(this@MessageCenterActivity)
        }
    }

    override fun getLayoutId() = R.layout.activity_message_center

    override fun initData(savedInstanceState: Bundle?) {
        applyLightPageStatusBar()
        findViewById<CommonLightHeaderView>(R.id.headerView).apply {
            setTitle("消息中心")
            setOnBackActionClickListener { finish() }
        }
    }

    override fun bindEvent() {}

    override fun dataObserver() {
        // Each row mixes a count with a latest message, so a change to any of the three sources
        // redraws the whole list.
        infoCenterViewModel.infoReadCountModel.observe(this, Observer { renderCategories() })
        infoCenterViewModel.latestSystemMessage.observe(this, Observer { renderCategories() })
        infoCenterViewModel.latestActivityMessage.observe(this, Observer { renderCategories() })
    }

    /** Loaded in onResume instead: reading or deleting in a list changes the counts shown here. */
    override fun getNetData() {}

    override fun onResume() {
        super.onResume()
        val hash = DataManager.loginInfoBean?.data?.hash
        // Sends all three requests on every return to this screen, including the first one after
        // creation.
        infoCenterViewModel.getReadCount(hash)
        infoCenterViewModel.getLatestSystemMessage(hash)
        infoCenterViewModel.getLatestActivityMessage(hash)
    }

    private fun renderCategories() {
        val container = findViewById<LinearLayout>(R.id.message_category_container)
        // Clearing first keeps repeated redraws from stacking duplicate rows.
        container.removeAllViews()
        infoCenterViewModel.infoReadCountModel.value?.data.orEmpty().forEach { category ->
            val type = category.key?.toIntOrNull() ?: return@forEach
            container.addView(categoryRow(container, type, category))
        }
    }

    private fun categoryRow(parent: LinearLayout, type: Int, category: InfoReadCounData): View {
        val row = LayoutInflater.from(this).inflate(R.layout.item_message_category, parent, false)
        // A null count is treated as 0, which leaves the unread label empty; e.g. a count of 3
        // shows "3 条未读".
        val unread = category.count ?: 0
        row.findViewById<TextView>(R.id.category_name).text = category.name
        row.findViewById<TextView>(R.id.category_unread).text = if (unread > 0) "$unread 条未读" else ""
        // Types 1 (system) and 4 (activity) come with their newest message.
        val latest = when (type) {
            1 -> infoCenterViewModel.latestSystemMessage.value
            4 -> infoCenterViewModel.latestActivityMessage.value
            else -> null
        }
        // The latest-message block is hidden for other types, and also while the system or
        // activity message has not loaded yet.
        row.findViewById<View>(R.id.category_latest).visibility = if (latest == null) View.GONE else View.VISIBLE
        row.findViewById<TextView>(R.id.category_latest_title).text = latest?.title
        row.findViewById<TextView>(R.id.category_latest_time).text =
                ISuZuDateUtils.getMessageDisplayTime(latest?.sendTime, false, true)
        row.click {
            startActivity<InfoCenterActivity>(
                    InfoCenterActivity.EXTRA_MESSAGE_TYPE to type,
                    InfoCenterActivity.EXTRA_TITLE to category.name
            )
        }
        return row
    }
}
