/*
 * Shows a paged list of messages of one type, read from the intent, and lets the user open or
 * delete them. Paging runs through the base class: getNetData asks the view model for page
 * bRv.mNextRequestPage, and the messagePageModel observer hands each page to bRv along with
 * whether more pages follow. A tap opens the detail screen and requests the detail at the same
 * moment; when that request answers, the tapped item is marked read and redrawn. A long press asks
 * for confirmation, then deletes, and the deleteSuccess observer removes the row at
 * choosePosition.
 */
package com.nx.isuzu.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.KeyEvent
import cn.com.welsavo.aifengxing.extensions.eventId
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseRecyclerActivity
import com.nx.isuzu.base.BaseRecyclerView
import com.nx.isuzu.adapter.MessageListAdapter
import com.nx.isuzu.model.MessagePageData
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.viewModel.InfoCenterViewModel
import com.nx.isuzu.widget.BottomSpacingItemDecoration
import com.nx.isuzu.widget.CommonDialogHelper
import com.nx.isuzu.widget.CommonLightHeaderView
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.widget.SlideRecyclerView
import com.nx.kv.commonutils.PrefUtils
import kotlin.LazyThreadSafetyMode
import org.jetbrains.anko.startActivity

class InfoCenterActivity : BaseRecyclerActivity() {
    /**
     * The delete observer removes the row at this index, so it must still point at the item sent
     * for deletion when the answer arrives.
     */
    private var choosePosition = 0
    private lateinit var bRv: BaseRecyclerView<MessagePageData>
    /**
     * Item from the last tap; the detail observer marks this exact object read.
     */
    private var messageInfoListPageData: MessagePageData? = null

    /**
     * NONE mode takes no lock, so this must only be reached from the main thread; first access
     * also registers this activity with the view model through setView.
     */
    private val infoCenterViewModel: InfoCenterViewModel by lazy(mode = LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(InfoCenterViewModel::class.java).apply {
            setView(this@InfoCenterActivity)
        }
    }
    /**
     * Stays 1 when the intent carries no type, and is sent with every list request.
     */
    private var messageType = 1
    private var pageTitle = "\u6d88\u606f"

    override fun bindEvent() {
    }

    override fun initData(savedInstanceState: Bundle?) {
        messageType = intent.getIntExtra(EXTRA_MESSAGE_TYPE, 1)
        // An explicit title extra wins; otherwise the title follows the type, and unknown types
        // get the default.
        pageTitle = intent.getStringExtra(EXTRA_TITLE) ?: getTitleByType(messageType)
        applyLightPageStatusBar()
        findViewById<CommonLightHeaderView>(R.id.headerView).apply {
            setTitle(pageTitle)
            setOnBackActionClickListener { handleBackNavigation() }
        }
    }

    override fun getLayoutId() = R.layout.info_center_list

