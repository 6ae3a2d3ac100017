/*
 * Shows and edits the signed-in user's profile (nickname, phone, gender and avatar) and handles
 * logout. renderProfileInfo reads everything from DataManager.userInfoBean on start, on resume and
 * after each change. An avatar change runs from the picker through onActivityResult to an upload.
 * The uploadImg observer then resolves a display URL and calls submitUserInfoUpdate, and the
 * modifyUserInfobaseModel observer handles the response; gender changes enter the same submit path
 * from the bottom dialog. The pending fields hold which update is in flight, and its data, until
 * that response arrives.
 */
package com.nx.isuzu.activity

import android.Manifest
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.util.Log
import android.widget.RelativeLayout
import cn.com.welsavo.aifengxing.extensions.eventId
import com.quariria.key.QuaririaSecureKeyManager
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.ISUZUImageSourceSheetHelper
import com.nx.isuzu.widget.CommonBaseBottomDialog
import com.nx.isuzu.widget.CommonRadioButtonView
import com.nx.kv.baselibrary.BaseApplication
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.qmui.util.QMUIStatusBarHelper
import com.nx.kv.commonextensions.click
import com.nx.kv.commonextensions.gone
import com.nx.kv.commonextensions.show
import com.nx.kv.commonutils.AppManager
import com.nx.kv.commonutils.DeviceInfoUtil
import com.nx.kv.commonutils.GlideUtils
import com.nx.kv.commonutils.JsonUtils
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.muserinfo.model.UserInfoBean
import com.nx.kv.muserinfo.model.UserInfoData
import com.nx.kv.muserinfo.viewModel.BucketHelper
import com.nx.kv.muserinfo.viewModel.LoginViewModel
import com.nx.kv.muserinfo.viewModel.UserInfoViewModel
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import com.nx.kv.thirdpartyutils.picture.PictureSelector
import com.nx.kv.thirdpartyutils.picture.config.PictureMimeType
import com.nx.kv.thirdpartyutils.picture.entity.LocalMedia
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import java.io.File
import java.util.Locale
import kotlin.LazyThreadSafetyMode
import kotlinx.android.synthetic.main.activity_myinfo.*
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class MyInfoActivity : BaseActivity() {

    /**
     * Tags which kind of change submitUserInfoUpdate started, so the shared response observer
     * picks the right success message and, for AVATAR only, records the new avatar with
     * DataManager.
     */
    internal enum class PendingProfileUpdate {
        AVATAR,
        GENDER
    }

    /**
     * Media chosen from the gallery; it is passed back into the picker as the preselection and is
     * replaced by each gallery result.
     */
    private var selectList: MutableList<LocalMedia> = ArrayList()
    /**
     * Key of the last avatar load started: "url#revision" from renderProfileInfo or "local:path"
     * from renderLocalAvatar. A matching key skips the reload, and it is reset to null when there
     * is no avatar.
     */
    private var lastRequestedAvatarKey: String? = null
    /**
     * Set together by submitUserInfoUpdate and cleared together once the modify response is
     * handled.
     */
    private var pendingProfileUpdate: PendingProfileUpdate? = null
    /**
     * The full record sent to the server; it replaces DataManager's copy only inside the response
     * observer, and while it is null that observer ignores responses.
     */
    private var pendingUserInfo: UserInfoData? = null
    /**
     * Display URL for an uploaded avatar, handed to DataManager.markAvatarUpdated on success and
     * cleared with the other pending fields.
     */
    internal var pendingAvatarDisplayUrl: String? = null

    companion object {
        /**
         * Request code for the nickname editor, distinct from 188 and 909, which are used for the
         * gallery and camera pickers.
         */
        private const val REQUEST_MODIFY_NICKNAME = 1001
    }

    /**
     * Created on first use and bound to this activity via setView; NONE skips lazy's locking, so
     * first access must happen on a single thread.
     */
    private val userInfoViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(UserInfoViewModel::class.java).apply {
            setView(this@MyInfoActivity)
        }
    }

    private val loginViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(LoginViewModel::class.java).apply {
            setView(this@MyInfoActivity)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_myinfo

    /**
     * Sets up the back action and the single logout button, then renders the stored profile; the
     * statistics id is set last.
     */
    override fun initData(savedInstanceState: Bundle?) {
        applyLightStatusBar()
        profileHeader.setOnBackActionClickListener {
            finish()
        }
        logoutBottomBar.configure(1, -1)
        logoutBottomBar.primaryButtonView.apply {
            text = "退出登录"
            plain = true
            disable = false
        }
        renderProfileInfo()
        setStatisticsId("0501P")
    }

    /**
     * Re-renders on every resume so edits made in other screens, such as the phone editor that is
     * started without a result, show here; the key check in renderProfileInfo avoids reloading an
     * unchanged avatar.
     */
    override fun onResume() {
        super.onResume()
        applyLightStatusBar()
        renderProfileInfo()
    }

    /**
     * The avatar container and the camera view open the same source sheet. Only the nickname
     * editor is started for a result.
     */
    override fun bindEvent() {
        avatarContainer.click {
            openAvatarPicker()
        }
        camera.click {
            openAvatarPicker()
        }
        profileNicknameRow.click {
            eventId("050102B")
            startActivityForResult<ModifyNickNameActivity>(REQUEST_MODIFY_NICKNAME)
        }
        profilePhoneRow.click {
            startActivity<ModifyPhoneActivity>()
        }
        profileGenderRow.click {
            showGenderDialog()
        }
        logoutBottomBar.primaryButtonView.setOnClickListener {
            showLogoutConfirmation()
        }
    }

    override fun dataObserver() {
        userInfoViewModel.uploadImg.observe(this, Observer { uploadImg ->
            val currentUserInfo = DataManager.userInfoBean?.data ?: return@Observer
            // A null at any level becomes an empty string, which is treated as a failed upload.
            val imagePath = uploadImg?.data?.path?.trim().orEmpty()
            if (imagePath.isEmpty()) {
                hideDialog()
                L.showShort("头像上传失败")
                return@Observer
            }
            // The stored headImgUrl becomes the server path; the URL from BucketHelper.transform
            // is kept only for display.
            val updatedUserInfo = currentUserInfo.copy(headImgUrl = imagePath)
            // The update is submitted only from inside this callback, once a non-blank display URL
            // exists; a blank URL ends the flow with the dialog hidden.
            BucketHelper.transform(imagePath) { finalUrl ->
                if (finalUrl.isNullOrBlank()) {
                    hideDialog()
                    L.showShort("头像加载失败")
                    return@transform
                }
                pendingAvatarDisplayUrl = finalUrl
                submitUserInfoUpdate(updatedUserInfo, PendingProfileUpdate.AVATAR, "头像上传中")
            }
        })
        // Commits pendingUserInfo into DataManager, wrapping it in a new UserInfoBean if none is
        // cached, then reports by update type; the response value itself is not read.
        userInfoViewModel.modifyUserInfobaseModel.observe(this, Observer {
            hideDialog()
            val updatedUserInfo = pendingUserInfo ?: return@Observer
            DataManager.userInfoBean = DataManager.userInfoBean?.copy(data = updatedUserInfo)
                ?: UserInfoBean(data = updatedUserInfo)
            when (pendingProfileUpdate) {
                PendingProfileUpdate.AVATAR -> {
                    // renderProfileInfo below reloads the image whenever the url#revision key
                    // differs from the last one; this also replaces a local:path key set during
                    // picking.
                    DataManager.markAvatarUpdated(updatedUserInfo.headImgUrl, pendingAvatarDisplayUrl)
                    L.showShort("头像上传成功")
                }
                PendingProfileUpdate.GENDER -> {
                    L.showShort("性别修改成功")
                }
                else -> Unit
            }
            // After clearing, pendingUserInfo is null, so a repeated delivery of the same response
            // returns early.
            pendingProfileUpdate = null
            pendingUserInfo = null
            pendingAvatarDisplayUrl = null
            renderProfileInfo()
        })
        // Runs after the server confirms logout: clears cached remote command lists and the key
        // manager session, revokes both third-party authorizations, then restarts at the login
        // page.
        loginViewModel.exitbaseModel.observe(this, Observer {
            eventId("050503B")
            hideDialog()
            DataManager.clearAllRemoteCmdListCache()
            QuaririaSecureKeyManager.logout()
            // Revocation is best effort: any exception is printed and logout continues to
            // openLoginPage.
            try {
                UMShareAPI.get(this).deleteOauth(
                    this,
                    SHARE_MEDIA.WEIXIN.toSnsPlatform().mPlatform,
                    null
                )
                UMShareAPI.get(this).deleteOauth(
                    this,
                    SHARE_MEDIA.QQ.toSnsPlatform().mPlatform,
                    null
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            openLoginPage()
        })
    }

    /**
     * In experience mode, confirming skips the server call and therefore the cleanup in the
     * exitbaseModel observer, and goes straight to openLoginPage.
     */
    private fun showLogoutConfirmation() {
        showCommonAlertDialog(
            message = "是否退出登录",
            onConfirm = {
                if (BaseApplication.experienceMode) {
                    openLoginPage()
                } else {
                    requestLogout()
                }
            }
        )
    }

    /**
     * Sends the cached token, hash and device id as JSON; missing login data become null values in
     * the map. The exitbaseModel observer hides the dialog.
     */
    private fun requestLogout() {
        showDialog("退出中")
        loginViewModel.exitLogin(
            ToJsonFactory.toJson(
                hashMapOf(
                    "token" to DataManager.loginInfoBean?.data?.token,
                    "hash" to DataManager.loginInfoBean?.data?.hash,
                    "deviceId" to DeviceInfoUtil.getDeviceId()
                )
            )
        )
    }

    /**
     * Resets IS_OUT, finishes every activity AppManager tracks and starts LoginActivity in a new,
     * cleared task, so Back cannot return to a profile screen.
     */
    private fun openLoginPage() {
        PrefUtils.put("IS_OUT", false)
        AppManager.getAppManager().finishAllActivity()
        val intent = intentFor<LoginActivity>()
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }


    /**
     * The first callback leads to the camera and the second to the gallery.
     */
    private fun openAvatarPicker() {
        eventId("050101B")
        ISUZUImageSourceSheetHelper.show(
            this,
            { showCameraSelect() },
            { showAlbumSelectView() }
        )
    }

    /**
     * While the permission request is pending, flCamer shows why storage access is needed and is
     * hidden as soon as the answer arrives. Granting opens a single-image gallery with a 1:1
     * circular crop whose result returns with request code 188.
     */
    private fun showAlbumSelectView() {
        flCamer.show()
        permissionTitle.text = "五十铃申请相册权限说明"
        permissionContent.text = "用于读取照片进行用户头像设置、用户反馈等功能"
        rxPermissions
                .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { aBoolean ->
                    flCamer.gone()
                    if (aBoolean) {
                        PictureSelector.create(this)
                                .openGallery(1)
                                .theme(R.style.picture_default_style)
                                .maxSelectNum(1)
                                .minSelectNum(1)
                                .imageSpanCount(4)// 每行显示个数
                                .selectionMode(1)// 单选
                                .previewImage(true)// 是否可预览图片
                                .previewVideo(false)// 是否可预览视频
                                .enablePreviewAudio(false) // 是否可播放音频
                                .isCamera(false)// 是否显示拍照按钮
                                .isZoomAnim(true)// 图片列表点击 缩放效果
                                .enableCrop(true)
                                .compress(true)// 是否压缩
                                .synOrAsy(true)// 同步true或异步false 压缩
                                .glideOverride(160, 160)
                                .withAspectRatio(1, 1)// 裁剪宽高比例
                                .hideBottomControls(true)// 是否隐藏图片底部控件
                                .isGif(true)// 是否显示gif图
                                .freeStyleCropEnabled(true) // 裁剪框是否可拖拽
                                .circleDimmedLayer(true) // 圆形裁剪
                                .showCropFrame(false) // 圆形裁剪是否显示方框
                                .showCropGrid(false) // 圆形裁剪是否显示网格
                                .openClickSound(false)// 是否开启点击声音
                                .selectionMedia(selectList)// 传入已选择图片
                                .minimumCompressSize(100)// 小于100kb的图片不压缩
                                .forResult(188)//结果回调onActivityResult code
                    } else {
                        L.showShort("亲，同意了权限才能更好的使用软件哦")
                    }

                }
    }

    /**
     * Same explanation-overlay pattern for the camera permission; the compressed photo returns
     * with request code 909.
     */
    private fun showCameraSelect() {
        flCamer.show()
        permissionTitle.text = "五十铃申请相机权限说明"
        permissionContent.text = "用于拍摄照片进行用户头像设置、用户反馈等功能"
        rxPermissions
            .request(
                Manifest.permission.CAMERA
            )
            .subscribe { aBoolean ->
                flCamer.gone()
                if (aBoolean) {
                    PictureSelector.create(this)
                            .openCamera(PictureMimeType.ofImage())
                            .compress(true) // 是否压缩
                            .synOrAsy(true)// 同步true或异步false 压缩
                            .forResult(909)//结果回调onActivityResult code
                } else {
                    L.showShort("亲，同意了权限才能更好的使用软件哦")
                }
            }
    }

    /**
     * Nothing is fetched here; data comes from DataManager and the observers.
     */
    override fun getNetData() = Unit

    /**
     * Shared submit path for avatar and gender changes. The pending fields must be set before
     * modifyUserInfo, because the response observer reads them to decide what to commit; a second
     * submit before the first response overwrites them.
     */
    internal fun submitUserInfoUpdate(updatedUserInfo: UserInfoData,
                                      updateType: PendingProfileUpdate,
                                      loadingText: String) {
        pendingProfileUpdate = updateType
        pendingUserInfo = updatedUserInfo
        showDialog(loadingText)
        // The whole user record goes as the JSON body, with the login hash as the other argument.
        userInfoViewModel.modifyUserInfo(
            DataManager.loginInfoBean?.data?.hash,
            ToJsonFactory.jsonToRequestBody(JsonUtils.toJson(updatedUserInfo))
        )
    }

    /**
     * With no cached record, the nickname and phone are empty, gender shows the undisclosed label
     * and the default avatar is set.
     */
    private fun renderProfileInfo() {
        val userInfo = DataManager.userInfoBean?.data
        val nickname = userInfo?.nickName?.trim().orEmpty()
        nicknameValue.text = nickname
        phoneValue.text = formatPhoneNumber(userInfo?.phoneNumber)
        genderValue.text = genderDisplayText(userInfo?.sex)

        val avatarUrl = userInfo?.headImgUrl?.trim().orEmpty()
        if (avatarUrl.isEmpty()) {
            // Forgetting the key makes sure a later non-empty URL always triggers a load.
            lastRequestedAvatarKey = null
            head_image.setImageResource(R.mipmap.default_avatar)
            return
        }

        // Skip reloading when this avatar revision was already requested
        val avatarKey = "$avatarUrl#${DataManager.avatarRevision}"
        // Example: url a.jpg at revision 2 gives key a.jpg#2, so a second resume with the same
        // values returns here.
        if (avatarKey == lastRequestedAvatarKey) {
            return
        }
        lastRequestedAvatarKey = avatarKey
        // The key goes to the loader too, and the URL loaded comes from
        // DataManager.resolveAvatarDisplayUrl rather than the raw stored value.
        GlideUtils.loadCircleImageViewKeepCurrentAndErr(
            DataManager.resolveAvatarDisplayUrl(avatarUrl),
            head_image,
            R.mipmap.default_avatar,
            R.mipmap.default_avatar,
            avatarKey
        )
    }

    /**
     * Keeps a local selectedGender as a normalized code: M, F, or empty for undisclosed. Each row
     * and its radio button select the same code, and applySelection checks exactly one radio for
     * each of the three codes.
     */
    private fun showGenderDialog() {
        val contentView = layoutInflater.inflate(R.layout.dialog_profile_gender_picker, null)
        var selectedGender = normalizeGenderCode(DataManager.userInfoBean?.data?.sex)

        fun applySelection(value: String) {
            selectedGender = value
            contentView.findViewById<CommonRadioButtonView>(R.id.genderMaleRadio)
                .setChecked(value == "M")
            contentView.findViewById<CommonRadioButtonView>(R.id.genderFemaleRadio)
                .setChecked(value == "F")
            contentView.findViewById<CommonRadioButtonView>(R.id.genderSecretRadio)
                .setChecked(value.isEmpty())
        }

        applySelection(selectedGender)

        contentView.findViewById<RelativeLayout>(R.id.genderMaleRow).click {
            applySelection("M")
        }
        contentView.findViewById<CommonRadioButtonView>(R.id.genderMaleRadio).click {
            applySelection("M")
        }
        contentView.findViewById<RelativeLayout>(R.id.genderFemaleRow).click {
            applySelection("F")
        }
        contentView.findViewById<CommonRadioButtonView>(R.id.genderFemaleRadio).click {
            applySelection("F")
        }
        contentView.findViewById<RelativeLayout>(R.id.genderSecretRow).click {
            applySelection("")
        }
        contentView.findViewById<CommonRadioButtonView>(R.id.genderSecretRadio).click {
            applySelection("")
        }

        // The dialog is shown before its button bar is configured; the third configure argument is
        // 16dp in pixels, for example 48 at density 3.
        CommonBaseBottomDialog(this, "性别", contentView).apply {
            show()
            bottomButtonBarView.configure(
                1,
                -1,
                (16f * resources.displayMetrics.density).toInt()
            )
            bottomButtonBarView.primaryButtonView.text = "确定"
            bottomButtonBarView.primaryButtonView.setOnClickListener {
                // With no cached user record, confirming only closes the dialog.
                val currentUserInfo = DataManager.userInfoBean?.data ?: run {
                    dismiss()
                    return@setOnClickListener
                }
                dismiss()
                // Confirming without a change only closes the dialog; otherwise the empty
                // undisclosed code is sent as a null sex.
                if (normalizeGenderCode(currentUserInfo.sex) == selectedGender) {
                    return@setOnClickListener
                }
                submitUserInfoUpdate(
                    updatedUserInfo = currentUserInfo.copy(
                        sex = selectedGender.ifEmpty { null }
                    ),
                    updateType = PendingProfileUpdate.GENDER,
                    loadingText = "性别修改中"
                )
            }
        }
    }

    /**
     * Goes through normalizeGenderCode, so null or unknown input displays as undisclosed.
     */
    private fun genderDisplayText(sex: String?): String {
        return when (normalizeGenderCode(sex)) {
            "F" -> "女性"
            "M" -> "男性"
            else -> "保密"
        }
    }

    /**
     * Trims and upper-cases, then accepts numeric, letter, Chinese and English forms. For example,
     * " male " becomes MALE and maps to M, "0" maps to F, and anything else, including null, gives
     * the empty code.
     */
    private fun normalizeGenderCode(sex: String?): String {
        return when (sex?.trim()?.toUpperCase(Locale.getDefault())) {
            "0", "F", "女", "FEMALE" -> "F"
            "1", "M", "男", "MALE" -> "M"
            else -> ""
        }
    }

    /**
     * Keeps only digits and groups them 3-4-rest with spaces: 13812345678 becomes 138 1234 5678
     * and 12345 becomes 123 45; three or fewer digits are returned unchanged.
     */
    private fun formatPhoneNumber(phoneNumber: String?): String {
        val digits = phoneNumber?.filter { it.isDigit() }.orEmpty()
        if (digits.length <= 3) {
            return digits
        }
        if (digits.length <= 7) {
            return "${digits.substring(0, 3)} ${digits.substring(3)}"
        }
        return "${digits.substring(0, 3)} ${digits.substring(3, 7)} ${digits.substring(7)}"
    }

    /**
     * A white bar needs light mode so its icons stay visible; this is reapplied on resume.
     */
    private fun applyLightStatusBar() {
        window.statusBarColor = ContextCompat.getColor(this, R.color.white)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is handled, so a cancelled picker or editor changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                188 -> {
                    // The result replaces selectList, so the next gallery opens with it
                    // preselected; each item is shown locally at once and uploaded from its
                    // compressed path.
                    selectList = PictureSelector.obtainMultipleResult(data)
                    for (media in selectList) {
                        Log.i("EditPhoto", "=== path:${media.compressPath}")
                        renderLocalAvatar(media.compressPath)
                        showDialog("头像上传中")
                        // The upload result arrives at the uploadImg observer, which continues the
                        // avatar flow.
                        userInfoViewModel.uploadImg(File(media.compressPath), 1)
                    }
                }
                909 -> {
                    // The camera result is not stored in selectList; only its first item is used,
                    // and an empty result does nothing.
                    val cameraResult = PictureSelector.obtainMultipleResult(data)
                    cameraResult.firstOrNull()?.let { media ->
                        Log.i("EditPhoto", "=== path:${media.compressPath}")
                        renderLocalAvatar(media.compressPath)
                        showDialog("头像上传中")
                        userInfoViewModel.uploadImg(File(media.compressPath), 1)
                    }
                }
                REQUEST_MODIFY_NICKNAME -> {
                    renderProfileInfo()
                }
            }
        }
    }

    /**
     * Shows the picked file before the upload finishes. The local: key never equals a url#revision
     * key, so any later renderProfileInfo call with a stored avatar reloads from that URL; an
     * empty path leaves the image and key unchanged.
     */
    private fun renderLocalAvatar(path: String?) {
        val avatarPath = path?.trim().orEmpty()
        if (avatarPath.isEmpty()) {
            return
        }
        lastRequestedAvatarKey = "local:$avatarPath"
        GlideUtils.loadCircleImageViewKeepCurrentAndErr(
            avatarPath,
            head_image,
            R.mipmap.default_avatar,
            R.mipmap.default_avatar,
            lastRequestedAvatarKey
        )
    }
}
