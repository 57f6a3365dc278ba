/*
 * Tests that drive the whole app under Robolectric. One walks the three tabs with a local weather
 * server and a fixed battery state and prints each page's texts. The other opens each simple
 * screen and checks that it has set a layout.
 */
package com.valnevex.guard

import android.Manifest
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.magnifier.BatteryFragment
import app.magnifier.HomeFragment
import app.magnifier.WeatherFragment
import com.valnevex.guard.pages.*
import com.valnevex.guard.screens.*
import com.waver.butler.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The start: the README's start command runs this class and reads what it prints. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    /**
     * Walks the view tree depth-first in child order. Every TextView, including buttons since they
     * extend it, gives its text, and any other leaf gives nothing.
     */
    private fun shown(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { shown(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun startsOnHomeAndReachesBatteryAndWeather() = withWeatherServer("stubs/weather/hangzhou.txt") {
        val context = RuntimeEnvironment.getApplication()
        // Granted before launch, so the weather page fetches at once instead of showing the
        // permission dialog.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The broadcast is sticky, so the battery page gets these values as soon as it registers
        // its receiver.
        context.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80)
            .putExtra("voltage", 3980).putExtra("temperature", 301).putExtra("plugged", 0))
        val app = launch()
        assertTrue(app.page() is HomeFragment)
        println("home: " + shown(app.page().requireView()))
        assertTrue(app.tab(R.id.tab_battery) is BatteryFragment)
        println("battery: " + shown(app.page().requireView()))
        assertTrue(app.tab(R.id.tab_weather) is WeatherFragment)
        // The replies arrive from another thread, so the page is read only once its city and
        // humidity are filled.
        app.loaded()
        println("weather: " + shown(app.page().requireView()))
        assertTrue(app.tab(R.id.tab_home) is HomeFragment)
    }

    @Test
    fun plainScreensShowTheirLayouts() {
        for (screen in listOf(
            PlainContentActivity::class.java, PlainInfoActivity::class.java, PlainPageActivity::class.java,
            PlainPanelActivity::class.java, PlainViewActivity::class.java, StaticContentActivity::class.java,
            StaticInfoActivity::class.java, StaticPageActivity::class.java, StaticPanelActivity::class.java,
            StaticViewActivity::class.java
        )) {
            val content = Robolectric.buildActivity(screen).setup().get().findViewById<ViewGroup>(android.R.id.content)
            // One child under the content frame means the screen set a content view; the class
            // name labels a failure.
            assertEquals(screen.simpleName, 1, content.childCount)
        }
    }
}
