/*
 * Fetches forecast and humidity JSON over HTTP and turns it into plain result objects. Both public
 * calls share fetch, which downloads and parses on a new thread and then posts the result, or
 * null, to the main looper. The shared instance keeps no state, so calls may overlap and answer in
 * any order.
 */
package com.app.module.util

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.waver.butler.R

import org.json.JSONObject

import java.net.URL

/**
 * Asks the weather service (base address: string weather_base_url) off the main thread and
 * answers on the main thread, with null on any failure.
 */
class WeatherRepository private constructor() {

    class DayWeatherForecast(
        val date: String,
        val week: String,
        val dayWeather: String,
        val dayTemp: String,
        val nightTemp: String,
        val dayWindPower: String,
        val dayWindDirection: String
    )

    class ForecastResult(val reportTime: String, val weatherForecast: List<DayWeatherForecast>)

    class WeatherForecastQuery(val city: String)

    class WeatherResult(val forecastResult: ForecastResult, val weatherForecastQuery: WeatherForecastQuery)

    class HumidityInfo(val humidity: Int)

    /**
     * Expects forecastResult with reportTime and a weatherForecast array, plus
     * weatherForecastQuery with city. Any missing key makes a getter throw, which fetch turns into
     * null. An empty array gives an empty list.
     */
    fun fetchWeather(context: Context, callback: (WeatherResult?) -> Unit) = fetch(context, "weather", callback) { json ->
        val forecast = json.getJSONObject("forecastResult")
        val days = forecast.getJSONArray("weatherForecast")
        WeatherResult(
            ForecastResult(forecast.getString("reportTime"), (0 until days.length()).map { i ->
                val day = days.getJSONObject(i)
                DayWeatherForecast(
                    day.getString("date"), day.getString("week"), day.getString("dayWeather"),
                    day.getString("dayTemp"), day.getString("nightTemp"),
                    day.getString("dayWindPower"), day.getString("dayWindDirection")
                )
            }),
            WeatherForecastQuery(json.getJSONObject("weatherForecastQuery").getString("city"))
        )
    }

    fun fetchHumidity(context: Context, callback: (HumidityInfo?) -> Unit) =
        fetch(context, "humidity", callback) { json -> HumidityInfo(json.getInt("humidity")) }

    private fun <T> fetch(context: Context, path: String, callback: (T?) -> Unit, parse: (JSONObject) -> T) {
        // The path is appended with no separator, so the base string must end with one for
        // "weather" to become /weather.
        val url = context.getString(R.string.weather_base_url) + path
        Thread {
            val result = try {
                parse(JSONObject(URL(url).readText()))
            } catch (e: Exception) {
                null
            }
            // The callback is posted even if the caller has gone away in the meantime, so it must
            // check that its page still exists.
            mainHandler.post { callback(result) }
        }.start()
    }

    companion object {
        private val instance = WeatherRepository()
        private val mainHandler = Handler(Looper.getMainLooper())

        fun getInstance(): WeatherRepository = instance
    }
}
