/*
 * Lets the user give another phone number timed access to a vehicle's remote functions. On start
 * it reads the vin and the already-authorised mobiles from the intent and requests the command
 * list. The list observer marks each bluetooth command selected, drops cmdIds "2" and "6", sums
 * their bits into perm and shows the rows under a header row. The duration buttons and date
 * dialogs set startTime and time in epoch milliseconds, and the commit button checks the phone,
 * the expiry and the selected functions before commitShare runs. commitShare sends the secure key
 * first and posts the shareCar JSON only if that succeeds. The authorized observer then reports
 * the result and revokes the key on failure.
 */
package com.nx.isuzu.activity

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import com.blankj.rxbus.RxBus
import com.nx.isuzu.R
import com.nx.isuzu.adapter.AuthFuncationAdapter
import com.nx.isuzu.base.BaseRecyclerActivity
import com.nx.isuzu.base.BaseRecyclerView
import com.nx.isuzu.utils.DataManager
import com.nx.isuzu.utils.Hex
import com.nx.isuzu.viewModel.AuthorizViewModel
import com.nx.isuzu.widget.DateToMinuteDialog
import com.nx.isuzu.widget.OperationDialog
import com.nx.kv.baselibrary.log.L
import com.nx.kv.cc.qmui.widget.roundwidget.QMUIRoundButton
import com.nx.kv.commonextensions.click
import com.nx.kv.commonutils.DateUtil
import com.nx.kv.commonutils.DensityUtil
import com.nx.kv.projectstructureutils.base.http.ToJsonFactory
import com.nx.kv.remote.model.CmdListData
import com.nx.kv.remote.viewModel.RemoteViewModel
import kotlinx.android.synthetic.main.activity_auth_setting.*

