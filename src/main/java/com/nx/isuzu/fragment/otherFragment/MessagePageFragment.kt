/*
 * Shows one tab of a paged message list and lets the user open a message, which also marks it
 * read, or delete it with a long press after confirming. getNetData asks InfoCenterViewModel for
 * the page that BaseRecyclerView tracks. The view model's LiveData results come back through
 * dataObserver: page results go into bRv, and delete and mark-read results act on the row at
 * choosePosition. Because the click handlers and the observers share choosePosition and
 * messageInfoListPageData, each result applies to whichever row was chosen last.
 */
package com.nx.isuzu.fragment.otherFragment

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View

import com.nx.isuzu.R
import com.nx.isuzu.activity.MessageDetailActivity
import com.nx.isuzu.adapter.MessageListAdapter
import com.nx.isuzu.base.BaseRecyclerView
import com.nx.isuzu.base.BaseViewPagerFragment
import com.nx.isuzu.base.Listener
import com.nx.isuzu.model.MessagePageData
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.viewModel.InfoCenterViewModel
import com.nx.isuzu.widget.BottomSpacingItemDecoration
import com.nx.isuzu.widget.CommonDialogHelper
import com.nx.kv.baselibrary.widget.CommonToast
import com.nx.kv.cc.qmui.widget.dialog.QMUITipDialog
import com.nx.kv.cc.widget.DialogUtil
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder

import kotlinx.android.synthetic.main.fragment_message_page.*
import org.jetbrains.anko.support.v4.startActivity

class MessagePageFragment : BaseViewPagerFragment() {

    private var dialog: QMUITipDialog? = null //弹窗
    private var adapter: MessageListAdapter? = null
    private var bRv: BaseRecyclerView<MessagePageData>? = null
    /**
     * Tab index given to newInstance; the request sends it plus one.
     */
    private var type: Int? = null
    var choosePosition: Int = 0 //选中的消息
    private var messageInfoListPageData: MessagePageData? = null

    companion object {
        fun newInstance(mType: Int): MessagePageFragment {
            val fragment = MessagePageFragment()
            fragment.type = mType
            return fragment
        }
    }

    override fun getNetData() {
        bRv?.let {
            // The page number and size come from bRv's paging state; a type of 0 is sent as 1, and
            // a null type is sent as null.
            infoCenterViewModel.getMessageListInfoV3(DataManager.loginInfoBean?.data?.hash, it.mNextRequestPage, it.pageSize, this.type?.plus(1))
            Log.w("TAG1", "devlog get message data: $type")
        }

    }
    override fun getLayoutId(): Int= R.layout.fragment_message_page

    override fun initData(savedInstanceState: Bundle?) {


    }

