/*
 * Builds request URLs by appending a path and query to a base URL and fetches each one with a
 * single blocking GET, returning the body text or null on failure.
 */
package com.mobile.itlabs4u.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the weather API's answers; the base URL is the canadanews.weather setting.
 */
public class WeatherHttpClient {
	/**
	 * Read once when the class loads, so setting the property afterwards has no effect.
	 */
	private static final String BASE_URL = System.getProperty("canadanews.weather",
			"http://api.openweathermap.org/data/2.5/");

	public String getWeatherData(String lat, String lon) {
		return get(BASE_URL + "weather?lat=" + lat + "&lon=" + lon);
	}

	public String getForecastWeatherDataPos(String lat, String lon, String days) {
		// The arguments are concatenated without URL encoding, so they must already be query-safe;
		// days becomes the cnt parameter.
		return get(BASE_URL + "forecast/daily?lat=" + lat + "&lon=" + lon + "&cnt=" + days);
	}

	/** The body of a GET, or null when the request fails. */
	private String get(String url) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			// Integer division keeps only the hundreds digit, so 200 to 299 pass, while 404 / 100
			// = 4 returns null before any body is read.
			if (con.getResponseCode() / 100 != 2) {
				return null;
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(
					con.getInputStream(), "UTF-8"));
			StringBuilder buffer = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				// readLine strips line endings, so each line gets "\n" back and a non-empty result
				// ends with a newline.
				buffer.append(line).append("\n");
			}
			br.close();
			return buffer.toString();
		} catch (IOException e) {
			return null;
		} finally {
			// Runs on success, on a non-2xx return and after an IOException alike.
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
