/*
 * Checks the home tab: the usage figures from shadowed memory and StatFs values, tiles that open
 * screens at once, tiles that wait for storage, the permission-result filter and the status bar
 * colour.
 */
package com.valnevex.guard

import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Color
import android.view.View
import app.magnifier.HomeFragment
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
class HomeFragmentTest {

    @Test
    fun figuresShowRamAndStorageUse() {
        var app = launch(ramTotal = 4096, ramAvail = 1024, blocks = 1000, blocksAvail = 400)
        // (4096 - 1024) * 100 / 4096 = 75 and (1000 - 400) * 100 / 1000 = 60.
        assertEquals("75", app.text(R.id.tv_ram_percent))
        assertEquals("60", app.text(R.id.tv_storage_percent))
        app = launch(ramTotal = 8192, ramAvail = 6144, blocks = 2000, blocksAvail = 1800)
        // 2048 * 100 / 8192 = 25 and 200 * 100 / 2000 = 10, so nothing is kept from the first
        // launch.
        assertEquals("25", app.text(R.id.tv_ram_percent))
        assertEquals("10", app.text(R.id.tv_storage_percent))
    }

    @Test
    fun tilesOpenTheirScreensAtOnce() {
        val app = launch()
        assertEquals(SettingActivity::class.java.name, app.open(R.id.btn_setting))
        // On the battery page the speed tile asks for storage first, but boost here opens
        // PhoneSpeedActivity directly.
        assertEquals(PhoneSpeedActivity::class.java.name, app.open(R.id.btn_home_boost))
        assertEquals(ScanVirusActivity::class.java.name, app.open(R.id.btn_home_virus))
        assertEquals(PhoneIcerActivity::class.java.name, app.open(R.id.btn_home_cool))
        assertEquals(PhoneBatteryActivity::class.java.name, app.open(R.id.btn_home_battery))
    }

    @Test
    fun storageTilesAskForStorageThenOpen() {
        val app = launch()
        for (id in listOf(R.id.btn_home_clean, R.id.btn_home_wechat, R.id.btn_home_video)) {
            assertNull(app.open(id))
            val dialog = app.dialog()!!
            // All three tiles use the full-screen style and the auth_fun_normal text.
            assertEquals(R.style.Dialog_FullScreen, dialog.theme)
            assertEquals(app.getString(R.string.auth_fun_normal), dialog.requireView().findViewById<android.widget.TextView>(R.id.tv_content).text)
            // Cancel closes the dialog without a grant, so the next tile shows a fresh one.
            dialog.requireView().findViewById<View>(R.id.btn_cancel).performClick()
            idle()
            assertNull(app.dialog())
        }
        app.open(R.id.btn_home_clean)
        app.confirmAndGrant()
        assertEquals(1, grants())
        assertEquals(PhoneJunkActivity::class.java.name, app.open(R.id.btn_home_clean))
        assertEquals(WxCleanActivity::class.java.name, app.open(R.id.btn_home_wechat))
        assertEquals(VideoCleanActivity::class.java.name, app.open(R.id.btn_home_video))
    }

    @Test
    fun onlyAGrantForItsOwnRequestReachesMainTaskHelper() {
        val home = launch().page() as HomeFragment
        // The wrong code 10004, an empty result and a partial denial under 10055 must all be
        // ignored; only 10055 with every permission granted counts.
        home.onRequestPermissionsResult(10004, storage, intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED))
        home.onRequestPermissionsResult(10055, storage, intArrayOf())
        home.onRequestPermissionsResult(10055, storage, intArrayOf(PERMISSION_DENIED, PERMISSION_GRANTED))
        assertEquals(0, grants())
        home.onRequestPermissionsResult(10055, storage, intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED))
        assertEquals(1, grants())
    }

    @Test
    fun statusBarTakesTheHomeColourOnResume() {
        val app = launch()
        app.tab(R.id.tab_battery)
        // The colour is set to black while another page shows, so the check proves that home's
        // resume set it again rather than leaving it from launch.
        app.window.statusBarColor = Color.BLACK
        app.tab(R.id.tab_home)
        assertEquals(Color.parseColor("#FF72C1FF"), app.window.statusBarColor)
        // The light bit must be set, asking for dark icons on the light colour.
        assertTrue(app.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0)
    }
}