    override fun initRecyclerView() {
        emptyView = empty_view
        //暂无消息
        empty_view.setTitleText("暂无消息")
        hideRetryView()
        adapter = MessageListAdapter(R.layout.item_message_list_card, null)
        // The returned BaseRecyclerView holds the paging state that getNetData reads, so the
        // request can only run after this assignment.
        bRv = initAdapter(recycler_view, adapter!!, swipeLayout, true, 1)
        recycler_view.addItemDecoration(BottomSpacingItemDecoration(resources.getDimensionPixelSize(R.dimen.message_list_item_spacing)))

        adapter?.setOnItemClickListener { adapter, view, i ->
                Log.w("TAG12", "devlog item click: $i");
            // Here adapter is the lambda parameter, not the field; the tapped item is kept so the
            // mark-read observer can update it later.
            messageInfoListPageData = adapter.data[i] as MessagePageData
            choosePosition = i
            messageInfoListPageData?.apply {
                //跳转
                startActivity<MessageDetailActivity>(
                     "kMessageDate" to this.sendTime,
                     "kMessageContent" to this.content,
                     "kMessageTitle" to this.title,
                     "kMessageImage" to this.customData
                )
                //标记已读
                infoCenterViewModel.getMessageDetailInfoV3(this.id,DataManager.loginInfoBean?.data?.hash,this.receiverId)

            }


        }

        //删除
        adapter?.setOnItemLongClickListener(object: BaseQuickAdapter.OnItemLongClickListener {
            override fun onItemLongClick(adapter: BaseQuickAdapter<Any,BaseViewHolder>?, view: View?, position: Int):Boolean {

                // If the fragment has no activity, the long press is still consumed but no dialog
                // is shown.
                CommonDialogHelper.show(activity ?: return true,
                    getString(R.string.base_tip),getString(R.string.delete_tip),
                    getString(R.string.cancel),getString(R.string.confirm)){
                    // The position is recorded only on confirm, so the deleteSuccess observer
                    // removes the confirmed row.
                    choosePosition = position
                    val data:MessagePageData = adapter!!.data[position] as MessagePageData
                    showDialog(getString(R.string.base_loading))
                    infoCenterViewModel.deleteMessageV3(data.id,DataManager.loginInfoBean?.data?.hash,data.receiverId)

                }

                return true
            }
        })


        bRv?.hideProgress()
        Log.w("TAG2", "devlog onResumeLazy: $type");
    }
    fun <T> initAdapter(recyclerView: RecyclerView,
                                recyclerAdapter: BaseQuickAdapter<T, BaseViewHolder>, mSwipeRefreshLayout: SwipeRefreshLayout?,
                                isNeedMore: Boolean, type:Int): BaseRecyclerView<T> {
        // The listener sends every data request from BaseRecyclerView, such as refresh or
        // load-more, back through getNetData.
        return BaseRecyclerView<T>().apply {
            setListener(object : Listener {
                override fun getData() {
                    getNetData()
                }
            })
        }.initAdapter(recyclerView, recyclerAdapter, mSwipeRefreshLayout, isNeedMore, type, this)
    }

    override fun bindEvent() {
    }

    override fun hideProgress() {
    }

    override fun showDialog(title: String) {
        // One dialog is created and then reused; later calls only change its title and show it
        // again.
        if (dialog == null) {
            dialog = DialogUtil.showDialog(activity!!, title)
            dialog?.show()
        }else{
            dialog?.setTitle(title)
            dialog?.show()
        }
    }

    override fun hideDialog() {
        dialog?.dismiss()
    }

    override fun dataObserver() {
        infoCenterViewModel.apply {
            messagePageModel.observe(this@MessagePageFragment, Observer {
                // A missing result counts as 0 of 0, so no more pages are loaded. Page 2 of 3
                // allows loading more; page 3 of 3 stops it.
                val pageIndex = it?.pageIndex ?: 0
                val totalPage = it?.totalPage ?: 0
                val isNeedMore: Boolean = pageIndex < totalPage
                bRv?.setData(it?.pageData, isNeedMore)
            })
            deleteSuccess.observe(this@MessagePageFragment, Observer {
                if (it!=null) {
                    if (it){
                        val size = adapter?.data?.size
                        // The bounds check skips the removal when the stored position is past the
                        // end of the current list.
                        if (size!=null&&size>choosePosition){
                            adapter?.remove(choosePosition)
                            // Deleting the last item switches the page to the retry/empty view.
                            if (adapter?.data!=null&&adapter?.data?.size==0){
                                setRetryView()
                            }
                        }
                        Log.w("TAG11", "devlog delete data size:$size");
                    }else{
                        activity?.let {CommonToast.show(it,"删除失败")  }
                    }
                }
            })
            //标记已读状态
            messageDetailModel.observe(this@MessagePageFragment, Observer {
                hideDialog()
                // Sets the read flag on the tapped item, then redraws the row at choosePosition.
                messageInfoListPageData?.read = true
                bRv?.notifyItem(choosePosition,messageInfoListPageData!!)

            })
        }
    }


    /**
     * The view model is created on first access without locking, and setView links it back to this
     * fragment.
     */
    private val infoCenterViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(InfoCenterViewModel::class.java).apply {
            setView(this@MessagePageFragment)
        }
    }

}
