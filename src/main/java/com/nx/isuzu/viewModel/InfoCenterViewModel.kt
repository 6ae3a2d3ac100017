/*
 * Each public method builds its request through api(), passes it through XApi's scheduler and API
 * transformers, and subscribes with an ApiSubscriber whose onSuccess writes the response into one
 * LiveData field, which is how screens receive results. The V3 methods take Long ids and the
 * others take String ids, and the two families post to separate fields. Only deleteMessageV3 posts
 * anything on failure; the others at most call hideDialog or hideProgress on v, so observers keep
 * what they held.
 */
package com.nx.isuzu.viewModel

import android.arch.lifecycle.MutableLiveData
import com.nx.isuzu.http.ApiService
import com.nx.isuzu.model.InfoCenterDetailModel
import com.nx.isuzu.model.InfoReadCountModel
import com.nx.isuzu.model.MessageInfoListModel
import com.nx.isuzu.model.MessageListData
import com.nx.isuzu.model.MessageModel
import com.nx.isuzu.model.MessagePageData
import com.nx.kv.projectstructureutils.base.model.BaseModel
import com.nx.kv.projectstructureutils.base.net.ApiSubscriber
import com.nx.kv.projectstructureutils.base.net.BaseUrlUtils
import com.nx.kv.projectstructureutils.base.net.NetError
import com.nx.kv.projectstructureutils.base.net.RetrofitManager
import com.nx.kv.projectstructureutils.base.net.XApi
import com.nx.kv.projectstructureutils.base.viewmodel.BaseViewModel

/**
 * Message centre: pages of messages by type (1 system, 2 exception, 3 service, 4 activity), reading
 * (the detail request marks a message read), deleting and the unread counts.
 */
class InfoCenterViewModel : BaseViewModel() {

    /**
     * Each field is written only by its matching request below through value, which LiveData
     * accepts only on the main thread, so the subscriber callbacks must arrive there.
     */
    var messagePageModel = MutableLiveData<MessageListData?>()
    var messageDetailModel = MutableLiveData<BaseModel>()
    /**
     * Set to true or false by deleteMessageV3, whereas deleteMessage posts its whole response to
     * deleteBaseModel instead.
     */
    var deleteSuccess = MutableLiveData<Boolean?>()
    var infoReadCountModel = MutableLiveData<InfoReadCountModel>()
    /**
     * These hold null when the page for that type is empty or has no data.
     */
    var latestSystemMessage = MutableLiveData<MessagePageData?>()
    var latestActivityMessage = MutableLiveData<MessagePageData?>()
    var infoCenterDetailModel = MutableLiveData<InfoCenterDetailModel>()
    var smessageInfoListModel = MutableLiveData<MessageInfoListModel>()
    var deleteBaseModel = MutableLiveData<BaseModel>()

    /**
     * Each request calls this anew, so the service comes from RetrofitManager for the base URL
     * that toMessageCenterBaseUrl returns at that moment.
     */
    private fun api() = RetrofitManager.getInstance()
        .getApiService(BaseUrlUtils.toMessageCenterBaseUrl("https://api.vehicle-service.example"), ApiService::class)

