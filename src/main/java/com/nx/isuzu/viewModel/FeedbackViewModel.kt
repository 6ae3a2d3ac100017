/*
 * Uploads one fixed text file from the device's external storage DCIM folder as a multipart form
 * part through the ApiService obtained from RetrofitManager, then logs the result. The request
 * uses XApi's scheduler and response transformer, and the outcome arrives in an ApiSubscriber
 * callback.
 */
package com.nx.isuzu.viewModel

import android.os.Environment
import android.util.Log

import com.nx.isuzu.http.ApiService
import com.nx.kv.projectstructureutils.base.model.BaseModel
import com.nx.kv.projectstructureutils.base.net.ApiSubscriber
import com.nx.kv.projectstructureutils.base.net.NetError
import com.nx.kv.projectstructureutils.base.net.RetrofitManager
import com.nx.kv.projectstructureutils.base.net.XApi
import com.nx.kv.projectstructureutils.base.viewmodel.BaseViewModel

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class FeedbackViewModel: BaseViewModel() {

    private val TAG = "Feedback"


    fun testUploadOneFile(){
        // 测试上传一个文件。
        val externalStorageDirectory = Environment.getExternalStorageDirectory()
        val path = externalStorageDirectory.path
        val file = File("$path/DCIM/test.txt")
        // If the file is missing, only a warning is logged and no request is sent.
        if (!file.exists()) {
            Log.w(TAG, "file is not exist: $path/DCIM/test.txt")
        } else {
            val build = RequestBody.create(MediaType.parse("multipart/form-data"), file)
            // The part is named "file" with file name "test.txt", and FORM sets
            // multipart/form-data encoding.
            val body = MultipartBody.Builder().addFormDataPart("file", "test.txt", build)
                .setType(MultipartBody.FORM).build()

            val apiService = RetrofitManager.getInstance()
                .getApiService("https://api.example", ApiService::class) as ApiService
            // Only the list of parts is passed, not the built body.
            apiService.uploadLogFile(body.parts())
                .compose(XApi.getScheduler())
                .compose(XApi.getApiTransformer())
                .subscribe(object : ApiSubscriber<BaseModel>() {
                    // A null error logs "null" as its message.
                    override fun onFail(error: NetError?) {
                        Log.w(TAG, "jdoe onFail: ${error?.message}")
                    }

                    override fun onSuccess(t: BaseModel?) {
                        Log.w(TAG, "jdoe onSuccess: ${t?.description}")
                    }

                })
        }

    }

}
