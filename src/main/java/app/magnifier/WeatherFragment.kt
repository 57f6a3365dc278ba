/*
 * Shows a weather screen that fills its views from the forecast and humidity that
 * WeatherRepository delivers through callbacks. On each resume, with fine location permission
 * granted, it loads both straight away; without it, it shows a dialog whose confirm path requests
 * the permission and loads the weather once it is granted. The forecast callback writes the
 * current-day fields from the first forecast entry, then fills up to four day rows and hides the
 * rows that have no data. Icons and weekday labels come from two small lookup helpers. An
 * exception while filling views stops that update, and whatever was written before it stays on
 * screen.
 */
package app.magnifier

import OooO0o0.OooO00o.OooO00o.OooO0OO_2
import app.magnifier.base.ui.BaseFragment
import app.magnifier.feature.main.dialog.PermissionDialogListener
import app.magnifier.feature.main.dialog.PermissionDialog
import app.magnifier.feature.util.StatusBarHelper
import com.app.module.util.WeatherRepository

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.blankj.utilcode.util.PermissionUtils
import com.valnevex.guard.R

import java.util.Random

class WeatherFragment : BaseFragment() {



    /**
     * Maps a condition text to an icon resource by exact match. Any text not listed, including an
     * empty one, gets the same cloud icon as the overcast case.
     */
    private fun getWeatherIcon(weather: String): Int {
        return when (weather) {
            "晴" -> com.waver.butler.R.mipmap.icon_weather_qing
            "多云" -> com.waver.butler.R.mipmap.icon_weather_duoyun
            "阴" -> com.waver.butler.R.mipmap.icon_weather_cloud
            "小雨" -> com.waver.butler.R.mipmap.icon_weather_xiaoyu
            else -> com.waver.butler.R.mipmap.icon_weather_cloud
        }
    }

