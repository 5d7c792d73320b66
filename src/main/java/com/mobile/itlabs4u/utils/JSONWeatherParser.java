/*
 * Turns the weather service's JSON text into model objects: getWeather fills one Weather from a
 * current-conditions answer, and getForecastWeather builds a WeatherForecast from a daily answer's
 * "list" array, one DayForecast per element in array order. Both methods are static and keep no
 * state. Every lookup uses org.json's throwing getters, so a missing key or a wrongly typed value
 * aborts the whole parse with a JSONException instead of leaving a field empty.
 */
package com.mobile.itlabs4u.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.mobile.itlabs4u.canadanews.model.DayForecast;
import com.mobile.itlabs4u.canadanews.model.Weather;
import com.mobile.itlabs4u.canadanews.model.WeatherForecast;

/**
 * Reads the weather API's current-weather and daily-forecast JSON.
 */
public class JSONWeatherParser {

	public static Weather getWeather(String data) throws JSONException {
		Weather weather = new Weather();
		JSONObject jObj = new JSONObject(data);

		weather.location.setCity(jObj.getString("name"));
		// Unlike the forecast days below, dt is stored exactly as given, with no
		// seconds-to-milliseconds scaling.
		weather.location.setTime(jObj.getLong("dt"));
		JSONObject sysObj = jObj.getJSONObject("sys");
		weather.location.setSunrise(sysObj.getLong("sunrise"));
		weather.location.setSunset(sysObj.getLong("sunset"));

		// Only the first condition is read; an empty weather array makes getJSONObject(0) throw,
		// which fails the whole parse.
		JSONObject wObj = jObj.getJSONArray("weather").getJSONObject(0);
		weather.currentCondition.setWeatherId(wObj.getInt("id"));
		weather.currentCondition.setDescr(wObj.getString("description"));

		JSONObject mainObj = jObj.getJSONObject("main");
		weather.currentCondition.setHumidity(mainObj.getInt("humidity"));
		weather.currentCondition.setPressure(mainObj.getInt("pressure"));
		// getDouble also accepts integer JSON numbers, so a reading of 12 is stored as 12.0f after
		// the narrowing cast.
		weather.temperature.setTemp((float) mainObj.getDouble("temp"));
		weather.temperature.setMinTemp((float) mainObj.getDouble("temp_min"));
		weather.temperature.setMaxTemp((float) mainObj.getDouble("temp_max"));
		return weather;
	}

	public static WeatherForecast getForecastWeather(String data) throws JSONException {
		WeatherForecast forecast = new WeatherForecast();
		JSONArray list = new JSONObject(data).getJSONArray("list");

		// An empty list gives a forecast with no days rather than an error.
		for (int i = 0; i < list.length(); i++) {
			JSONObject dayObj = list.getJSONObject(i);
			DayForecast day = new DayForecast();
			// dt is in seconds; DayForecast keeps milliseconds.
			day.timestamp = dayObj.getLong("dt") * 1000L;

			JSONObject tempObj = dayObj.getJSONObject("temp");
			day.forecastTemp.day = (float) tempObj.getDouble("day");
			day.forecastTemp.min = (float) tempObj.getDouble("min");
			day.forecastTemp.max = (float) tempObj.getDouble("max");
			day.forecastTemp.night = (float) tempObj.getDouble("night");
			day.forecastTemp.eve = (float) tempObj.getDouble("eve");
			// The JSON key is "morn", but the value lands in the field named morning.
			day.forecastTemp.morning = (float) tempObj.getDouble("morn");

			JSONObject wObj = dayObj.getJSONArray("weather").getJSONObject(0);
			day.weather.currentCondition.setWeatherId(wObj.getInt("id"));
			day.weather.currentCondition.setDescr(wObj.getString("description"));
			forecast.addForecast(day);
		}
		return forecast;
	}
}
