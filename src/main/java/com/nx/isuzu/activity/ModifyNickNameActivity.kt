/*
 * Lets the user edit their nickname and save it to the server through a shared user-info view
 * model. The field starts with the nickname cached in DataManager, and a text watcher keeps the
 * clear icon and save button in step with what is typed. Saving sends the whole cached user data
 * with only the nickname replaced. When the view model's result arrives, the cache is updated,
 * RESULT_OK is set and the screen closes.
 */
package com.nx.isuzu.activity

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.utils.DataManager
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.qmui.util.QMUIStatusBarHelper
import com.nx.kv.commonextensions.click
import com.nx.kv.commonutils.JsonUtils
import com.nx.kv.muserinfo.model.UserInfoBean
import com.nx.kv.muserinfo.viewModel.UserInfoViewModel
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import com.nx.kv.projectstructureutils.base.model.BaseModel
import kotlinx.android.synthetic.main.activity_modify_nickname.*
import kotlin.LazyThreadSafetyMode

class ModifyNickNameActivity : BaseActivity() {

    /**
     * Created on first use with no locking, since it is only touched from the activity's UI
     * callbacks; setView hands the view model this activity.
     */
    private val viewModel: UserInfoViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(UserInfoViewModel::class.java).apply {
            setView(this@ModifyNickNameActivity)
        }
    }


    override fun getLayoutId(): Int = R.layout.activity_modify_nickname
    override fun getNetData() {}

    override fun initData(savedInstanceState: Bundle?) {
        applyLightStatusBar()

        nicknameHeader.setOnBackActionClickListener {
            finish()
        }

        // Falls back to an empty field when no user info is cached; the caret is then placed after
        // the last character.
        val currentNick = DataManager.userInfoBean?.data?.nickName.orEmpty()
        etNickname.setText(currentNick)
        etNickname.setSelection(etNickname.text?.length ?: 0)

        etNickname.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                updateInputState()
            }
        })

        // Run once by hand so the icon and button match the pre-filled text before any edit fires
        // the watcher.
        updateInputState()
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on every resume so the white, light-mode status bar is restored on returning
        // to this screen.
        applyLightStatusBar()
    }

    override fun bindEvent() {
        ivClear.click {
            etNickname.setText("")
        }

        saveButton.click {
            val nickname = etNickname.text?.toString()?.trim().orEmpty()
            if (nickname.isEmpty()) {
                L.showShort("请输入昵称")
                return@click
            }

            // With no cached user data, nothing is sent and no dialog appears; the login hash goes
            // along with the request.
            DataManager.userInfoBean?.data?.let { current ->
                showDialog("昵称保存中")
                viewModel.modifyUserInfo(
                    DataManager.loginInfoBean?.data?.hash,
                    ToJsonFactory.jsonToRequestBody(
                        JsonUtils.toJson(current.copy(nickName = nickname))
                    )
                )
            }
        }
    }

    override fun dataObserver() {
        // Any emitted result is handled alike: the nickname is re-read from the field, not from
        // what was sent, and written into the cached bean.
        viewModel.modifyUserInfobaseModel.observe(this, Observer<BaseModel> {
            hideDialog()
            val updatedNick = etNickname.text?.toString()?.trim().orEmpty()
            val updatedInfo = DataManager.userInfoBean?.data?.copy(nickName = updatedNick)
            if (updatedInfo != null) {
                DataManager.userInfoBean = (DataManager.userInfoBean ?: UserInfoBean(updatedInfo))
                    .copy(data = updatedInfo)
            }
            L.showShort("昵称修改成功")
            setResult(Activity.RESULT_OK)
            finish()
        })
    }

    /**
     * Spaces alone show the clear icon yet keep save disabled, e.g. "  " is not empty but trims to
     * empty.
     */
    private fun updateInputState() {
        val currentText = etNickname.text?.toString().orEmpty()
        ivClear.visibility = if (currentText.isEmpty()) View.GONE else View.VISIBLE
        saveButton.setDisable(currentText.trim().isEmpty())
    }

    private fun applyLightStatusBar() {
        window.statusBarColor = ContextCompat.getColor(this, R.color.white)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }
}
