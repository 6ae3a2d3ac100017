/*
 * Reacts to each new car list by storing it in DataManager, picking the default car and switching
 * FirstFragment's header between the no-car and existing-car layouts. The default car is an entry
 * flagged isDefault "true" whose type is OWNER or AUTHORIZED, or APPEAL with status SUCCEED. Its
 * series picks the image and the new, old or SUV display, and its plate or VIN tail is shown.
 * Real-time data then comes from a bundled JSON in experience mode, or else from the view model.
 * Every call ends by stopping the loading animation and requesting start time and stay time.
 */
package com.nx.isuzu.fragment.main

import android.arch.lifecycle.Observer
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.nx.isuzu.R
import com.nx.isuzu.utils.CarAutoHelper
import com.nx.isuzu.utils.DataManager
import com.nx.kv.baselibrary.BaseApplication
import com.nx.kv.commonextensions.gone
import com.nx.kv.commonextensions.setEText
import com.nx.kv.commonextensions.show
import com.nx.kv.commonutils.JsonUtils
import com.nx.kv.muserinfo.model.CarModelPageData
import com.nx.kv.muserinfo.model.CarRealTimeModel
import com.nx.kv.muserinfo.model.CarsModel
import io.reactivex.Observable

class CarsListObserver(val fragment:FirstFragment):Observer<CarsModel>{
    override fun onChanged(carsModel: CarsModel?) {
        DataManager.allCarsInfoBean = carsModel
        // Reset so a default from an earlier list cannot survive; the VIN check below relies on it
        // staying null when no entry qualifies.
        DataManager.defaultCarInfoBean = null
        // Only a list with zero entries takes this branch.
        if(carsModel?.data?.pageData?.size == 0){
            fragment.hideDialog()
            fragment.hideProgress()
            fragment.view!!.findViewById<LinearLayout>(R.id.no_car).show()
            fragment.view!!.findViewById<LinearLayout>(R.id.exist_car).gone()
            fragment.view!!.findViewById<LinearLayout>(R.id.choose_car).gone()
            fragment.view!!.findViewById<TextView>(R.id.title).show()
        }else{
            // fromIterable emits synchronously on subscribe, so defaultCarInfoBean is set before
            // it is read below; if several entries match, the last one wins.
            Observable.fromIterable(DataManager?.allCarsInfoBean?.data?.pageData!!)
                .filter {
                    it.isDefault=="true" && (it.type == "OWNER" || it.type=="AUTHORIZED" || (it.type=="APPEAL" && it.status=="SUCCEED"))
                }
                .subscribe { it?.run {
                    DataManager.defaultCarInfoBean = this
                    val carsImgSrc = CarAutoHelper.carImageFrom(this.seriesName)
                    fragment.view!!.findViewById<ImageView>(R.id.car_img)?.setImageResource(carsImgSrc)
                    val oldCar = CarAutoHelper.isOldCarFrom(this.seriesName)
                    val suvCar = CarAutoHelper.isSUVCarFrom(this.seriesName)
                    fragment.showNewCar(!oldCar, suvCar, carsImgSrc)
                    if(DataManager.defaultCarInfoBean?.licensePlate.isNullOrEmpty()){
                        // Example: a 17-character VIN shows characters 10 to 17, its last 8; a VIN
                        // of 8 or fewer characters is shown whole.
                        if (DataManager.defaultCarInfoBean?.vin?.length?:0 > 8){
                            // Show only the last 8 characters of the VIN
                            fragment.view!!.findViewById<TextView>(R.id.plateNumber).setEText(DataManager.defaultCarInfoBean?.vin?.substring(DataManager.defaultCarInfoBean?.vin?.length!! - 8, DataManager.defaultCarInfoBean?.vin?.length!!))
                        }else{
                            fragment.view!!.findViewById<TextView>(R.id.plateNumber).setEText(DataManager.defaultCarInfoBean?.vin)
                        }
                    }else{
                        fragment.view!!.findViewById<TextView>(R.id.plateNumber).setEText(DataManager.defaultCarInfoBean?.licensePlate)
                    }
                    // Experience mode loads canned real-time data into the LiveData instead of
                    // calling the view model.
                    if (BaseApplication.experienceMode) {
                        val json = JsonUtils.getJson("experiencedata/car_realtime_data.json", fragment.activity)
                        fragment.carsManageViewModel.carRealTimeModel.value = JsonUtils.parseObject(json, CarRealTimeModel::class.java)
                    }else{
                        fragment.carsManageViewModel.getCarRealTimeData(DataManager.defaultCarInfoBean?.vin)
                    }
                } }
            // Also true when no entry qualified as default, since the field was reset to null
            // above.
            if(DataManager.defaultCarInfoBean?.vin.isNullOrEmpty()){
                fragment.view!!.findViewById<LinearLayout>(R.id.no_car).show()
                fragment.view!!.findViewById<LinearLayout>(R.id.exist_car).gone()
                fragment.view!!.findViewById<LinearLayout>(R.id.choose_car).gone()
                fragment.view!!.findViewById<TextView>(R.id.title).show()
                fragment.hideDialog()
                fragment.hideProgress()
                // The dialog is shown once per OWNER or AUTHORIZED entry, so it does not appear
                // when there are none.
                Observable.fromIterable(DataManager.allCarsInfoBean?.data?.pageData!!)
                    .filter { it.type == "OWNER" || it.type == "AUTHORIZED"}
                    .subscribe {
                        fragment.showNoCarDialog("消息提示")
                    }
                fragment.setStatisticsId("02P")
            }else{
                fragment.view!!.findViewById<LinearLayout>(R.id.no_car).gone()
                fragment.view!!.findViewById<LinearLayout>(R.id.exist_car).show()
                fragment.view!!.findViewById<LinearLayout>(R.id.choose_car).show()
                fragment.view!!.findViewById<TextView>(R.id.title).gone()
                fragment.setStatisticsId("03P")
            }
            // Hidden only for an AUTHORIZED default; with no default it stays visible.
            fragment.view!!.findViewById<RelativeLayout>(R.id.travel).visibility = if(DataManager.defaultCarInfoBean?.type=="AUTHORIZED")View.GONE else View.VISIBLE
            // Counts only OWNER and AUTHORIZED entries; APPEAL entries never enable the car
            // picker.
            var carsPageDatas = ArrayList<CarModelPageData>()
            Observable.fromIterable(DataManager.allCarsInfoBean?.data?.pageData!!)
                .filter { it.type == "OWNER" || it.type == "AUTHORIZED"}
                .subscribe {
                    carsPageDatas.add(it)
                }
            // Example: two owned cars show the arrow and make the picker clickable; one disables
            // it.
            if (carsPageDatas.size>1){
                fragment.view!!.findViewById<ImageView>(R.id.arrow_down).show()
                fragment.view!!.findViewById<LinearLayout>(R.id.choose_car).isClickable = true
            }else{
                fragment.view!!.findViewById<ImageView>(R.id.arrow_down).gone()
                fragment.view!!.findViewById<LinearLayout>(R.id.choose_car).isClickable = false
            }
        }
        // Runs for both the empty and the non-empty list.
        fragment.carLoadAnimator?.stop()
        fragment.view!!.findViewById<RelativeLayout>(R.id.progress).gone()

        // Missing user id or VIN is passed as an empty string.
        fragment.carsManageViewModel.getStartTime(DataManager.userInfoBean?.data?.id ?: "")
        fragment.carsManageViewModel.stayTime(DataManager.defaultCarInfoBean?.vin?:"")
    }
}
