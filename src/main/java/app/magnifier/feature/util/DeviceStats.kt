/*
 * Reads RAM and data-partition usage from the system as whole percentages.
 */
package app.magnifier.feature.util

import android.app.ActivityManager
import android.content.Context
import android.os.Environment
import android.os.StatFs

object DeviceStats {

    /** The used share of RAM, in whole percent. */
    fun getRamUsagePercent(context: Context): Int {
        val info = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(info)
        // Long arithmetic keeps the times-100 product from overflowing, and the division
        // truncates: 4096 MB total with 1024 MB free gives 3072 * 100 / 4096 = 75.
        return ((info.totalMem - info.availMem) * 100 / info.totalMem).toInt()
    }

    /** The used share of the data partition, in whole percent. */
    fun getStorageUsagePercent(): Int {
        val stat = StatFs(Environment.getDataDirectory().path)
        // The same rule on StatFs bytes: 1000 blocks with 400 available give 60.
        return ((stat.totalBytes - stat.availableBytes) * 100 / stat.totalBytes).toInt()
    }
}
