/*
 * Maps PKI SDK events from the login flow to UI actions. Error events show a message and restart
 * at LoginActivity with a cleared task, and request events forward their body to LoginViewModel.
 * Certificate events import the certificate, and event 0 completes login into MainTabActivity.
 * Event ids not listed here are ignored.
 */
package com.nx.isuzu.utils

import android.app.Activity
import android.content.Intent

import com.solbedor.libpki.PkiManager
import com.solbedor.libpki.util.PkiEvent
import com.nx.isuzu.activity.LoginActivity
import com.nx.isuzu.activity.MainTabActivity
import com.nx.kv.baselibrary.BaseApplication
import com.nx.kv.baselibrary.log.L
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.muserinfo.model.NewCertificate
import com.nx.kv.muserinfo.viewModel.LoginViewModel
import com.nx.kv.projectstructureutils.base.net.XApi

import okhttp3.RequestBody

import org.jetbrains.anko.intentFor

object PkiHelper {
    fun  handleEvent(event: PkiEvent, activity: Activity, viewModel:LoginViewModel){
        when(event.id){
            255->{
                L.showLongOnThread("证书sdk error,请联系管理员")
                handleExceptionOccurs(activity)
            }
            1->{
                // The parameter is cast to a nullable String, so a null parameter appears as the
                // text "null" in the message.
                L.showLongOnThread("证书导入失败:"+(event.parameter as String?)+",请稍后重试")
                handleExceptionOccurs(activity)
            }
            161->{
                // The non-null cast throws if the parameter is null or is not a RequestBody. The
                // same holds for 160.
                viewModel.queryExistCertificate(event.parameter as RequestBody)
            }
            160->{
                viewModel.applyNewCertificate(event.parameter as RequestBody)
            }
            162, 163->{
                // 以手机号码作为证书标识导入证书
                PkiManager.getInstance().importCertificate(DataManager.userInfoBean?.data?.phoneNumber,(event.parameter as  NewCertificate).data?.certificate)
            }
            164->{
                L.showLongOnThread("证书申请失败:"+(event.parameter as String?))
                handleExceptionOccurs(activity)
            }
            0->{
                // On success, the PKI HTTP client is refreshed and experience mode is turned off
                // in memory and in preferences. MainTabActivity then replaces the whole task.
                XApi.getInstance().updatePkiHttpClientWithSSL()
                BaseApplication.experienceMode = false
                PrefUtils.put("EXPERIENCE",false)
                val intent = activity.intentFor<MainTabActivity>()
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                activity.startActivity(intent)
            }
            165->{
                val phoneNumber = DataManager.userInfoBean?.data?.phoneNumber
                // Both branches end at the login screen, and an empty phone number only adds a
                // message first.
                if(phoneNumber.isNullOrEmpty()){
                    L.showLong("手机号码已清空,请重新登录")
                    handleExceptionOccurs(activity)
                    return
                }
                handleExceptionOccurs(activity)
            }
        }
    }
    private fun handleExceptionOccurs(activity: Activity){
        val context = activity
        val intent = context.intentFor<LoginActivity>()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
    }
}