class AuthSettingActivity : BaseRecyclerActivity() {
    // Read from the intent and passed to every request, with "" standing in when it is null.
    var vin: String? = null
    // Expiry timestamp in milliseconds. 0 means no duration was chosen, and commit refuses to go
    // on.
    var time: Long = 0
    // Defaults to the moment initData runs, until the begin-time dialog replaces it.
    var startTime: Long = 0
    var baseAdapter: AuthFuncationAdapter? = null
    var bRv: BaseRecyclerView<CmdListData>? = null
    // Permission value sent with the secure key. The command-list observer sets it, and any later
    // "permmisions" event overwrites it.
    var perm: Long=0
    private val remoteViewModel: RemoteViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(RemoteViewModel::class.java).apply {
            setView(this@AuthSettingActivity)
        }
    }

    private val authorizViewModel: AuthorizViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(AuthorizViewModel::class.java).apply {
            setView(this@AuthSettingActivity)
        }
    }
    private val operationDialog: OperationDialog by lazy(LazyThreadSafetyMode.NONE) {
        OperationDialog(this)
    }
    // cmdCodes of the selected rows, rebuilt on each commit click and later sent as functionIds.
    var functions: MutableSet<String> = mutableSetOf()
    // The four duration buttons, un-highlighted together by selectData so that only one looks
    // chosen.
    var timeSet: MutableSet<QMUIRoundButton> = mutableSetOf()
    // Numbers that already hold an authorisation. Entering one of them asks for confirmation
    // before sharing.
    var mobiles: ArrayList<String> = arrayListOf()
    override fun getNetData() {
        vin = intent.getStringExtra("vin")
        // The !! throws if the "mobile" extra is missing.
        mobiles = intent.getStringArrayListExtra("mobile")!!
        remoteViewModel.getRemoteCmdList(vin)
    }

    override fun initRecyclerView() {
        baseAdapter = AuthFuncationAdapter(R.layout.item_auth_function, null)
       bRv= initAdapter(
           rv_functions,
           baseAdapter!!,
           swipeLayout,
           isNeedMore = false,
           type = 3
       )
    }

    override fun initData(savedInstanceState: Bundle?) {
        topBar?.setTitle("车辆授权")
        startTime = System.currentTimeMillis()
        beginTime.text = DateUtil.timeStampToDate(startTime.toString(), "yyyy-MM-dd HH:mm")
        selectData(beginTime, true)
        // The event string goes through parsePer, gets the same suffix as in the list observer and
        // replaces perm.
        RxBus.getDefault().subscribe(this, "permmisions", object : RxBus.Callback<String>() {
            override fun onEvent(p0: String?) {
                val par=  parsePer(p0?:"")
                perm = Hex.toHexString("$par"+"0000000300")
                L.i("perm==$perm")
            }

        })

    }
    // Maps "10".."15" to "a".."f" and returns any other string unchanged. For example, "13" gives
    // "d" and "7" stays "7", so sums from 0 to 15 become one hex digit.
    fun parsePer(p0:String):String{
        var parseper=p0
        when(parseper){
            "10"-> parseper="a"
            "11"-> parseper="b"
            "12"-> parseper="c"
            "13"-> parseper="d"
            "14"-> parseper="e"
            "15"-> parseper="f"
        }
        return parseper
    }
    override fun bindEvent() {
      four_h.click {
          selectData(four_h)
          time = DateUtil.addHours(4)
      }
        twenty_four_h.click {
            selectData(twenty_four_h)
            time = DateUtil.addHours(24)
        }
        one_year.click {
            selectData(one_year)
            time = DateUtil.addYear(1)
        }
        custom.click {
            createDialog()
        }
        beginTime.click {
            createDialog(true)
        }
        commitShare.click {
            if (phone.text.isNullOrEmpty()) {
                L.showShort("请输入电话号码")
                return@click
            }
            if (time == 0L) {
                L.showShort("请设置授权时间")
                return@click
            }

                functions.clear()
                // Only rows with select set and a non-empty cmdCode count.
                bRv?.getData()?.forEach {
                    if (it.select && !it.cmdCode.isNullOrEmpty()) {
                        functions.add(it.cmdCode!!)
                    }
                }

            if (functions.size<1) {
                L.showShort("请选择授权功能")
                return@click
            }

            L.i("functions==$functions")
            L.i("time==$time")
            // The raw phone text is compared here, while the commit itself sends the trimmed text.
            if (mobiles.contains(phone.text.toString())) {
                showExitDialog()
            } else {
                // With firstUsePin set, the safe-code screen opens with request 11 and
                // onActivityResult finishes the share. Otherwise commitShare runs at once.
                checkPin {
                    if (firstUsePin) {
                        startActivityForResult(
                            Intent(
                                this@AuthSettingActivity,
                                ConfirmSafeCodeDialogActivity::class.java
                            ).putExtra("tip", "FirstFragmentDialog"), 11
                        )
                    } else {
                        commitShare()
                    }
                }
            }

        }
        timeSet.addAll(setOf(four_h, twenty_four_h, one_year, custom))

    }

    private fun showExitDialog() {
        showCommonAlertDialog(
            null,
            "该用户已有一个授权，再次授权会取消之前的授权，是否授权？"
        ) {
            checkPin {
                if (firstUsePin) {
                    startActivityForResult(
                        Intent(
                            this@AuthSettingActivity,
                            ConfirmSafeCodeDialogActivity::class.java
                        ).putExtra("tip", "FirstFragmentDialog"), 11
                    )
                } else {
                    commitShare()
                }
            }
        }
    }

    // Unless this is the begin-time button, all duration buttons are reset to a transparent
    // background, a 1dp border and grey text first. The given view is then highlighted.
    private fun selectData(view: QMUIRoundButton, isBeginTime: Boolean = false) {
        if (!isBeginTime) {
            timeSet.forEach {
                it.setQmBgColor(this, it, R.color.transparent)
                it.setQmBorderColor(
                    this,
                    it,
                    R.color.btn_border,
                    DensityUtil.dp2px(this, 1f).toInt()
                )
                it.setTextColor(0xffbdc3d2.toInt())
            }
        }
        view.setQmBgColor(this, view, R.color.colorAccent)
        view.setTextColor(0xffffffff.toInt())
    }

    private fun createDialog(isBeginTime: Boolean = false) {
        DateToMinuteDialog(
            this,
            if (isBeginTime) "请选择授权开始时间" else "请选择授权截止时间"
        ) { dateTime ->
            if (isBeginTime) {
                // The dialog's minute-precision text gets ":00" appended so it matches the seconds
                // pattern.
                startTime =
                    DateUtil.dateToTimeStamp("$dateTime:00", "yyyy-MM-dd HH:mm:ss")?.toLong() as Long
                beginTime.text = dateTime
                selectData(beginTime, isBeginTime)
            } else {
                time =
                    DateUtil.dateToTimeStamp("$dateTime:00", "yyyy-MM-dd HH:mm:ss")?.toLong() as Long
                custom.text = dateTime
                selectData(custom)
            }
        }.show()
    }

    override fun dataObserver() {
        authorizViewModel.authorizedModel.observe(this, Observer {
            hideDialog()
            // RESULT_OK is set on both outcomes, so the caller cannot tell success from failure by
            // the result code.
            setResult(Activity.RESULT_OK)
            if (it == true) {
                operationDialog.success("授权成功", closeDelay = 2000, closeActivity = true)
            } else {
                operationDialog.failed(
                    authorizViewModel.authorizationFailureMessage ?: "授权失败",
                    closeDelay = 2000
                )
                // Revokes the key shared in commitShare, using the same vin, perm and trimmed
                // mobile.
                authorizViewModel.revokeSharedSecureKey(
                    vin = vin?:"", perm = perm.toString(),
                    mobile = phone.text.toString().trim(),
                    shareFailed = true
                )
            }
        })
        remoteViewModel.remoteCmdListModel.observe(this, Observer {
            DataManager.remoteCmdListModel = it
            // reversed() returns a new list. Removing items from the original bluetooth list
            // therefore does not disturb this loop. Removed rows still get select set.
            val con = (it?.data?.bluetooth?.reversed() ?:arrayListOf()).withIndex()
            con
                .forEach { it2 ->
                val data1 = it2.value
                data1.select = true
                if (data1.cmdId == "2" || data1.cmdId=="6"){
                    (it?.data?.bluetooth as ArrayList<CmdListData>).remove(data1)
                }
            }

                // Bits per cmdId: 1 gives 1, 3 gives 2, 4 gives 4, 5 gives 8. For cmdIds 1, 3 and
                // 5, pers is 11 and parsePer gives "b".
                var pers = 0
                var per=0
                it?.data?.bluetooth?.forEach {  cmdlist ->
                // an unmatched cmdId keeps the previous bit value
                when(cmdlist.cmdId){
                    "1"-> per=1
                    "3"-> per=2
                    "4"-> per=4
                    "5"-> per=8
                }
                // An unmatched cmdId adds the previous bit again. For example, cmdIds 1 then 7
                // give 1+1=2. A sum above 15 stays as several decimal digits in parsePer.
                pers+=per
            }
            baseAdapter?.setDefualtPer(pers)
            perm=  Hex.toHexString(parsePer("$pers")+"0000000300")
            (it?.data?.bluetooth as? ArrayList<CmdListData>)?.add(0,CmdListData("", "蓝牙钥匙", select = false, isHeader = true))
            // The list now holds the "蓝牙钥匙" header at index 0, followed by the commands.
            bRv?.setData(it?.data?.bluetooth)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only resultCode 11 is checked, whatever the request code. Clearing firstUsePin lets
        // later commits skip the safe-code screen.
        if (resultCode == 11) {
            firstUsePin = false
            commitShare()
        }
    }

    // Runs check only while firstUsePin is set. Otherwise it goes straight to commitShare.
    private fun checkPin(check: () -> Unit) {
        if (firstUsePin) {
            check.invoke()
        } else {
            commitShare()
        }
    }

    private fun commitShare() {
        operationDialog.loading("授权中…")
        // If neither the list nor an event has set perm, it falls back to "f", meaning all four
        // bits.
        if(perm==0L) perm= Hex.toHexString("f0000000300")
        authorizViewModel.shareSecureKey(
            vin ?: "",
            perm,
            startTime,
            time,
            phone.text.toString().trim()
        ) { boolean ->
            if (boolean) {
                // Choosing "11100" always also sends "11101".
                if (functions.contains("11100")&&!functions.contains("11101")) functions.add("11101")
                // Runs only after the secure key was shared. The times go out as millisecond
                // timestamps.
                authorizViewModel.shareCar(
                    ToJsonFactory.toJson(
                        hashMapOf(
                            "vin" to vin,
                            "hash" to DataManager.userInfoBean?.data?.hash,
                            "functionIds" to functions,
                            "authMobile" to phone.text.toString().trim(),
                            "expiryTime" to time,
                            "time" to startTime
                        )
                    )
                )

            } else {
                // Key sharing failed, so shareCar is never called and the authorized observer does
                // not fire for this attempt.
                operationDialog.failed("授权失败", closeDelay = 2000)
                hideDialog()
            }


        }
    }

    override fun getLayoutId() = R.layout.activity_auth_setting
}
