/*
 * Shows current weather and a five-day forecast for the device's position. On create it restores
 * the last weather and forecast JSON from shared preferences and renders them at once, then
 * refetches both if coordinates were saved earlier. On resume it connects to Google Play location
 * services when GPS is on, and otherwise asks the user to open the location settings. The first
 * fix handled while isCheckIn is true is saved as LAT/LONG and starts both fetch tasks. Each task
 * parses and caches its response off the UI thread, and its onPostExecute either renders the
 * result or retries.
 */
package com.mobile.itlabs4u.canadanews.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crittercism.app.Crittercism;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mobile.itlabs4u.canadanews.MainActivity;
import com.mobile.itlabs4u.canadanews.NewsSingleton;
import com.mobile.itlabs4u.canadanews.R;
import com.mobile.itlabs4u.canadanews.model.DayForecast;
import com.mobile.itlabs4u.canadanews.model.Weather;
import com.mobile.itlabs4u.canadanews.model.WeatherForecast;
import com.mobile.itlabs4u.utils.JSONWeatherParser;
import com.mobile.itlabs4u.utils.WeatherHttpClient;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONException;

public class CheckInActivity extends Activity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {
	/**
	 * Last current-weather result: filled from the cache in onCreate, then overwritten by
	 * JSONWeatherTask on its background thread.
	 */
	Weather mWeather;

	/**
	 * Last forecast result: filled from the cache in onCreate, then overwritten by
	 * JSONForecastWeatherTask on its background thread.
	 */
	WeatherForecast mWeatherForecast;
	TextView cityField, detailsField, currentTemperatureField,
	currentTemperatureFieldF, updatedField, weatherIcon;
	/**
	 * Five forecast rows. Row n shows the day n-1 days after today, with its day name, icon,
	 * min/max Celsius and description.
	 */
	TextView txtDay1, txtDes1, txtInfo1, txtTemp1, txtDay2, txtDes2,
	txtInfo2, txtTemp2, txtDay3, txtDes3, txtInfo3, txtTemp3, txtDay4,
	txtDes4, txtInfo4, txtTemp4, txtDay5, txtDes5, txtInfo5, txtTemp5;

	Handler handler;
	LinearLayout bg_weather;

	/**
	 * Font loaded from assets and applied to the current icon and the five forecast icon views,
	 * whose text comes from the weather_* string resources.
	 */
	Typeface weatherFont;

	/**
	 * Preferred gap between location updates: 5000 ms.
	 */
	public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 5000;

	/**
	 * Half the preferred gap, so 2500 ms is the fastest rate at which this activity accepts
	 * updates.
	 */
	public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;

	protected GoogleApiClient mGoogleApiClient;

	protected LocationRequest mLocationRequest;

	protected Boolean mRequestingLocationUpdates;

	private SharedPreferences sharedPreferences;

	/**
	 * The pattern "E" gives the short day-of-week name in the default locale, which
	 * renderWeatherForecast then upper-cases.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("E");

	/**
	 * Starts true and is cleared by the first fix handled in onLocationChanged, so one activity
	 * instance saves coordinates and starts fetches for one fix only.
	 */
	private Boolean isCheckIn = true;

	/**
	 * Day count sent as the third forecast parameter. renderWeatherForecast reads exactly entries
	 * 0 to 4, so the response must hold at least five days.
	 */
	private static String forecastDaysNum = "5";

	/** A failed fetch is tried again at most this many times, for each of the two fetches. */
	private static final int MAX_RETRIES = 3;
	/**
	 * Incremented by each failed onPostExecute and never reset, so the limit counts every failure
	 * over the activity's lifetime.
	 */
	private int weatherRetries, forecastRetries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");
		try
		{
			throw new Exception("Exception Reason");
		}
		catch (Exception ex)
		{
			Crittercism.logHandledException(ex);
		}
		// The layout must be inflated before the findViewById calls below, which would otherwise
		// return null.
		setContentView(R.layout.weather);

