/*
 * Shows a map screen with the user's own position, the default vehicle's last reported position
 * and nearby dealers as markers, and offers a vehicle command, navigation and a dealer call.
 * getNetData asks for the car's real-time data; the carRealTimeModel observer then drops the car
 * marker, moves the camera, reverse-geocodes the address and requests dealers around the car. The
 * dealer observer adds one marker per dealer titled with its id, and onMarkerClick uses that title
 * to find the dealer again. Position fixes come through the LocationSource pair
 * activate/deactivate and land in onLocationChanged, which updates the shared current coordinates
 * and preferences. init() must run, from onResume, before the map exists or any location fix can
 * arrive.
 */
package com.nx.isuzu.fragment.main

import android.Manifest
import android.annotation.SuppressLint
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.com.welsavo.aifengxing.extensions.eventId
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.LocationSource
import com.amap.api.maps.MapView
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.blankj.rxbus.RxBus
import com.solbedor.libpki.PkiManager
import com.nx.isuzu.IApplication
import com.nx.isuzu.R
import com.nx.isuzu.activity.AddCarActivity
import com.nx.isuzu.activity.CarManagerActivity
import com.nx.isuzu.activity.DealerListActivity
import com.nx.isuzu.activity.ElectricFenceActivity
import com.nx.isuzu.activity.PoiSearchActivity
import com.nx.isuzu.activity.firstUsePin
import com.nx.isuzu.base.BaseLazyFragment
import com.nx.isuzu.model.DealerRangeInfoModel
import com.nx.isuzu.model.DealerRangeInfoPageData
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.ISuZuDateUtils
import com.nx.isuzu.viewModel.DealerViewModel
import com.nx.kv.baselibrary.BaseApplication
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.mapAlertChooser.MapAlertChooser
import com.nx.kv.cc.qmui.layout.QMUILinearLayout
import com.nx.kv.cc.qmui.widget.dialog.QMUITipDialog
import com.nx.kv.cc.qmui.widget.roundwidget.QMUIRoundButton
import com.nx.kv.cc.qmui.widget.roundwidget.QMUIRoundLinearLayout
import com.nx.kv.cc.qmui.widget.roundwidget.QMUIRoundRelativeLayout
import com.nx.kv.cc.widget.DialogUtil
import com.nx.kv.commonextensions.click
import com.nx.kv.commonextensions.clickExperienceMode
import com.nx.kv.commonextensions.gone
import com.nx.kv.commonextensions.setEText
import com.nx.kv.commonextensions.show
import com.nx.kv.commonutils.JsonUtils
import com.nx.kv.commonutils.PrefUtils
import com.nx.kv.mlocationinfo.viewModel.CarsFenceViewModel
import com.nx.kv.muserinfo.model.CarRealTimeModel
import com.nx.kv.muserinfo.viewModel.CarsManageViewModel
import com.nx.kv.muserinfo.viewModel.SaveCodeViewModel
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import com.nx.kv.remote.viewModel.RemoteViewModel
import io.reactivex.Observable
import org.jetbrains.anko.support.v4.startActivity
import java.util.Locale

/**
 * One instance plays every map role: location source for the map, receiver of location fixes,
 * marker click handler and reverse-geocode listener, so all of these callbacks write to the same
 * coordinate fields below.
 */
