/*
 * Counts down a verification-code button once per second and restores it when the count ends. Each
 * helper disables the view, emits the remaining seconds from an RxJava interval on the main
 * thread, and shows them through the timeContent pattern. At zero it re-enables the view and shows
 * endContent. The subscription is bound to the activity's DESTROY event, so no view updates arrive
 * after the activity is destroyed. startRBCount does the same as startCount and also switches the
 * round button's border colour.
 */
package com.nx.kv.cc.widget

import android.graphics.Color
import android.widget.TextView
import com.nx.kv.cc.R
import com.nx.kv.cc.qmui.widget.roundwidget.QMUIRoundButton
import com.nx.kv.commonutils.DensityUtil
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import org.jetbrains.anko.textColor
import java.util.concurrent.TimeUnit

class VercodeView {

    companion object{
        fun startCount(activity: RxAppCompatActivity, view: TextView, countDuration: Long, timeContent: String, endContent: String){
            view.isEnabled = false
            // intervalRange(1, countDuration, 0, 1, SECONDS) emits countDuration values starting
            // at once, and the map turns them into the remaining time. For example, countDuration
            // = 60 shows 59 immediately and reaches 0 after 59 seconds. countDuration must be at
            // least 1, or no 0 arrives to re-enable the view.
            Observable.intervalRange(1, countDuration, 0, 1, TimeUnit.SECONDS)
                .map { value:Long -> countDuration - value }
                .compose(activity.bindUntilEvent(ActivityEvent.DESTROY)) //生命周期管理
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onNext = {
                        if (it > 0 ) {
                            // timeContent must hold one placeholder that accepts a Long, such as
                            // %d.
                            view.text = String.format(timeContent,  it)
                            view.textColor = Color.WHITE

                        } else {
                            view.isEnabled = true
                            view.textColor = 0xFF00BAFF.toInt()
                            view.text = endContent
                        }
                    }
                )
        }

        fun startRBCount(activity: RxAppCompatActivity, view: QMUIRoundButton, countDuration: Long, timeContent: String, endContent: String){
            view.isEnabled = false
            // The emission timing is the same as in startCount: countDuration - 1 appears first
            // and 0 arrives last.
            Observable.intervalRange(1, countDuration, 0, 1, TimeUnit.SECONDS)
                .map { value:Long -> countDuration - value }
                .compose(activity.bindUntilEvent(ActivityEvent.DESTROY)) //生命周期管理
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onNext = {
                        if (it > 0 ) {
                            view.text = String.format(timeContent,  it)
                            view.textColor = Color.WHITE
                            // The border is set through setQmBorderColor with a width of 1dp
                            // converted to pixels: white while counting and light_blue at the end.
                            view.setQmBorderColor(activity, view, R.color.white, DensityUtil.dp2px(activity, 1f).toInt())
                        } else {
                            view.isEnabled = true
                            view.textColor = 0xFF00BAFF.toInt()
                            view.text = endContent
                            view.setQmBorderColor(activity, view, R.color.light_blue, DensityUtil.dp2px(activity, 1f).toInt())
                        }
                    }
                )
        }
    }

}
