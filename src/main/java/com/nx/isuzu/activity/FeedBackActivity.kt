/*
 * Collects a feedback report made of a problem description, one picture from the camera or
 * gallery, a phone number and an optional log upload, then sends it through UserInfoViewModel.
 * Tapping the empty picture slot opens a source sheet, and each source shows a permission
 * explanation panel, asks for runtime permissions and then launches PictureSelector;
 * onActivityResult puts the compressed image path into the adapter. Commit checks the inputs and
 * uploads the image. The upload observers then call feedback, which reads the image and log paths
 * back from the view model's LiveData, so it must run only after those uploads report back.
 */
package com.nx.isuzu.activity

import android.Manifest
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import com.nx.isuzu.R
import com.nx.isuzu.adapter.AddPicAdapter
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.ISUZUImageSourceSheetHelper
import com.nx.kv.baselibrary.log.L
import com.nx.kv.baselibrary.widget.CommonToast
import com.nx.kv.cc.qmui.widget.roundwidget.QMUIRoundButton
import com.nx.kv.commonextensions.click
import com.nx.kv.commonextensions.gone
import com.nx.kv.commonextensions.show
import com.nx.kv.muserinfo.viewModel.UserInfoViewModel
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import com.nx.kv.thirdpartyutils.picture.PictureSelector
import com.nx.kv.thirdpartyutils.picture.config.PictureMimeType
import com.nx.kv.thirdpartyutils.picture.entity.LocalMedia

import java.io.File

import kotlin.LazyThreadSafetyMode

/**
 * 用户反馈
 */
class FeedBackActivity : BaseActivity() {

