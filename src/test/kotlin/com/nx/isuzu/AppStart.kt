package com.nx.isuzu

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: the backend stand-in and the app under Robolectric from its launcher intent. Runs the main looper
 * (-Dstart.seconds, default 5; -Dstart.uri for a deep link), then prints the screen it reaches (the resumed
 * activity and its visible texts) and saves a PNG of its window as target/start-screen.png.
 * Run: mvn -o -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val host = AppHost().boot()
        host.launch(System.getProperty("start.uri")?.let(Uri::parse))
        val top = host.run(1000L * (System.getProperty("start.seconds")?.toLong() ?: 5L))
        val window = host.dialog()?.window?.decorView ?: top.window.decorView
        println("== screen: " + top.javaClass.name + (host.dialog()?.let { " (dialog shown)" } ?: ""))
        AppHost.texts(top.window.decorView).forEach { println("   " + it) }
        host.dialog()?.let { d -> println("== dialog:"); AppHost.texts(d.window!!.decorView).forEach { println("   " + it) } }
        val bitmap = Bitmap.createBitmap(window.width.coerceAtLeast(1), window.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        val png = File("target/start-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== window: " + png.absolutePath)
    }
}
