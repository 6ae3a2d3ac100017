/*
 * Shows a paged list of satisfaction-survey messages (type "5") for the vehicles the logged-in
 * user owns. Tapping a row fetches its detail, marks it read and opens MessageDetailActivity;
 * confirming a long-press dialog deletes it. Click handlers store the chosen row in
 * selectedPosition and selectedMessage before calling the ViewModel, and the LiveData observers
 * registered in dataObserver read that shared state when the asynchronous reply arrives. The
 * header back button and the hardware back key both go through handleBackNavigation.
 */
package com.nx.isuzu.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import cn.com.welsavo.aifengxing.extensions.eventId
import com.nx.isuzu.IApplication
import com.nx.isuzu.R
import com.nx.isuzu.adapter.SatisfactionSurveyMessageListAdapter
import com.nx.isuzu.base.BaseRecyclerActivity
import com.nx.isuzu.base.BaseRecyclerView
import com.nx.isuzu.model.InfoCenterDetailData
import com.nx.isuzu.model.MessageInfoListPageData
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.viewModel.InfoCenterViewModel
import com.nx.isuzu.widget.BottomSpacingItemDecoration
import com.nx.isuzu.widget.CommonDialogHelper
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder
import kotlinx.android.synthetic.main.info_center_list.*
import org.jetbrains.anko.startActivity

/**
 * 满意度调研消息列表。
 */
class SatisfactionSurveyListActivity : BaseRecyclerActivity() {

