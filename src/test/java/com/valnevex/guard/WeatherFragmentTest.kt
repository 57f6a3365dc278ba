/*
 * Checks the weather tab against the local weather server. It covers how the forecast fills the
 * page, the rows hidden when fewer days come, the toast when no server answers, leaving early, and
 * the location path through PermissionDialog and the utilcodex permission screen.
 */
package com.valnevex.guard

import android.Manifest
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Color
import android.view.View
import app.magnifier.HomeFragment
import com.blankj.utilcode.util.UtilsTransActivity
import com.valnevex.guard.R.id
import com.valnevex.guard.ui.MainActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WeatherFragmentTest {

    private val context = RuntimeEnvironment.getApplication()
    private val location = Manifest.permission.ACCESS_FINE_LOCATION

    private fun weatherPage(granted: Boolean = true): MainActivity {
        // Granting before launch lets the page fetch at once; without the grant it shows the
        // location dialog instead.
        if (granted) shadowOf(context).grantPermissions(location)
        return launch().apply { tab(com.waver.butler.R.id.tab_weather) }
    }

    private fun MainActivity.shown(rowId: Int) = findViewById<View>(rowId).visibility == View.VISIBLE

    @Test
    fun fourDayForecastFillsThePage() = withWeatherServer("stubs/weather/hangzhou.txt") {
        val app = weatherPage()
        app.loaded()
        assertEquals("杭州", app.text(id.tv_city))
        assertEquals("12°", app.text(id.tv_temperature))
        assertEquals("晴", app.text(id.tv_weather))
        // The whole text must match, so the page shows only the time part of the report time, with
        // its leading space, then a fixed suffix.
        assertTrue(app.text(id.tv_report_time).matches(Regex(" \\d\\d:\\d\\d:\\d\\d发布")))
        assertEquals("3级", app.text(id.tv_wind_power))
        assertEquals("北风", app.text(id.tv_wind_direction))
        assertTrue(app.text(id.tv_air_quality) in listOf("优", "良好"))
        assertEquals("68%", app.text(id.tv_humidity))
        // With the four-day data, all four day rows are visible.
        assertTrue(listOf(id.ll_day1, id.ll_day2, id.ll_day3, id.ll_day4).all { app.shown(it) })
        assertEquals(listOf("12-15", "3°", "12°", "晴"), listOf(id.tv_day1_date, id.tv_day1_night_temp, id.tv_day1_day_temp, id.tv_day1_weather).map { app.text(it) })
        assertEquals(listOf("12-18", "周五", "小雨"), listOf(id.tv_day4_date, id.tv_day4_week, id.tv_day4_weather).map { app.text(it) })
        assertNotNull(app.findViewById<View>(id.iv_day4_weather).background)
        // The weather page sets its own status bar colour when shown.
        assertEquals(Color.parseColor("#FF394C6D"), app.window.statusBarColor)
    }

    @Test
    fun twoDayForecastHidesRowsThreeAndFour() = withWeatherServer("src/test/resources/two-days.txt") {
        val app = weatherPage()
        app.loaded()
        assertEquals("苏州", app.text(id.tv_city))
        // With two days, rows three and four are hidden, so the page sets row visibility by the
        // number of days received.
        assertEquals(listOf(true, true, false, false), listOf(id.ll_day1, id.ll_day2, id.ll_day3, id.ll_day4).map { app.shown(it) })
    }

    @Test
    fun failedFetchShowsTheToast() {
        weatherPage()
        // No server runs here, so both fetches fail and the page must show the failure toast.
        waitFor { ShadowToast.getTextOfLatestToast() == "获取天气数据失败，请稍后再试" }
    }

    @Test
    fun leavingBeforeTheRepliesArriveKeepsTheAppRunning() = withWeatherServer("stubs/weather/hangzhou.txt") {
        shadowOf(context).grantPermissions(location)
        val app = launch()
        for (tab in listOf(com.waver.butler.R.id.tab_weather, com.waver.butler.R.id.tab_home)) {
            app.findViewById<View>(tab).performClick()
            // The pages are swapped without idling the looper, so the weather page is gone before
            // its replies can be posted.
            app.supportFragmentManager.executePendingTransactions()
        }
        Thread.sleep(1000)
        // The replies that were posted after the page left run now. The test passes if they leave
        // the app running with home still shown.
        idle()
        assertTrue(app.page() is HomeFragment)
    }

    /** Confirms the location dialog; returns the system's permission screen. */
    private fun MainActivity.confirmLocation(): UtilsTransActivity {
        val dialog = dialog()!!
        // The location dialog uses the transparent theme, unlike the storage dialog's full-screen
        // style.
        assertEquals(com.waver.butler.R.style.theme_transparent, dialog.theme)
        dialog.requireView().findViewById<View>(com.waver.butler.R.id.btn_confirm).performClick()
        idle()
        assertNull(dialog())
        // Confirming makes utilcodex start its own activity to ask. The test builds that activity
        // from the started intent so the request really happens.
        val intent = shadowOf(context).nextStartedActivity
        return Robolectric.buildActivity(UtilsTransActivity::class.java, intent).setup().get()
    }

    @Test
    fun withoutLocationTheDialogAsksAndAGrantLoads() = withWeatherServer("stubs/weather/hangzhou.txt") {
        val app = weatherPage(granted = false)
        val screen = app.confirmLocation()
        // The screen asks for fine location alone.
        assertEquals(location, shadowOf(screen).lastRequestedPermission.requestedPermissions.single())
        shadowOf(context).grantPermissions(location)
        screen.onRequestPermissionsResult(shadowOf(screen).lastRequestedPermission.requestCode, arrayOf(location), intArrayOf(PERMISSION_GRANTED))
        app.loaded()
        assertEquals("杭州", app.text(id.tv_city))
        // After the answer, the permission screen finishes itself.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun deniedLocationLoadsNothing() {
        val app = weatherPage(granted = false)
        val screen = app.confirmLocation()
        screen.onRequestPermissionsResult(shadowOf(screen).lastRequestedPermission.requestCode, arrayOf(location), intArrayOf(PERMISSION_DENIED))
        // No server runs, so any fetch would fail and show the toast. No toast and an empty city
        // after the wait show that a denial starts no fetch.
        Thread.sleep(500)
        idle()
        assertNull(ShadowToast.getTextOfLatestToast())
        assertEquals("", app.text(id.tv_city))
    }
}
