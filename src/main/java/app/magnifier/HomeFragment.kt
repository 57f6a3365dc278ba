/*
 * Shows RAM and storage usage on the home page and sends taps on its tool tiles to the matching
 * feature screens. onViewCreated calls initViews, which wires the listeners and fills both
 * percentages once. The junk, chat and video tiles need storage access. Without it,
 * showPermissionDialog shows a dialog whose confirm starts a system request, and
 * onRequestPermissionsResult notifies MainTaskHelper when the first permission is granted.
 * onResume recolors the status bar each time the page returns.
 */
package app.magnifier

import app.magnifier.base.ui.BaseFragment
import app.magnifier.feature.data.task.MainTaskHelper
import app.magnifier.feature.main.dialog.PermissionDialog
import app.magnifier.feature.main.dialog.PermissionDialogListener
import app.magnifier.feature.util.DeviceStats
import app.magnifier.feature.util.StatusBarHelper

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.valnevex.guard.app.App
import com.valnevex.guard.ui.function.PhoneBatteryActivity
import com.valnevex.guard.ui.function.PhoneIcerActivity
import com.valnevex.guard.ui.function.PhoneSpeedActivity
import com.valnevex.guard.ui.function.antivirus.ScanVirusActivity
import com.valnevex.guard.ui.function.clean.PhoneJunkActivity
import com.valnevex.guard.ui.function.svideo.ui.VideoCleanActivity
import com.valnevex.guard.ui.function.wx.ui.WxCleanActivity
import com.valnevex.guard.ui.setting.SettingActivity
import com.waver.butler.R

//首页
class HomeFragment : BaseFragment(), View.OnClickListener, PermissionDialogListener {

    fun initViews() {
        getContentView().findViewById<View>(R.id.btn_setting).setOnClickListener(this)
        getContentView().findViewById<View>(R.id.btn_home_boost).setOnClickListener(this)
        getContentView().findViewById<View>(R.id.btn_home_clean).setOnClickListener(this)
        getContentView().findViewById<View>(R.id.btn_home_virus).setOnClickListener(this)
        getContentView().findViewById<View>(R.id.btn_home_cool).setOnClickListener(this)
        getContentView().findViewById<View>(R.id.btn_home_battery).setOnClickListener(this)
        getContentView().findViewById<View>(R.id.btn_home_wechat).setOnClickListener(this)
        getContentView().findViewById<View>(R.id.btn_home_video).setOnClickListener(this)

        val tv_ram_percent = getContentView().findViewById<TextView>(R.id.tv_ram_percent)
        // Both percentages are read only here, so they change only when the view is rebuilt, not
        // on resume.
        tv_ram_percent.text = DeviceStats.getRamUsagePercent(App.appContext()).toString()

        val tv_storage_percent = getContentView().findViewById<TextView>(R.id.tv_storage_percent)
        tv_storage_percent.text = DeviceStats.getStorageUsagePercent().toString()
    }

    var permissionDialog: PermissionDialog? = null
    var permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * Differs from BatteryFragment's code, so each fragment acts only on the result of its own
     * request.
     */
    var permissionRequestCode = 10055

    /**
     * Returns true when everything is already granted. Otherwise, on API 23 and up, it asks the
     * system and returns false, and the answer comes later through onRequestPermissionsResult.
     */
    fun requestPermissionsIfNeeded(
        perms: Array<String>,
        type: Int,
        requestCode: Int
    ): Boolean {
        if (hasPermissions(perms)) {
            return true
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(perms, requestCode)
        }
        return false
    }

    /**
     * False if any entry is not granted or the fragment has no context; true for an empty array.
     */
    fun hasPermissions(perms: Array<String>): Boolean {
        for (perm in perms) {
            if (ContextCompat.checkSelfPermission(
                    context ?: return false, perm
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    fun showPermissionDialog() {
        // The dialog is built once and reused on later taps, with this fragment as its listener.
        if (permissionDialog == null) {
            permissionDialog = PermissionDialog(getString(R.string.auth_fun_normal), this)
        }
        permissionDialog?.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen)
        permissionDialog?.show(requireActivity().getSupportFragmentManager(), "")
    }

   override  fun onDialogCancel() {
        // Relies on showPermissionDialog having built the dialog, since that method is the only
        // place that assigns it.
        permissionDialog!!.dismiss()
    }

   override  fun onDialogConfirm() {
        // The request starts before the dialog is dismissed; its result arrives asynchronously.
        requestPermissionsIfNeeded(permissions, 1, permissionRequestCode)
        permissionDialog!!.dismiss()
    }

    override fun onClick(v: View?) {
        // Boost opens directly here, while the battery page gates its speed button on storage
        // permission. Junk, chat and video show the dialog when access is missing.
        when (v?.id) {
            R.id.btn_setting -> {
                startActivity(Intent(context, SettingActivity::class.java))
            }

            R.id.btn_home_boost -> {
                startActivity(Intent(context, PhoneSpeedActivity::class.java))
            }

            R.id.btn_home_clean -> {
                if (hasPermissions(permissions)) {
                    startActivity(Intent(context, PhoneJunkActivity::class.java))
                } else {
                    showPermissionDialog()
                }
            }

            R.id.btn_home_virus -> {
                startActivity(Intent(lifecycleActivity, ScanVirusActivity::class.java))
            }

            R.id.btn_home_cool -> {
                startActivity(Intent(lifecycleActivity, PhoneIcerActivity::class.java))
            }

            R.id.btn_home_battery -> {
                startActivity(Intent(lifecycleActivity, PhoneBatteryActivity::class.java))
            }

            R.id.btn_home_wechat -> {
                if (hasPermissions(permissions)) {
                    startActivity(Intent(lifecycleActivity, WxCleanActivity::class.java))
                } else {
                    showPermissionDialog()
                }
            }


            R.id.btn_home_video -> {
                if (hasPermissions(permissions)) {
                    startActivity(Intent(lifecycleActivity, VideoCleanActivity::class.java))
                } else {
                    showPermissionDialog()
                }
            }
        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            // Only the first entry, the write permission, decides whether MainTaskHelper is told.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MainTaskHelper.getInstance().onStoragePermissionGranted()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // lifecycleActivity is null when the fragment is detached, so the color is set only while
        // it has an activity. Doing this on every resume restores the home color after returning
        // from a feature screen.
        if (lifecycleActivity != null) {
            StatusBarHelper.setStatusBarColor(
                lifecycleActivity,
                Color.parseColor("#FF72C1FF"),
                true
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews();
    }

    override fun getLayoutId(): Int {
        // The layout must contain every view id that initViews looks up.
        return R.layout.fragment_banana_home
    }
}
