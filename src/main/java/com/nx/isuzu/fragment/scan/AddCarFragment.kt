/*
 * Lets the user type a vehicle identifier and, once it is exactly eight characters long, asks
 * AddCarViewModel to check it, then acts on the answer. afterTextChanged shows a loading dialog
 * and starts the request. The observer registered in dataObserver hides that dialog, stores the
 * response in checkVinData, and either shows an error message or opens the next activity,
 * depending on the response code and owner type. The appeal button reads the stored checkVinData,
 * so its extras are only filled once a check has returned.
 */
package com.nx.isuzu.fragment.scan

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import cn.com.welsavo.aifengxing.extensions.eventId
import com.nx.isuzu.R
import com.nx.isuzu.activity.AddCarCompanyActivity
import com.nx.isuzu.activity.AddCarPersonalActivity
import com.nx.isuzu.activity.AddCarPersonalEActivity
import com.nx.isuzu.activity.AppealCarActivity
import com.nx.isuzu.activity.CarManagerActivity
import com.nx.isuzu.base.BaseLazyFragment
import com.nx.isuzu.model.CheckVinData
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.RealnameHelper
import com.nx.isuzu.viewModel.AddCarViewModel
import com.nx.kv.baselibrary.log.L
import com.nx.kv.commonextensions.click
import com.nx.kv.commonextensions.gone
import com.nx.kv.commonextensions.hide
import com.nx.kv.commonextensions.setEText
import com.nx.kv.commonextensions.show
import kotlinx.android.synthetic.main.fragment_add_car.*
import org.jetbrains.anko.startActivity

class AddCarFragment : BaseLazyFragment(), TextWatcher {

    /**
     * Created on first access and bound to this fragment through setView;
     * LazyThreadSafetyMode.NONE skips the lazy initializer's synchronization.
     */
    private val addCarViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(AddCarViewModel::class.java).apply { setView(this@AddCarFragment) }
    }

    /**
     * Holds the most recent check response, including a null one, and is read later by the appeal
     * click handler.
     */
    var checkVinData: CheckVinData? = null

    override fun getLayoutId(): Int = R.layout.fragment_add_car

    override fun initData(savedInstanceState: Bundle?) {}

    override fun initRecyclerView() {}

    override fun getNetData() {
        setStatisticsId("0202P")
    }

    override fun bindEvent() {
        car_number.addTextChangedListener(this)
        go_appeal.click {
            eventId("0206B")
            // Both extras are null if no check result has arrived yet or the response lacked those
            // fields.
            activity!!.startActivity<AppealCarActivity>(
                "vehicleId" to checkVinData?.vehicleInfo?.id,
                "appealType" to checkVinData?.appealTypel
            )
            context.finish()
        }
        clear_id.click {
            car_number.setText("")
        }
    }

    override fun dataObserver() {
        // A null response skips the flag check and falls to the else branch, which shows a null
        // description and reveals the appeal button.
        addCarViewModel.checkVinModel2.observe(this, Observer {
            hideDialog()
            this.checkVinData = it?.data
            // This flag is checked before the response code, so a value of 1 overrides every code
            // branch and hides the appeal button.
            if (it?.data?.vehicleInfo?.vehicleConnectedFlag == 1) {
                error_message.text = getString(R.string.tip_no_iov)
                activity?.let { ctx -> RealnameHelper.showNotIOVDialog(ctx) }
                go_appeal.gone()
                return@Observer
            }
            when (it?.code) {
                "000000" -> {
                    error_message.setEText("")
                    go_appeal.gone()
                    // If the owner type is neither PERSONAL nor ENTERPRISE, nothing is opened and
                    // the screen stays with its message cleared.
                    when (it?.data?.ownerInfo?.type) {
                        "PERSONAL" -> {//个人验证
                            context.finish()
                            activity!!.startActivity<AddCarPersonalEActivity>(
                                "modelName" to this.checkVinData?.vehicleInfo?.seriesName,
                                "vin" to this.checkVinData?.vehicleInfo?.vin,
                                "name" to this.checkVinData?.ownerInfo?.name,
                                "vehicleId" to this.checkVinData?.vehicleInfo?.id,
                                "iccid" to this.checkVinData?.vehicleInfo?.iccid
                            )
                        }
                        "ENTERPRISE" -> {//单位人验证
                            context.finish()
                            activity!!.startActivity<AddCarCompanyActivity>(
                                "modelName" to this.checkVinData?.vehicleInfo?.seriesName,
                                "vin" to this.checkVinData?.vehicleInfo?.vin,
                                "name" to this.checkVinData?.ownerInfo?.name,
                                "vehicleId" to this.checkVinData?.vehicleInfo?.id,
                                "iccid" to this.checkVinData?.vehicleInfo?.iccid
                            )
                        }
                    }
                }
                "000001" -> {
                    error_message.setEText("")
                    L.showShort(getString(R.string.tip_has_binded))
                    go_appeal.gone()
                    activity!!.startActivity<CarManagerActivity>("flag" to "AddarActivity")
                    context.finish()
                }
                "000002" -> {
                    error_message.setEText("")
                    go_appeal.gone()
                    context.finish()
                    activity!!.startActivity<AddCarPersonalActivity>(
                        "modelName" to this.checkVinData?.vehicleInfo?.seriesName,
                        "vin" to this.checkVinData?.vehicleInfo?.vin
                    )
                    context.finish()
                }
                "160102", "160301", "160001" -> {
                    error_message.setEText(it?.description)
                    go_appeal.gone()
                }
                "160501" -> {
                    error_message.setEText(it?.description)
                    go_appeal.gone()
                }
                else -> {
                    error_message.setEText(it?.description)
                    go_appeal.show()
                }
            }
        })
    }

    override fun afterTextChanged(s: Editable?) {
        // A null Editable counts as length 0, which hides the clear button.
        if ((s?.length ?: 0) > 0) {
            clear_id.show()
        } else {
            clear_id.hide()
        }
        s?.let {
            // The request fires only at exactly eight characters. Typing a ninth character does
            // not fire it again, but deleting back to eight does. The text is upper-cased before
            // it is sent.
            if (it.length == 8) {
                showDialog()
                addCarViewModel.checkVinInfo2(car_number.text.toString().toUpperCase(), DataManager.loginInfoBean?.data?.hash)//车辆校验
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
