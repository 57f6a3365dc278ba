/*
 * Helpers shared by the tests. launch fakes memory and storage figures and starts MainActivity;
 * the other extensions click, idle the main looper and read the result; withWeatherServer runs the
 * weather HTTP server in its own JVM. Robolectric runs posted work only when the main looper is
 * idled, so every helper that acts ends with idle.
 */
package com.valnevex.guard

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.magnifier.feature.main.dialog.PermissionDialog
import com.valnevex.guard.app.App
import com.valnevex.guard.ui.MainActivity
import com.waver.butler.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.net.Socket

/** Starts the app from its launcher, on a device with this much RAM (MB) and data partition (blocks) free. */
fun launch(ramTotal: Long = 4096, ramAvail: Long = 1024, blocks: Int = 1000, blocksAvail: Int = 400): MainActivity {
    // Shifting left by 20 turns megabytes into bytes: 4096 becomes 4294967296.
    val info = ActivityManager.MemoryInfo().apply { totalMem = ramTotal shl 20; availMem = ramAvail shl 20 }
    shadowOf(App.appContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setMemoryInfo(info)
    // Sets the total, free and available block counts for the data directory that DeviceStats
    // reads; free and available are set equal.
    ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks, blocksAvail, blocksAvail)
    return Robolectric.buildActivity(MainActivity::class.java).setup().get().apply {
        // as the window manager would: Robolectric leaves the window hidden from the app, and a hidden drawable plays no animation
        window.decorView.viewRootImpl.dispatchAppVisibility(true)
        idle()
    }
}

fun MainActivity.tab(id: Int): Fragment {
    findViewById<View>(id).performClick()
    idle()
    // Returns the page now in the container, so a caller can check which page the tab shows.
    return page()
}

fun MainActivity.page(): Fragment = supportFragmentManager.findFragmentById(R.id.page_container)!!

fun MainActivity.text(id: Int): String = findViewById<TextView>(id).text.toString()

val storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

/**
 * Null when no dialog is open or more than one is, since singleOrNull gives null in both cases.
 */
fun MainActivity.dialog(): PermissionDialog? = supportFragmentManager.fragments.filterIsInstance<PermissionDialog>().singleOrNull()

/**
 * Counts MainTaskHelper's log lines, one per grant it received.
 */
fun grants() = ShadowLog.getLogsForTag("MainTaskHelper").size

/** Clicks [id]; returns the screen it opened, or null. */
fun MainActivity.open(id: Int): String? {
    findViewById<View>(id).performClick()
    idle()
    // nextStartedActivity takes the oldest start not yet taken, so a click that starts nothing
    // gives null only if every earlier start was taken.
    return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className
}

/** Confirms the open dialog and grants what it asked for. */
fun MainActivity.confirmAndGrant() {
    dialog()!!.requireView().findViewById<View>(R.id.btn_confirm).performClick()
    idle()
    assertNull(dialog())
    val request = shadowOf(this).lastRequestedPermission
    // The request must cover both storage permissions, in any order.
    assertEquals(storage.toSet(), request.requestedPermissions.toSet())
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*storage)
    // Passes the recorded request code back, so the result takes the same route a system answer
    // would.
    onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED))
    idle()
}

/** Waits until the weather page shows its city and humidity. */
fun MainActivity.loaded() = waitFor { text(com.valnevex.guard.R.id.tv_city).isNotEmpty() && text(com.valnevex.guard.R.id.tv_humidity).isNotEmpty() }

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until [done], for answers that come from another thread. */
fun waitFor(done: () -> Boolean) {
    // At most 400 rounds of 50 ms, about 20 seconds, before failing.
    repeat(400) {
        idle()
        if (done()) return
        Thread.sleep(50)
    }
    throw AssertionError("timed out")
}

/** Runs the weather service stand-in on the port the app asks, until [block] ends. */
fun <T> withWeatherServer(dataFile: String, block: () -> T): T {
    val java = File(System.getProperty("java.home"), "bin/java").path
    // Starts a separate JVM that runs the server from its source file with the data file and the
    // fixed port 8765.
    val server = ProcessBuilder(java, "stubs/weather/WeatherServer.java", dataFile, "8765").start()
    try {
        // Polls until the port accepts a connection, since the process needs time to start.
        waitFor { runCatching { Socket("localhost", 8765).close() }.isSuccess }
        return block()
    } finally {
        // Stopping the process and waiting for it frees the port for the next test, even when
        // block fails.
        server.destroy()
        server.waitFor()
    }
}
