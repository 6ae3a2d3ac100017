package com.nx.isuzu

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.nx.jni.AppSigningCertificate
import com.nx.kv.TestBackend
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The host's side of a run, as Android does it: the backend stand-in, the signed install, the launcher intent,
 * then each activity the app starts (results handed back to the caller) while the main looper runs.
 */
class AppHost {
    private val app = RuntimeEnvironment.getApplication()
    private val open = mutableListOf<Pair<ActivityController<out Activity>, Int>>()

    /** Intents the app started that no activity of this package handles (calls, maps, browsers). */
    val external = mutableListOf<Intent>()

    fun boot(): AppHost {
        current = this
        TestBackend.start()
        AppSigningCertificate.install(app)
        return this
    }

    fun launch(data: Uri? = null): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        if (data != null) intent.setAction(Intent.ACTION_VIEW).data = data
        open(intent, -1)
        return run(1)
    }

    /** Runs the main looper for [millis] of clock time in small steps, following the app's screens; the top screen. */
    fun run(millis: Long = 3000): Activity {
        var left = millis
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            follow()
            left -= 50
        } while (left > 0)
        return top()
    }

    fun top(): Activity = open.last { !it.first.get().isFinishing }.first.get()

    /** Recreates the top screen from its saved state, as Android does after rotation or a background destroy. */
    fun recreate(): Activity {
        open.last { !it.first.get().isFinishing }.first.recreate()
        return run(1)
    }

    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun follow() {
        while (true) {
            val next = shadowOf(app).nextStartedActivityForResult ?: break
            val target = next.intent.component ?: app.packageManager.resolveActivity(next.intent, 0)?.activityInfo
                ?.takeIf { it.packageName == app.packageName }?.let { android.content.ComponentName(it.packageName, it.name) }
            if (target == null || target.packageName != app.packageName) external += next.intent
            else open(Intent(next.intent).setComponent(target), next.requestCode)
        }
        for (i in open.indices.reversed()) {
            val (controller, requestCode) = open[i]
            val activity = controller.get()
            if (!activity.isFinishing || activity.isDestroyed) continue
            controller.pause().stop().destroy()
            val caller = open.subList(0, i).lastOrNull { !it.first.get().isFinishing }?.first?.get()
            if (caller != null && requestCode >= 0) {
                shadowOf(caller).callOnActivityResult(requestCode, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
            }
            caller?.let { open.first { o -> o.first.get() === it }.first.resume() }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent, requestCode: Int) {
        open.lastOrNull { !it.first.get().isFinishing }?.first?.pause()
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        open += Robolectric.buildActivity(type, intent).setup() to requestCode
    }

    companion object {
        /** The host of the running test (StartJobsTest closes it after each test). */
        var current: AppHost? = null

        /** The texts a person sees in [root]: shown TextViews (buttons included), top to bottom. */
        fun texts(root: View): List<String> {
            val out = mutableListOf<String>()
            fun walk(v: View) {
                if (!v.isShown) return
                if (v is TextView && v.text.isNotBlank()) out += v.text.toString()
                if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(root)
            return out
        }

        /** The shown view whose text is [text]. */
        fun find(root: View, text: String): View? {
            if (!root.isShown) return null
            if (root is TextView && root.text.toString() == text) return root
            if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
            return null
        }
    }
}
