/*
 * Launches MainActivity from the package's launch intent with the storage permission granted, then
 * drains the main looper. It prints the action bar title, each tab with whether its icon is
 * present, and the banner size in dp and in measured px. Last it draws the decor view into a
 * bitmap and writes it as a PNG. NATIVE graphics mode makes that drawing produce real pixels.
 */
package com.nordeza.fbigviddown

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.FrameLayout

import com.google.android.gms.ads.AdView
import com.google.android.material.tabs.TabLayout

import java.io.File

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start, not a test: opens the app's launcher activity as a person would, with the storage
 * permission granted, prints what the screen shows and saves it as target/screen.png.
 * Run it by name: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        // Runs any posted work, so the printed state and the picture show the settled screen.
        shadowOf(Looper.getMainLooper()).idle()

        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        val ad = activity.findViewById<FrameLayout>(R.id.ad_view_container).getChildAt(0) as AdView
        println("Action bar: " + activity.supportActionBar?.title)
        for (i in 0 until tabs.tabCount) {
            val tab = tabs.getTabAt(i)!!
            println("Tab $i: ${tab.text}, icon ${if (tab.icon != null) "shown" else "missing"}")
        }
        // The dp size comes from the ad's AdSize. The px size is what layout measured, the dp
        // times the screen density.
        println("Ad: ${ad.adSize.width} x ${ad.adSize.height} dp, ${ad.width} x ${ad.height} px")

        val screen = activity.window.decorView
        // setup has laid out the decor view, so its size is set. A zero width or height would make
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The path is relative to the working directory. It fails with FileNotFoundException if
        // target is missing.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to target/screen.png")
    }
}
