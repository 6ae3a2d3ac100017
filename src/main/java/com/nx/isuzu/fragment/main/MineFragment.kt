package com.nx.isuzu.fragment.main

import android.Manifest
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.nx.isuzu.R
import com.nx.isuzu.activity.AboutActivity
import com.nx.isuzu.activity.CarManagerActivity
import com.nx.isuzu.activity.MessageCenterActivity
import com.nx.isuzu.activity.MyInfoActivity
import com.nx.isuzu.activity.QrScanLoginVehicleActivity
import com.nx.isuzu.activity.ResetSafeActivity
import com.nx.isuzu.activity.VehicleOtaActivity
import com.nx.isuzu.base.BaseLazyFragment
import com.nx.isuzu.model.MessagePageData
import com.nx.isuzu.utils.CarAutoHelper
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.ISuZuDateUtils
import com.nx.isuzu.utils.ISuZuUtils
import com.nx.isuzu.viewModel.InfoCenterViewModel
import com.nx.isuzu.viewModel.ThirdFragmentViewModel
import com.nx.kv.baselibrary.BaseApplication
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.qmui.util.QMUINotchHelper
import com.nx.kv.cc.qmui.util.QMUIStatusBarHelper
import com.nx.kv.commonextensions.click
import com.nx.kv.commonextensions.gone
import com.nx.kv.commonextensions.show
import com.nx.kv.commonutils.GlideUtils
import com.nx.kv.commonutils.JsonUtils
import com.nx.kv.commonutils.NetWorkUtils
import com.nx.kv.muserinfo.model.CarModelPageData
import com.nx.kv.muserinfo.model.CarsModel
import com.nx.kv.muserinfo.model.UserInfoBean
import com.nx.kv.muserinfo.viewModel.CarsManageViewModel
import com.nx.kv.muserinfo.viewModel.UserInfoViewModel
import org.jetbrains.anko.startActivity

class MineFragment : BaseLazyFragment() {

    private var lastRequestedAvatarKey: String? = null
    private var lastRequestedMallConfigModelCode: String? = null
    private var remoteUpgradeEnabled: Boolean = false

