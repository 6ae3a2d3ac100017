/*
 * Edits a vehicle's license plate with a custom plate keyboard and saves it. The starting values
 * come from the CarModelPageData in the "data" extra. Its plate fills an EditText, whose
 * characters are copied one per cell into eight TextViews on every change. getNetData requests car
 * info by vin, and the observer stores the reply in carInfoModel for later use. On confirm, the
 * plate length is checked and a JSON map is built from the vin, the ids in carInfoModel and the
 * plate. That map goes to setLicensePlate with the vehicleId. When licensePlateBaseModel emits,
 * the dialog hides, result code 11 is set and the screen closes.
 */
package com.nx.isuzu.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.model.CarInfoModel
import com.nx.isuzu.viewModel.AddCarViewModel
import com.nx.isuzu.widget.CommonBottomButtonBarView
import com.nx.isuzu.widget.CommonLightHeaderView
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.carNumber.KeyboardUtil
import com.nx.kv.muserinfo.model.CarModelPageData
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory

class CarNumberViewActivity : BaseActivity() {

    private val addCarViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(AddCarViewModel::class.java).apply { setView(this@CarNumberViewActivity) }
    }

    /**
     * Built on the first showPlateKeyboard call and reused afterwards.
     */
    private var keyboardUtil: KeyboardUtil ?= null
    /**
     * Filled only by the carInfoModel observer. If submit runs before that reply arrives, the
     * brand, series, model and vehicle model ids are put into the map as null.
     */
    private var carInfoModel: CarInfoModel ?= null
    /**
     * Null when no "data" extra was passed. The plate then starts empty and vin and vehicleId are
     * null.
     */
    private var carModelPageData: CarModelPageData ?= null

    override fun getLayoutId(): Int {
       return R.layout.activity_car_number_view_layout
    }

    override fun initData(savedInstanceState: Bundle?) {
        applyLightPageStatusBar()
        carModelPageData = intent.getParcelableExtra("data")
        findViewById<CommonLightHeaderView>(R.id.carNumberHeader).setOnBackActionClickListener { finish() }
        findViewById<CommonBottomButtonBarView>(R.id.bottomBar).getPrimaryButtonView().setText("确认")
        val plateNumber = carModelPageData?.licensePlate ?: ""
        findViewById<EditText>(R.id.edit_text).setText(plateNumber)
        findViewById<EditText>(R.id.edit_text).setSelection(plateNumber.length)
        renderPlateNumber(plateNumber)
    }

    override fun getNetData() {
       // Passes the vin as-is, which may be null.
       addCarViewModel.getCarInfo(carModelPageData?.vin)
    }

    override fun bindEvent() {

        // Tapping the plate area focuses the field and reopens the keyboard.
        findViewById<ConstraintLayout>(R.id.plateInputContainer).setOnClickListener {
            showPlateKeyboard()
        }

        findViewById<CommonBottomButtonBarView>(R.id.bottomBar).getPrimaryButtonView().setOnClickListener {
            submitPlateNumber()
        }

        findViewById<EditText>(R.id.edit_text).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Every edit redraws all eight cells from the full text.
            override fun afterTextChanged(s: Editable?) {
                renderPlateNumber(s)
            }
        })

        // The keyboard opens as soon as events are bound, without waiting for a tap.
        showPlateKeyboard()
    }

    override fun dataObserver() {
        addCarViewModel.licensePlateBaseModel.observe(this, Observer {
            hideDialog()
            // Returns the starting intent with result code 11.
            setResult(11, intent)
            finish()
        })
        addCarViewModel.carInfoModel.observe(this, Observer {
            carInfoModel = it
        })
    }

    override fun onResume() {
        super.onResume()
        applyLightPageStatusBar()
    }

    /**
     * Back finishes without setting a result.
     */
    override fun onBackPressed() {
        finish()
    }

    private fun showPlateKeyboard() {
       val editText = findViewById<EditText>(R.id.edit_text)
        editText.requestFocus()
        // Moves the cursor to the end, so keyboard input appends to the plate.
        editText.setSelection(editText.text?.length ?: 0)

        if (keyboardUtil == null) {
            keyboardUtil = KeyboardUtil(this, findViewById(R.id.edit_text), findViewById(R.id.keyboard_view))
            // Called only when the helper is first created.
            keyboardUtil?.hideSoftInputMethod()
        }
        keyboardUtil?.showKeyboard()
    }

    private fun renderPlateNumber(value: CharSequence?) {
        val plateNumber = value?.toString().orEmpty()
        // Cell i shows character i or blank. For example, "AB12345" fills cells 0 to 6 and leaves
        // cell 7 empty, and characters past the eighth are not shown.
        plateCells().forEachIndexed { index, textView ->
            textView.text = if (index < plateNumber.length) plateNumber[index].toString() else ""
        }
    }

    private fun plateCells(): List<TextView> {
        // List order sets each cell's position in the plate.
        return listOf(
            findViewById(R.id.plateCell0),
            findViewById(R.id.plateCell1),
            findViewById(R.id.plateCell2),
            findViewById(R.id.plateCell3),
            findViewById(R.id.plateCell4),
            findViewById(R.id.plateCell5),
            findViewById(R.id.plateCell6),
            findViewById(R.id.plateCell7)
        )
    }

    private fun submitPlateNumber() {
        val plateNumber = findViewById<EditText>(R.id.edit_text).text.toString()
        if (plateNumber.isEmpty()) {
            L.showShort("请输入车牌号")
        } else if (plateNumber.length < 7) {
            L.showShort("请输入正确的车牌号")
        } else {
            showDialog()
            // The vehicleId is passed separately from the JSON body.
            val vehicleId = carModelPageData?.vehicleId
            val params = hashMapOf<String, Any?>()
            params["vin"] = carModelPageData?.vin
            params["brandId"] = carInfoModel?.data?.brandId
            params["seriesId"] = carInfoModel?.data?.seriesId
            params["modelId"] = carInfoModel?.data?.modelId
            params["vehicleModelId"] = carInfoModel?.data?.vehicleModelId
            params["licensePlate"] = plateNumber
            addCarViewModel.setLicensePlate(vehicleId, ToJsonFactory.toJson(params))
        }
    }
}
