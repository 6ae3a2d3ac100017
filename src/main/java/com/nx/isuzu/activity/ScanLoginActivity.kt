/*
 * Hosts two fragments on one screen and switches between them with three tab labels. dataObserver
 * adds both fragments to the content container once. The tab clicks call btnState, which restyles
 * the tabs, toggles the underline views, and shows one fragment while hiding the other. The first
 * two tabs share the scan fragment and differ only in the flag passed to isAuth.
 */
package com.nx.isuzu.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.nx.isuzu.R
import com.nx.isuzu.base.BaseActivity
import com.nx.isuzu.fragment.scan.AddCarFragment
import com.nx.isuzu.fragment.scan.ScanLoginOrAddCarFragment
import com.nx.kv.commonextensions.click
import com.nx.kv.commonextensions.hide
import com.nx.kv.commonextensions.show
import kotlin.LazyThreadSafetyMode

class ScanLoginActivity : BaseActivity() {
    /**
     * Looks for a fragment already registered under its class-name tag before building a new one,
     * so an instance restored after recreation is reused. dataObserver adds the fragment under
     * that same tag.
     */
    private val scanFragment by lazy(LazyThreadSafetyMode.NONE) {
        supportFragmentManager.findFragmentByTag(ScanLoginOrAddCarFragment::class.java.simpleName)
                as? ScanLoginOrAddCarFragment ?: ScanLoginOrAddCarFragment()
    }
    /**
     * Uses the same tag lookup as scanFragment, here for the add-car fragment.
     */
    private val addCarFragment by lazy(LazyThreadSafetyMode.NONE) {
        supportFragmentManager.findFragmentByTag(AddCarFragment::class.java.simpleName)
                as? AddCarFragment ?: AddCarFragment()
    }

    override fun useLightStatusBarIcons(): Boolean = false
    override fun getLayoutId(): Int = R.layout.activity_scan_login

    override fun initData(savedInstanceState: Bundle?) {
        topBar?.setTitle("扫码登录")
    }

    override fun bindEvent() {
        findViewById<TextView>(R.id.scan_login).click {
            btnState(0)
            topBar?.setTitle("扫码登录")
        }
        findViewById<TextView>(R.id.add_car).click {
            btnState(1)
            topBar?.setTitle("添加车辆")
        }
        findViewById<TextView>(R.id.add_car_hm).click {
            btnState(2)
            topBar?.setTitle("添加车辆")
        }
    }

    /**
     * num selects the tab: 0 and 1 both show scanFragment, with isAuth false and true, and 2 shows
     * addCarFragment. Any other value only resets the tabs and leaves fragment visibility
     * unchanged.
     */
    fun btnState(num: Int) {
        // Every tab is first reset to 14sp text in white at 0xb3 alpha and every underline is
        // hidden, so only the chosen tab ends up at 16sp opaque white with its underline shown.
        findViewById<TextView>(R.id.scan_login).textSize = 14f
        findViewById<TextView>(R.id.scan_login).setTextColor(0xb3ffffff.toInt())
        findViewById<TextView>(R.id.add_car).textSize = 14f
        findViewById<TextView>(R.id.add_car).setTextColor(0xb3ffffff.toInt())
        findViewById<TextView>(R.id.add_car_hm).textSize = 14f
        findViewById<TextView>(R.id.add_car_hm).setTextColor(0xb3ffffff.toInt())
        findViewById<View>(R.id.view_1).hide()
        findViewById<View>(R.id.view_2).hide()
        findViewById<View>(R.id.view_3).hide()
        when (num) {
            0 -> {
                findViewById<TextView>(R.id.scan_login).textSize = 16f
                findViewById<TextView>(R.id.scan_login).setTextColor(0xffffffff.toInt())
                findViewById<View>(R.id.view_1).show()
                scanFragment.isAuth(false)
                supportFragmentManager.beginTransaction().show(scanFragment).hide(addCarFragment).commit()
            }
            1 -> {
                findViewById<TextView>(R.id.add_car).textSize = 16f
                findViewById<TextView>(R.id.add_car).setTextColor(0xffffffff.toInt())
                findViewById<View>(R.id.view_2).show()
                scanFragment.isAuth(true)
                supportFragmentManager.beginTransaction().show(scanFragment).hide(addCarFragment).commit()
            }
            2 -> {
                findViewById<TextView>(R.id.add_car_hm).textSize = 16f
                findViewById<TextView>(R.id.add_car_hm).setTextColor(0xffffffff.toInt())
                findViewById<View>(R.id.view_3).show()
                supportFragmentManager.beginTransaction().show(addCarFragment).hide(scanFragment).commit()
            }
        }
    }

    override fun getNetData() {

    }

    override fun dataObserver() {
        // Because restored fragments are found by tag, this check keeps a recreated activity from
        // adding them again when both are already attached.
        if (scanFragment.isAdded && addCarFragment.isAdded) return
        // addCarFragment is added before scanFragment, so the scan fragment sits on top in the
        // container while both are visible. Each add also pushes its own back stack entry.
        supportFragmentManager.beginTransaction()
                .add(com.quariria.R.id.content, addCarFragment, addCarFragment.javaClass.simpleName)
                .addToBackStack(addCarFragment.javaClass.simpleName)
                .add(com.quariria.R.id.content, scanFragment, scanFragment.javaClass.simpleName)
                .addToBackStack(scanFragment.javaClass.simpleName)
                .commit()
    }

    override fun onBackPressed() {
        // finish runs after super whatever super did, so back closes the screen even when super
        // only popped a back stack entry.
        super.onBackPressed()
        finish()
    }
}
