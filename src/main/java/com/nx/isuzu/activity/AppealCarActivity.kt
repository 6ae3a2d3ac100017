/*
 * Lets a user file an appeal about a vehicle by entering a reason and picking four photos (driving
 * licence front and back, ID card front and back), or shows an appeal that was already filed in a
 * read-only form. The relationId intent extra picks the mode: when it is present, the view model
 * loads the appeal detail and dataObserver fills in the reason and images; when it is absent, the
 * text watcher and onActivityResult keep the submit button's state current. Each image slot has
 * its own request code, which passes through the source sheet and the picker and comes back to
 * onActivityResult, where the chosen local path is stored. Submitting starts one upload per file,
 * collects the returned paths in hashMap and sends a single JSON request once all four are in; on
 * success the screen moves to CarManagerActivity.
 */
package com.nx.isuzu.activity

import android.Manifest
import android.app.Activity
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.ISUZUImageSourceSheetHelper
import com.nx.isuzu.viewModel.AddCarViewModel
import com.nx.isuzu.widget.CommonBottomButtonBarView
import com.nx.kv.baselibrary.log.L
import com.nx.kv.commonextensions.click
import com.nx.kv.commonextensions.gone
import com.nx.kv.commonextensions.show
import com.nx.kv.commonutils.GlideUtils
import com.nx.kv.muserinfo.model.UploadImg
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import com.nx.kv.projectstructureutils.base.net.ApiSubscriber
import com.nx.kv.projectstructureutils.base.net.BaseUrlUtils
import com.nx.kv.projectstructureutils.base.net.NetError
import com.nx.kv.projectstructureutils.base.net.RetrofitManager
import com.nx.kv.projectstructureutils.base.net.XApi
import com.nx.kv.muserinfo.http.ApiService
import com.nx.kv.thirdpartyutils.download.utils.BucketHelper
import com.nx.kv.thirdpartyutils.picture.PictureSelector
import com.nx.kv.thirdpartyutils.picture.config.PictureMimeType
import com.nx.kv.thirdpartyutils.picture.entity.LocalMedia
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlinx.android.synthetic.main.activity_appeal_car.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Implements TextWatcher itself so the reason field can be registered directly; only
 * afterTextChanged does any work.
 */
class AppealCarActivity : BaseActivity(), TextWatcher {

    /**
     * Local paths of the chosen images, one per slot; each stays null until onActivityResult fills
     * its slot, and both submitAppeal and updateSubmitState treat null as not yet chosen.
     */
    private var drivingLicense1Path: String? = null
    private var drivingLicense2Path: String? = null
    private var idPic1Path: String? = null
    private var idPic2Path: String? = null

    /**
     * LazyThreadSafetyMode.NONE skips synchronization; on first access the view model is fetched
     * for this activity and setView attaches the activity to it.
     */
    private val addCarViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(AddCarViewModel::class.java).apply {
            setView(this@AppealCarActivity)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        setStatisticsId("0206P")
        window.statusBarColor = Color.parseColor("#F6F7F8")
        window.navigationBarColor = Color.parseColor("#F6F7F8")
        appealHeader.setOnBackActionClickListener { finish() }
        findViewById<CommonBottomButtonBarView>(R.id.appealBottomButtonBar).primaryButtonView.setText("提交申诉")
        // A non-empty relationId means an appeal already exists, so the form is locked and its
        // saved content is fetched; without it the user is filing a first appeal, so the watcher
        // is attached.
        if (!intent.getStringExtra("relationId").isNullOrEmpty()) { //申诉中
            showReadOnlyState()
            addCarViewModel.getAppealDetail(intent.getStringExtra("relationId"))
        } else { //初次申诉
            reason.addTextChangedListener(this)
            // Runs once so the button starts in the state for an empty reason and no photos.
            updateSubmitState()
        }
    }

    override fun bindEvent() {
        // Each upload area passes its own request code, which comes back in onActivityResult and
        // decides which path field and which views receive the picked image.
        driving_license1_r.click { selectImage(REQUEST_DRIVING_LICENSE_FRONT) }
        driving_license2_r.click { selectImage(REQUEST_DRIVING_LICENSE_REVERSE) }
        id_pic1_r.click { selectImage(REQUEST_ID_CARD_FRONT) }
        id_pic2_r.click { selectImage(REQUEST_ID_CARD_REVERSE) }
        findViewById<CommonBottomButtonBarView>(R.id.appealBottomButtonBar).primaryButtonView.click { submitAppeal() }
    }

