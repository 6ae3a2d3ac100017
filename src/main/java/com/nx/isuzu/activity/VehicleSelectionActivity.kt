/*
 * Lets the user pick one vehicle from the cached car list and returns it to the caller as an
 * activity result. initData filters DataManager's car list and closes the screen at once when
 * nothing qualifies. Otherwise it fills the header, the bottom bar and a RecyclerView backed by
 * VehicleSelectionAdapter, with a VIN from the launching intent or the default car preselected.
 * Tapping a row marks that row, puts the car and its separate fields into the result Intent under
 * the companion keys, and finishes.
 */
package com.nx.isuzu.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.widget.CommonBottomButtonBarView
import com.nx.isuzu.widget.CommonLightHeaderView
import com.nx.kv.baselibrary.log.L
import com.nx.kv.muserinfo.model.CarModelPageData
import com.nx.kv.projectstructureutils.base.adapter.BaseQuickAdapter
import com.nx.kv.projectstructureutils.base.adapter.BaseViewHolder

class VehicleSelectionActivity : BaseActivity() {
    /**
     * Assigned only in initData after the empty check; bindVehicleSelectionEvent reads it, so that
     * method must run after this is set.
     */
    private lateinit var vehicleAdapter: VehicleSelectionAdapter

    override fun getLayoutId() = R.layout.activity_vehicle_selection

    override fun initData(savedInstanceState: Bundle?) {
        val cars = selectableCars()
        // Checked before any view setup, so an empty list closes the screen without creating the
        // adapter; the return keeps the lines below from touching the uninitialised
        // vehicleAdapter.
        if (cars.isEmpty()) {
            L.showShort("暂无可选车辆")
            finish()
            return
        }

        applyLightPageStatusBar()
        findViewById<CommonLightHeaderView>(R.id.selectionHeader).setOnBackActionClickListener { finish() }
        // A missing or empty EXTRA_TITLE both fall back to the built-in title, because orEmpty
        // turns null into an empty string before ifEmpty runs.
        findViewById<CommonLightHeaderView>(R.id.selectionHeader).setTitle(
            intent.getStringExtra(EXTRA_TITLE).orEmpty().ifEmpty { "选择车辆" }
        )
        findViewById<CommonBottomButtonBarView>(R.id.confirmButtonBar).primaryButtonView.text = "确认"
        // The confirm button starts disabled; a choice is made by tapping a row, which sets the
        // result and finishes straight away.
        findViewById<CommonBottomButtonBarView>(R.id.confirmButtonBar).primaryButtonView.setDisable(true)
        // The list is copied with toMutableList because the adapter takes a MutableList.
        vehicleAdapter = VehicleSelectionAdapter(cars.toMutableList(), resolveInitialSelectedVin())
        findViewById<RecyclerView>(R.id.vehicleRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@VehicleSelectionActivity)
            adapter = vehicleAdapter
        }
        bindVehicleSelectionEvent()
    }

    override fun bindEvent() = Unit

    override fun dataObserver() = Unit

    override fun getNetData() = Unit

    private fun bindVehicleSelectionEvent() {
        vehicleAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // getOrNull ignores a tap whose position lies outside the current data instead of
                // throwing.
                val car = vehicleAdapter.getData().getOrNull(position) ?: return
                vehicleAdapter.updateSelectedVin(car.vin)
                setResult(
                    Activity.RESULT_OK,
                    Intent().apply {
                        // The whole car is sent as a Parcelable alongside its separate fields, so
                        // callers can read either; this is also the key resolveInitialSelectedVin
                        // reads, so a returned car can be passed back in to preselect it.
                        putExtra(EXTRA_SELECTED_CAR, car)
                        putExtra(EXTRA_SELECTED_VIN, car.vin)
                        putExtra(EXTRA_SELECTED_VEHICLE_ID, car.vehicleId)
                        putExtra(EXTRA_SELECTED_LICENSE_PLATE, car.licensePlate)
                        putExtra(EXTRA_SELECTED_MODEL_NAME, car.modelName)
                        putExtra(EXTRA_SELECTED_SERIES_NAME, car.seriesName)
                        putExtra(EXTRA_SELECTED_OWNER_NAME, car.ownerName)
                        putExtra(EXTRA_SELECTED_ICCID, car.iccid)
                        putExtra(EXTRA_SELECTED_MODEL_CODE, car.modelCode)
                        putExtra(EXTRA_SELECTED_TYPE, car.type)
                        // A null realNameStatus is sent as 0, so this extra is always an Int.
                        putExtra(EXTRA_SELECTED_REAL_NAME_STATUS, car.realNameStatus ?: 0)
                    }
                )
                finish()
            }
        })
    }

    /**
     * Precedence is the VIN of a Parcelable car passed in, then a plain VIN string, then the
     * default car's VIN; for example, a car extra whose vin is null falls through to
     * EXTRA_SELECTED_VIN. If all three are null, no row starts highlighted.
     */
    private fun resolveInitialSelectedVin(): String? {
        return intent.getParcelableExtra<CarModelPageData>(EXTRA_SELECTED_CAR)?.vin
            ?: intent.getStringExtra(EXTRA_SELECTED_VIN)
            ?: DataManager.defaultCarInfoBean?.vin
    }

    /**
     * Keeps cars with a non-empty VIN whose type is OWNER or AUTHORIZED, or APPEAL only when
     * status is SUCCEED; an APPEAL car with status PENDING, or an OWNER car with an empty VIN, is
     * dropped. A null cache gives an empty list through orEmpty.
     */
    private fun selectableCars(): List<CarModelPageData> {
        return DataManager.allCarsInfoBean?.data?.pageData.orEmpty().filter { car ->
            !car.vin.isNullOrEmpty() && (
                car.type == "OWNER"
                    || car.type == "AUTHORIZED"
                    || (car.type == "APPEAL" && car.status == "SUCCEED")
            )
        }
    }

    /**
     * Intent keys shared with callers: EXTRA_TITLE and the car and VIN keys are read as input, and
     * every selected key is written to the result.
     */
    companion object {
        const val EXTRA_TITLE = "extra_title"
        const val EXTRA_SELECTED_CAR = "extra_selected_car"
        const val EXTRA_SELECTED_VIN = "extra_selected_vin"
        const val EXTRA_SELECTED_VEHICLE_ID = "extra_selected_vehicle_id"
        const val EXTRA_SELECTED_LICENSE_PLATE = "extra_selected_license_plate"
        const val EXTRA_SELECTED_MODEL_NAME = "extra_selected_model_name"
        const val EXTRA_SELECTED_SERIES_NAME = "extra_selected_series_name"
        const val EXTRA_SELECTED_OWNER_NAME = "extra_selected_owner_name"
        const val EXTRA_SELECTED_ICCID = "extra_selected_iccid"
        const val EXTRA_SELECTED_MODEL_CODE = "extra_selected_model_code"
        const val EXTRA_SELECTED_TYPE = "extra_selected_type"
        const val EXTRA_SELECTED_REAL_NAME_STATUS = "extra_selected_real_name_status"
    }
}
