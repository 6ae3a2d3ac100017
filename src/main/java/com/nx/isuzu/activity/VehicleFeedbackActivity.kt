/*
 * Collects a vehicle problem report (description, one screenshot, when it happened, an 11-digit
 * contact phone and an optional log upload) and submits it through UserInfoViewModel. Every input
 * change calls updateSubmitState, which enables the submit button only when isFormReady passes.
 * Submitting first uploads the image. The uploadImg observer then either uploads the log or goes
 * straight to feedback(). The feedback observer closes the progress dialog and finishes the
 * screen. The image and log URLs placed in the request body are read from the view model's
 * LiveData values, so they are only set once those uploads have reported back.
 */
package com.nx.isuzu.activity

import android.Manifest
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.ISUZUImageSourceSheetHelper
import com.nx.isuzu.widget.CommonDateTimePickerDialog
import com.nx.kv.baselibrary.log.L
import com.nx.kv.baselibrary.widget.CommonToast
import com.nx.kv.cc.qmui.util.QMUIStatusBarHelper
import com.nx.kv.commonextensions.click
import com.nx.kv.commonextensions.gone
import com.nx.kv.commonextensions.show
import com.nx.kv.commonutils.GlideUtils
import com.nx.kv.muserinfo.model.UploadImg
import com.nx.kv.muserinfo.viewModel.UserInfoViewModel
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import com.nx.kv.projectstructureutils.base.model.BaseModel
import com.nx.kv.thirdpartyutils.picture.PictureSelector
import com.nx.kv.thirdpartyutils.picture.config.PictureMimeType
import com.nx.kv.thirdpartyutils.picture.entity.LocalMedia
import kotlinx.android.synthetic.main.activity_vehicle_feedback.*
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.LazyThreadSafetyMode

class VehicleFeedbackActivity : BaseActivity() {

    companion object {
        /**
         * Request code for the phone-editing screen; it must stay distinct from the picker codes
         * 188 and 909 handled in onActivityResult.
         */
        private const val REQUEST_PHONE = 1001
    }