    @SuppressLint("SetTextI18n", "UseCompatLoadingForDrawables")
    private fun loadWeather() {
        // Leaves early while the fragment is detached, so the requireContext() call below cannot
        // throw. The local value then shadows the fragment's own context property inside the
        // callbacks.
        if (context == null) return
        val context = requireContext()
            // The callback runs when the request finishes, possibly after the view is destroyed.
            // In that case requireView() throws, and the catch below swallows it.
            WeatherRepository.getInstance().fetchWeather(context) { result ->
                if (result != null) {
                    // Every view write sits in this one try block. A failure partway through, such
                    // as an empty forecast list at the first [0] read or a string too short for
                    // substring, skips all the writes after it.
                    try {
                        requireView().findViewById<TextView>(R.id.tv_temperature).text =
                            result.forecastResult.weatherForecast[0].dayTemp + "°"
                        requireView().findViewById<TextView>(R.id.tv_weather).text =
                            result.forecastResult.weatherForecast[0].dayWeather
                        requireView().findViewById<TextView>(R.id.tv_city).text = result.weatherForecastQuery.city
                        val reportTime = result.forecastResult.reportTime
                        // substring(10) keeps everything from index 10 onward. For a value shaped
                        // like "yyyy-MM-dd HH:mm:ss", that is the leading space plus the time, and
                        // the suffix is appended after it. A string shorter than 10 characters
                        // throws here.
                        requireView().findViewById<TextView>(R.id.tv_report_time).text = "${reportTime.substring(10)}发布"
                        requireView().findViewById<TextView>(R.id.tv_wind_power).text =
                            "${result.forecastResult.weatherForecast[0].dayWindPower}级"
                        requireView().findViewById<TextView>(R.id.tv_wind_direction).text =
                            "${result.forecastResult.weatherForecast[0].dayWindDirection}风"
                        //随机显示“优”或“良好”文字
                        if (Random().nextBoolean()) {
                            requireView().findViewById<TextView>(R.id.tv_air_quality).text = "优"
                        } else {
                            requireView().findViewById<TextView>(R.id.tv_air_quality).text = "良好"
                        }
                        // The four size checks run in order and each else hides its own row and
                        // every later one. With two entries, rows 1 and 2 are filled, the third
                        // check hides rows 3 and 4, and the fourth check hides row 4 again.
                        if (result.forecastResult.weatherForecast.size >= 1) {
                            requireView().findViewById<LinearLayout>(R.id.ll_day1).visibility = View.VISIBLE
                            val dayWeatherForecast = result.forecastResult.weatherForecast[0]
                            val date = dayWeatherForecast.date
                            // For a date shaped like "yyyy-MM-dd", substring(5) keeps "MM-dd".
                            // Rows 2 to 4 below trim their dates the same way.
                            requireView().findViewById<TextView>(R.id.tv_day1_date).text = date.substring(5)
                            requireView().findViewById<TextView>(R.id.tv_day1_night_temp).text = "${dayWeatherForecast.nightTemp}°"
                            // The icon is set as the view's background rather than its image
                            // source.
                            requireView().findViewById<ImageView>(R.id.iv_day1_weather).setBackground(
                                resources.getDrawable(
                                    getWeatherIcon(dayWeatherForecast.dayWeather)
                                )
                            )
                            requireView().findViewById<TextView>(R.id.tv_day1_day_temp).text = "${dayWeatherForecast.dayTemp}°"
                            requireView().findViewById<TextView>(R.id.tv_day1_weather).text = dayWeatherForecast.dayWeather
                        } else {
                            requireView().findViewById<LinearLayout>(R.id.ll_day1).visibility = View.GONE
                            requireView().findViewById<LinearLayout>(R.id.ll_day2).visibility = View.GONE
                            requireView().findViewById<LinearLayout>(R.id.ll_day3).visibility = View.GONE
                            requireView().findViewById<LinearLayout>(R.id.ll_day4).visibility = View.GONE
                        }
                        if (result.forecastResult.weatherForecast.size >= 2) {
                            requireView().findViewById<LinearLayout>(R.id.ll_day2).visibility = View.VISIBLE
                            val dayWeatherForecast2 = result.forecastResult.weatherForecast[1]
                            val date = dayWeatherForecast2.date
                            requireView().findViewById<TextView>(R.id.tv_day2_date).text = date.substring(5)
                            requireView().findViewById<TextView>(R.id.tv_day2_night_temp).text = "${dayWeatherForecast2.nightTemp}°"
                            requireView().findViewById<ImageView>(R.id.iv_day2_weather).setBackground(
                                resources.getDrawable(
                                    getWeatherIcon(dayWeatherForecast2.dayWeather)
                                )
                            )
                            requireView().findViewById<TextView>(R.id.tv_day2_day_temp).text =
                                "${dayWeatherForecast2.dayTemp}°"

                            requireView().findViewById<TextView>(R.id.tv_day2_weather).text = dayWeatherForecast2.dayWeather
                        } else {
                            requireView().findViewById<LinearLayout>(R.id.ll_day2).visibility = View.GONE
                            requireView().findViewById<LinearLayout>(R.id.ll_day3).visibility = View.GONE
                            requireView().findViewById<LinearLayout>(R.id.ll_day4).visibility = View.GONE
                        }
                        if (result.forecastResult.weatherForecast.size >= 3) {
                            requireView().findViewById<LinearLayout>(R.id.ll_day3).visibility = View.VISIBLE
                            val dayWeatherForecast3 = result.forecastResult.weatherForecast[2]
                            val date = dayWeatherForecast3.date
                            requireView().findViewById<TextView>(R.id.tv_day3_date).text = date.substring(5)
                            requireView().findViewById<TextView>(R.id.tv_day3_night_temp).text = "${dayWeatherForecast3.nightTemp}°"
                            requireView().findViewById<ImageView>(R.id.iv_day3_weather).setBackground(
                                resources.getDrawable(

                                    getWeatherIcon(dayWeatherForecast3.dayWeather)
                                )
                            )
                            requireView().findViewById<TextView>(R.id.tv_day3_day_temp).text =
                                "${dayWeatherForecast3.dayTemp}°"

                            requireView().findViewById<TextView>(R.id.tv_day3_weather).text = dayWeatherForecast3.dayWeather
                        } else {
                            requireView().findViewById<LinearLayout>(R.id.ll_day3).visibility = View.GONE
                            requireView().findViewById<LinearLayout>(R.id.ll_day4).visibility = View.GONE
                        }
                        // Only the fourth row gets a weekday label. The first three rows show only
                        // the trimmed date.
                        if (result.forecastResult.weatherForecast.size >= 4) {
                            requireView().findViewById<LinearLayout>(R.id.ll_day4).visibility = View.VISIBLE
                            val dayWeatherForecast4 = result.forecastResult.weatherForecast[3]

                            // An unrecognised week value gives an empty label, not an exception.
                            requireView().findViewById<TextView>(R.id.tv_day4_week).text =
                                toChineseWeek(dayWeatherForecast4.week)
                            val date = dayWeatherForecast4.date
                            requireView().findViewById<TextView>(R.id.tv_day4_date).text = date.substring(5)
                            requireView().findViewById<TextView>(R.id.tv_day4_night_temp).text = "${dayWeatherForecast4.nightTemp}°"
                            requireView().findViewById<ImageView>(R.id.iv_day4_weather).setBackground(
                                resources.getDrawable(
                                    getWeatherIcon(dayWeatherForecast4.dayWeather)
                                )
                            )
                            requireView().findViewById<TextView>(R.id.tv_day4_day_temp).text =
                                "${dayWeatherForecast4.dayTemp}°"
                            requireView().findViewById<TextView>(R.id.tv_day4_weather).text = dayWeatherForecast4.dayWeather
                        } else {
                            requireView().findViewById<LinearLayout>(R.id.ll_day4).visibility = View.GONE
                        }
                    } catch (ignore: Exception) {

                    }

                } else {
                    // A null result gives a message instead of touching the views, so values from
                    // an earlier load stay visible.
                    OooO0OO_2.OooO0o(context, "获取天气数据失败，请稍后再试").show()
                }
            }
        // Runs alongside the forecast request and does not depend on its result. A null reply
        // leaves the humidity text unchanged, and so does a reply that comes after the view is gone.
        WeatherRepository.getInstance().fetchHumidity(context) { humidityInfo ->
            if (humidityInfo != null) {
                view?.findViewById<TextView>(R.id.tv_humidity)?.text = humidityInfo.humidity.toString() + "%"
            }
        }

    }