		weatherFont = Typeface.createFromAsset(getAssets(), "weather.ttf");

		// The preferences file is named after MainActivity's simple name, so any code that opens
		// that name reads the same LAT, LONG and cached weather entries.
		sharedPreferences = getSharedPreferences(
				MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);

		handler = new Handler();

		// Only builds the client and the request. Connecting happens in onResume, and its callback
		// onConnected starts the updates.
		buildGoogleApiClient();

		cityField = (TextView) findViewById(R.id.city_field);
		updatedField = (TextView) findViewById(R.id.updated_field);
		detailsField = (TextView) findViewById(R.id.details_field);
		currentTemperatureField = (TextView) findViewById(R.id.current_temperature_field);
		currentTemperatureFieldF = (TextView) findViewById(R.id.current_temperature_field_F);
		weatherIcon = (TextView) findViewById(R.id.weather_icon);
		bg_weather = (LinearLayout) findViewById(R.id.bg_weather);

		weatherIcon.setTypeface(weatherFont);

		txtDay1 = (TextView) findViewById(R.id.txtDay1);
		txtInfo1 = (TextView) findViewById(R.id.txtInfo1);
		txtTemp1 = (TextView) findViewById(R.id.txtTem1);
		txtDes1 = (TextView) findViewById(R.id.txtDes1);
		txtInfo1.setTypeface(weatherFont);

		txtDay2 = (TextView) findViewById(R.id.txtDay2);
		txtInfo2 = (TextView) findViewById(R.id.txtInfo2);
		txtTemp2 = (TextView) findViewById(R.id.txtTem2);
		txtDes2 = (TextView) findViewById(R.id.txtDes2);
		txtInfo2.setTypeface(weatherFont);

		txtDay3 = (TextView) findViewById(R.id.txtDay3);
		txtInfo3 = (TextView) findViewById(R.id.txtInfo3);
		txtTemp3 = (TextView) findViewById(R.id.txtTem3);
		txtDes3 = (TextView) findViewById(R.id.txtDes3);
		txtInfo3.setTypeface(weatherFont);

		txtDay4 = (TextView) findViewById(R.id.txtDay4);
		txtInfo4 = (TextView) findViewById(R.id.txtInfo4);
		txtTemp4 = (TextView) findViewById(R.id.txtTem4);
		txtDes4 = (TextView) findViewById(R.id.txtDes4);
		txtInfo4.setTypeface(weatherFont);

		txtDay5 = (TextView) findViewById(R.id.txtDay5);
		txtInfo5 = (TextView) findViewById(R.id.txtInfo5);
		txtTemp5 = (TextView) findViewById(R.id.txtTem5);
		txtDes5 = (TextView) findViewById(R.id.txtDes5);
		txtInfo5.setTypeface(weatherFont);

		// An empty default means nothing was cached. Rendering the cached JSON lets the screen
		// show the last known weather before any network reply.
		String dataWeather = sharedPreferences.getString("WEATHER_DATA", "");
		if (!dataWeather.equals("")) {
			Gson gson = new Gson();
			Type listType = new TypeToken<Weather>() {
			}.getType();
			mWeather = gson.fromJson(dataWeather, listType);
			if (mWeather != null) {
				renderWeather(mWeather);
			}
		}

		String dataWeatherForecast = sharedPreferences.getString(
				"WEATHER_FORECAST", "");
		if (!dataWeatherForecast.equals("")) {
			Gson gson = new Gson();
			Type listType = new TypeToken<WeatherForecast>() {
			}.getType();
			mWeatherForecast = gson.fromJson(dataWeatherForecast, listType);
			if (mWeatherForecast != null) {
				renderWeatherForecast(mWeatherForecast);
			}
		}