    /**
     * NONE skips synchronization, since these are touched from fragment callbacks. setView
     * attaches this fragment to the view model.
     */
    private val userInfoViewModel: UserInfoViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(UserInfoViewModel::class.java).apply {
            setView(this@MineFragment)
        }
    }
    private val infoCenterViewModel: InfoCenterViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(InfoCenterViewModel::class.java).apply {
            setView(this@MineFragment)
        }
    }
    private val carsManageViewModel: CarsManageViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(CarsManageViewModel::class.java).apply {
            setView(this@MineFragment)
        }
    }
    private val thirdFragmentViewModel: ThirdFragmentViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(ThirdFragmentViewModel::class.java).apply {
            setView(this@MineFragment)
        }
    }

    override fun getLayoutId() = R.layout.main_mine_fragment_layout

    override fun initData(savedInstanceState: Bundle?) {
        setStatisticsId("05P")
        applyHeaderInset()
    }

    override fun bindEvent() {
        requireView().findViewById<FrameLayout>(R.id.edit_entry).click { openProfile() }
        requireView().findViewById<FrameLayout>(R.id.scan_entry).click {
            openLoggedInOnly {
                // The QR scanner opens only after the camera permission is granted.
                rxPermissions.request(Manifest.permission.CAMERA).subscribe { granted ->
                    if (granted == true) {
                        activity!!.startActivity<QrScanLoginVehicleActivity>()
                    } else {
                        L.showShort("亲，同意了权限才能更好的使用软件哦")
                    }
                }
            }
        }
        requireView().findViewById<LinearLayout>(R.id.message_card).click { openMessageCenter() }
        requireView().findViewById<RelativeLayout>(R.id.message_card_header).click { openMessageCenter() }
        requireView().findViewById<LinearLayout>(R.id.system_message_row).click { openMessageCenter() }
        requireView().findViewById<LinearLayout>(R.id.activity_message_row).click { openMessageCenter() }
        requireView().findViewById<RelativeLayout>(R.id.my_vehicle_card).click {
            activity!!.startActivity<CarManagerActivity>("flag" to "MineFragment")
        }
        requireView().findViewById<LinearLayout>(R.id.reset_safe_entry).click {
            openLoggedInOnly {
                realName { passed ->
                    if (passed) {
                        activity!!.startActivity<ResetSafeActivity>()
                    }
                }
            }
        }
        requireView().findViewById<LinearLayout>(R.id.vehicle_ota_entry).click {
            openLoggedInOnly {
                if (!hasVehicle()) {
                    L.showShort("请添加车辆")
                } else {
                    activity!!.startActivity<VehicleOtaActivity>()
                }
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.about_entry).click {
            activity!!.startActivity<AboutActivity>()
        }
    }

    override fun initRecyclerView() {
        val topInset = getTopInset()
        val swipeLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
        swipeLayout.setColorSchemeResources(
            android.R.color.holo_green_dark,
            android.R.color.holo_blue_dark,
            android.R.color.holo_orange_dark
        )
        // The spinner starts 8dp below the top inset and settles 64dp below it. At density 2 with
        // a 24px inset, that is 40px and 152px.
        swipeLayout.setProgressViewOffset(false, dpToPx(8) + topInset, topInset + dpToPx(64))
        swipeLayout.setOnRefreshListener { refreshMinePage() }
    }

    override fun dataObserver() {
        carsManageViewModel.carsModel.observe(this, Observer { carsModel ->
            updateVehicleData(carsModel)
        })
        userInfoViewModel.userInfoBean.observe(this, Observer { userInfoBean ->
            DataManager.userInfoBean = userInfoBean
            renderProfileSection()
        })
        infoCenterViewModel.infoReadCountModel.observe(this, Observer { readCountModel ->
            val unreadCount = readCountModel?.data?.sumBy { it.count ?: 0 } ?: 0
            requireView().findViewById<TextView>(R.id.message_count).text = "$unreadCount 条"
            if (unreadCount > 0) {
                requireView().findViewById<View>(R.id.message_dot).show()
            } else {
                requireView().findViewById<View>(R.id.message_dot).gone()
            }
        })
        infoCenterViewModel.latestSystemMessage.observe(this, Observer { latestSystemMessage ->
            renderMessageTime(requireView().findViewById<TextView>(R.id.system_message_time), latestSystemMessage)
        })
        infoCenterViewModel.latestActivityMessage.observe(this, Observer { latestActivityMessage ->
            renderMessageTime(requireView().findViewById<TextView>(R.id.activity_message_time), latestActivityMessage)
        })
        thirdFragmentViewModel.mallConfigModel.observe(this, Observer { mallConfigModel ->
            remoteUpgradeEnabled = mallConfigModel?.data?.remoteUpgrade == true
            renderVehicleSection()
        })
    }

    override fun getNetData() {
        refreshMinePage()
    }

    override fun onResume() {
        super.onResume()
        renderPageState()
        // onResume always re-renders but only refreshes while shown. Show and hide transactions do
        // not trigger onResume, so onHiddenChanged handles that case.
        if (!isHidden) {
            refreshMinePage()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            renderPageState()
            refreshMinePage()
        }
    }

    override fun hideProgress() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout)?.isRefreshing = false
    }

    private fun refreshMinePage() {
        renderPageState()
        // Experience mode makes no network calls. User info comes from a bundled JSON file and the
        // page is rendered again with it.
        if (BaseApplication.experienceMode == true) {
            loadExperienceUserInfo()
            renderPageState()
            hideProgress()
            return
        }
        // Offline, the spinner is stopped and the cached page data stays as it is.
        if (!NetWorkUtils.hasNetwork(context)) {
            hideProgress()
            return
        }

        val token = DataManager.loginInfoBean?.data?.hash
        userInfoViewModel.getUserInfo(token)
        // User info is requested even without a token, but cars are requested only with one.
        if (!token.isNullOrEmpty()) {
            carsManageViewModel.getUserCars(token, 1, 10000)
        }
        requestMallConfigIfNeeded()
        infoCenterViewModel.getReadCount(token)
        infoCenterViewModel.getLatestSystemMessage(token)
        infoCenterViewModel.getLatestActivityMessage(token)
        hideProgress()
    }

    private fun renderPageState() {
        renderProfileSection()
        renderVehicleSection()
        renderMessageTime(requireView().findViewById<TextView>(R.id.system_message_time), infoCenterViewModel.latestSystemMessage.value)
        renderMessageTime(requireView().findViewById<TextView>(R.id.activity_message_time), infoCenterViewModel.latestActivityMessage.value)
        val messageCount = requireView().findViewById<TextView>(R.id.message_count)
        // This fills the count before the first response arrives, so the label is never blank.
        if (messageCount.text.isNullOrBlank()) {
            messageCount.text = "0 条"
        }
    }

    private fun renderProfileSection() {
        val phoneText = maskPhoneNumber(DataManager.userInfoBean?.data?.phoneNumber)
        val nickName = DataManager.userInfoBean?.data?.nickName?.trim().orEmpty()
        // The name falls back from nickname to masked phone, and then to the placeholder.
        requireView().findViewById<TextView>(R.id.mine_name).text = nickName.ifEmpty { phoneText.ifEmpty { "示例品牌用户" } }
        requireView().findViewById<TextView>(R.id.mine_phone).text = if (phoneText.isEmpty()) "请完善个人信息" else phoneText

        if (BaseApplication.experienceMode == true) {
            // The key is cleared so a real avatar is loaded again once experience mode ends.
            lastRequestedAvatarKey = null
            requireView().findViewById<ImageView>(R.id.ivMineAvatar).setImageResource(R.mipmap.default_avatar)
            return
        }

        val avatarPath = DataManager.userInfoBean?.data?.headImgUrl?.trim().orEmpty()
        if (avatarPath.isEmpty()) {
            // An empty path shows the default image only if no avatar was ever requested, so a
            // previously loaded avatar stays on screen.
            if (lastRequestedAvatarKey.isNullOrEmpty()) {
                requireView().findViewById<ImageView>(R.id.ivMineAvatar).setImageResource(R.mipmap.default_avatar)
            }
        } else {
            // The key joins the path with DataManager.avatarRevision, so the same path with a new
            // revision still reloads. For example, "a.png#3" becomes "a.png#4". An unchanged key
            // skips Glide, so repeated renders do not restart the load.
            val avatarDisplayKey = "$avatarPath#${DataManager.avatarRevision}"
            if (avatarDisplayKey != lastRequestedAvatarKey) {
                lastRequestedAvatarKey = avatarDisplayKey
                val displayUrl = DataManager.resolveAvatarDisplayUrl(avatarPath)
                GlideUtils.loadCircleImageViewKeepCurrentAndErr(
                    displayUrl,
                    requireView().findViewById<ImageView>(R.id.ivMineAvatar),
                    R.mipmap.default_avatar,
                    R.mipmap.default_avatar,
                    avatarDisplayKey
                )
            }
        }
    }

    private fun renderVehicleSection() {
        // unbound is true when the default car has a non-empty VIN, and the true branch shows that
        // car's name and image.
        val unbound = hasVehicle()
        requireView().findViewById<RelativeLayout>(R.id.my_vehicle_card).show()
        requireView().findViewById<LinearLayout>(R.id.vehicle_action_container).show()
        if (remoteUpgradeEnabled) {
            requireView().findViewById<LinearLayout>(R.id.vehicle_ota_entry).show()
        } else {
            requireView().findViewById<LinearLayout>(R.id.vehicle_ota_entry).gone()
        }
        val carInfo = DataManager.defaultCarInfoBean
        val vehicleName = if (unbound) buildVehicleName(carInfo) else "未绑定车辆"
        requireView().findViewById<TextView>(R.id.vehicle_name).text = vehicleName
        requireView().findViewById<TextView>(R.id.vehicle_name).setTextColor(
            Color.parseColor(if (unbound) "#000000" else "#005EFF")
        )
        requireView().findViewById<ImageView>(R.id.vehicle_image).setImageResource(
            if (unbound) resolveVehicleImage(carInfo) else R.mipmap.default_car
        )
        updateVehicleNameMaxWidth()
    }

    // 根据父容器(vehicle_name_container)实际宽度动态限制 vehicle_name 的最大宽度，
    // 确保车名超长时不会顶到右侧箭头
    private fun updateVehicleNameMaxWidth() {
        val container = requireView().findViewById<RelativeLayout>(R.id.vehicle_name_container)
        // The widths are read in post so they are measured after layout. If either width is still
        // 0, the previous maxWidth is kept. For example, a 300px container and a 24px chevron give
        // a maxWidth of 276px.
        container?.post {
            val containerWidth = requireView().findViewById<RelativeLayout>(R.id.vehicle_name_container)?.width ?: 0
            val arrowWidth = requireView().findViewById<ImageView>(R.id.vehicle_chevron)?.width ?: 0
            if (containerWidth > 0 && arrowWidth > 0) {
                val nameView = requireView().findViewById<TextView>(R.id.vehicle_name)
                nameView.maxWidth = (containerWidth - arrowWidth).coerceAtLeast(0)
            }
        }
    }

    private fun updateVehicleData(carsModel: CarsModel?) {
        // DataManager is updated first because the mall config request and the vehicle render both
        // read the default car from it.
        DataManager.updateCurrentCars(carsModel)
        requestMallConfigIfNeeded()
        renderVehicleSection()
    }

    private fun requestMallConfigIfNeeded() {
        // A blank or whitespace-only model code counts as no model code.
        val modelCode = DataManager.defaultCarInfoBean?.modelCode?.trim()?.takeIf { it.isNotEmpty() }
        if (modelCode == null) {
            // Without a model code the OTA entry is hidden. It re-renders only when the flag
            // actually changes.
            if (remoteUpgradeEnabled) {
                remoteUpgradeEnabled = false
                renderVehicleSection()
            }
            return
        }
        // The same model code is not requested twice, so the flag keeps the value from the last
        // response for that code.
        if (modelCode == lastRequestedMallConfigModelCode) {
            return
        }
        lastRequestedMallConfigModelCode = modelCode
        // The flag is cleared while a new model's config is pending, so the OTA entry shows only
        // after a response with remoteUpgrade true.
        remoteUpgradeEnabled = false
        thirdFragmentViewModel.getMallConfig(modelCode)
    }

    private fun renderMessageTime(targetView: View?, messagePageData: MessagePageData?) {
        // A null view or a view that is not a TextView is ignored. A blank formatted date falls
        // back to "暂无消息".
        val label = (targetView as? TextView) ?: return
        label.text = messagePageData?.sendTime
            ?.let { ISuZuDateUtils.getDateV2(it) }
            ?.takeIf { it.isNotBlank() }
            ?: "暂无消息"
    }

    fun hasVehicle(): Boolean = !DataManager.defaultCarInfoBean?.vin.isNullOrEmpty()

    /**
     * In experience mode the action is skipped and a login hint is shown instead.
     */
    fun openLoggedInOnly(action: () -> Unit) {
        if (BaseApplication.experienceMode == true) {
            L.showShort("请先登录，体验模式不可用")
            return
        }
        action()
    }

    private fun openProfile() {
        openLoggedInOnly {
            activity!!.startActivity<MyInfoActivity>()
        }
    }

    private fun openMessageCenter() {
        openLoggedInOnly {
            activity!!.startActivity<MessageCenterActivity>()
        }
    }

    private fun maskPhoneNumber(phoneNumber: String?): String {
        val normalizedPhone = phoneNumber?.replace(" ", "").orEmpty()
        // Spaces are removed first. A number shorter than 7 characters is returned unmasked, and
        // 13812345678 becomes 138****5678.
        if (normalizedPhone.length < 7) {
            return normalizedPhone
        }
        return normalizedPhone.replaceRange(3, 7, "****")
    }

    private fun buildVehicleName(carInfo: CarModelPageData?): String {
        val displayName = when {
            // The name is taken from modelName, then seriesName, then the plate/VIN helper, and
            // finally "我的车辆" if all are empty.
            carInfo?.modelName?.trim().orEmpty().isNotEmpty() -> carInfo?.modelName?.trim().orEmpty()
            carInfo?.seriesName?.trim().orEmpty().isNotEmpty() -> carInfo?.seriesName?.trim().orEmpty()
            else -> ISuZuUtils.getLicensePlate(carInfo?.licensePlate, carInfo?.vin)
        }
        return displayName.ifEmpty { "我的车辆" }
    }

    private fun resolveVehicleImage(carInfo: CarModelPageData?): Int {
        val image = CarAutoHelper.carImageFrom(carInfo?.seriesName)
        // The generic placeholder image is swapped for R.mipmap.new_d_max_car.
        return if (image == R.mipmap.car_place_hold) R.mipmap.new_d_max_car else image
    }

    private fun applyHeaderInset() {
        val inset = getTopInset()
        val header = requireView().findViewById<RelativeLayout>(R.id.mine_header)
        header?.setPadding(header.paddingLeft, inset, header.paddingRight, header.paddingBottom)
        header?.requestLayout()
    }

    private fun getTopInset(): Int {
        val hostActivity = activity
        return if (hostActivity != null) {
            // The larger of the status bar height and the notch safe inset is used, so the header
            // clears both.
            maxOf(getStatusBarHeight(), QMUINotchHelper.getSafeInsetTop(hostActivity))
        } else {
            getStatusBarHeight()
        }
    }

    private fun getStatusBarHeight(): Int {
        val hostContext = context
        // This returns 0 when the fragment has no context.
        return if (hostContext != null) QMUIStatusBarHelper.getStatusbarHeight(hostContext) else 0
    }

    private fun dpToPx(dp: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            resources.displayMetrics
        ).toInt()
    }

    private fun loadExperienceUserInfo() {
        val currentActivity = activity
        if (currentActivity != null) {
            val json = JsonUtils.getJson("experiencedata/userinfo.json", currentActivity)
            // With no activity attached, userInfoBean is left unchanged.
            DataManager.userInfoBean = JsonUtils.parseObject(json, UserInfoBean::class.java)
        }
    }
}
