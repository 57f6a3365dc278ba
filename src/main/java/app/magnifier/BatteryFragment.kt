/*
 * Shows the live battery level, voltage and temperature on the battery page, and sends taps on its
 * tool buttons to feature screens. onViewCreated calls registerBatteryReceiver, which registers
 * batteryReceiver on the application context, fills the view at once from the intent that
 * registerReceiver returns, and wires the click listeners. Later broadcasts go through onReceive
 * into updateChargeState and updateBatteryView. Those two share isCharging and lastPowerCount:
 * while charging, the Lottie animation plays; otherwise it is paused at a frame that matches the
 * level. Storage-dependent buttons open a permission dialog when access is missing, and
 * onDestroyView unregisters the receiver.
 */
package app.magnifier

import app.magnifier.base.ui.BaseFragment
import app.magnifier.feature.data.task.MainTaskHelper
import app.magnifier.feature.main.dialog.PermissionDialog
import app.magnifier.feature.main.dialog.PermissionDialogListener

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.airbnb.lottie.LottieAnimationView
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

import java.text.DecimalFormat

/**
 * Des：省电页
 */
class BatteryFragment : BaseFragment(), View.OnClickListener, PermissionDialogListener {

    private val tag = "BatteryHome";

    /**
     * Set at registration and by power connect or disconnect broadcasts. updateBatteryView reads
     * it to decide whether to move the animation to the current level.
     */
    var isCharging = false;
    /**
     * Starts at -1, a value no real level has, so the first reading, even 0, passes the equality
     * check in updateBatteryView and is drawn.
     */
    var lastPowerCount = -1;

    /**
     * Storage read and write pair checked before the speed, video, chat and junk screens open.
     */
    var permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    var permissionDialog: PermissionDialog? = null

    /**
     * Matched in onRequestPermissionsResult to pick out this fragment's own request. HomeFragment
     * uses a different code.
     */
    var permissionRequestCode = 10004

