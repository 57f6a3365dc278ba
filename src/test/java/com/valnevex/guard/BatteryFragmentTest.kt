/*
 * Checks the battery tab: the figures and animation from ACTION_BATTERY_CHANGED, the receiver's
 * lifetime across tab switches, the plug broadcasts, and which tiles open screens directly and
 * which first ask for storage. Each test starts from a sticky broadcast so the page has values on
 * arrival.
 */
package com.valnevex.guard

import android.content.Intent
import com.airbnb.lottie.LottieAnimationView
import com.valnevex.guard.ui.MainActivity
import com.valnevex.guard.ui.function.*
import com.valnevex.guard.ui.function.antivirus.ScanVirusActivity
import com.valnevex.guard.ui.function.clean.PhoneJunkActivity
import com.valnevex.guard.ui.function.svideo.ui.VideoCleanActivity
import com.valnevex.guard.ui.function.wx.ui.WxCleanActivity
import com.valnevex.guard.ui.setting.SettingActivity
import com.waver.butler.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BatteryFragmentTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Voltage is in millivolts and temperature in tenths of a degree, as the expected texts show:
     * 4123 gives 4.12V and 325 gives 32.
     */
    private fun battery(level: Int, voltage: Int, temperature: Int, plugged: Int = 0) =
        Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("voltage", voltage)
            .putExtra("temperature", temperature).putExtra("plugged", plugged)

    private fun send(intent: Intent) {
        context.sendBroadcast(intent)
        idle()
    }

    private fun batteryPage(sticky: Intent): MainActivity {
        context.sendStickyBroadcast(sticky)
        // Waits until the animation has loaded its composition, since progress checks mean nothing
        // before that.
        return launch().apply { tab(R.id.tab_battery); waitFor { animation().composition != null } }
    }

    private fun MainActivity.animation() = findViewById<LottieAnimationView>(R.id.anim_battery_home)

    @Test
    fun showsTheBatteryAndFollowsItsBroadcasts() {
        val app = batteryPage(battery(57, 4123, 325))
        assertEquals("57", app.text(R.id.tv_power_count))
        assertEquals("当前电压：4.12V  电池温度：32 ℃", app.text(R.id.tv_battery_state))
        // Progress is the level scaled into 0 to 0.82 of the animation, so 57 gives 0.4674.
        assertEquals(57 / 100f * 0.82f, app.animation().progress, 1e-6f)
        send(battery(58, 4150, 331))
        assertEquals("58", app.text(R.id.tv_power_count))
        assertEquals("当前电压：4.15V  电池温度：33 ℃", app.text(R.id.tv_battery_state))
        assertEquals(58 / 100f * 0.82f, app.animation().progress, 1e-6f)
    }

    @Test
    fun leavingThePageUnregistersItsReceiverAndComingBackListensAgain() {
        val app = batteryPage(battery(57, 4123, 325))
        app.tab(R.id.tab_home)
        // Replacing the page must unregister its receiver, and coming back must register exactly
        // one, not a second.
        assertFalse(shadowOf(context).hasReceiverForIntent(Intent(Intent.ACTION_BATTERY_CHANGED)))
        app.tab(R.id.tab_battery)
        assertEquals(1, shadowOf(context).getReceiversForIntent(Intent(Intent.ACTION_BATTERY_CHANGED)).size)
        send(battery(59, 4150, 331))
        assertEquals("59", app.text(R.id.tv_power_count))
    }

    @Test
    fun sameLevelChangesNothingAndThePlugDrivesTheAnimation() {
        val app = batteryPage(battery(40, 3900, 280, plugged = 2))
        // Robolectric runs a playing animation's frames to its end at once: progress 1 means it played
        assertEquals(1f, app.animation().progress)
        // Same level 40 with a new voltage and temperature: the text keeps 3.9V and 28, so a
        // broadcast whose level has not changed is ignored.
        send(battery(40, 4000, 400))
        assertEquals("当前电压：3.9V  电池温度：28 ℃", app.text(R.id.tv_battery_state))
        send(Intent(Intent.ACTION_POWER_DISCONNECTED))
        // Unplugging returns the progress to the level mark: 40 gives 0.328.
        assertEquals(40 / 100f * 0.82f, app.animation().progress, 1e-6f)
        send(Intent(Intent.ACTION_POWER_CONNECTED))
        assertEquals(1f, app.animation().progress)
    }

    @Test
    fun tilesOpenTheirScreensOrAskForStorage() {
        val app = batteryPage(battery(57, 4123, 325))
        assertEquals(SettingActivity::class.java.name, app.open(R.id.btn_setting))
        assertEquals(PhoneBatteryActivity::class.java.name, app.open(R.id.btn_battery))
        assertEquals(ScanVirusActivity::class.java.name, app.open(R.id.btn_virus))
        assertEquals(PhoneIcerActivity::class.java.name, app.open(R.id.btn_phone_cool))
        // The camera tile starts nothing and asks for nothing.
        assertNull(app.open(R.id.btn_scan_camera))
        assertNull(app.dialog())
        val storageTiles = listOf(R.id.btn_phone_speed, R.id.btn_video_clean, R.id.btn_wechat_clean, R.id.btn_phone_clean)
        for (id in storageTiles) {
            // While storage is not granted, each storage tile opens no screen, only the dialog.
            // Dismissing it before the next click keeps dialog() finding a single one.
            assertNull(app.open(id))
            assertNotNull(app.dialog())
            app.dialog()!!.dismiss()
            idle()
        }
        app.open(R.id.btn_phone_speed)
        // One confirm and grant on any storage tile reaches MainTaskHelper once and unlocks all
        // four.
        app.confirmAndGrant()
        assertEquals(1, grants())
        val screens = listOf(PhoneSpeedActivity::class, VideoCleanActivity::class, WxCleanActivity::class, PhoneJunkActivity::class)
        assertEquals(screens.map { it.java.name }, storageTiles.map { app.open(it) })
    }
}