    /**
     * 已提交的申诉：上传区域只读，原因和上传状态都不能再编辑。
     */
    private fun showReadOnlyState() {
        // Switches every slot from placeholder to image container up front, so the images that
        // dataObserver loads later have a visible place to appear.
        showSelectedImage(driving_license1_f, driving_license1_s)
        showSelectedImage(driving_license2_f, driving_license2_s)
        showSelectedImage(id_pic1_f, id_pic1_s)
        showSelectedImage(id_pic2_f, id_pic2_s)
        driving_license1_r.isClickable = false
        driving_license2_r.isClickable = false
        id_pic1_r.isClickable = false
        id_pic2_r.isClickable = false
        // 0 is View.NOT_FOCUSABLE, so the reason can be shown but not edited; hiding the bottom
        // bar removes the only way to submit.
        reason.setFocusable(0)
        findViewById<CommonBottomButtonBarView>(R.id.appealBottomButtonBar).gone()
    }

    private fun selectImage(requestCode: Int) {
        // The sheet offers camera or album, and both branches keep the same request code.
        ISUZUImageSourceSheetHelper.show(
            this,
            { showCameraSelect(requestCode) },
            { showAlbumSelectView(requestCode) }
        )
    }

    private fun showAlbumSelectView(requestCode: Int) {
        // The gallery opens only after storage permissions are granted; it is set to exactly one
        // image, shows no camera tile and has cropping and compression turned on.
        doTaskAfterStoragePermission {
            PictureSelector.create(this)
                .openGallery(1)
                .theme(R.style.picture_default_style)
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(1)
                .previewImage(true)
                .previewVideo(false)
                .enablePreviewAudio(false)
                .isCamera(false)
                .isZoomAnim(true)
                .enableCrop(true)
                .compress(true)
                .synOrAsy(true)
                .glideOverride(160, 160)
                .hideBottomControls(true)
                .isGif(true)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(false)
                .showCropFrame(true)
                .showCropGrid(false)
                .openClickSound(false)
                .selectionMedia(null)
                .minimumCompressSize(100)
                .forResult(requestCode)
        }
    }

    private fun showCameraSelect(requestCode: Int) {
        // Only camera permission is requested here; the captured photo goes through the same crop
        // and compression settings as album picks.
        rxPermissions.request(Manifest.permission.CAMERA).subscribe {
            if (it) {
                PictureSelector.create(this)
                    .openCamera(PictureMimeType.ofImage())
                    .enableCrop(true)
                    .compress(true)
                    .synOrAsy(true)
                    .freeStyleCropEnabled(true)
                    .circleDimmedLayer(false)
                    .showCropFrame(true)
                    .showCropGrid(false)
                    .minimumCompressSize(100)
                    .forResult(requestCode)
            } else {
                L.showShort("亲，同意了权限才能更好的使用软件哦")
            }
        }
    }

    private fun doTaskAfterStoragePermission(task: () -> Unit) {
        // The task runs only when every requested permission is granted; a denial shows a toast
        // and drops the task without asking again.
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe {
                if (it) {
                    task()
                } else {
                    L.showShort("亲，同意了权限才能更好的使用软件哦")
                }
            }
    }

