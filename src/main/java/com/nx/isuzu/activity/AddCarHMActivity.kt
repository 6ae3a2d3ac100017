/*
 * Takes a VIN from the launching intent, asks AddCarViewModel to check it with the login hash, and
 * keeps a progress dialog up until the observed checkVinModel2 result arrives. The observer stores
 * the returned data in checkVinData and fills the VIN, model name and car image. It then branches
 * on the response code: some codes close this screen and open a follow-up screen, while others
 * show the description as an error. Only the fallback case shows the appeal button, whose click
 * forwards the vehicle id, appeal type and iccid held in checkVinData.
 */
package com.nx.isuzu.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import cn.com.welsavo.aifengxing.extensions.eventId
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.model.CheckVinData
import com.nx.isuzu.model.CheckVinModel
import com.nx.isuzu.utils.CarAutoHelper
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.viewModel.AddCarViewModel
import com.nx.kv.commonextensions.click
import com.nx.kv.commonextensions.gone
import com.nx.kv.commonextensions.setEText
import com.nx.kv.commonextensions.show
import kotlinx.android.synthetic.main.activity_add_car_hm.*
import org.jetbrains.anko.startActivity
import kotlin.LazyThreadSafetyMode

class AddCarHMActivity : BaseActivity() {

    /**
     * Created on first access without locking, so it is meant to be touched only from the main
     * thread; setView runs once, when this lazy is first evaluated.
     */
    private val addCarViewModel: AddCarViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this@AddCarHMActivity).get(AddCarViewModel::class.java).apply {
            setView(this@AddCarHMActivity)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun getNetData() {
        topBar?.setTitle("添加车辆")
        setStatisticsId("0202P")

        // Null if the extra is absent; it is passed on as is, along with a hash that is null when
        // no login info is stored.
        val vin_sn = intent.getStringExtra("vin")


        // Dismissed only by hideDialog in the checkVinModel2 observer.
        showDialog()
        addCarViewModel.checkVinInfo2(vin_sn,DataManager.loginInfoBean?.data?.hash)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_car_hm
    }

    override fun bindEvent() {

        // Reads checkVinData at click time, so all three extras are null until a result has
        // arrived.
        go_appeal.click {
            eventId("0206B")

            startActivity<AppealCarActivity>(
                Pair("vehicleId", checkVinData?.vehicleInfo?.id),
                Pair("appealType", checkVinData?.appealTypel),
                Pair("iccid", checkVinData?.vehicleInfo?.iccid)
            )
            finish()
        }
    }


    override fun dataObserver() {
        addCarViewModel.checkVinModel2.observe(this@AddCarHMActivity,
            Observer<CheckVinModel> {

                // Hidden first, so the dialog is dismissed whatever code comes back, including a
                // null model.
                hideDialog()

                // Kept for the appeal click handler; a null response clears it.
                checkVinData = it?.data
                tvVin.text = checkVinData?.vehicleInfo?.vin
                tvType.text = checkVinData?.vehicleInfo?.modelName

                val autoResImageId =
                    CarAutoHelper.carImageFrom(checkVinData?.vehicleInfo?.seriesName)

                // The drawable id is chosen by CarAutoHelper from the series name.
                imgCar.setImageDrawable(getDrawable(autoResImageId))

                // Any code not listed falls to else, the only branch that shows the appeal button;
                // every other branch hides it.
                when (it?.code) {

                    "000000" -> {
                        error_message.setEText("")
                        go_appeal.gone()
                        // An owner type other than these two clears the error but leaves this
                        // screen open with nothing launched.
                        when (it?.data?.ownerInfo?.type) {
                            "PERSONAL" -> {
                                // The next screen still starts after finish, because finish does
                                // not end the running method.
                                finish()
                                startActivity<AddCarPersonalEActivity>(
                                    Pair("modelName", checkVinData?.vehicleInfo?.seriesName),
                                    Pair("vin", checkVinData?.vehicleInfo?.vin),
                                    Pair("name", checkVinData?.ownerInfo?.name),
                                    Pair("vehicleId", checkVinData?.vehicleInfo?.id),
                                    Pair("iccid", checkVinData?.vehicleInfo?.iccid)
                                )

                            }
                            "ENTERPRISE" -> {
                                finish()

                                startActivity<AddCarCompanyActivity>(
                                    Pair("modelName", checkVinData?.vehicleInfo?.seriesName),
                                    Pair("vin", checkVinData?.vehicleInfo?.vin),
                                    Pair("name", checkVinData?.ownerInfo?.name),
                                    Pair("vehicleId", checkVinData?.vehicleInfo?.id),
                                    Pair("iccid", checkVinData?.vehicleInfo?.iccid)
                                )
                            }
                        }
                    }


                    "000001" -> {

                        error_message.setEText("")
                        go_appeal.gone()
                        finish()
                        startActivity<CarManagerActivity>(Pair("flag", "AddarActivity"))


                    }
                    "000002" -> {
                        error_message.setEText("")
                        go_appeal.gone()
                        finish()
                        // Unlike the owner-type branches, this one passes on only the series name
                        // and the VIN.
                        startActivity<AddCarPersonalActivity>(
                            Pair("modelName", checkVinData?.vehicleInfo?.seriesName),
                            Pair("vin", checkVinData?.vehicleInfo?.vin)
                        )


                    }

                    "160501" -> {
                        // This case and the next group behave the same: they show the description
                        // and keep appeal hidden.
                        error_message.setEText(it?.description)
                        go_appeal.gone()


                    }

                    "160001","160102","160301" -> {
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


    /**
     * Written only by the observer, so it stays null until the first result.
     */
    var checkVinData: CheckVinData? = null

}