		// Runs only if an earlier fix saved coordinates. LAT and LONG are always written together
		// in onLocationChanged, so LONG is read without its own check.
		if (!sharedPreferences.getString("LAT", "").equals("")) {
			new JSONWeatherTask().execute(
					sharedPreferences.getString("LAT", ""),
					sharedPreferences.getString("LONG", ""));
			new JSONForecastWeatherTask().execute(
					sharedPreferences.getString("LAT", ""),
					sharedPreferences.getString("LONG", ""), forecastDaysNum);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, including after the user comes back from the
		// settings page opened by showSettingsAlert, so the GPS check is made again.
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                                // getting GPS status
		boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		// Only the GPS provider is checked, so a device using network location alone still gets
		// the settings dialog.
		if(isGPSEnabled){
			// The connection is asynchronous; its success arrives in onConnected.
			mGoogleApiClient.connect();
		}else{
			showSettingsAlert();
		}
	}



	/**
	 * Offers two ways out: Settings opens the system location settings and leaves this activity
	 * underneath, while Cancel closes the dialog and finishes the activity.
	 */
	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(CheckInActivity.this);

		// Setting Dialog Title
		alertDialog.setTitle("SETTINGS");

		// Back and outside taps cannot dismiss the dialog, so the user must pick one of the two
		// buttons.
		alertDialog.setCancelable(false);

		// Setting Dialog Message
		alertDialog.setMessage("Enable Location Provider! Go to settings menu?");