    private fun submitAppeal() {
        // Checks run in form order and stop at the first gap, so the user sees one message at a
        // time.
        if (reason.text.isNullOrEmpty()) {
            L.showShort("请填写申诉原因")
            return
        }
        if (drivingLicense1Path == null) {
            L.showShort("请上传驾驶证正面")
            return
        }
        if (drivingLicense2Path == null) {
            L.showShort("请上传驾驶证背面")
            return
        }
        if (idPic1Path == null) {
            L.showShort("请上传身份证正面")
            return
        }
        if (idPic2Path == null) {
            L.showShort("请上传身份证背面")
            return
        }
        showDialog()
        // 将所需要上传的文件路径列表（本地路径）
        val pathList = listOf(
            drivingLicense1Path.orEmpty(),
            drivingLicense2Path.orEmpty(),
            idPic1Path.orEmpty(),
            idPic2Path.orEmpty()
        )
        // keyList and pathList are matched by index, so the upload of pathList[i] is stored under
        // keyList[i]; both lists must keep the same order and length.
        val keyList = listOf(
            "drivingLicense1",
            "drivingLicense2",
            "IDPic1",
            "IDPic2"
        )
        // Clears the entries from any earlier attempt so the size check below counts only this
        // submission's four uploads.
        hashMap.clear()
        Observable.fromIterable(keyList.withIndex())
            .flatMap {
                getObservable(File(pathList[it.index]), it.value)
            }.subscribeOn(Schedulers.io())//发送来自那个线程 - 任务的调度
            .subscribe {
                // Each finished upload emits once, but the request is sent only when the map holds
                // exactly four entries: after three uploads the size is 3 and nothing happens; the
                // fourth makes it 4, and then five more fields raise it to 9.
                if (hashMap.size == keyList.size) {
                    hideDialog()
                    hashMap["appealType"] = intent.getStringExtra("appealType")
                    hashMap["vehicleId"] = intent.getStringExtra("vehicleId")
                    // The login hash and phone number come from DataManager and are stored as null
                    // when those beans or their data are absent.
                    hashMap["hash"] = DataManager.loginInfoBean?.data?.hash
                    hashMap["phoneNumber"] = DataManager.userInfoBean?.data?.phoneNumber
                    hashMap["reason"] = reason.text.toString()
                    // ToJsonFactory turns the map into the request body; the result arrives
                    // through appealCarModel in dataObserver.
                    addCarViewModel.appealCar(ToJsonFactory.toJson(hashMap))
                }
            }
    }

    //通过本地路径，拿到文件流，再去调用上传图片的接口
    private fun getObservable(file: File, key: String): Observable<String> {
        // Wraps a single upload as an Observable that emits the server path once on success; on
        // failure it hides the dialog and shows a toast without emitting, so the map in
        // submitAppeal stays below four entries for that attempt.
        return Observable.create(
            ObservableOnSubscribe<String> { emitter ->
                //file：本地文件路径
                val requestBody: RequestBody =
                    RequestBody.create(MediaType.parse("multipart/form-data"), file)
                // The multipart form carries the file under the part name "file" plus an
                // uploadPath field set to "Appeal".
                val multipartBody: MultipartBody = MultipartBody.Builder()
                    .addFormDataPart("file", file.name, requestBody)
                    .addFormDataPart("uploadPath", "Appeal")
                    .setType(MultipartBody.FORM)
                    .build()
                RetrofitManager.getInstance()
                    .getApiService(BaseUrlUtils.toGenericDomainBaseUrl("https://api-tsp1.automaker.example"), ApiService::class)
                    .uploadFile(multipartBody.parts())
                    .compose(XApi.getScheduler())
                    .compose(XApi.getApiTransformer())
                    .subscribe(object : ApiSubscriber<UploadImg>() {
                        override fun onFail(error: NetError) {
                            hideDialog()
                            L.showShort("图片上传失败，请重试...")
                        }

                        override fun onSuccess(model: UploadImg) {
                            // The path is written into the shared map before it is emitted, which
                            // lets the subscriber in submitAppeal count finished uploads by map
                            // size.
                            hashMap[key] = model.data?.path
                            emitter.onNext(model.data?.path.orEmpty())
                        }
                    })
            })
    }


