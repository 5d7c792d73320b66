/*
 * Holds one place's current weather as three nested beans, each read and set through getters and
 * setters: the place with its time and sun times, the sky condition with humidity and pressure,
 * and the temperatures.
 */
package com.mobile.itlabs4u.canadanews.model;

/**
 * Current weather of one place, as read from the weather API; stored with Gson in the
 * preferences.
 */
public class Weather {
	/**
	 * The three parts start non-null, so a caller can set nested fields at once, for example
	 * weather.location.setCity(name).
	 */
	public Location location = new Location();
	public CurrentCondition currentCondition = new CurrentCondition();
	public Temperature temperature = new Temperature();

	public static class Location {
		private String city;
		private long time; // epoch seconds
		/**
		 * Sunrise and sunset use the same seconds as time, so multiply a value by 1000 before
		 * using it as Java milliseconds.
		 */
		private long sunrise; // epoch seconds
		private long sunset; // epoch seconds

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public long getTime() {
			return time;
		}

		public void setTime(long time) {
			this.time = time;
		}

		public long getSunrise() {
			return sunrise;
		}

		public void setSunrise(long sunrise) {
			this.sunrise = sunrise;
		}

		public long getSunset() {
			return sunset;
		}

		public void setSunset(long sunset) {
			this.sunset = sunset;
		}
	}

	public static class CurrentCondition {
		private int weatherId;
		private String descr;
		private int humidity;
		private int pressure;

		public int getWeatherId() {
			return weatherId;
		}

		public void setWeatherId(int weatherId) {
			this.weatherId = weatherId;
		}

		public String getDescr() {
			return descr;
		}

		public void setDescr(String descr) {
			this.descr = descr;
		}

		public int getHumidity() {
			return humidity;
		}

		public void setHumidity(int humidity) {
			this.humidity = humidity;
		}

		public int getPressure() {
			return pressure;
		}

		public void setPressure(int pressure) {
			this.pressure = pressure;
		}
	}

	/** Temperatures in kelvin. */
	public static class Temperature {
		/**
		 * For example, a temp of 293.15 is 20 °C after subtracting 273.15.
		 */
		private float temp;
		private float minTemp;
		private float maxTemp;

		public float getTemp() {
			return temp;
		}

		public void setTemp(float temp) {
			this.temp = temp;
		}

		public float getMinTemp() {
			return minTemp;
		}

		public void setMinTemp(float minTemp) {
			this.minTemp = minTemp;
		}

		public float getMaxTemp() {
			return maxTemp;
		}

		public void setMaxTemp(float maxTemp) {
			this.maxTemp = maxTemp;
		}
	}
}