		// On pressing Settings button
		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(intent);
		    }
		});

		// on pressing cancel button
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
			finish();
		    }
		});
                // Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Registers this activity both as the connection callback and as the failure listener, then
	 * prepares the request that startLocationUpdates sends.
	 */
	protected synchronized void buildGoogleApiClient() {
		Log.i("", "Building GoogleApiClient");
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(LocationServices.API)
				.build();
		createLocationRequest();
	}

	protected void createLocationRequest() {
		mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
		mLocationRequest
		.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
		mLocationRequest
		.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}

	/**
	 * Updates are delivered to onLocationChanged. The client must already be connected, which is
	 * why this is called from onConnected.
	 */
	protected void startLocationUpdates() {
		LocationServices.FusedLocationApi.requestLocationUpdates(
				mGoogleApiClient, mLocationRequest, this);
	}

	protected void stopLocationUpdates() {
		LocationServices.FusedLocationApi.removeLocationUpdates(
				mGoogleApiClient, this);
	}

	/**
	 * Disconnecting here also ends the location updates. onResume connects again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	/**
	 * Reconnects straight away. A successful reconnect passes through onConnected, which requests
	 * updates again.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
		Log.i("", "Connection suspended");
		mGoogleApiClient.connect();
	}

	/**
	 * Only logs the error code. No fix will arrive, and the screen keeps whatever the cached
	 * coordinates from onCreate produced.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.i("", "Connection failed: ConnectionResult.getErrorCode() = "
				+ result.getErrorCode());
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.i("", "Connected to GoogleApiClient");
		startLocationUpdates();
	}

	/**
	 * The first non-null fix disconnects the client, so updates stop after one fix until the next
	 * onResume reconnects.
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			if (mGoogleApiClient.isConnected()) {
				mGoogleApiClient.disconnect();
			}
			// Kept so the retry logic in both tasks can prefer this fix over the saved
			// coordinates.
			myCurLocation = location;
			if (myCurLocation != null && isCheckIn) {
				Editor propsEditor = sharedPreferences.edit();
				// Coordinates are stored as decimal strings, so the tasks and later launches read
				// back the exact text passed to the fetches.
				propsEditor.putString("LAT",
						String.valueOf(location.getLatitude()));
				propsEditor.putString("LONG",
						String.valueOf(location.getLongitude()));
				// commit writes synchronously and returns false on failure. A failure is only
				// logged and the fetches below still start.
				if (!propsEditor.commit()) {
					Log.d("ERROR WEATHER", "CAN NOT SAVE");
				}
				// Cleared before the fetches start, so a later fix after a reconnect in this same
				// instance neither saves nor fetches again.
				isCheckIn = false;

				new JSONWeatherTask().execute(
						String.valueOf(location.getLatitude()),
						String.valueOf(location.getLongitude()));
				new JSONForecastWeatherTask().execute(
						String.valueOf(location.getLatitude()),
						String.valueOf(location.getLongitude()), forecastDaysNum);
			}
		}
	}

	private Location myCurLocation;


	public Location getCurrentLocation() {
		return null;
	}

	/**
	 * params[0] is the latitude and params[1] the longitude, both as strings. A null result stands
	 * for no data or a parse error.
	 */
	private class JSONWeatherTask extends AsyncTask<String, Void, Weather> {
		@Override
		protected Weather doInBackground(String... params) {
			WeatherHttpClient client = new WeatherHttpClient();
			// A null response from the client is treated as a failed fetch.
			String data = client.getWeatherData(params[0], params[1]);
			if (data == null) {
				return null;
			}
			try {
				// The field is written from the background thread; a parse error returns null, as a
				// failed fetch does.
				mWeather = JSONWeatherParser.getWeather(data);
				// The parsed result is saved as JSON under WEATHER_DATA, which is what onCreate
				// restores on the next launch.
				Gson gson = new GsonBuilder().create();
				String jsonString = gson.toJson(mWeather);
				Editor propsEditor = sharedPreferences.edit();
				propsEditor.putString("WEATHER_DATA", jsonString);
				if (!propsEditor.commit()) {
					Log.d("ERROR WEATHER", "CAN NOT SAVE");
				}
				// Posts a notification through the singleton after each successful parse, with 0
				// and an empty string as its arguments.
				NewsSingleton.getInstance().CustomNotification(CheckInActivity.this,
						0, "");
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			return mWeather;
		}

		@Override
		protected void onPostExecute(Weather weather) {
			super.onPostExecute(weather);
			if (weather != null) {
				renderWeather(weather);
			} else if (weatherRetries++ < MAX_RETRIES) {
				// A null result retries at once, at most MAX_RETRIES times, using the live fix
				// first and the saved coordinates second.
				JSONWeatherTask task = new JSONWeatherTask();
				// When there is neither a fix nor saved coordinates, no task runs, but the counter
				// has already gone up.
				if (myCurLocation != null) {
					task.execute(
							String.valueOf(myCurLocation.getLatitude()),
							String.valueOf(myCurLocation.getLongitude()));
				} else if (!sharedPreferences.getString("LAT", "").equals("")) {
					task.execute(
							sharedPreferences.getString("LAT", ""),
							sharedPreferences.getString("LONG", ""));
				}
			}
		}
	}

	/**
	 * Temperatures arrive in Kelvin. For 293.15 K, Celsius is round(20.0) = 20, and Fahrenheit is
	 * round(20.0 × 1.8) = 36 plus 32, giving 68. Any exception stops the remaining fields from
	 * being set.
	 */
	private void renderWeather(Weather weather) {
		try {
			cityField.setText(weather.location.getCity().toUpperCase(
					Locale.US));
			detailsField.setText(weather.currentCondition.getDescr()
					.toUpperCase(Locale.US)
					+ "\n"
					+ "Humidity: "
					+ weather.currentCondition.getHumidity()
					+ "%"
					+ "\n"
					+ "Pressure: "
					+ weather.currentCondition.getPressure()
					+ " hPa");
			currentTemperatureField.setText(Math.round((weather.temperature
					.getTemp() - 273.15))
					+ "\u2103");
			// Math.round returns a long, so "+ 32" is numeric addition before the string is
			// joined. 300.15 K gives round(48.6) = 49, plus 32, which is 81 °F.
			currentTemperatureFieldF.setText(Math
					.round((weather.temperature.getTemp() - 273.15) * 1.8) + 32
					+ "\u00B0F");

			DateFormat df = DateFormat.getDateTimeInstance();
			// The location time is taken as seconds and multiplied by 1000 to get the milliseconds
			// Date expects.
			String updatedOn = df.format(new Date(weather.location.getTime()
					* 1000));
			updatedField.setText("Last update: " + updatedOn);

			// The 1000L literal makes the seconds-to-milliseconds product long arithmetic,
			// matching the millisecond clock that setWeatherIcon compares against.
			setWeatherIcon(weather.currentCondition.getWeatherId(),
					weather.location.getSunrise() * 1000L,
					weather.location.getSunset() * 1000L);

		} catch (Exception e) {
			// Catches every exception in the block, including a null field, a failed icon lookup
			// or an IOException from setWeatherIcon, and logs one fixed message.
			Log.e("SimpleWeather",
					"One or more fields not found in the JSON data");
		}
	}
	/**
	 * Resolves a drawable resource in this package by its name and decodes it into a bitmap
	 * drawable, sized with this activity's resources.
	 */
	public Drawable getAssetImage(Context context, String filename) throws IOException {
		int imgId = getResources().getIdentifier(getPackageName() + ":drawable/" + filename, null, null);
		return new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), imgId));
	}
	/**
	 * Groups condition codes by their hundreds digit, with 800 handled on its own. It is daytime
	 * when the device clock is at or after sunrise and before sunset. For example, 501 gives 5,
	 * which sets the rainy icon and the rainy day or night background. Codes whose hundreds digit
	 * has no case give an empty icon and leave the background unchanged.
	 */
	private void setWeatherIcon(int actualId, long sunrise, long sunset) throws IOException {
		int id = actualId / 100;
		String icon = "";
		// Device wall-clock time in milliseconds, the same unit as the sunrise and sunset values
		// passed in.
		long currentTime = new Date().getTime();
		if (actualId == 800) {

			if (currentTime >= sunrise && currentTime < sunset) {
				icon = getString(R.string.weather_sunny);
				bg_weather.setBackground(getAssetImage(this, "default_background_sunny_bg_day"));
			} else {
				icon = getString(R.string.weather_clear_night);
				bg_weather.setBackground(getAssetImage(this, "default_background_sunny_bg_night"));
			}
		} else {
			switch (id) {
			case 2:
				icon = getString(R.string.weather_thunder);
				if(currentTime >= sunrise && currentTime < sunset)
				bg_weather.setBackground(getAssetImage(this, "default_background_thunderstrom_bg_day"));
				else
					bg_weather.setBackground(getAssetImage(this, "default_background_thunderstrom_bg_night"));
				break;
			case 3:
				// Drizzle shares the rainy backgrounds and differs only in its icon.
				icon = getString(R.string.weather_drizzle);
				if(currentTime >= sunrise && currentTime < sunset)
					bg_weather.setBackground(getAssetImage(this, "default_background_rainy_bg_day"));
					else
						bg_weather.setBackground(getAssetImage(this, "default_background_rainy_bg_night"));
				break;
			case 5:
				icon = getString(R.string.weather_rainy);
				if(currentTime >= sunrise && currentTime < sunset)
					bg_weather.setBackground(getAssetImage(this, "default_background_rainy_bg_day"));
					else
						bg_weather.setBackground(getAssetImage(this, "default_background_rainy_bg_night"));
				break;
			case 6:
				icon = getString(R.string.weather_snowy);
				if(currentTime >= sunrise && currentTime < sunset)
					bg_weather.setBackground(getAssetImage(this, "default_background_snowy_day_bg"));
					else
						bg_weather.setBackground(getAssetImage(this, "default_background_snowy_night_bg"));
				break;
			case 7:
				icon = getString(R.string.weather_foggy);
				if(currentTime >= sunrise && currentTime < sunset)
					bg_weather.setBackground(getAssetImage(this, "default_background_foggy_day_bg"));
					else
						bg_weather.setBackground(getAssetImage(this, "default_background_foggy_night_bg"));
				break;
			// Every 8xx code other than 800, for example 803, lands here as cloudy.
			case 8:
				icon = getString(R.string.weather_cloudy);
				if(currentTime >= sunrise && currentTime < sunset)
					bg_weather.setBackground(getAssetImage(this, "default_background_cloudy_bg_day"));
					else
						bg_weather.setBackground(getAssetImage(this, "default_background_cloudy_bg_night"));
				break;

			default:
				break;
			}
		}

		// Runs for every code, so an unmapped code clears the icon text.
		weatherIcon.setText(icon);
	}

	/**
	 * params are latitude, longitude and the day count, all as strings. A null result means no
	 * data or a parse error.
	 */
	private class JSONForecastWeatherTask extends
	AsyncTask<String, Void, WeatherForecast> {
		@Override
		protected WeatherForecast doInBackground(String... params) {
			WeatherHttpClient client = new WeatherHttpClient();
			String data = client.getForecastWeatherDataPos(params[0], params[1],
					params[2]);
			if (data == null) {
				return null;
			}
			try {
				// The parsed result is stored in the shared field before it is cached under
				// WEATHER_FORECAST, which onCreate restores on the next launch.
				mWeatherForecast = JSONWeatherParser.getForecastWeather(data);
				System.out.println("Weather [" + mWeatherForecast + "]");
				Gson gson = new GsonBuilder().create();
				String jsonString = gson.toJson(mWeatherForecast);
				Editor propsEditor = sharedPreferences.edit();
				propsEditor.putString("WEATHER_FORECAST", jsonString);
				if (!propsEditor.commit()) {
					Log.d("ERROR WEATHER", "CAN NOT SAVE");
				}
				// Posts the same notification as the current-weather task after each successful
				// forecast parse.
				NewsSingleton.getInstance().CustomNotification(CheckInActivity.this,
						0, "");
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

			return mWeatherForecast;
		}

		@Override
		protected void onPostExecute(WeatherForecast forecastWeather) {
			super.onPostExecute(forecastWeather);
			if (forecastWeather != null) {
				renderWeatherForecast(forecastWeather);
			} else if (forecastRetries++ < MAX_RETRIES) {
				// On failure the task reschedules itself, at most MAX_RETRIES times, with the latest
				// fix, or the saved coordinates if there is no fix; with neither, no retry happens.
				JSONForecastWeatherTask task1 = new JSONForecastWeatherTask();
				if (myCurLocation != null) {
					task1.execute(
							String.valueOf(myCurLocation.getLatitude()),
							String.valueOf(myCurLocation.getLongitude()),
							forecastDaysNum);
				} else if (!sharedPreferences.getString("LAT", "").equals("")) {
					task1.execute(
							sharedPreferences.getString("LAT", ""),
							sharedPreferences.getString("LONG", ""),
							forecastDaysNum);
				}
			}
		}
	}

	/**
	 * Fills the five rows from forecast entries 0 to 4, labelling entry i with the weekday i days
	 * after now. Kelvin min/max are rounded separately: min 270.15 and max 278.65 give round(-3.0)
	 * = -3 and round(5.5) = 6, shown as "-3/6℃".
	 */
	private void renderWeatherForecast(WeatherForecast weatherForecast) {
		DayForecast dataForecast = weatherForecast.getForecast(0);

		// One shared Date anchors all five calendars, so the labels count from the same instant.
		Date d = new Date();
		Calendar gc = new GregorianCalendar();
		gc.setTime(d);
		// Adding zero days leaves today, so the first row is labelled with the current weekday.
		gc.add(Calendar.DATE, 0);
		txtDay1.setText(sdf.format(gc.getTime()).toUpperCase(Locale.US));
		txtInfo1.setText(getWeatherIcon(dataForecast.weather.currentCondition
				.getWeatherId()));
		txtTemp1.setText(Math.round(dataForecast.forecastTemp.min - 273.15)
				+ "/"
				+ Math.round(dataForecast.forecastTemp.max - 273.15)
				+ "\u2103");
		txtDes1.setText(dataForecast.weather.currentCondition
				.getDescr().toUpperCase(Locale.US));

		Calendar gc1 = new GregorianCalendar();
		gc1.setTime(d);
		// Calendar.add carries into month and year, so day names stay right across a month or year
		// boundary.
		gc1.add(Calendar.DATE, 1);

		dataForecast = weatherForecast.getForecast(1);
		txtDay2.setText(sdf.format(gc1.getTime()).toUpperCase(Locale.US));
		txtInfo2.setText(getWeatherIcon(dataForecast.weather.currentCondition
				.getWeatherId()));
		txtTemp2.setText(Math.round(dataForecast.forecastTemp.min - 273.15)
				+ "/"
				+ Math.round(dataForecast.forecastTemp.max - 273.15)
				+ "\u2103");
		txtDes2.setText(dataForecast.weather.currentCondition
				.getDescr().toUpperCase(Locale.US));

		Calendar gc2 = new GregorianCalendar();
		gc2.setTime(d);
		gc2.add(Calendar.DATE, 2);
		dataForecast = weatherForecast.getForecast(2);
		txtDay3.setText(sdf.format(gc2.getTime()).toUpperCase(Locale.US));
		txtInfo3.setText(getWeatherIcon(dataForecast.weather.currentCondition
				.getWeatherId()));

		txtTemp3.setText(Math.round(dataForecast.forecastTemp.min - 273.15)
				+ "/"
				+ Math.round(dataForecast.forecastTemp.max - 273.15)
				+ "\u2103");
		txtDes3.setText(dataForecast.weather.currentCondition
				.getDescr().toUpperCase(Locale.US));

		Calendar gc3 = new GregorianCalendar();
		gc3.setTime(d);
		gc3.add(Calendar.DATE, 3);
		dataForecast = weatherForecast.getForecast(3);
		txtDay4.setText(sdf.format(gc3.getTime()).toUpperCase(Locale.US));
		txtInfo4.setText(getWeatherIcon(dataForecast.weather.currentCondition
				.getWeatherId()));

		txtTemp4.setText(Math.round(dataForecast.forecastTemp.min - 273.15)
				+ "/"
				+ Math.round(dataForecast.forecastTemp.max - 273.15)
				+ "\u2103");
		txtDes4.setText(dataForecast.weather.currentCondition
				.getDescr().toUpperCase(Locale.US));

		Calendar gc4 = new GregorianCalendar();
		gc4.setTime(d);
		gc4.add(Calendar.DATE, 4);
		dataForecast = weatherForecast.getForecast(4);
		txtDay5.setText(sdf.format(gc4.getTime()).toUpperCase(Locale.US));
		txtInfo5.setText(getWeatherIcon(dataForecast.weather.currentCondition
				.getWeatherId()));

		txtTemp5.setText(Math.round(dataForecast.forecastTemp.min - 273.15)
				+ "/"
				+ Math.round(dataForecast.forecastTemp.max - 273.15)
				+ "\u2103");
		txtDes5.setText(dataForecast.weather.currentCondition
				.getDescr().toUpperCase(Locale.US));
	}

	/**
	 * Uses the same code grouping as setWeatherIcon but ignores day and night and touches no
	 * background. That means 800 always gives the sunny icon, and codes with no case give an empty
	 * string.
	 */
	private String getWeatherIcon(int actualId) {
		int id = actualId / 100;
		String icon = "";
		if (actualId == 800) {
			icon = getString(R.string.weather_sunny);
		} else {
			switch (id) {
			case 2:
				icon = getString(R.string.weather_thunder);
				break;
			case 3:
				icon = getString(R.string.weather_drizzle);
				break;
			case 5:
				icon = getString(R.string.weather_rainy);
				break;
			case 6:
				icon = getString(R.string.weather_snowy);
				break;
			case 7:
				icon = getString(R.string.weather_foggy);
				break;
			case 8:
				icon = getString(R.string.weather_cloudy);
				break;
			default:
				break;
			}
		}
		return icon;
	}
}