    override fun dataObserver() {
        // Fires after appealCar returns: CarManagerActivity is started with
        // FLAG_ACTIVITY_REORDER_TO_FRONT and a flag extra naming this activity, and then this
        // screen finishes.
        addCarViewModel.appealCarModel.observe(this as LifecycleOwner, Observer {
            L.i("申诉成功")
            val intent = Intent(this, CarManagerActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            intent.putExtra("flag", "AppealCarActivity")
            startActivity(intent)
            finish()
        })
        addCarViewModel.appealModel.observe(this as LifecycleOwner, Observer {
            // Fills the locked form from the fetched detail with null-safe access; each stored
            // image reference goes through BucketHelper.transform, and whatever its callback
            // receives is loaded into the matching image view.
            reason.setText(it?.data?.reason, TextView.BufferType.SPANNABLE)
            BucketHelper.transform(it?.data?.drivingLicense1) {
                loadUploadedImage(it, driving_license1_img)
            }
            BucketHelper.transform(it?.data?.drivingLicense2) {
                loadUploadedImage(it, driving_license2_img)
            }
            BucketHelper.transform(it?.data?.IDPic1) {
                loadUploadedImage(it, id_pic1_img)
            }
            BucketHelper.transform(it?.data?.IDPic2) {
                loadUploadedImage(it, id_pic2_img)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and empty results leave the current slot unchanged.
        if (resultCode != Activity.RESULT_OK) return
        val selectedImage = PictureSelector.obtainMultipleResult(data).firstOrNull() ?: return
        val path = selectedResultPath(selectedImage)
        // Request codes other than the four in the companion object store nothing, but the button
        // state below is still refreshed.
        when (requestCode) {
            REQUEST_DRIVING_LICENSE_FRONT -> {
                drivingLicense1Path = path
                loadSelectedImage(path, driving_license1_f, driving_license1_s, driving_license1_img)
            }
            REQUEST_DRIVING_LICENSE_REVERSE -> {
                drivingLicense2Path = path
                loadSelectedImage(path, driving_license2_f, driving_license2_s, driving_license2_img)
            }
            REQUEST_ID_CARD_FRONT -> {
                idPic1Path = path
                loadSelectedImage(path, id_pic1_f, id_pic1_s, id_pic1_img)
            }
            REQUEST_ID_CARD_REVERSE -> {
                idPic2Path = path
                loadSelectedImage(path, id_pic2_f, id_pic2_s, id_pic2_img)
            }
        }
        updateSubmitState()
    }

    private fun selectedResultPath(selectedImage: LocalMedia): String {
        return when {
            // Prefers the compressed file, then the cropped one, then the original: an image with
            // both compressPath and cutPath set gives compressPath, and one with neither gives
            // path.
            !selectedImage.compressPath.isNullOrEmpty() -> selectedImage.compressPath
            !selectedImage.cutPath.isNullOrEmpty() -> selectedImage.cutPath
            else -> selectedImage.path
        }
    }

    private fun loadSelectedImage(path: String?, placeholder: View, selectedContainer: View, imageView: ImageView) {
        showSelectedImage(placeholder, selectedContainer)
        loadUploadedImage(path, imageView)
    }

    private fun loadUploadedImage(path: String?, imageView: ImageView) {
        // A null or empty path is ignored and the image view stays as it was; the call passes 8
        // and the same drawable for both of its drawable arguments.
        if (path.isNullOrEmpty()) return
        GlideUtils.loadRoundImageViewHolderAndErr(path, imageView, 8, R.drawable.image_general, R.drawable.image_general)
    }

    private fun showSelectedImage(placeholder: View, selectedContainer: View) {
        placeholder.gone()
        selectedContainer.show()
    }

    private fun updateSubmitState() {
        // The reason text uses 16sp when it has content and 14sp when it is empty.
        val hasReason = !reason.text.isNullOrEmpty()
        reason.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (hasReason) 16f else 14f)
        val allUploaded = drivingLicense1Path != null &&
            drivingLicense2Path != null &&
            idPic1Path != null &&
            idPic2Path != null
        // The button is disabled while the reason is empty or any of the four paths is null; for
        // example, a filled reason with three photos still gives setDisable(true).
        findViewById<CommonBottomButtonBarView>(R.id.appealBottomButtonBar).primaryButtonView.setDisable(!hasReason || !allUploaded)
    }

    override fun afterTextChanged(s: Editable?) {
        updateSubmitState()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_appeal_car
    }

    /**
     * Shared between submitAppeal and the upload callbacks: it first holds the four uploaded paths
     * under the keyList names, then the extra request fields added just before sending.
     */
    val hashMap = HashMap<String, Any?>()
    override fun getNetData() {
    }

    companion object {
        /**
         * Request codes that identify the four image slots in onActivityResult; they must stay
         * distinct from one another.
         */
        private const val REQUEST_DRIVING_LICENSE_FRONT = 10001
        private const val REQUEST_DRIVING_LICENSE_REVERSE = 10002
        private const val REQUEST_ID_CARD_FRONT = 10003
        private const val REQUEST_ID_CARD_REVERSE = 10004
    }

}