    /**
     * Turns the week codes "1" through "7" into short weekday labels, with "7" as Sunday. Any
     * other input, including null-like or padded text, falls through to an empty string.
     */
    private fun toChineseWeek(week: String): String {
        if (week == "1") {
            return "周一"
        } else if (week == "2") {
            return "周二"
        } else if (week == "3") {
            return "周三"
        } else if (week == "4") {
            return "周四"
        } else if (week == "5") {
            return "周五"
        } else if (week == "6") {
            return "周六"
        } else if (week == "7") {
            return "周日"
        }
        return ""
    }


    /**
     * This runs on every resume, so a returning user who still has not granted location sees the
     * dialog again each time.
     */
    override fun onResume() {
        super.onResume()
        // lifecycleActivity may be null while the fragment is not attached, and then the status
        // bar colour is left unchanged.
        lifecycleActivity?.let {
            StatusBarHelper.setStatusBarColor(it, Color.parseColor("#FF394C6D"), true)
        }
        // Only fine location is checked. A grant of coarse location alone still takes the dialog
        // path.
        if (PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            loadWeather()
            fetchLocation()
        } else {
            // The dialog only prepares the request. The system permission prompt appears only if
            // the user confirms.
            val permissionDialog = PermissionDialog("天气功能无法正常使用，需要您的授予位置信息权限", object : PermissionDialogListener {
                override fun onDialogConfirm() {
                    PermissionUtils.permission(Manifest.permission.ACCESS_FINE_LOCATION)
                        .callback(object : PermissionUtils.FullCallback {
                            // This path calls loadWeather but not fetchLocation, unlike the
                            // already-granted path above.
                            override fun onGranted(permissionsGranted: List<String>) {
                                loadWeather()
                            }

                            // On denial, whether permanent or not, nothing is loaded and the
                            // screen keeps its layout defaults until the next resume.
                            override fun onDenied(
                                permissionsDeniedForever: List<String>,
                                permissionsDenied: List<String>
                            ) {

                            }
                        }).request()
                }

                // Cancelling the dialog leaves the weather views unloaded.
                override fun onDialogCancel() {

                }
            })
            // The style has to be set before show() so that it applies when the dialog builds its
            // window.
            permissionDialog.setStyle(DialogFragment.STYLE_NORMAL, com.waver.butler.R.style.theme_transparent)
            // The empty tag means the dialog cannot be found again by tag, so each resume without
            // permission adds a new instance.
            permissionDialog.show(requireFragmentManager(), "")
        }
    }

    private fun fetchLocation() {
    }

    /**
     * Supplies the layout resource for this screen. It comes from the com.waver.butler resources,
     * while the view IDs used above come from com.valnevex.guard.R.
     */
    override fun getLayoutId(): Int {
        return com.waver.butler.R.layout.fragment_weather
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
}