    /**
     * With a null hash or messageType it returns before any request, so messagePageModel is not
     * updated and no dialog or progress is hidden.
     */
    fun getMessageListInfoV3(hash: String?, page: Int, pageSize: Int, messageType: Int?) {
        // The list request needs both the user and the type.
        if (hash == null || messageType == null) return
        // The service takes messageType first and hash last, unlike this method's own parameter
        // order.
        api().getMessageListInfoV3(messageType, page, pageSize, hash)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<MessageModel>() {
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                    v?.hideProgress()
                }

                override fun onSuccess(model: MessageModel) {
                    // data may be null, and that null is posted as is.
                    messagePageModel.value = model.data
                }
            })
    }

    /**
     * Type 1 goes into latestSystemMessage; getLatestActivityMessage does the same with type 4
     * into latestActivityMessage.
     */
    fun getLatestSystemMessage(hash: String?) = getLatestMessage(hash, 1, latestSystemMessage)

    fun getLatestActivityMessage(hash: String?) = getLatestMessage(hash, 4, latestActivityMessage)

    /** The newest message of one type: the first entry of its first page. */
    private fun getLatestMessage(hash: String?, messageType: Int, target: MutableLiveData<MessagePageData?>) {
        if (hash == null) return
        // Page 1 with page size 1, so the response holds at most one entry.
        api().getMessageListInfoV3(messageType, 1, 1, hash)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<MessageModel>() {
                // Failure is silent and leaves the target's previous value.
                override fun onFail(error: NetError) {
                }

                override fun onSuccess(model: MessageModel) {
                    // An empty or missing page posts null, clearing a message shown before.
                    target.value = model.data?.pageData?.firstOrNull()
                }
            })
    }

    /** Reading a message's detail marks it read. */
    fun getMessageDetailInfoV3(id: Long?, hash: String?, receiverId: Long?) {
        // Unlike the list request there is no null check, so a null id, hash or receiverId is
        // passed to the service unchanged.
        api().getMessageDetailInfoV3(id, hash, receiverId)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<BaseModel>() {
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                }

                override fun onSuccess(model: BaseModel) {
                    messageDetailModel.value = model
                }
            })
    }

    /**
     * Reports the outcome as a Boolean and hides no dialog on failure.
     */
    fun deleteMessageV3(id: Long?, hash: String?, receiverId: Long?) {
        api().deleteMessageV3(id, hash, receiverId)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<BaseModel>() {
                override fun onFail(error: NetError) {
                    deleteSuccess.value = false
                }

                override fun onSuccess(model: BaseModel) {
                    deleteSuccess.value = true
                }
            })
    }

    /**
     * String-id detail request; it posts to infoCenterDetailModel, not messageDetailModel, and a
     * failure leaves that field unchanged.
     */
    fun getMessageDetailInfo(id: String?, hash: String?, receiverId: String?) {
        api().getMessageDetailInfo(id, hash, receiverId)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<InfoCenterDetailModel>() {
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                }

                override fun onSuccess(model: InfoCenterDetailModel) {
                    infoCenterDetailModel.value = model
                }
            })
    }

    /**
     * Posts the full response to deleteBaseModel, so observers read the result from the model
     * itself; a failure posts nothing.
     */
    fun deleteMessage(id: String?, hash: String?, receiverId: String?) {
        api().deleteMessage(id, hash, receiverId)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<BaseModel>() {
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                }

                override fun onSuccess(model: BaseModel) {
                    deleteBaseModel.value = model
                }
            })
    }

    fun getSMessageListInfo(hash: String?, vins: List<String?>?, page: Int, pageSize: Int, messageType: String?) {
        // Null VINs are dropped, so listOf("A", null) is sent as ["A"], while a null list stays
        // null.
        api().getMessageListInfo(hash, vins?.filterNotNull(), page, pageSize, messageType)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<MessageInfoListModel>() {
                override fun onFail(error: NetError) {
                    v?.hideDialog()
                    v?.hideProgress()
                }

                override fun onSuccess(model: MessageInfoListModel) {
                    smessageInfoListModel.value = model
                }
            })
    }

    /**
     * There is no hash check here; a failure is ignored and infoReadCountModel keeps its last
     * count.
     */
    fun getReadCount(hash: String?) {
        api().getReadCount(hash)
            .compose(XApi.getScheduler())
            .compose(XApi.getApiTransformer())
            .subscribe(object : ApiSubscriber<InfoReadCountModel>() {
                override fun onFail(error: NetError) {
                }

                override fun onSuccess(model: InfoReadCountModel) {
                    infoReadCountModel.value = model
                }
            })
    }
}
