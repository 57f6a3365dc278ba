package com.valnevex.guard

import android.app.ActivityManager
import android.content.Context
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.valnevex.guard.app.App
import com.valnevex.guard.ui.MainActivity
import com.waver.butler.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.net.Socket

/** Starts the app from its launcher, on a device with this much RAM (MB) and data partition (blocks) free. */
fun launch(ramTotal: Long = 4096, ramAvail: Long = 1024, blocks: Int = 1000, blocksAvail: Int = 400): MainActivity {
    val info = ActivityManager.MemoryInfo().apply { totalMem = ramTotal shl 20; availMem = ramAvail shl 20 }
    shadowOf(App.appContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setMemoryInfo(info)
    ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks, blocksAvail, blocksAvail)
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

fun MainActivity.tab(id: Int): Fragment {
    findViewById<View>(id).performClick()
    idle()
    return page()
}

fun MainActivity.page(): Fragment = supportFragmentManager.findFragmentById(R.id.page_container)!!

fun MainActivity.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until [done], for answers that come from another thread. */
fun waitFor(done: () -> Boolean) {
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
    val server = ProcessBuilder(java, "stubs/weather/WeatherServer.java", dataFile, "8765").start()
    try {
        waitFor { runCatching { Socket("localhost", 8765).close() }.isSuccess }
        return block()
    } finally {
        server.destroy()
        server.waitFor()
    }
}