    private lateinit var bRv: BaseRecyclerView<MessageInfoListPageData>
    /**
     * LazyThreadSafetyMode.NONE does no locking, so the first access must come from one thread.
     * setView binds the ViewModel to this activity on creation.
     */
    private val infoCenterViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(InfoCenterViewModel::class.java).apply { setView(this@SatisfactionSurveyListActivity) }
    }
    /**
     * -1 means no row is selected; markSelectedMessageAsRead and removeItemAt do nothing while it
     * is negative.
     */
    private var selectedPosition = -1
    /**
     * Holds the last tapped or delete-confirmed item, because the detail and delete observers run
     * later and need to know which row the reply belongs to.
     */
    private var selectedMessage: MessageInfoListPageData? = null

    override fun initData(savedInstanceState: Bundle?) {
        applyLightPageStatusBar()
        headerView.setTitle("满意度调研")
        headerView.setOnBackActionClickListener {
            handleBackNavigation()
        }
    }

    override fun bindEvent() = Unit

    override fun getLayoutId(): Int = R.layout.info_center_list

    override fun initRecyclerView() {
        val messageInfoListAdapter = SatisfactionSurveyMessageListAdapter(R.layout.item_message_list_card, null)
        bRv = initAdapter(
            recycler_view,
            messageInfoListAdapter,
            swipeLayout,
            true,
            1
        )

        recycler_view.addItemDecoration(
            BottomSpacingItemDecoration(resources.getDimensionPixelSize(R.dimen.message_list_item_spacing))
        )

        messageInfoListAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // The selection is stored before the request so the detail observer can update
                // this row's read state.
                selectedPosition = position
                selectedMessage = adapter.data[position] as MessageInfoListPageData
                IApplication.firstFragmentRefresh = true
                showDialog("加载中")
                infoCenterViewModel.getMessageDetailInfo(
                    selectedMessage?.id,
                    DataManager.loginInfoBean?.data?.hash,
                    selectedMessage?.receiverId
                )
            }
        })

        messageInfoListAdapter.setOnItemLongClickListener(object : BaseQuickAdapter.OnItemLongClickListener {
            override fun onItemLongClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int): Boolean {
                // The selection is only overwritten inside onConfirm, so cancelling the dialog
                // leaves any earlier selection unchanged.
                CommonDialogHelper.show(
                    this@SatisfactionSurveyListActivity,
                    getString(R.string.base_tip),
                    getString(R.string.delete_tip),
                    getString(R.string.cancel),
                    getString(R.string.confirm),
                    onConfirm = {
                        selectedPosition = position
                        selectedMessage = adapter.data[position] as MessageInfoListPageData
                        eventId(this@SatisfactionSurveyListActivity, "030202B")
                        showDialog("加载中")
                        infoCenterViewModel.deleteMessage(
                            selectedMessage?.id,
                            DataManager.loginInfoBean?.data?.hash,
                            selectedMessage?.receiverId
                        )
                    }
                )
                // Returning true consumes the long press.
                return true
            }
        })
    }

    override fun dataObserver() {
        infoCenterViewModel.smessageInfoListModel.observe(this, Observer { messageinfoModel ->
            val pageIndex = messageinfoModel?.data?.pageIndex?.toIntOrNull() ?: 0
            val totalPage = messageinfoModel?.data?.totalPage?.toIntOrNull() ?: 0
            // The second argument says whether more pages exist: pageIndex "2" with totalPage "5"
            // gives true, while "5" of "5", or 0 of 0, gives false.
            bRv.setData(messageinfoModel?.data?.pageData, pageIndex < totalPage)
            hideProgress()
        })

        infoCenterViewModel.infoCenterDetailModel.observe(this, Observer { infoCenterDetailModel ->
            hideDialog()
            infoCenterDetailModel?.data?.let { detail ->
                markSelectedMessageAsRead()
                openMessageDetail(detail)
            }
        })

        // The reply's content is ignored: any emission removes the row at the stored position.
        infoCenterViewModel.deleteBaseModel.observe(this, Observer {
            hideDialog()
            removeItemAt(selectedPosition)
        })
    }

    override fun getNetData() {
        // Paging values come from bRv, and SURVEY_MESSAGE_TYPE limits the request to survey
        // messages.
        infoCenterViewModel.getSMessageListInfo(
            DataManager.loginInfoBean?.data?.hash,
            collectOwnerVins(),
            bRv.mNextRequestPage,
            bRv.pageSize,
            SURVEY_MESSAGE_TYPE
        )
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Back is handled on key-up through the same path as the header button, and returning true
        // skips the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackNavigation()
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * A null car list gives an empty list. Only entries whose type is "OWNER" are kept, and a null
     * vin is passed on as null.
     */
    private fun collectOwnerVins(): List<String?> = DataManager.allCarsInfoBean?.data?.pageData.orEmpty()
        .filter { it?.type == "OWNER" }
        .map { it?.vin }

    private fun openMessageDetail(detailData: InfoCenterDetailData?) {
        // Each field prefers the fetched detail and falls back to the list item, field by field.
        val title = detailData?.title ?: selectedMessage?.title
        val content = detailData?.content ?: selectedMessage?.content
        val sendTime = detailData?.sendTime ?: selectedMessage?.sendTime
        val customData = detailData?.customData ?: selectedMessage?.customData
        openMessageDetail(title, content, sendTime, customData)
    }

    private fun openMessageDetail(title: String?, content: String?, sendTime: String?, customData: String?) {
        // A null or non-numeric sendTime becomes 0L.
        val messageDate = sendTime?.toLongOrNull() ?: 0L
        startActivity<MessageDetailActivity>(
            "kMessageTitle" to title,
            "kMessageContent" to content,
            "kMessageDate" to messageDate,
            "kMessageImage" to customData
        )
    }

    private fun markSelectedMessageAsRead() {
        val selectedItem = selectedMessage ?: return
        // isRead is a string, so only the exact value "true" counts as read. A missing position
        // also skips the update.
        if (selectedItem.isRead == "true" || selectedPosition < 0) return

        // 标记为已读 更新Adapter
        selectedItem.isRead = "true"
        // The item is changed in place and then only its row is refreshed.
        bRv.notifyItem(selectedPosition, selectedItem)
    }

    private fun removeItemAt(position: Int) {
        if (position < 0) return
        bRv.adapter?.remove(position)
        // Once the last row has been removed, the retry view is shown in place of the empty list.
        if (bRv.adapter?.data?.isEmpty() == true) {
            setRetryView()
        }
    }

    private fun handleBackNavigation() {
        // For pushFlag "1", the login screen opens if no login info is present, with IS_OUT stored
        // as false first; otherwise the main tab screen opens. The activity finishes in every
        // case.
        if (intent.getStringExtra("pushFlag") == "1") {
            if (DataManager.loginInfoBean == null) {
                PrefUtils.put("IS_OUT", false)
                val intent = Intent()
                intent.setClass(this, LoginActivity::class.java)
                startActivity(intent)
            } else {
                val intent = Intent()
                intent.setClass(this, MainTabActivity::class.java)
                startActivity(intent)
            }
        }
        finish()
    }

    companion object {
        private const val SURVEY_MESSAGE_TYPE = "5"
    }
}
