/*
 * Shows door and handbrake states on a detail screen. It reads the refresh time from the launching
 * intent and parses a JSON string stored under key 2004009. For each of four doors it copies that
 * door's status text into a TextView, highlighting it when the value equals "开启". The handbrake
 * text is the 2004008 value passed through ISuZuUtils.formatHandBrakeStatus. All the work happens
 * in initData, and the other base-class hooks are empty.
 */
package com.nx.isuzu.activity

import android.os.Bundle
import android.widget.TextView
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseRecyclerActivity
import com.nx.isuzu.utils.ISuZuUtils
import com.nx.kv.commonextensions.setEText
import com.nx.kv.muserinfo.model.DoorModel
import org.jetbrains.anko.textColor
import org.json.JSONObject

class ControlListActivity: BaseRecyclerActivity() {

    var doorModel: DoorModel? = null

    override fun getLayoutId(): Int {
        return R.layout.car_control_list
    }

    override fun initData(savedInstanceState: Bundle?) {
        topBar?.setTitle("详情")
        findViewById<TextView>(R.id.refresh_time).setEText("刷新时间:${intent.getStringExtra("refresh_time")}")

        var doorJson: JSONObject? = null
        // Only a non-empty stored string is parsed, so doorJson stays null when nothing is stored.
        // JSONObject throws if the stored text is not valid JSON.
        if (ISuZuUtils.getValue("2004009").isNotEmpty()) {
            doorJson = JSONObject(ISuZuUtils.getValue("2004009"))
        }

        //车门状态
        if (doorJson?.getString("左前门状态") == "开启") {
            findViewById<TextView>(R.id.lf_status).text = doorJson?.getString("左前门状态")
            // The literal is above Int.MAX_VALUE, so Kotlin types it as Long, and toInt keeps the
            // same 32 ARGB bits as a negative Int.
            findViewById<TextView>(R.id.lf_status).textColor = 0xFF00BAFF.toInt()
        }else {
            // This branch runs for any value other than "开启", and also when doorJson is null, in
            // which case the text is set to null.
            findViewById<TextView>(R.id.lf_status).text = doorJson?.getString("左前门状态")
            findViewById<TextView>(R.id.lf_status).textColor = 0xFFFFFFFF.toInt()
        }

        // getString throws JSONException if the key is absent, so each of the four door keys must
        // exist in the stored JSON.
        if (doorJson?.getString("右前门状态") == "开启") {
            findViewById<TextView>(R.id.rf_status).text = doorJson?.getString("右前门状态")
            findViewById<TextView>(R.id.rf_status).textColor = 0xFF00BAFF.toInt()
        }else {
            findViewById<TextView>(R.id.rf_status).text = doorJson?.getString("右前门状态")
            findViewById<TextView>(R.id.rf_status).textColor = 0xFFFFFFFF.toInt()
        }

        if (doorJson?.getString("左后门状态") == "开启") {
            findViewById<TextView>(R.id.lr_status).text = doorJson?.getString("左后门状态")
            findViewById<TextView>(R.id.lr_status).textColor = 0xFF00BAFF.toInt()
        }else {
            findViewById<TextView>(R.id.lr_status).text = doorJson?.getString("左后门状态")
            findViewById<TextView>(R.id.lr_status).textColor = 0xFFFFFFFF.toInt()
        }

        if (doorJson?.getString("右后门状态") == "开启") {
            findViewById<TextView>(R.id.rr_status).text = doorJson?.getString("右后门状态")
            findViewById<TextView>(R.id.rr_status).textColor = 0xFF00BAFF.toInt()
        }else {
            findViewById<TextView>(R.id.rr_status).text = doorJson?.getString("右后门状态")
            findViewById<TextView>(R.id.rr_status).textColor = 0xFFFFFFFF.toInt()
        }

        // The handbrake label always gets the highlight colour, whatever its status.
        findViewById<TextView>(R.id.handbrake_status).textColor = 0xFF00BAFF.toInt()
        findViewById<TextView>(R.id.handbrake_status).setEText(ISuZuUtils.formatHandBrakeStatus(ISuZuUtils.getValue(
            "2004008")))

        setStatisticsId("0303P")
    }

    override fun initRecyclerView() {
    }

    override fun dataObserver() {
    }

    override fun bindEvent() {
    }

    override fun getNetData() {
    }

}