    /**
     * Created on first access with no synchronization, which relies on the activity's callbacks
     * touching it only from the main thread.
     */
    private val userInfoViewModel: UserInfoViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(UserInfoViewModel().javaClass).also {
            it.setView(this)
        }
    }

    /**
     * Local file path of the chosen screenshot; null until a pick succeeds.
     */
    private var selectedImagePath: String? = null
    /**
     * Value produced by the date-time picker; it also seeds the picker next time and is written
     * into the description.
     */
    private var occurredAt: String? = null
    /**
     * Label text from the picker, used for display only.
     */
    private var occurredAtDisplay: String? = null
    /**
     * Holds digits only, at most 11, because every assignment goes through extractDigits.
     */
    private var phoneNumber: String = ""

    override fun getLayoutId(): Int = R.layout.activity_vehicle_feedback

    override fun initData(savedInstanceState: Bundle?) {
        applyLightStatusBar()

        val userInfo = DataManager.userInfoBean
        // Prefills the phone from the stored user profile; a missing profile yields "" and the row
        // shows its placeholder.
        phoneNumber = extractDigits(userInfo?.data?.phoneNumber ?: "")

        feedbackHeader.setOnBackActionClickListener { finish() }

        etProblem.addTextChangedListener(simpleTextWatcher { updateSubmitState() })
        radioUploadLog.setOnCheckedChangeListener { updateSubmitState() }
        updatePhoneDisplay()
        updateTimeDisplay()
        updateImageDisplay()
        updateSubmitState()
    }

    override fun getNetData() {
    }

    override fun bindEvent() {
        imagePickerContainer.click { showImageSourceSheet() }
        rowOccurredTime.click { showOccurredTimeDialog() }
        // Tapping the whole row flips the radio; its change listener then refreshes the submit
        // state.
        rowUploadLog.click { radioUploadLog.setChecked(!radioUploadLog.isChecked, true) }
        rowPhone.click {
            startActivityForResult(
                Intent(this, VehicleFeedbackPhoneActivity::class.java).apply {
                    putExtra("phone", phoneNumber)
                },
                REQUEST_PHONE
            )
        }
        commit.click {
            // The button may still be tapped while disabled-looking, so the form is rechecked and
            // the first missing field is reported.
            if (!isFormReady()) {
                showFormError()
                return@click
            }
            // The non-null assertion holds because isFormReady has just required a non-empty path.
            val imageFile = File(selectedImagePath!!)
            if (!imageFile.exists()) {
                L.showShort("您上传的照片不存在")
                return@click
            }
            // The progress dialog stays up until the feedback observer hides it.
            showDialog("反馈上传中")
            userInfoViewModel.uploadImg(imageFile)
        }
    }

    override fun dataObserver() {
        userInfoViewModel.uploadImg.observe(this, Observer<UploadImg> {
            // Log upload is chained only when the option is checked; its result arrives through
            // the uploadFile observer.
            if (radioUploadLog.isChecked) {
                userInfoViewModel.uploadFileByManual()
            } else {
                // Clearing uploadFile before feedback() means logUrl is sent as null, and the
                // uploadFile observer ignores this null so feedback is not sent twice.
                userInfoViewModel.uploadFile.value = null
                feedback()
            }
        })

        userInfoViewModel.uploadFile.observe(this, Observer<UploadImg> {
            if (it != null) {
                feedback()
            }
        })

        userInfoViewModel.feedback.observe(this, Observer<BaseModel> {
            hideDialog()
            CommonToast.show(this, "反馈成功")
            finish()
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled pickers or phone edits leave the previous image or number untouched.
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            // 188: gallery pick, 909: camera capture
            188, 909 -> {
                val selectList = PictureSelector.obtainMultipleResult(data)
                // An empty selection returns early and keeps the earlier image.
                val item = selectList.firstOrNull() ?: return
                selectedImagePath = resolveMediaPath(item)
                updateImageDisplay()
                updateSubmitState()
            }
            REQUEST_PHONE -> {
                // A missing extra becomes "", which clears the number and disables submit.
                phoneNumber = extractDigits(data?.getStringExtra("phone"))
                updatePhoneDisplay()
                updateSubmitState()
            }
        }
    }

    private fun showImageSourceSheet() {
        ISUZUImageSourceSheetHelper.show(
            this,
            { showCameraSelect() },
            { showAlbumSelectView() }
        )
    }

    private fun showCameraSelect() {
        fl_camer.show()
        permissionTitle1.setText("示例应用申请相机权限说明")
        permissionContent1.setText("用于拍摄问题截图并提交用车反馈")
        // The explanation overlay is shown while the permission prompt is pending and is hidden as
        // soon as the answer arrives, whether granted or not.
        rxPermissions.request(Manifest.permission.CAMERA).subscribe({ t1 ->
            fl_camer.gone()
            if (t1) {
                PictureSelector.create(this).openCamera(PictureMimeType.ofImage()).compress(true).synOrAsy(true)
                    .forResult(909)
            } else L.showShort("亲，同意了权限才能更好的使用软件哦")
        })
    }

    private fun showAlbumSelectView() {
        fl_camer.show()
        permissionTitle1.setText("示例应用申请相册权限说明")
        permissionContent1.setText("用于读取问题截图并提交用车反馈")
        // The gallery opens with single selection. Denial shows a toast instead.
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe { t1 ->
                fl_camer.gone()
                if (t1 == true) {
                    PictureSelector.create(this).openGallery(1)
                        .theme(R.style.picture_default_style).maxSelectNum(1).minSelectNum(1).imageSpanCount(4)
                        .selectionMode(1).previewImage(true).previewVideo(false)
                        .enablePreviewAudio(false).isCamera(true).isZoomAnim(true).compress(true).synOrAsy(true)
                        .glideOverride(480, 480).openClickSound(false).minimumCompressSize(100)
                        .forResult(188)
                } else L.showShort("亲，同意了权限才能更好的使用软件哦")
            }
    }

    private fun showOccurredTimeDialog() {
        // The stored value is split at its first space into date and time parts; with no space the
        // time part is empty. With nothing stored, today's date is used. The allowed range runs
        // from the start of the previous calendar year to the current minute.
        CommonDateTimePickerDialog(
            this,
            "问题发生时间",
            occurredAt?.substringBefore(' ') ?: todayDisplayDate(),
            occurredAt?.substringAfter(' ', ""),
            feedbackMinimumDateTime(),
            feedbackMaximumDateTime(),
            5
        ) { displayTime, interfaceTime ->
            occurredAtDisplay = displayTime
            occurredAt = interfaceTime
            updateTimeDisplay()
            updateSubmitState()
        }.show()
    }

    override fun onResume() {
        super.onResume()
        applyLightStatusBar()
    }

    private fun feedback() {
        val description = buildFeedbackDescription()

        // picUrls always holds exactly one element, taken from the image upload result. Vehicle
        // fields come from the default car and may be null.
        val body = hashMapOf(
            "description" to description,
            "isUploadLog" to radioUploadLog.isChecked,
            "logUrl" to userInfoViewModel.uploadFile.value?.data?.path,
            "modelId" to DataManager.defaultCarInfoBean?.vehicleId,
            "modelName" to DataManager.defaultCarInfoBean?.modelName,
            "picUrls" to arrayOf(userInfoViewModel.uploadImg.value?.data?.path),
            "terminal" to 1,
            "type" to 3,
            "vin" to DataManager.defaultCarInfoBean?.vin,
            "phoneNumber" to phoneNumber
        )
        userInfoViewModel.feedback(ToJsonFactory.toJson(body))
    }

    private fun buildFeedbackDescription(): String {
        val contentText = etProblem.text?.toString()?.trim().orEmpty()
        val timeText = occurredAt.orEmpty()
        // With a time, the result is the label, the raw occurredAt value, a newline, then the
        // trimmed text. For example, time "T" and text "noise" give the label plus "T" on the
        // first line and "noise" on the second.
        return if (timeText.isEmpty()) {
            contentText
        } else {
            "问题发生时间：$timeText\n$contentText"
        }
    }

    private fun updateImageDisplay() {
        val path = selectedImagePath
        // The add icon and the loaded image are mutually exclusive: the icon shows only while no
        // path is set.
        ivImageAdd.visibility = if (path.isNullOrEmpty()) View.VISIBLE else View.GONE
        if (path.isNullOrEmpty()) {
            ivFeedbackImage.setImageDrawable(null)
        } else {
            GlideUtils.loadImageView(path, ivFeedbackImage)
        }
    }

    private fun updatePhoneDisplay() {
        // An empty number shows a grey 14sp placeholder; a set number shows in title colour at
        // 16sp.
        if (phoneNumber.isEmpty()) {
            tvPhone.text = "请选择"
            tvPhone.setTextColor(ContextCompat.getColor(this, R.color.trip_placeholder_text))
            tvPhone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        } else {
            tvPhone.text = formatPhoneNumber(phoneNumber)
            tvPhone.setTextColor(ContextCompat.getColor(this, R.color.trip_title_text))
            tvPhone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        }
    }

    private fun updateTimeDisplay() {
        if (occurredAt.isNullOrEmpty()) {
            tvOccurredTime.text = "请选择(必填)"
            tvOccurredTime.setTextColor(ContextCompat.getColor(this, R.color.trip_placeholder_text))
            tvOccurredTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        } else {
            // Falls back to the raw value if no display text was recorded.
            tvOccurredTime.text = occurredAtDisplay ?: occurredAt
            tvOccurredTime.setTextColor(ContextCompat.getColor(this, R.color.trip_title_text))
            tvOccurredTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        }
    }

    private fun applyLightStatusBar() {
        // Reapplied from onResume as well as initData, so the white bar with light-mode styling
        // holds whenever the screen comes back to the foreground.
        window.statusBarColor = ContextCompat.getColor(this, R.color.white)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }

    private fun updateSubmitState() {
        commit.setDisable(!isFormReady())
    }

    private fun isFormReady(): Boolean {
        val contentText = etProblem.text?.toString()?.trim().orEmpty()
        // Exactly 11 digits are needed; since extractDigits caps at 11, shorter input is what
        // fails here.
        return contentText.isNotEmpty() &&
            !selectedImagePath.isNullOrEmpty() &&
            !occurredAt.isNullOrEmpty() &&
            phoneNumber.length == 11
    }

    private fun showFormError() {
        val contentText = etProblem.text?.toString()?.trim().orEmpty()
        // Checks run in the same order as isFormReady and only the first failing one is reported.
        when {
            contentText.isEmpty() -> CommonToast.show(this, "请具体描述问题")
            selectedImagePath.isNullOrEmpty() -> CommonToast.show(this, "请上传问题截图")
            occurredAt.isNullOrEmpty() -> CommonToast.show(this, "请选择问题发生时间")
            phoneNumber.length != 11 -> CommonToast.show(this, "请填写联系方式")
        }
    }

    private fun resolveMediaPath(item: LocalMedia): String {
        // Prefers the compressed file, then the cropped one, then the original path.
        return when {
            !item.compressPath.isNullOrEmpty() -> item.compressPath
            !item.cutPath.isNullOrEmpty() -> item.cutPath
            else -> item.path
        }
    }

    private fun extractDigits(raw: String?): String {
        // Keeps only digits and truncates to 11, e.g. "138-1234-5678" becomes "13812345678".
        return raw.orEmpty().filter { it.isDigit() }.take(11)
    }

    private fun formatPhoneNumber(raw: String): String {
        val digits = extractDigits(raw)
        // Groups as 3-4-4: "13812345678" becomes "138 1234 5678", "13812" becomes "138 12", and
        // three or fewer digits stay as they are.
        return when {
            digits.length <= 3 -> digits
            digits.length <= 7 -> "${digits.substring(0, 3)} ${digits.substring(3)}"
            else -> "${digits.substring(0, 3)} ${digits.substring(3, 7)} ${digits.substring(7)}"
        }
    }

    private fun simpleTextWatcher(afterChanged: () -> Unit): TextWatcher {
        // Only afterTextChanged does anything, so the callback runs once per edit.
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                afterChanged()
            }
        }
    }

    /**
     * Uses the same dotted date pattern as the range bounds passed to the picker.
     */
    private fun todayDisplayDate(): String = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(Date())

    private fun feedbackMinimumDateTime(): String {
        val calendar = Calendar.getInstance()
        // Going back one year and then resetting to January 1 at 00:00 gives the start of the
        // previous calendar year.
        calendar.add(Calendar.YEAR, -1)
        calendar.set(Calendar.MONTH, Calendar.JANUARY)
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault()).format(calendar.time)
    }

    private fun feedbackMaximumDateTime(): String {
        val calendar = Calendar.getInstance()
        // Dropping seconds makes the upper bound the current minute, matching the minute-level
        // pattern.
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault()).format(calendar.time)
    }
}
