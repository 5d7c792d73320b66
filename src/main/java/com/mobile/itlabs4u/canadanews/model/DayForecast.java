/*
 * Holds one day's forecast: a timestamp, a ForecastTemp of six temperatures and a Weather object,
 * both created by the constructor.
 */
package com.mobile.itlabs4u.canadanews.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DayForecast {
	private static SimpleDateFormat sdf = new SimpleDateFormat("E, dd-MM");
    public long timestamp;
    
    public ForecastTemp forecastTemp;
    public Weather weather;
 
    public DayForecast(){
        forecastTemp = new ForecastTemp();
        weather = new Weather();
    }
 
    public class ForecastTemp{
        public float day;
        public float min;
        public float max;
        public float night;
        public float eve;
        public float morning;
 
    }
    
    /**
     * Date(long) reads timestamp as milliseconds since the epoch, and the shared format gives a
     * short weekday, the day and the month, such as "Mon, 05-03" in an English locale.
     */
    public String getStringDate(){
    	return sdf.format(new Date(timestamp));
    }
}
