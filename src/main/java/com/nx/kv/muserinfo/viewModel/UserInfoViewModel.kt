/*
 * Runs the user-profile network requests and the log-upload work, posting results into
 * MutableLiveData fields for observers. Each request uses the same chain: get an ApiService from
 * RetrofitManager for a named base URL, call one endpoint, apply XApi's scheduler and API
 * transformers, and subscribe with an ApiSubscriber whose onSuccess posts the model. Log upload
 * has a manual path (uploadFileByManual to uploadFile) and a timed path (startAutoUploadJob to
 * executeUploadJob to autoUploadFile). Both paths share getWillUploadFiles and
 * getLogParentDirectory. Zips are written into the log directory and deleted after each upload
 * attempt, and stopAutoUploadJob ends the timed path.
 */
package com.nx.kv.muserinfo.viewModel

import android.arch.lifecycle.MutableLiveData
import android.content.Context

import com.nx.kv.baselibrary.BaseApplication
import com.nx.kv.baselibrary.log.L
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.commonutils.ZipUtils
import com.nx.kv.muserinfo.http.ApiService
import com.nx.kv.muserinfo.model.UploadImg
import com.nx.kv.muserinfo.model.UserInfoBean
import com.nx.kv.projectstructureutils.base.model.BaseModel
import com.nx.kv.projectstructureutils.base.net.ApiSubscriber
import com.nx.kv.projectstructureutils.base.net.BaseUrlUtils
import com.nx.kv.projectstructureutils.base.net.HttpExceptionHandler
import com.nx.kv.projectstructureutils.base.net.NetError
import com.nx.kv.projectstructureutils.base.net.RetrofitManager
import com.nx.kv.projectstructureutils.base.net.XApi
import com.nx.kv.projectstructureutils.base.viewmodel.BaseViewModel

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class UserInfoViewModel : BaseViewModel() {

    /**
     * Stays null until startAutoUploadJob runs, so stopAutoUploadJob does nothing before that;
     * each start call assigns a new single-thread pool to this field.
     */
    private var scheduleExecutor: ScheduledExecutorService? = null

    val userInfoBean = MutableLiveData<UserInfoBean>()
    /**
     * Receives only successful modifyUserInfo results; a failure posts nothing here.
     */
    val modifyUserInfobaseModel = MutableLiveData<BaseModel>()
    /**
     * Filled by both modifyUserPhone and bindPush, so an observer of this field cannot tell which
     * of the two calls produced a value.
     */
    val modifyPhonebaseModel = MutableLiveData<BaseModel>()
    val feedback = MutableLiveData<BaseModel>()
    val uploadImg = MutableLiveData<UploadImg>()
    /**
     * Carries the manual log upload outcome: a model on success, or null when there were no logs
     * to send or when the upload failed.
     */
    val uploadFile = MutableLiveData<UploadImg>()
    /**
     * Set only by the automatic upload path after a successful upload; nothing is posted here when
     * that upload fails.
     */
    val submitFile = MutableLiveData<UploadImg>()
    /**
     * 获取用户详情
     * @param hash
     */
    fun getUserInfo(hash: String?) {
        // Unlike the other requests, this passes the literal name "preset_pki" as the base URL
        // name instead of a value built through BaseUrlUtils.
        RetrofitManager.getInstance()
                .getApiService(baseUrlName = "preset_pki",kApiService = ApiService::class)
                .getUserInfo(hash)
                .compose(XApi.getScheduler())
                .compose(XApi.getApiTransformer())
                .subscribe(object : ApiSubscriber<UserInfoBean>() {
                    override fun onSuccess(model: UserInfoBean) {
                        userInfoBean.value=model
                    }
                    // A failed request leaves userInfoBean holding its previous value, so
                    // observers are not notified.
                    override fun onFail(error: NetError) {
                        v?.hideDialog()
                        v?.hideProgress()
                    }

                })
    }

    /**
     * 修改用户详情
     * @param hash
     * @param requestBody
     */
    fun modifyUserInfo(hash: String?,requestBody: RequestBody){
        RetrofitManager.getInstance()
                .getApiService(baseUrlName = BaseUrlUtils.toUserCenterBaseUrl("https://api.service.example"),kApiService = ApiService::class)
                .modifyUserInfo(hash,requestBody)
                .compose(XApi.getScheduler())
                .compose(XApi.getApiTransformer())
                .subscribe(object : ApiSubscriber<BaseModel>() {
                    override fun onSuccess(model: BaseModel) {
                        modifyUserInfobaseModel.value=model
                    }
                    // No error handler runs here, unlike modifyUserPhone and uploadImg, which pass
                    // the failure to HttpExceptionHandler.
                    override fun onFail(error: NetError) {
                        v?.hideDialog()
                    }

                })
    }

    /**
     * 修改手机号
     * @param hash
     * @param requestBody
     */
    fun modifyUserPhone(hash: String?,requestBody: RequestBody){
        RetrofitManager.getInstance()
                .getApiService(baseUrlName = BaseUrlUtils.toUserCenterBaseUrl("https://api.service.example"),kApiService = ApiService::class)
                .modifyUserPhone(hash,requestBody)
                .compose(XApi.getScheduler())
                .compose(XApi.getApiTransformer())
                .subscribe(object : ApiSubscriber<BaseModel>() {
                    override fun onSuccess(model: BaseModel) {
                        // The toast is shown before the LiveData is updated, so it appears even if
                        // no observer is attached.
                        L.showShort("修改手机号成功")
                        modifyPhonebaseModel.value=model
                    }
                    override fun onFail(error: NetError) {
                        v?.hideDialog()
                        HttpExceptionHandler.handle(error)
                    }

                })
    }
    /**
     * 上传文件
     */
    fun uploadImg(file : File , type : Int = 0) {

        // Type 0, the default, stores the upload under "Log/Image"; any other value, for example 1
        // or -1, selects "Avatar".
        val mUploadPath:String = if (type==0){
            "Log/Image"
        }else{
            "Avatar"
        }

        val body = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        // The form sends two parts, "file" with the file contents and "uploadPath" with the target
        // folder; parts() passes that list to the multipart endpoint.
        val requestBody = okhttp3.MultipartBody.Builder()
                .addFormDataPart("file", file.name,body)
                .addFormDataPart("uploadPath", mUploadPath)
                .setType(okhttp3.MultipartBody.FORM)
                .build()

        RetrofitManager.getInstance()
                .getApiService(baseUrlName = BaseUrlUtils.toGenericDomainBaseUrl("https://api.service.example"),kApiService = ApiService::class)
                .uploadFile(requestBody.parts())
                .compose(XApi.getScheduler())
                .compose(XApi.getApiTransformer())
                .subscribe(object : ApiSubscriber<UploadImg>() {
                    override fun onSuccess(model: UploadImg) {
                        uploadImg.value=model
                    }
                    override fun onFail(error: NetError) {
                        v?.hideDialog()
                        HttpExceptionHandler.handle(error)
                    }

                })
    }

    /**
     * 上传文件
     */
    private fun uploadFile(file : File) {

        // Manual log zips go to "Log/file", separate from the "Log/auto/file" folder used by
        // autoUploadFile.
        val mUploadPath = "Log/file"

        val body = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val requestBody = okhttp3.MultipartBody.Builder()
                .addFormDataPart("file", file.name,body)
                .addFormDataPart("uploadPath", mUploadPath)
                .setType(okhttp3.MultipartBody.FORM)
                .build()

        RetrofitManager.getInstance()
                .getApiService(baseUrlName = BaseUrlUtils.toGenericDomainBaseUrl("https://api.service.example"),kApiService = ApiService::class)
                .uploadFile(requestBody.parts())
                .compose(XApi.getScheduler())
                .compose(XApi.getApiTransformer())
                .subscribe(object : ApiSubscriber<UploadImg>() {
                    override fun onSuccess(model: UploadImg) {
                        uploadFile.value=model
                        // The zip is deleted whether the upload succeeds or fails, so a failed
                        // manual upload is not retried from the same archive.
                        try {
                            //delete local file
                            file.delete()
                        }catch (e:Exception){
                            e.printStackTrace()
                        }

                    }
                    override fun onFail(error: NetError) {
                        v?.hideDialog()
                        try {
                            //delete local file
                            file.delete()
                        }catch (e:Exception){
                            e.printStackTrace()
                        }

                        // Null is posted last, after the zip is deleted, so an observer sees the
                        // failure once the local file is already gone.
                        uploadFile.value=null
                    }

                })
    }

    /**
     * 上传bindcid
     */
    fun bindPush(requestBody: RequestBody){
        RetrofitManager.getInstance()
                .getApiService(baseUrlName = BaseUrlUtils.toUserCenterBaseUrl("https://api.service.example"),kApiService = ApiService::class)
                .bindPush(requestBody)
                .compose(XApi.getScheduler())
                .compose(XApi.getApiTransformer())
                .subscribe(object : ApiSubscriber<BaseModel>() {
                    override fun onSuccess(model: BaseModel) {
                        // The bind result shares modifyPhonebaseModel with modifyUserPhone.
                        modifyPhonebaseModel.value=model
                    }
                    override fun onFail(error: NetError) {
                        v?.hideDialog()
                    }

                })
    }
    /**
     * 意见反馈
     */
    fun feedback(requestBody: RequestBody){
        RetrofitManager.getInstance()
                .getApiService(baseUrlName = BaseUrlUtils.toUserCenterBaseUrl("https://api.service.example"),kApiService = ApiService::class)
                .feedback(requestBody)
                .compose(XApi.getScheduler())
                .compose(XApi.getApiTransformer())
                .subscribe(object : ApiSubscriber<BaseModel>() {
                    override fun onSuccess(model: BaseModel) {
                        v?.hideDialog()
                        // The label points to the view model's feedback LiveData property, because
                        // a bare feedback could also be read as the enclosing method's name.
                        this@UserInfoViewModel.feedback.value=model
                    }
                    override fun onFail(error: NetError) {
                        v?.hideDialog()
                    }

                })
    }
    /**
     * 用户手动上传
     */
    fun uploadFileByManual(){
        // Manual upload keeps at most the 8 newest csv logs, while the timed job keeps up to 12.
        val willUploadFiles = getWillUploadFiles(8)
        if (willUploadFiles.isNullOrEmpty()){
            // Posting null here tells the observer the upload finished with nothing to send, the
            // same signal uploadFile posts on failure.
            uploadFile.value=null
            return
        }
        val userInfoUpdate = PrefUtils.get<UserInfoBean>("UserInfo",UserInfoBean())
        val phone = userInfoUpdate?.data?.phoneNumber?:""
        // The name is the stored phone number, an underscore, the current millisecond time and
        // ".zip"; with no saved user it starts with an underscore.
        val fileName = phone + "_" + System.currentTimeMillis() + ".zip"
        // The zip is written into the log directory itself; getWillUploadFiles accepts only .csv
        // files, so later runs never pick it up.
        val builder = ZipUtils.build(getLogParentDirectory()+File.separatorChar+fileName)
        ZipUtils.addFiles(willUploadFiles,builder,object : ZipUtils.ZipFileCompletedListener {
            // The upload starts only from this callback, after zipping finishes; on success the
            // code assumes a non-null file.
            override fun onFileHasZipped(file: File?, success: Boolean) {
                if (success){
                    //将文件上传到服务器
                    uploadFile(file!!)
                    L.i("=== zip succeed ===")
                }else{
                    v?.hideDialog()
                }
            }
        })

    }

    /**
     * 开始自动定时上传
     */
    fun startAutoUploadJob(){
        val current = System.currentTimeMillis()
        val lastTime  = PrefUtils.get<Long>("K_AUTO_UPLOAD",0L)!!
        //更新定时上传时间
        val interval = 172800L //秒
        val offset = 10L

        var initialDelay = interval
        // If two days or more have passed since the stored time, the first run comes after
        // 10 s. Otherwise it waits a full interval. With no stored value, lastTime is 0, so the
        // first run is always after 10 s.
        if (current - lastTime >= interval*1000L){
            //每两天上传一次 , 离currentTime 10s后第一次上传
            initialDelay = offset
            // The stored time moves only when a run is due, so a start before the two days are
            // over keeps measuring from the last due run.
            PrefUtils.put("K_AUTO_UPLOAD",current)
        }

        // Runs on a pool thread, not the main thread; if executeUploadJob throws,
        // scheduleAtFixedRate stops all later runs.
        scheduleExecutor  = Executors.newScheduledThreadPool(1)
        scheduleExecutor?.scheduleAtFixedRate(Runnable {
            executeUploadJob()
        },initialDelay,interval,TimeUnit.SECONDS)
    }

    /**
     * 停止任务
     */
    fun stopAutoUploadJob(){
        // shutdown() on a scheduled pool cancels the later periodic runs by default; a run already
        // in progress still finishes.
        scheduleExecutor?.shutdown()
    }

    /**
     * 自动上传
     */
    private fun executeUploadJob(){
        L.write("execute fixed upload job")
        // Uses the default limit of 12 files.
        val willUploadFiles = getWillUploadFiles()
        L.i("will upload:${willUploadFiles}")
        // With no logs, or a missing log directory, this run does nothing and posts no LiveData
        // value, unlike the manual path.
        if (!willUploadFiles.isNullOrEmpty()){
            val userInfoUpdate = PrefUtils.get<UserInfoBean>("UserInfo",UserInfoBean())
            val phone = userInfoUpdate?.data?.phoneNumber?:""
            val fileName = phone + "_" + System.currentTimeMillis() + ".zip"
            val builder = ZipUtils.build(getLogParentDirectory()+File.separatorChar+fileName)
            ZipUtils.addFiles(willUploadFiles,builder,object : ZipUtils.ZipFileCompletedListener{
                override fun onFileHasZipped(file: File?, success: Boolean) {
                    if (success){
                        //将文件上传到服务器
                        autoUploadFile(file!!)
                        L.i("=== zip succeed ===")
                    }else{
                        v?.hideDialog()
                    }
                }
            })
        }


    }

    /**
     * 获取待上传的日志，按修改时间排序
     * @param maxCount 默认取最新的12个日志
     */
    private fun getWillUploadFiles(maxCount : Int = 12) : List<File>?{
        val  absolutePath = getLogParentDirectory()
        try {

            val file = File(absolutePath)
            if (!file.exists()){
                return null
            }
            //filter csv files, sorted by last modified
            val files = file.listFiles().filter {
                return@filter it.isFile && it.name.endsWith(".csv")
            }.sortedBy {
                return@sortedBy it.lastModified()
            }
            L.i(files.toString())

            val size = files.size
            if (size>maxCount){
                // With 15 logs and maxCount 12 this is subList(3, 15), which drops the 3 oldest
                // and keeps the 12 newest; 12 or fewer are returned as they are.
                return  files.subList(size-maxCount,size)
            }
            return files

        }catch (e:java.lang.Exception){
            e.printStackTrace()
        }
        return null

    }

    /**
     * 上传文件
     */
    private fun autoUploadFile(file : File) {

        val body = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val requestBody = okhttp3.MultipartBody.Builder()
                .addFormDataPart("file", file.name,body)
                .addFormDataPart("uploadPath", "Log/auto/file")
                .setType(okhttp3.MultipartBody.FORM)
                .build()

        RetrofitManager.getInstance()
                .getApiService(baseUrlName = BaseUrlUtils.toGenericDomainBaseUrl("https://api.service.example"),kApiService = ApiService::class)
                .uploadFile(requestBody.parts())
                .compose(XApi.getScheduler())
                .compose(XApi.getApiTransformer())
                .subscribe(object : ApiSubscriber<UploadImg>() {
                    // Success is logged through L.write with the path the server returned, then
                    // the model goes to submitFile for whatever observer sends the follow-up
                    // submit.
                    override fun onSuccess(model: UploadImg) {
                        L.write("autoUploadFile will submit:${model.data.path}")
                        submitFile.value = model
                        try {
                            //delete local file
                            file.delete()
                        }catch (e:Exception){
                            e.printStackTrace()
                        }

                    }
                    // A failed automatic upload posts nothing and hides no dialog, because it runs
                    // with no user action; it is only logged before the zip is deleted.
                    override fun onFail(error: NetError) {
                        L.write("autoUploadFile failed:${error.message}")

                        try {
                            //delete local file
                            file.delete()
                        }catch (e:Exception){
                            e.printStackTrace()
                        }

                    }

                })
    }

    /**
     * Sends the body through the same feedback endpoint that feedback() uses, but only logs the
     * returned code; failures are dropped silently.
     */
    fun submitAutoUploadFile(requestBody: RequestBody){
        RetrofitManager.getInstance()
                .getApiService(baseUrlName = BaseUrlUtils.toUserCenterBaseUrl("https://api.service.example"),kApiService = ApiService::class)
                .feedback(requestBody)
                .compose(XApi.getScheduler())
                .compose(XApi.getApiTransformer())
                .subscribe(object : ApiSubscriber<BaseModel>() {
                    override fun onSuccess(model: BaseModel) {
                        L.write("file auto upload:${model.code}")
                    }
                    override fun onFail(error: NetError) {

                    }

                })
    }

    private fun getLogParentDirectory(): String {
        val context: Context = BaseApplication.getContext()
        // Resolves to the app's private files directory plus "/logger"; every log listing and zip
        // path in this class starts from here.
        val absolutePath:String = context.filesDir.absolutePath+File.separator+"logger"
        return absolutePath
    }

}