    /**
     * Created on first use and bound to this activity as its view; LazyThreadSafetyMode.NONE skips
     * locking, so the first access is assumed to come from one thread.
     */
    private val userInfoViewModel: UserInfoViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(UserInfoViewModel().javaClass).apply {
            setView(this@FeedBackActivity)
        }
    }

    private val mAddPicAdapter: AddPicAdapter by lazy {
        // The adapter starts with one empty string, which acts as the add-picture slot; commit
        // treats an empty data[0] as no picture chosen.
        AddPicAdapter(R.layout.item_add_pic, arrayListOf(""))
    }

    //选中的图片
    private var selectList: List<LocalMedia> = ArrayList()

    override fun getLayoutId() = R.layout.activity_feedback

    override fun initData(savedInstanceState: Bundle?) {
        topBar?.setTitle("问题反馈")

        val rvImages = findViewById<RecyclerView>(R.id.rvImages)
        rvImages.adapter = mAddPicAdapter
        mAddPicAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as String
            // Only the empty placeholder opens the source sheet; tapping a picture that is already
            // chosen does nothing.
            if (item.isEmpty()) {
                ISUZUImageSourceSheetHelper.show(this, { showCameraSelect() }, { showAlbumSelectView() })
            }
        }

    }

    /**
     * 拍照
     */
    internal fun showCameraSelect() {
        // The explanation panel is shown before the permission prompt and hidden in the callback
        // whatever the answer is.
        findViewById<LinearLayout>(R.id.fl_camer).show()
        findViewById<TextView>(R.id.permissionTitle1).text = "五十铃申请相机权限说明";
        findViewById<TextView>(R.id.permissionContent1).text =
                "用于拍摄照片进行用户头像设置、用户反馈等功能";
        rxPermissions.request(Manifest.permission.CAMERA).subscribe {
            findViewById<LinearLayout>(R.id.fl_camer).gone()
            // Request code 909 sends the camera result to the matching branch in onActivityResult.
            if (it) PictureSelector.create(this@FeedBackActivity)
                .openCamera(PictureMimeType.ofImage())
                .compress(true)
                .synOrAsy(true)
                .forResult(909)
            else L.showShort("亲，同意了权限才能更好的使用软件哦")
        }
    }

    /**
     * 相册
     */
    internal fun showAlbumSelectView() {
        findViewById<LinearLayout>(R.id.fl_camer).show()
        findViewById<TextView>(R.id.permissionTitle1).text = "五十铃申请相册权限说明";
        findViewById<TextView>(R.id.permissionContent1).text =
                "用于读取照片进行用户头像设置、用户反馈等功能";
        // Both storage permissions are requested together, and the callback gets a single granted
        // flag for the whole request.
        rxPermissions.request(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).subscribe {
            findViewById<LinearLayout>(R.id.fl_camer).gone()
            // The gallery allows exactly one image, preselects the previous selectList and returns
            // under request code 188.
            if (it!!) PictureSelector.create(this@FeedBackActivity)
                .openGallery(1)
                .theme(R.style.picture_default_style)
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(1)
                .previewImage(true)
                .previewVideo(false)
                .enablePreviewAudio(false)
                .isCamera(true)
                .isZoomAnim(true)
                .compress(true)
                .synOrAsy(true)
                .glideOverride(160, 160)
                .withAspectRatio(1, 1)
                .hideBottomControls(true)
                .isGif(true)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(true)
                .showCropFrame(false)
                .showCropGrid(false)
                .openClickSound(false)
                .selectionMedia(selectList)
                .minimumCompressSize(100)
                .forResult(188)
            else L.showShort("亲，同意了权限才能更好的使用软件哦")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored, so the adapter keeps whatever picture or placeholder it
        // had.
        if (resultCode == Activity.RESULT_OK) {
            L.i("requestCode => $requestCode")
            when (requestCode) {
                188 -> {
                    // With maxSelectNum set to 1, the loop runs once and replaces the adapter data
                    // with a one-item list holding that compressed path.
                    selectList = PictureSelector.obtainMultipleResult(data)
                    for (media in selectList) {
                        L.write("image pick => ${media.compressPath}")
                        mAddPicAdapter.setNewData(arrayListOf(media.compressPath))
                    }
                }
                // Only the first camera result is used; if the result list is empty, the adapter
                // stays unchanged.
                909 -> PictureSelector.obtainMultipleResult(data).firstOrNull()?.apply {
                    L.write("image pick => $compressPath")
                    mAddPicAdapter.setNewData(arrayListOf(compressPath))
                }
                else -> {
                    // Any other successful request code, in practice 1 from the phone screen, is
                    // read as a phone reply; a missing extra is shown as the text "null".
                    findViewById<TextView>(R.id.tvPhone).text = data?.extras?.get("phone").toString()

                }
            }
        }

    }

    override fun bindEvent() {

        findViewById<LinearLayout>(R.id.llPhone).click {
            val intent = Intent(this, PhoneNumberActivity::class.java)
            // The current number is passed so the phone screen can show it, and its reply returns
            // under request code 1.
            intent.putExtra("phone", findViewById<TextView>(R.id.tvPhone).text)
            startActivityForResult(intent, 1)
        }

        findViewById<QMUIRoundButton>(R.id.commit).click {
            val text = findViewById<EditText>(R.id.etProblem).text

            // The checks run in order, and only the first failure shows a toast: description
            // first, then picture, then phone number.
            when {
                text == null || text.isEmpty() -> CommonToast.show(this, "详述您遇到的问题")
                mAddPicAdapter.data[0].isNullOrEmpty() -> CommonToast.show(this, "请选择问题界面")
                findViewById<TextView>(R.id.tvPhone).text.isNullOrEmpty() -> CommonToast.show(
                    this,
                    "请输入您的电话号码"
                )
                else -> {
                    // The stored path is checked on disk first; if no file is there, nothing is
                    // uploaded and no progress dialog appears.
                    File(mAddPicAdapter.data[0]).apply {
                        if (exists()) {
                            userInfoViewModel.uploadImg(this)
                            showDialog("反馈上传中")
                        } else {
                            L.showShort("您上传的照片不存在")
                            L.i("find img error:${mAddPicAdapter.data[0]}")
                        }
                    }
                }
            }
        }
    }

    override fun dataObserver() {
        userInfoViewModel.uploadImg.observe(this, Observer {
            // With the log switch on, feedback waits for the manual log upload to post to
            // uploadFile. With it off, uploadFile is cleared first so feedback carries no old log
            // URL.
            if (findViewById<Switch>(R.id.swith_uploading).isChecked) {
                userInfoViewModel.uploadFileByManual()
            } else {
                userInfoViewModel.uploadFile.value = null
                feedback()
            }

        })

        userInfoViewModel.uploadFile.observe(this, Observer {
            // Skips the null written by the clearing above, so feedback is sent only once per
            // commit.
            if (it == null) return@Observer
            feedback()
        })
        // Any emission from feedback is treated as success and closes the screen.
        userInfoViewModel.feedback.observe(this, Observer {
            CommonToast.show(this, "反馈成功")
            finish()
        })

    }

    /**
     * This screen loads nothing on start; its data comes from user input.
     */
    override fun getNetData() {
    }

    /**
     * 用户反馈
     */
    private fun feedback() {
        // The map is serialized to JSON. picUrls is always a one-element array, even when the
        // upload path is null, and the car fields are null when DataManager has no default car.
        val map = hashMapOf<String, Any?>()
        map["description"] = findViewById<EditText>(R.id.etProblem).text.toString()
        map["isUploadLog"] = findViewById<Switch>(R.id.swith_uploading).isChecked
        map["logUrl"] = userInfoViewModel.uploadFile.value?.data?.path//日志Url
        map["modelId"] = DataManager.defaultCarInfoBean?.vehicleId
        map["modelName"] = DataManager.defaultCarInfoBean?.modelName
        map["phoneNumber"] = findViewById<TextView>(R.id.tvPhone).text//手机号

        val uploadImg = userInfoViewModel.uploadImg.value
        map["picUrls"] = arrayOf(uploadImg?.data?.path)
        // Fixed feedback type and terminal codes are sent with every request.
        map["type"] = 3//反馈类型
        map["terminal"] = 1 //终端
        map["vin"] = DataManager.defaultCarInfoBean?.vin//车辆vin
        userInfoViewModel.feedback(ToJsonFactory.toJson(map))
    }

}