@Suppress("SwallowedException", "ComplexMethod", "LongMethod")
@SuppressLint("InflateParams")
class SecondFragment : BaseLazyFragment(), LocationSource,
    AMapLocationListener, AMap.OnMarkerClickListener,
    GeocodeSearch.OnGeocodeSearchListener {
    /**
     * LazyThreadSafetyMode.NONE skips locking, so each view model is created on first read from
     * this fragment's lifecycle, observer or click code; setView(this) attaches the fragment to
     * the view model at that moment.
     */
    private val carsManageViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this)[CarsManageViewModel::class.java].also {
            it.setView(this)
        }
    }

    private val dealerViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this)[DealerViewModel::class.java].also {
            it.setView(this)
        }
    }

    private val carsFenceViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this)[CarsFenceViewModel::class.java].also {
            it.setView(this)
        }
    }
    val remoteViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this)[RemoteViewModel::class.java].also {
            it.setView(this)
        }
    }
    val saveCodeViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this)[SaveCodeViewModel::class.java].also {
            it.setView(this)
        }
    }

    /**
     * Null until the real-time observer parses the car's coordinates; every read falls back to
     * 0.0, which the distance and camera code treat as no position.
     */
    var carLatitude: Double? = null
    var carLongitude: Double? = null
    /**
     * Progress dialog opened by sendSplashLight and closed by the remoteSendModel and
     * remoteStatusModel observers.
     */
    var tempDialog: QMUITipDialog? = null
    /**
     * Set to true whenever remoteStatusModel reports any status other than CMD_PROCESSING.
     */
    var mStop = false

    /**
     * 0.0 stands for no fix yet; onLocationChanged, showCarInfo, showService and the car observer
     * all test these against zero before using them.
     */
    private var currentLatitude: Double = 0.toDouble()
    private var currentLongitude: Double = 0.toDouble()
    /**
     * Filled by showService from the tapped dealer and read by the service navigation click; null
     * or 0.0 means no dealer was selected.
     */
    private var serviceLatitude: Double? = null
    private var serviceLongitude: Double? = null

    /**
     * Stays null until init() reads the MapView's map in onResume; every use goes through ?., so
     * calls made before then do nothing.
     */
    private var aMap: AMap? = null
    /**
     * Created once in activate and reused; startLocation/stopLocation calls before that are
     * no-ops.
     */
    private var mlocationClient: AMapLocationClient? = null
    private var mLocationOption: AMapLocationClientOption? = null
    /**
     * Built in bindEvent; getAddress does nothing while it is still null.
     */
    private var geocoderSearch: GeocodeSearch? = null
    /**
     * Handed over by the map in activate; onLocationChanged drops every fix while it is null.
     */
    private var mListener: LocationSource.OnLocationChangedListener? = null

    // 经销商详情列表
    private var dealerRangeInfoModel: DealerRangeInfoModel? = null
    /**
     * Latest real-time response; the car navigation click checks its data for null before offering
     * navigation.
     */
    private var carRealTimeModel: CarRealTimeModel? = null

    override fun getLayoutId(): Int =
        R.layout.main_second_fragment_layout

    /**
     * No list on this screen, so the hook is left empty.
     */
    override fun initRecyclerView() {}

    /**
     * Runs the permission request, then forwards the first MapView lifecycle calls so the map is
     * usable when init() fetches it in onResume.
     */
    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        // fl_address stays visible only while the permission request is pending; the subscriber
        // hides it once the user answers.
        view!!.findViewById<LinearLayout>(R.id.fl_address).show()
        getRxPermissions().request(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        ).subscribe {
            view!!.findViewById<LinearLayout>(R.id.fl_address).gone()
            // The emitted flag is false when any requested permission was denied; the screen still
            // loads, with only a toast shown.
            if (!it) {
                L.showShort("亲，同意了权限才能更好的使用软件哦")
            }
        }
        // MapView must receive onCreate with the saved state before its map is read; without it
        // the view stays blank.
        view!!.findViewById<MapView>(R.id.mapView)?.onCreate(savedInstanceState)// 此方法必须重写
        view!!.findViewById<MapView>(R.id.mapView)?.onResume()
        // The statistics id is passed through unchanged to the base class.
        setStatisticsId("04P")
    }

    /**
     * Registers the bus callbacks, the geocoder and every click handler; runs before data arrives,
     * so handlers read fields that may still hold their defaults.
     */
    @SuppressLint("SetTextI18n", "SimpleDateFormat")
    override fun bindEvent() {
        // Sets the command button's visibility from the command list already in DataManager.
        hasFlash()
        RxBus.getDefault()
            .subscribe(
                this,
                "FenceNum",
                object : RxBus.Callback<String>() {
                    // An empty message is ignored, "0" hides the fence badge, and any other text
                    // is shown as the badge count, e.g. "3" displays 3.
                    override fun onEvent(s: String) {
                        L.i(s)
                        if (s.isNotEmpty()) {
                            if (s == "0") {
                                view!!.findViewById<QMUIRoundButton>(R.id.remind_num).gone()
                            } else {
                                view!!.findViewById<QMUIRoundButton>(R.id.remind_num).show()
                                view!!.findViewById<QMUIRoundButton>(R.id.remind_num).setEText(s)
                            }
                        }
                    }
                })

        RxBus.getDefault()
            .subscribe(
                this, "SecondFragmentDialog", object : RxBus.Callback<String>() {
                    override fun onEvent(s: String) {
                        showDialog()
                    }
                })
        // Registered under the same tag as the callback above; this one hides the dialog.
        RxBus.getDefault()
            .subscribe(
                this, "SecondFragmentDialog", object : RxBus.Callback<String>() {
                    override fun onEvent(s: String) {
                        hideDialog()
                    }
                })

        // Tells the map SDK that its privacy notice was shown and accepted before the
        // GeocodeSearch below is constructed.
        MapsInitializer.updatePrivacyShow(context, true, true)
        MapsInitializer.updatePrivacyAgree(context, true)

        // 逆地理编码
        geocoderSearch = GeocodeSearch(activity)
        // Results of getAddress come back to onRegeocodeSearched on this fragment.
        geocoderSearch?.setOnGeocodeSearchListener(this)

        //电子围栏
        view!!.findViewById<ImageView>(R.id.electric_fence).clickExperienceMode {
            eventId("040101B")
            // The default car's VIN is passed as "vinCode"; with no default car the extra is null.
            startActivity<ElectricFenceActivity>(
                "vinCode" to DataManager.defaultCarInfoBean?.vin
            )
        }

        //当前位置
        view!!.findViewById<ImageView>(R.id.currrent_location).click {
            // Recenters on the last fix at zoom 16; before any fix the target is 0,0.
            aMap?.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(currentLatitude, currentLongitude), 16f
                )
            )

        }

        //闪灯鸣笛
        view!!.findViewById<QMUIRoundLinearLayout>(R.id.flashing_light).click {
            eventId("040102B")
            // Both branches of checkPin end in sendSplashLight, so the command is sent either way.
            checkPin {
                //调用PKI
                sendSplashLight()
            }
        }

        //车辆导航
        view!!.findViewById<QMUIRoundLinearLayout>(R.id.car_navigation).click {
            eventId("040103B")
            // Navigation is offered only after real-time data arrived; the destination label is
            // whatever car_address currently shows, which onRegeocodeSearched fills.
            if (carRealTimeModel?.data != null) {
                MapAlertChooser.displayWindow(
                    context,
                    currentLatitude,
                    currentLongitude,
                    carLatitude ?: 0.0,
                    carLongitude ?: 0.0,
                    view!!.findViewById<TextView>(R.id.car_address).text.toString()
                )
            } else {
                L.showShort("当前车辆尚未获取到位置信息，请绑定车辆或稍后重试")
            }
        }

        //服务导航
        view!!.findViewById<QMUIRoundLinearLayout>(R.id.service_navigation).clickExperienceMode {
            eventId("040201B")
            // The origin comes from preferences written by onLocationChanged instead of the
            // fields; the destination is the last dealer opened in showService, or 0,0 if none
            // was.
            MapAlertChooser.displayWindow(
                context,
                PrefUtils.get("currentLatitude", 0.0) as Double,
                PrefUtils.get("currentLongitude", 0.0) as Double,
                serviceLatitude ?: 0.0,
                serviceLongitude ?: 0.0,
                view!!.findViewById<TextView>(R.id.service_name).text.toString()
            )
        }


        view!!.findViewById<QMUIRoundRelativeLayout>(R.id.go_search).click {
            startActivity<PoiSearchActivity>()
        }

        view!!.findViewById<RelativeLayout>(R.id.more_service).clickExperienceMode {
            // The title extra is passed as the list screen's heading.
            startActivity<DealerListActivity>("title" to "查找经销商")
        }

        //拨打服务商电话
        view!!.findViewById<TextView>(R.id.service_phone).clickExperienceMode {
            eventId("040202B")
            // Calls the number that showService last wrote into service_phone.
            showCallDialog(
                "拨打电话", view!!.findViewById<TextView>(R.id.service_phone).text.toString()
            )
        }

        //添加车辆
        view!!.findViewById<QMUIRoundButton>(R.id.add_car).clickExperienceMode {
            eventId("0201B")
            startActivity<AddCarActivity>()
        }
    }

    /**
     * 车辆闪灯
     */
    fun sendSplashLight() {
        // Opens a progress dialog, then sends a signed request for each tbox command whose cmdCode
        // equals "00002"; when the list is null or has no such entry, no request is sent. The
        // outcome arrives later through the remoteSendModel and remoteStatusModel observers in
        // dataObserver.
        tempDialog = DialogUtil.showDialog(context, "发送闪灯指令中")
        DataManager.remoteCmdListModel?.data?.tbox?.forEach {
            if (it.cmdCode == "00002") {
                // The request carries the car VIN, user hash, stored security code and the
                // creator's phone number; each missing value goes in as null, or as the preference
                // default for securityCode.
                val paramMap = hashMapOf<String, Any?>(
                    "cmdCode" to it.cmdCode,
                    "deviceId" to DataManager.defaultCarInfoBean?.vin,
                    "deviceType" to "VEHICLE",
                    "params" to it.param,
                    "hash" to DataManager.loginInfoBean?.data?.hash,
                    "securityCode" to PrefUtils.get("securityCode", ""),
                    "createdBy" to DataManager.userInfoBean?.data?.phoneNumber
                )
                // The PKCS#7 signature covers only the cmdCode string and is added after the map
                // is built, so it is not part of the other fields.
                paramMap["signCode"] = PkiManager.getInstance().pkcs7Sign(it.cmdCode)
                // The map is serialized to JSON and sent with the login token and user id as
                // separate arguments.
                remoteViewModel.sendRemoteCommend(
                    DataManager.loginInfoBean?.data?.token,
                    DataManager.userInfoBean?.data?.id,
                    ToJsonFactory.toJson(paramMap)
                )
            }
        }


    }

    /**
     * Wires every LiveData this screen reacts to; each observer is tied to the fragment's
     * lifecycle through observe(this).
     */
    override fun dataObserver() {

        // Places one marker per dealer; the marker title is the dealer id, which onMarkerClick
        // later matches against this stored model.
        dealerViewModel.dealerRangeInfoModel.observe(this) {
            eventId("0402B")
            dealerRangeInfoModel = it
            // A null response or page list yields an empty loop, so no markers appear but the
            // dialog is still hidden.
            for (dealerRangeInfoPageInfo in it?.data?.pageData ?: ArrayList()) {
                val markerOption = MarkerOptions()
                // The type is lower-cased, so "4S" and "4s" both match; any other type, or null,
                // gets no marker.
                when (dealerRangeInfoPageInfo?.dealerType?.toLowerCase()) {
                    "4s" -> aMap?.addMarker(
                        markerOption
                            .position(
                                LatLng(
                                    dealerRangeInfoPageInfo?.latitude?.toDouble() ?: 0.0,
                                    dealerRangeInfoPageInfo?.longitude?.toDouble() ?: 0.0
                                )
                            )
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ss_shop))
                            .title(dealerRangeInfoPageInfo?.id)
                    )
                    "2s" -> aMap?.addMarker(
                        markerOption
                            .position(
                                LatLng(
                                    dealerRangeInfoPageInfo?.latitude?.toDouble() ?: 0.0,
                                    dealerRangeInfoPageInfo?.longitude?.toDouble() ?: 0.0
                                )
                            )
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.fs_shop))
                            .title(dealerRangeInfoPageInfo?.id)
                    )
                    "repair" -> aMap?.addMarker(
                        markerOption
                            .position(
                                LatLng(
                                    dealerRangeInfoPageInfo?.latitude?.toDouble() ?: 0.0,
                                    dealerRangeInfoPageInfo?.longitude?.toDouble() ?: 0.0
                                )
                            )
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.repair_shop))
                            .title(dealerRangeInfoPageInfo?.id)
                    )
                }
            }
            // Closes the loading dialog opened in getNetData, whether or not markers were added.
            hideDialog()
        }
        // Handles a real-time car position: validate, mark, center, show time and distance,
        // reverse-geocode, then load dealers around the car.
        carsManageViewModel.carRealTimeModel.observe(this) { it ->
            carRealTimeModel = it
            // Either coordinate null or empty means no car position: the camera returns to the
            // user, both info panels hide and the dealer request never starts.
            if (it?.data?.gcLatitude.isNullOrEmpty() || it?.data?.gclongitude.isNullOrEmpty()) {
                hideDialog()
                aMap?.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(currentLatitude, currentLongitude), 16f
                    )
                )
                L.showShort("暂无车辆位置")
                view!!.findViewById<QMUILinearLayout>(R.id.car_l).gone()
                view!!.findViewById<QMUILinearLayout>(R.id.service_l).gone()
                return@observe
            }


            val markerOption = MarkerOptions()
            val latitude = it?.data?.gcLatitude?.toDouble() ?: 0.toDouble()
            // The marker is skipped when a coordinate parses to 0.0, but the camera move and
            // dealer request below still run.
            if (latitude != 0.toDouble() && it?.data?.gclongitude?.toDouble() != 0.toDouble()) {
                // Titled "car_type" so onMarkerClick can tell the car marker from dealer markers,
                // whose titles are ids.
                aMap?.addMarker(
                    markerOption
                        .position(
                            LatLng(
                                it?.data?.gcLatitude?.toDouble() ?: 0.toDouble(),
                                it?.data?.gclongitude?.toDouble() ?: 0.toDouble()
                            )
                        )
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.car_mx))
                        .title("car_type")
                )
            }
            carLatitude = it?.data?.gcLatitude?.toDouble()
            carLongitude = it?.data?.gclongitude?.toDouble()
            // The shared car bean in DataManager receives the new coordinates as strings.
            DataManager.carRealTimeBean?.gcLatitude = carLatitude.toString()
            DataManager.carRealTimeBean?.gclongitude = carLongitude.toString()
            aMap?.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    LatLng(carLatitude ?: 0.0, carLongitude ?: 0.0), 16f
                )
            )
            // 判断体验模式数据
            if (!BaseApplication.experienceMode) {
                // Real data shows the acquisition time; sample data has no meaningful time, so the
                // current clock is shown instead.
                view!!.findViewById<TextView>(R.id.car_time)
                    .setEText(ISuZuDateUtils.getSDate(carRealTimeModel?.data?.acquisitionTime))
            } else {
                view!!.findViewById<TextView>(R.id.car_time)
                    .setEText(ISuZuDateUtils.getSDate(System.currentTimeMillis().toString()))
            }
            // Distance is written only once a user fix exists. Example: 850 m shows "850" with
            // "m"; 2345.6 m becomes 2345.6/1000 = 2.3456, formatted "%.1f" to "2.3" with "km".
            if (currentLatitude != 0.toDouble() && currentLongitude != 0.toDouble()) {
                val distance = AMapUtils.calculateLineDistance(
                    LatLng(carLatitude ?: 0.0, carLongitude ?: 0.0),
                    LatLng(currentLatitude, currentLongitude)
                ).toInt()
                if (distance < 1000) {
                    view!!.findViewById<TextView>(R.id.car_distance).setEText(
                        distance, "m"
                    )
                } else {
                    view!!.findViewById<TextView>(R.id.car_distance).setEText(
                        String.format(
                            Locale.CHINESE, "%.1f", AMapUtils.calculateLineDistance(
                                LatLng(carLatitude ?: 0.0, carLongitude ?: 0.0),
                                LatLng(currentLatitude, currentLongitude)
                            ) / 1000
                        ), "km"
                    )
                }
            }

            // The car panel replaces any open dealer panel, and the "car" tag routes the geocode
            // result into car_address.
            view!!.findViewById<QMUILinearLayout>(R.id.car_l).show()
            view!!.findViewById<QMUILinearLayout>(R.id.service_l).gone()
            getAddress(
                LatLonPoint(carLatitude ?: 0.0, carLongitude ?: 0.0), "car"
            )

            if (BaseApplication.experienceMode) {
                // In experience mode the sample JSON is assigned straight to the LiveData, which
                // triggers the dealer observer without a network call.
                dealerViewModel.dealerRangeInfoModel.value = JsonUtils.parseObject(
                    JsonUtils.getJson(
                        "experiencedata/dealer_by_range.json", activity
                    ), DealerRangeInfoModel::class.java
                )
            } else {
                // Dealers are requested around the car's coordinates with the fixed status, paging
                // and range arguments shown.
                dealerViewModel.getDealerRangeInfo(
                    "ACTIVE", carLatitude?.toString(), carLongitude?.toString(), "30", "", 1, 10000
                )
            }
        }

        // An empty fence list hides the badge; otherwise the badge shows the number of fences
        // returned.
        carsFenceViewModel.fenceListModel.observe(this) { fenceLisdModel ->
            if (fenceLisdModel?.data?.pageData?.size == 0) {
                view!!.findViewById<QMUIRoundButton>(R.id.remind_num).gone()
            } else {
                view!!.findViewById<QMUIRoundButton>(R.id.remind_num).show()
                view!!.findViewById<QMUIRoundButton>(R.id.remind_num).text =
                    fenceLisdModel?.data?.pageData?.size.toString()
            }
        }

        remoteViewModel.remoteSendModel.observe(this) {
            // A null send result closes both dialogs at once; a non-null result leaves them open
            // for the status observer to close.
            if (it == null) {
                tempDialog?.dismiss()
                hideDialog()
            }
        }

        remoteViewModel.remoteStatusModel.observe(this) {
            // CMD_PROCESSING keeps the dialogs open until a later status; every other status,
            // known or not, closes them, sets mStop and shows a toast.
            when (it?.data?.status) {
                "CMD_PROCESSING" -> {
                    return@observe
                }
                "CMD_SUCCEED" -> {
                    tempDialog?.dismiss()
                    mStop = true
                    L.showShort("闪灯指令执行成功")
                    hideDialog()
                }
                "CMD_TIMEOUT" -> {
                    tempDialog?.dismiss()
                    hideDialog()
                    mStop = true
                    L.showShort("执行失败，请重试")
                }
                "CMD_FAILED" -> {
                    tempDialog?.dismiss()
                    hideDialog()
                    mStop = true
                    // For CMD_FAILED the toast text is the failure reason sent back with the
                    // status.
                    L.showShort(it?.data?.failedReason)
                }
                else -> {
                    tempDialog?.dismiss()
                    hideDialog()
                    mStop = true
                    L.showShort("执行失败，请重试")
                }

            }
        }
        // Only the loading dialog is closed here; the result itself is not read.
        saveCodeViewModel.checkExistCodebaseModel.observe(this) {
            hideDialog()
        }
    }

    /**
     * Reloads the screen's data; called on resume when the refresh flag is set and whenever the
     * fragment is shown again.
     */
    @SuppressLint("CheckResult")
    override fun getNetData() {
        L.i("000")
        // 是否是体验模式
        if (BaseApplication.experienceMode) {
            // Clearing the map removes old car and dealer markers before new ones are added, then
            // the location icon is set again.
            aMap?.clear()
            aMap?.myLocationStyle?.myLocationIcon(
                BitmapDescriptorFactory.fromResource(R.mipmap.navi_map_gps_locked)
            )
            view!!.findViewById<LinearLayout>(R.id.no_car).gone()
            view!!.findViewById<RelativeLayout>(R.id.car_exist).show()
            carsManageViewModel.carRealTimeModel.value = JsonUtils.parseObject(
                JsonUtils.getJson(
                    "experiencedata/car_realtime_data.json", activity
                ), CarRealTimeModel::class.java
            )
        } else {
            if (DataManager.defaultCarInfoBean?.vin.isNullOrEmpty()) {
                // Emits once per car in the list whose VIN is empty and shows the dialog for each;
                // when no car lacks a VIN, no dialog appears.
                Observable.fromIterable(DataManager.allCarsInfoBean?.data?.pageData.orEmpty()).filter {
                    it?.vin.isNullOrEmpty()
                }.subscribe {
                    showNoCarDialog("消息提示")
                }
                // With no default VIN the empty-state layout is shown and nothing is requested.
                view!!.findViewById<LinearLayout>(R.id.no_car).show()
                view!!.findViewById<RelativeLayout>(R.id.car_exist).gone()
                return
            }
            aMap?.clear()
            aMap?.myLocationStyle?.myLocationIcon(
                BitmapDescriptorFactory.fromResource(R.mipmap.navi_map_gps_locked)
            )
            // This dialog is closed by the car observer or the dealer observer.
            showDialog()
            view!!.findViewById<LinearLayout>(R.id.no_car).gone()
            view!!.findViewById<RelativeLayout>(R.id.car_exist).show()
            carsManageViewModel.getCarRealTimeData(DataManager.defaultCarInfoBean?.vin)
            // The fence list request reuses the default VIN and login hash; its result drives the
            // reminder badge.
            carsFenceViewModel.getCarFenceList(
                "POINT",
                "",
                1,
                6,
                DataManager.defaultCarInfoBean?.vin,
                "APP_OWNER",
                DataManager.loginInfoBean?.data?.hash
            )
            // Posts to the "getModelConfig" tag for whichever subscriber listens on it.
            RxBus.getDefault().post(0, "getModelConfig")

        }
    }

    /**
     * 初始化AMap对象
     */
    private fun init() {
        // The null check makes this idempotent, so repeated onResume calls configure the map only
        // once.
        if (aMap == null) {
            aMap = view!!.findViewById<MapView>(R.id.mapView)?.map
            setUpMap()

        }
    }

    /**
     * 设置一些amap的属性
     */
    private fun setUpMap() {
        // With this fragment as location source and the location layer enabled, the map calls
        // activate to start fixes and deactivate to stop them.
        aMap?.setLocationSource(this)// 设置定位监听
        aMap?.uiSettings?.isMyLocationButtonEnabled = false// 设置默认定位按钮是否显示
        aMap?.uiSettings?.isZoomControlsEnabled = false
        aMap?.isMyLocationEnabled = true// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        // Marker taps arrive in onMarkerClick.
        aMap?.setOnMarkerClickListener(this)
        setupLocationStyle()
    }

    /**
     * 设置自定义定位蓝点
     */
    private fun setupLocationStyle() {
        // The stroke and fill colors are ARGB ints; toInt() turns the hex literal into the Int the
        // API takes.
        val myLocationStyle = MyLocationStyle().apply {
            // 自定义定位蓝点图标
            myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.navi_map_gps_locked))
            strokeColor(0x33008efe.toInt())
            strokeWidth(5f)
            // 设置圆形的填充颜色
            radiusFillColor(0x33008efe.toInt())
        }
        // myLocationType returns the same style object, so both setMyLocationStyle calls apply one
        // configured style.
        aMap?.setMyLocationStyle(myLocationStyle.myLocationType(6))
        // 将自定义的 myLocationStyle 对象添加到地图上
        aMap?.setMyLocationStyle(myLocationStyle)
    }

    override fun onResume() {
        super.onResume()
        // init() must run before startLocation so the map exists and has called activate; until
        // then the client is null and startLocation does nothing.
        init()
        mlocationClient?.startLocation()
        // Both refresh flags are cleared before reloading, so a second resume does not reload
        // again.
        if (IApplication.secondFragmentRefresh) {
            IApplication.firstFragmentRefresh = false
            IApplication.secondFragmentRefresh = false
            getNetData()
        }
    }

    /**
     * 方法必须重写
     */
    override fun onPause() {
        // Location updates stop while the fragment is paused; onResume restarts them.
        super.onPause()
        deactivate()
    }

    /**
     * Hiding stops location updates; showing again restarts them, reloads the data and rechecks
     * the command button.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            deactivate()
        } else {
            mlocationClient?.startLocation()
            getNetData()
            hasFlash()
        }
    }

    /**
     * Shows flashing_light when any tbox command has cmdCode "00002", and hides it when none does
     * or the list is null.
     */
    fun hasFlash() {
        var hasflash = false
        DataManager.remoteCmdListModel?.data?.tbox?.forEach {
            if (it?.cmdCode == "00002") {
                hasflash = true
            }
        }
        if (hasflash) {
            view!!.findViewById<QMUIRoundLinearLayout>(R.id.flashing_light).show()
        } else {
            view!!.findViewById<QMUIRoundLinearLayout>(R.id.flashing_light).gone()
        }
    }

    /**
     * 方法必须重写
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // MapView needs its state saved along with the fragment's to restore correctly.
        view!!.findViewById<MapView>(R.id.mapView)?.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        view?.findViewById<MapView>(R.id.mapView)?.onDestroy()
        // Frees the location client created in activate.
        mlocationClient?.onDestroy()
    }

    /**
     * 定位结果回调
     */
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        // Fixes are used only when the map has supplied a listener and errorCode is 0; any other
        // code is logged and dropped.
        if (mListener != null && amapLocation != null) {
            if (amapLocation.errorCode == 0) {
                mListener?.onLocationChanged(amapLocation)// 显示系统小蓝点
                // First fix: the camera jumps to the user only when no car position is known, so
                // the car view set by the observer is not overridden.
                if (currentLatitude == 0.toDouble() || currentLongitude == 0.toDouble()) {
                    currentLatitude = amapLocation.latitude
                    currentLongitude = amapLocation.longitude
                    if ((carLatitude ?: 0.0) == 0.toDouble() || (carLongitude ?: 0.0) == 0.toDouble()) {
                        aMap?.moveCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                LatLng(currentLatitude, currentLongitude), 16f
                            )
                        )
                    }
                } else {
                    currentLatitude = amapLocation.latitude
                    currentLongitude = amapLocation.longitude
                }
                // Province and city are written to preferences only when either one differs from
                // the stored value.
                if (PrefUtils.get(
                        "currentProvince", ""
                    ) as String != amapLocation.province || PrefUtils.get(
                        "currentCity", ""
                    ) as String != amapLocation.city
                ) {
                    PrefUtils.put("currentProvince", amapLocation.province)
                    PrefUtils.put("currentCity", amapLocation.city)
                    L.i(amapLocation.province)
                    L.i(amapLocation.city)
                }
                L.i("location")
                // Refreshes the car distance on each fix, with the same metres/kilometres split as
                // the car observer.
                if (carLatitude != 0.toDouble() && carLongitude != 0.toDouble()) {
                    val distance = AMapUtils.calculateLineDistance(
                        LatLng(carLatitude ?: 0.0, carLongitude ?: 0.0), LatLng(
                            currentLatitude, currentLongitude
                        )
                    ).toInt()
                    if (distance < 1000) {
                        view!!.findViewById<TextView>(R.id.car_distance).setEText(
                            distance, "m"
                        )
                    } else {
                        view!!.findViewById<TextView>(R.id.car_distance).setEText(
                            String.format(
                                Locale.CHINESE, "%.1f", AMapUtils.calculateLineDistance(
                                    LatLng(carLatitude ?: 0.0, carLongitude ?: 0.0),
                                    LatLng(currentLatitude, currentLongitude)
                                ) / 1000
                            ), "km"
                        )
                    }
                }
                // Stored so the service navigation click can read the origin from preferences.
                PrefUtils.put("currentLatitude", currentLatitude)
                PrefUtils.put("currentLongitude", currentLongitude)
                // The "myself" tag makes onRegeocodeSearched store the first nearby POI title as
                // currentAddress.
                getAddress(
                    LatLonPoint(currentLatitude, currentLongitude), "myself"
                )
            } else {
                L.i("定位失败," + amapLocation.errorCode + ": " + amapLocation.errorInfo)
            }
        }
    }

    /**
     * 激活定位
     */
    override fun activate(listener: LocationSource.OnLocationChangedListener) {
        // The listener is replaced on every call, but the client is built only once and reused
        // afterwards.
        mListener = listener
        if (mlocationClient == null) {
            mlocationClient = AMapLocationClient(activity)
            mLocationOption = AMapLocationClientOption()

            // 设置定位监听
            mlocationClient?.setLocationListener(this)
            mLocationOption?.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            // Interval in milliseconds: 10 * 1000 gives a fix about every 10 seconds.
            mLocationOption?.interval = 10 * 1000L
            mlocationClient?.setLocationOption(mLocationOption)
            if (BaseApplication.experienceMode) {
                // In experience mode the sample car data is injected here as well, so the car
                // shows up as soon as location starts.
                carsManageViewModel.carRealTimeModel.value = JsonUtils.parseObject(
                    JsonUtils.getJson(
                        "experiencedata/car_realtime_data.json", activity
                    ), CarRealTimeModel::class.java
                )
            }
            mlocationClient?.startLocation()
        }
    }

    /**
     * 停止定位
     */
    override fun deactivate() {
        // Stops updates but keeps the client for the next startLocation.
        mlocationClient?.stopLocation()
    }

    /**
     * 设置安全码弹框
     *
     * @param titleMessage 弹框标题
     */
    fun showSafeCodeDialog(titleMessage: String) {
        // Once the safe code is set, the command is sent immediately.
        showSetSafeCodeDialog {
            sendSplashLight()
        }
    }

    /**
     * 设置页面监听内部点击事件
     * 根据标记改变位置信息
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        // Every branch returns true, so the tap counts as handled. A null title does nothing,
        // "car_type" opens the car panel, and any other title is looked up as a dealer id; an id
        // with no match also does nothing.
        if (marker?.title != null) {
            if (marker.title != "car_type") {
                for (dealerRangeInfoPageInfo in dealerRangeInfoModel?.data?.pageData ?: ArrayList()) {
                    if (dealerRangeInfoPageInfo?.id == marker.title) {
                        showService(dealerRangeInfoPageInfo)
                        return true
                    }
                }
                return true
            }
            showCarInfo()
        }
        return true
    }

    /**
     * Reopens the car panel, recenters without changing zoom and reverse-geocodes the car position
     * again.
     */
    private fun showCarInfo() {
        view!!.findViewById<QMUILinearLayout>(R.id.car_l).show()
        view!!.findViewById<QMUILinearLayout>(R.id.service_l).gone()
        aMap?.moveCamera(CameraUpdateFactory.newLatLng(LatLng(carLatitude ?: 0.0, carLongitude ?: 0.0)))
        getAddress(LatLonPoint(carLatitude ?: 0.0, carLongitude ?: 0.0), "car")
        // The distance uses the same rule as elsewhere, e.g. 1500 m gives "1.5" km; it is skipped
        // when there is no user fix.
        if (currentLatitude != 0.toDouble() && currentLongitude != 0.toDouble()) {
            val distance = AMapUtils.calculateLineDistance(
                LatLng(carLatitude ?: 0.0, carLongitude ?: 0.0),
                LatLng(currentLatitude, currentLongitude)).toInt()
            if (distance < 1000) {
                view!!.findViewById<TextView>(R.id.service_distance)
                    .setEText(AMapUtils.calculateLineDistance(
                        LatLng(carLatitude ?: 0.0, carLongitude ?: 0.0),
                        LatLng(currentLatitude, currentLongitude)).toInt(), "m")
            } else {
                view!!.findViewById<TextView>(R.id.service_distance)
                    .setEText(String.format(Locale.CHINESE, "%.1f", AMapUtils.calculateLineDistance(
                        LatLng(carLatitude ?: 0.0, carLongitude ?: 0.0),
                        LatLng(currentLatitude, currentLongitude)) / 1000), "km")
            }
        }
    }

    /**
     * Fills the dealer panel from the tapped entry, recenters on it and stores its coordinates for
     * service navigation; missing coordinates become 0.0.
     */
    private fun showService(dealerRangeInfoPageInfo: DealerRangeInfoPageData?) {
        view!!.findViewById<QMUILinearLayout>(R.id.service_l).show()
        view!!.findViewById<QMUILinearLayout>(R.id.car_l).gone()
        val latLng = LatLng(dealerRangeInfoPageInfo?.latitude?.toDouble() ?: 0.0,
            dealerRangeInfoPageInfo?.longitude?.toDouble() ?: 0.0)
        aMap?.moveCamera(CameraUpdateFactory.newLatLng(latLng))
        view!!.findViewById<TextView>(R.id.service_name).setEText(dealerRangeInfoPageInfo?.name)
        view!!.findViewById<TextView>(R.id.service_address).setEText(dealerRangeInfoPageInfo?.address)
        view!!.findViewById<TextView>(R.id.service_phone).setEText(dealerRangeInfoPageInfo?.servicePhone)
        // Without a user fix the distance text keeps its previous value.
        if (currentLatitude != 0.toDouble() && currentLongitude != 0.toDouble()) {
            val distance = AMapUtils.calculateLineDistance(
                LatLng(
                    dealerRangeInfoPageInfo?.latitude?.toDouble() ?: 0.0,
                    dealerRangeInfoPageInfo?.longitude?.toDouble() ?: 0.0
                ), LatLng(currentLatitude, currentLongitude)
            ).toInt()
            if (distance < 1000) {
                view!!.findViewById<TextView>(R.id.service_distance).setEText(
                    AMapUtils.calculateLineDistance(
                        LatLng(
                            dealerRangeInfoPageInfo?.latitude?.toDouble() ?: 0.0,
                            dealerRangeInfoPageInfo?.longitude?.toDouble() ?: 0.0
                        ), LatLng(currentLatitude, currentLongitude)
                    ).toInt(), "m"
                )
            } else {
                view!!.findViewById<TextView>(R.id.service_distance).setEText(
                    String.format(
                        Locale.CHINESE, "%.1f", AMapUtils.calculateLineDistance(
                            LatLng(
                                dealerRangeInfoPageInfo?.latitude?.toDouble() ?: 0.0,
                                dealerRangeInfoPageInfo?.longitude?.toDouble() ?: 0.0
                            ), LatLng(currentLatitude, currentLongitude)
                        ) / 1000
                    ), "km"
                )
            }
        }
        // Stored after the panel update; service navigation reads these values.
        serviceLatitude = dealerRangeInfoPageInfo?.latitude?.toDouble() ?: 0.0
        serviceLongitude = dealerRangeInfoPageInfo?.longitude?.toDouble() ?: 0.0
    }

    /**
     * 响应地理编码
     */
    private fun getAddress(latLonPoint: LatLonPoint, type: String) {
        // A 20-metre search radius in the map's own coordinate system; the type string travels
        // with the query and is read back in onRegeocodeSearched to tell car lookups from user
        // lookups.
        val query = RegeocodeQuery(latLonPoint, 20f, GeocodeSearch.AMAP)
        query.setPoiType(type)
        geocoderSearch?.getFromLocationAsyn(query)// 异步逆地理编码请求
    }

    /**
     * 逆地理编码回调
     */
    override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
        // Any failure code or missing address is dropped silently, leaving the previous text and
        // preferences unchanged.
        if (rCode == AMapException.CODE_AMAP_SUCCESS && result != null && result.regeocodeAddress != null && result.regeocodeAddress.formatAddress != null) {
            L.i(result.regeocodeAddress.formatAddress)
            if (result.regeocodeQuery.poiType == "car") {
                view!!.findViewById<TextView>(R.id.car_address).setEText(
                    result.regeocodeAddress.formatAddress
                )
                // The car address shown is also stored in preferences under "carAddress".
                PrefUtils.put("carAddress", view!!.findViewById<TextView>(R.id.car_address).text.toString())
            } else {
                val addressName: List<PoiItem> = result.regeocodeAddress.pois
                // With no nearby POIs the stored currentAddress keeps its old value.
                if (addressName.isNotEmpty()) {
                    PrefUtils.put("currentAddress", result.regeocodeAddress.pois[0].title)
                }
            }
        }
    }

    /**
     * 地理编码回调
     */
    override fun onGeocodeSearched(result: GeocodeResult, rCode: Int) {}

    /**
     * 结果码为11时发送闪灯指令
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the result code is checked; requestCode and data are ignored.
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == 11) {
            sendSplashLight()
        }
    }

    /**
     * 未绑定车辆
     */
    private fun showNoCarDialog(
        titleMessage: String
    ) {
        // Confirming opens the car manager with a flag naming this screen as the caller.
        showCommonAlertDialog(
            titleMessage, "APP暂不支持非车联网车辆,请重新选择默认车辆"
        ) {
            startActivity<CarManagerActivity>("flag" to "SecondFragment")
        }
    }

    /**
     * When firstUsePin is true the given block runs; otherwise sendSplashLight is called directly.
     */
    private fun checkPin(check: () -> Unit) {
        if (firstUsePin) {
            check()
        } else {
            sendSplashLight()
        }
    }

}