    override fun initRecyclerView() {
        val mAdapter = MessageListAdapter(R.layout.item_message_list_card, null)
        bRv = initAdapter(
            findViewById<SlideRecyclerView>(R.id.recycler_view),
            mAdapter,
            findViewById<SwipeRefreshLayout>(R.id.swipeLayout),
            true,
            1
        )
        findViewById<SlideRecyclerView>(R.id.recycler_view).addItemDecoration(
            BottomSpacingItemDecoration(resources.getDimensionPixelSize(R.dimen.message_list_item_spacing))
        )
        // The item is kept in a field because the detail answer comes later and its observer needs
        // to know which item to mark read.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            this.choosePosition = position
            this.messageInfoListPageData = adapter.data[position] as MessagePageData
            startActivity<MessageDetailActivity>(
                "kMessageTitle" to messageInfoListPageData?.title,
                "kMessageContent" to messageInfoListPageData?.content,
                "kMessageDate" to messageInfoListPageData?.sendTime,
                "kMessageImage" to messageInfoListPageData?.customData
            )
            infoCenterViewModel.getMessageDetailInfoV3(
                messageInfoListPageData?.id,
                DataManager.loginInfoBean?.data?.hash,
                messageInfoListPageData?.receiverId
            )
        }
        // Nothing changes until the dialog is confirmed; returning true consumes the long press.
        mAdapter.setOnItemLongClickListener { adapter, view, position ->
            CommonDialogHelper.show(
                this@InfoCenterActivity,
                getString(R.string.base_tip),
                getString(R.string.delete_tip),
                getString(R.string.cancel),
                getString(R.string.confirm)
            ) {
                // Set only on confirm, so cancelling leaves the earlier choice untouched.
                this.choosePosition = position
                val item = adapter.data[position] as MessagePageData
                eventId("030202B")
                showDialog("\u52a0\u8f7d\u4e2d")
                infoCenterViewModel.deleteMessageV3(
                    item.id,
                    DataManager.loginInfoBean?.data?.hash,
                    item.receiverId
                )
            }
            true
        }
    }

    override fun dataObserver() {
        infoCenterViewModel.messagePageModel.observe(this, Observer { data ->
            val currentPage = data?.pageIndex ?: 0
            // Missing page info counts as 0, so no more pages: pageIndex 2 of totalPage 3 allows
            // another load, 3 of 3 stops it.
            val totalPage = data?.totalPage ?: 0
            bRv.setData(
                data?.pageData,
                currentPage < totalPage
            )
            hideProgress()
        })
        infoCenterViewModel.messageDetailModel.observe(this, Observer {
            // Runs when the detail request answers. It marks the item saved by the last tap as
            // read and redraws it at its current position in the list, if it is still there.
            messageInfoListPageData?.read = true
            messageInfoListPageData?.let {
                // Found by indexOf rather than the tapped position, because rows may have moved or
                // been removed since the tap; -1 skips the redraw.
                val index = bRv.adapter?.data?.indexOf(it) ?: -1
                if (index >= 0) {
                    bRv.notifyItem(
                        index,
                        it
                    )
                }
            }
        })

        infoCenterViewModel.deleteSuccess.observe(this, Observer {
            // Null values are ignored; both true and false close the loading dialog opened at
            // confirm.
            if (it != null) {
                hideDialog()
                if (it) {
                    bRv.adapter?.remove(choosePosition)
                    bRv.adapter?.data
                        ?.let {
                            // Removing the last row swaps the list for the retry view.
                            if (it.isEmpty()) {
                                setRetryView()
                            }
                        }
                } else {
                    L.showShort("\u5220\u9664\u5931\u8d25")
                }
            }
        })
    }

    override fun getNetData() {
        // The hash is null when no one is logged in, and is passed on as is.
        infoCenterViewModel.getMessageListInfoV3(
            DataManager.loginInfoBean?.data?.hash,
            bRv.mNextRequestPage,
            bRv.pageSize,
            messageType
        )
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // The back key goes through handleBackNavigation, which finishes the activity, and super
        // still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackNavigation()
        }
        return super.onKeyUp(keyCode, event)
    }

    private fun handleBackNavigation() {
        // Only for screens opened with pushFlag "1": with no login info the user goes to
        // LoginActivity with IS_OUT set false, otherwise to MainTabActivity. finish runs in every
        // case.
        if (intent.getStringExtra("pushFlag") == "1") {
            if (DataManager.loginInfoBean == null) {
                PrefUtils.put("IS_OUT", false)
                val intent1 = Intent()
                intent1.setClass(this, LoginActivity::class.java)
                startActivity(intent1)
            } else {
                val intent1 = Intent()
                intent1.setClass(this, MainTabActivity::class.java)
                startActivity(intent1)
            }
        }
        finish()
    }

    private fun getTitleByType(type: Int): String {
        // Types 1 to 4 have fixed titles; any other type gets the same text as the pageTitle
        // default.
        return when (type) {
            1 -> "\u7cfb\u7edf\u6d88\u606f"
            2 -> "\u5f02\u5e38\u6d88\u606f"
            3 -> "\u7ef4\u4fdd\u6d88\u606f"
            4 -> "\u6d3b\u52a8\u6d88\u606f"
            else -> "\u6d88\u606f"
        }
    }

    companion object {
        const val EXTRA_MESSAGE_TYPE = "extra_message_type"
        const val EXTRA_TITLE = "extra_title"
    }
}