    /**
     * Returns true only when every entry is granted, so an empty array yields true. If the
     * fragment is not attached, context is null and the method returns false at once.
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

    /**
     * Returns true when everything is already granted. Otherwise, on API 23 and up, it starts the
     * system request and returns false; the outcome arrives later in onRequestPermissionsResult.
     * Below API 23, nothing is requested.
     */
    fun requestPermissionsIfNeeded(
        perms: Array<String>,
        type: Int,
        requestCode: Int,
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
     * Des：广播监听电量变化
     */
    val batteryReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Power connect and disconnect only switch the charge state. Low and okay are registered
        // but do nothing. Only the changed action carries the level, temperature and voltage
        // extras.
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                Intent.ACTION_POWER_DISCONNECTED -> {
                    updateChargeState(false)
                }
                Intent.ACTION_POWER_CONNECTED -> {
                    updateChargeState(true)
                }
                Intent.ACTION_BATTERY_LOW -> {
                }
                Intent.ACTION_BATTERY_OKAY -> {
                }
                Intent.ACTION_BATTERY_CHANGED -> {
                    val power: Int = intent!!.getIntExtra("level", 0) // 获取电池当前电量
                    // The extra is in tenths of a degree Celsius, and integer division drops the
                    // fraction, so 325 becomes 32.
                    val temperature: Int = intent.getIntExtra("temperature", 0) / 10; // 电池当前温度
                    // Millivolts; updateBatteryView turns this into volts for display.
                    val voltage = intent.getIntExtra("voltage", 0);//电池当前电压
                    updateBatteryView(power, temperature, voltage)
                }
            }
        }

    }

    /**
     * Des：注册监听电池变化
     */
    fun registerBatteryReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED)
        intentFilter.addAction(Intent.ACTION_BATTERY_LOW)
        intentFilter.addAction(Intent.ACTION_BATTERY_OKAY)
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED)
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED)

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registerReceiver returns its last
        // intent and the page can show values before any new broadcast arrives.
        var intent = App.appInstance().registerReceiver(batteryReceiver, intentFilter);
        //判断电源是否接通 ,充电状态
        var status = intent?.getIntExtra("plugged", 0)
        // The plugged extra is 0 when running on battery and nonzero for any charger source.
        isCharging = status != 0
        //电池电量
        val power = intent?.getIntExtra("level", 0) ?: 0
        // The voltage extra in millivolts. It falls back to 12 only when no intent came back.
        var voltage = intent?.getIntExtra("voltage", 0) ?: 12
        var temperature = intent?.getIntExtra("temperature", 0) ?: 0
        temperature = temperature / 10;
        // The charge state is set first, so that updateBatteryView, called next, sees the current
        // isCharging and leaves the animation alone while charging.
        updateChargeState(isCharging)
        updateBatteryView(power, temperature, voltage)

        getContentView().findViewById<View>(R.id.btn_setting).setOnClickListener(this)
        getContentView().findViewById<View>(R.id.btn_battery).setOnClickListener(this)
        getContentView().findViewById<View>(R.id.btn_phone_speed).setOnClickListener(this)
        getContentView().findViewById<View>(R.id.btn_video_clean).setOnClickListener(this)
        getContentView().findViewById<View>(R.id.btn_wechat_clean).setOnClickListener(this)
        getContentView().findViewById<View>(R.id.btn_virus).setOnClickListener(this)
        getContentView().findViewById<View>(R.id.btn_phone_clean).setOnClickListener(this)
        getContentView().findViewById<View>(R.id.btn_phone_cool).setOnClickListener(this)
        getContentView().findViewById<View>(R.id.btn_scan_camera).setOnClickListener(this)
    }

    /**
     * Des：更新充电状态，充电时播放动画
     */
    private fun updateChargeState(isCharge: Boolean) {
        // On disconnect, the playing animation is paused at the frame for the last drawn level.
        isCharging = isCharge
        if (isCharge) {
            getContentView().findViewById<LottieAnimationView>(R.id.anim_battery_home).playAnimation()
        } else {
            setBatteryProgress(lastPowerCount)
        }
    }

    override fun onDialogCancel() {
        permissionDialog!!.dismiss()
    }

    override fun onDialogConfirm() {
        requestPermissionsIfNeeded(permissions, 1, permissionRequestCode)
        permissionDialog!!.dismiss()
    }

    /**
     * Des：弹出权限弹出
     */
    fun showPermissionDialog() {
        if (permissionDialog == null) {
            permissionDialog = PermissionDialog(getString(R.string.auth_fun_normal), this)
        }
        // The style is applied before each show, including when the cached dialog is reused.
        permissionDialog?.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen)
        permissionDialog?.show(requireActivity().getSupportFragmentManager(), "")
    }

    /**
     * 更新实时电量
     */
    private fun updateBatteryView(newPowerCount: Int, newTem: Int, voltage: Int) {

        // Only a change in level refreshes the view. A broadcast with the same level but a new
        // voltage or temperature leaves the text as it was.
        if (newPowerCount == lastPowerCount) {
            return;
        }
        lastPowerCount = newPowerCount;
        val tv_count = getContentView().findViewById<TextView>(R.id.tv_power_count)
        val tv_state = getContentView().findViewById<TextView>(R.id.tv_battery_state);
        tv_count.text = "" + newPowerCount;
        val df = DecimalFormat("0.##");
        // The "0.##" format keeps at most two decimals and drops trailing zeros, so 4123 mV shows
        // as 4.12 V and 4000 mV shows as 4 V.
        tv_state.text = "当前电压："+ df.format(voltage.toFloat() / 1000) +"V  电池温度：" + newTem + " ℃";
        //断电状态
        if (!isCharging) {
            setBatteryProgress(lastPowerCount)
        }
    }

    /**
     * 更新动画耗电流量
     */
    fun setBatteryProgress(progress: Int) {
        val lottieAnimationView =
            getContentView().findViewById<LottieAnimationView>(R.id.anim_battery_home)
        lottieAnimationView.pauseAnimation()
        // Level 0 to 100 maps onto the first 82 percent of the animation; for example, level 50
        // gives progress 0.41.
        lottieAnimationView.progress = progress.toFloat() / 100 * 0.82f
    }


    /**
     * Des：子页面通用点击事件
     */
    override fun onClick(v: View?) {
        // Speed, video, chat and junk are gated on storage permission and show the dialog instead
        // when it is missing. Settings, battery, virus and cool open directly.
        when (v?.id) {
            R.id.btn_setting -> {
                startActivity(Intent(context, SettingActivity::class.java))
            }
            R.id.btn_battery -> {
                startActivity(Intent(lifecycleActivity, PhoneBatteryActivity::class.java))
            }
            R.id.btn_phone_speed -> {
                if (hasPermissions(permissions)) {
                    startActivity(Intent(context, PhoneSpeedActivity::class.java))
                } else {
                    showPermissionDialog()
                }
            }
            R.id.btn_video_clean -> {
                if (hasPermissions(permissions)) {
                    startActivity(Intent(lifecycleActivity, VideoCleanActivity::class.java))
                } else {
                    showPermissionDialog()
                }
            }
            R.id.btn_wechat_clean -> {
                if (hasPermissions(permissions)) {
                    startActivity(Intent(lifecycleActivity, WxCleanActivity::class.java))
                } else {
                    showPermissionDialog()
                }
            }
            R.id.btn_virus -> {
                startActivity(Intent(lifecycleActivity, ScanVirusActivity::class.java))
            }
            R.id.btn_phone_clean -> {
                if (hasPermissions(permissions)) {
                    startActivity(Intent(context, PhoneJunkActivity::class.java))
                } else {
                    showPermissionDialog()
                }
            }

            R.id.btn_phone_cool -> {
                startActivity(Intent(lifecycleActivity, PhoneIcerActivity::class.java))
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked. With the order in permissions, that is the write
        // permission.
        if (requestCode == permissionRequestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MainTaskHelper.getInstance().onStoragePermissionGranted()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registering here ties the receiver to the view's lifetime. The method also looks up
        // views, so it needs the content view to exist.
        registerBatteryReceiver()
    }

    override fun onDestroyView() {
        // The view is rebuilt on return, and onViewCreated registers the receiver again.
        App.appInstance().unregisterReceiver(batteryReceiver)
        super.onDestroyView()
    }


    /**
     * The layout supplies every view id this class looks up.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_battery_save
    }

}
