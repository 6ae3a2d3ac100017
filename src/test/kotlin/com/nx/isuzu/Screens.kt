package com.nx.isuzu

import android.app.Activity
import android.view.View
import android.widget.EditText
import backend.BackendServer
import com.nx.isuzu.activity.LoginActivity
import com.nx.isuzu.activity.MainTabActivity
import org.junit.Assert.assertTrue

/** A person's hands on the app: taps and typing on the top screen, then the looper runs. */
fun AppHost.tap(id: Int, millis: Long = 1500): Activity {
    top().findViewById<View>(id).performClick()
    return run(millis)
}

fun AppHost.tapText(text: String, millis: Long = 1500): Activity {
    fun root() = dialog()?.window?.decorView?.let { d -> AppHost.find(d, text)?.let { d } } ?: top().window.decorView
    until { AppHost.find(root(), text) != null } // a person waits for the button to show
    AppHost.find(root(), text)!!.performClick()
    return run(millis)
}

fun AppHost.type(id: Int, text: String) {
    top().findViewById<EditText>(id).setText(text)
}

/** Runs the app (its calls answer on real threads) until [done] holds; fails after 10 s. */
fun AppHost.until(done: () -> Boolean): Activity {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        assertTrue("timed out on " + top().javaClass.simpleName, System.currentTimeMillis() < end)
        run(100)
        Thread.sleep(20)
    }
    return top()
}

fun AppHost.shows(text: String): Boolean =
    AppHost.texts(top().window.decorView).any { text in it } || dialog()?.let { d -> AppHost.texts(d.window!!.decorView).any { text in it } } == true

/** Launch, consent to the privacy policy, log in by phone and SMS code: the main tabs. */
fun AppHost.loggedIn(phone: String = "13800000001"): MainTabActivity {
    launch()
    run(1000)
    // the consent is kept for the app's life (a test run): the gate shows once
    if (top().findViewById<View>(R.id.tv_agree) != null) tap(R.id.tv_agree)
    until { top() is LoginActivity }
    tap(R.id.agreementCheck, 100)
    type(R.id.primaryInput, phone)
    tap(R.id.go_login)
    until { BackendServer.lastSmsCode(phone) != null && shows("请输入验证码") }
    type(R.id.primaryInput, BackendServer.lastSmsCode(phone)!!)
    Thread.sleep(800) // the button drops a second tap within 700 ms of real time
    tap(R.id.go_login)
    return until { top() is MainTabActivity } as MainTabActivity
}

/** The device's gallery (outside the app), opened by the app's picture picker on top, hands back a small picture. */
fun AppHost.pickInGallery(): Activity {
    val picture = java.io.File.createTempFile("picked", ".png")
    javax.imageio.ImageIO.write(java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picture)
    val gallery = external.lastOrNull { it.action == android.content.Intent.ACTION_GET_CONTENT }
        ?: throw AssertionError("no gallery opened on ${top().javaClass.simpleName}: $external")
    org.robolectric.Shadows.shadowOf(top()).receiveResult(gallery, Activity.RESULT_OK,
        android.content.Intent().setData(android.net.Uri.fromFile(picture)))
    return run(1500)
}

/** The SMS code the stand-in last sent to [phone], once there is one not used yet. */
fun AppHost.freshSms(phone: String): String {
    fun fresh() = synchronized(backend.Store) { backend.Store.sms[phone]?.takeIf { !it.used }?.code }
    until { fresh() != null }
    return fresh()!!
}

/** Taps [text] as a finger does: the nearest view that handles the click, the text's own or the row around it. */
fun AppHost.press(text: String, millis: Long = 1500): Activity {
    val root = dialog()?.window?.decorView?.takeIf { AppHost.find(it, text) != null } ?: top().window.decorView
    var view: View = AppHost.find(root, text)!!
    while (!view.hasOnClickListeners() && view.parent is View) view = view.parent as View
    view.performClick()
    return run(millis)
}

/** Ends the run as the process ends: every open screen closes (dropping its bus subscriptions) and the consent is forgotten. */
fun AppHost.close() {
    repeat(50) {
        val screen = runCatching { top() }.getOrNull() ?: return@repeat
        screen.finish()
        runCatching { run(50) }
    }
    com.tencent.mmkv.MMKV.defaultMMKV().remove("key_agree_privacy")
}

/** Answers the remote-control security-code prompt of a user who has none: agrees, then sets [code] twice. */
fun AppHost.setSecurityCode(code: String = "2468") {
    until { shows("请先设置安全码") }
    tapText("确定")
    repeat(2) { dialog()!!.findViewById<EditText>(R.id.securityCodeInput).setText(code); run(500) }
}

/** Taps (or long-presses) the list row that shows [text]. */
fun AppHost.tapRow(text: String, long: Boolean = false): Activity {
    var row = AppHost.find(top().window.decorView, text) ?: error("no $text in " + AppHost.texts(top().window.decorView))
    while (row.parent !is android.support.v7.widget.RecyclerView) row = row.parent as View
    if (long) row.performLongClick() else row.performClick()
    return run(1500)
}

/** Drags the shown dialog's wheel [id] as far as it goes: to its last item, or with [first] to its first. */
fun AppHost.spin(id: Int, first: Boolean = false) {
    val wheel = dialog()!!.findViewById<View>(id)
    wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0f, 0f, 0))
    wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 0f, if (first) 10_000f else -10_000f, 0))
    run(200)
}
