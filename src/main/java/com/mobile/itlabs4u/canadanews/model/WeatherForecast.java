package com.mobile.itlabs4u.canadanews.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The daily forecast, one DayForecast per day in day order.
 */
public class WeatherForecast {
	private List<DayForecast> daysForecast = new ArrayList<DayForecast>();

	public void addForecast(DayForecast forecast) {
		daysForecast.add(forecast);
	}

	/**
	 * dayNum is a zero-based index in the order forecasts were added; outside 0 to size - 1, get
	 * throws IndexOutOfBoundsException.
	 */
	public DayForecast getForecast(int dayNum) {
		return daysForecast.get(dayNum);
	}
}
