/*
 * One shared instance, created at once, whose grant call only writes an info log line under this
 * tag; the tests count these lines as grants.
 */
package app.magnifier.feature.data.task

import android.util.Log

/** Receives the storage grant from the pages. */
class MainTaskHelper private constructor() {

    fun onStoragePermissionGranted() {
        Log.i(TAG, "storage permission granted")
    }

    companion object {
        private const val TAG = "MainTaskHelper"
        private val instance = MainTaskHelper()

        fun getInstance(): MainTaskHelper = instance
    }
}
