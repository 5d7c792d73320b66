/*
 * Lazily created singleton that handles Google Cloud Messaging registration, sends the device's
 * push, language and favourite settings to the backend, and posts a weather notification.
 * registerGCM reads any cached ID and then always starts a fresh registration. When that succeeds,
 * the new ID and the app version are written to AppController's prefs and sent to the register
 * endpoint together with android_id. The in-memory regId field is shared state: the language,
 * favourite, push and unregister requests all send whatever value it holds when their thread runs.
 * Each request uses a blocking SyncHttpClient off the main thread, and of the response only the
 * "status" field is read. Weather data comes from JSON cached in the same prefs.
 */
package com.mobile.itlabs4u.canadanews;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.mobile.itlabs4u.canadanews.model.Weather;
import com.mobile.itlabs4u.canadanews.model.WeatherForecast;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsSingleton {

	/**
	 * Formats the last-update time as 24-hour hours:minutes:seconds in the default time zone.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
	/**
	 * Substitute you own sender ID here. This is the project number you got
	 * from the API Console, as described in "Getting Started."
	 */
	public static final String GOOGLE_SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * A fixed ID, so each notify replaces the earlier weather notification and cancelIconBar can
	 * remove it.
	 */
	private static final int NOTIF_WEATHER_ID = 2015060617;

	/**
	 * Preference key of the stored registration ID.
	 */
	public static final String REG_ID = "regId";

    /**
     * Preference key for the version code that was current when the registration ID was stored.
     */
    private static final String APP_VERSION = "appVersion";
	
	private static NewsSingleton instance;
	
	/**
	 * getInstance also creates the instance on demand, so this only forces the instance to exist
	 * early.
	 */
	public static void initInstance() {
		if (instance == null) {
			instance = new NewsSingleton();
		}
	}
	
	public static NewsSingleton getInstance(){
		if(instance == null) {
			instance = new NewsSingleton(); 
		}
		return instance;
	}
	
	GoogleCloudMessaging gcm;
    AsyncTask<Void, Void, Void> mRegisterTask;
    AsyncTask<Void, Void, Void> mUnRegisterTask;
    /**
     * Starts null. registerGCM loads it from prefs, and a successful background registration
     * overwrites it. It is never cleared in memory, even by unregGcm.
     */
    String regId;
    /**
     * Returns the cached ID, or "" when there is none or it was stored under another version. The
     * new ID arrives only later, from registerInBackground, which runs even when a cached ID
     * exists.
     */
    public String registerGCM(final Activity activity) {
    	 gcm = GoogleCloudMessaging.getInstance(activity);
         regId = getRegistrationId(activity.getApplicationContext());
         registerInBackground(activity);
         Log.d("RegisterActivity", "registerGCM - successfully registered with GCM server - regId: "
                 + regId);
         return regId;
    }
    
    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the registration has failed.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = AppController.getInstance().prefs;
        String registrationId = prefs.getString(REG_ID, "");
        if (registrationId.isEmpty()) {
            return "";
        }
        // an ID stored by another app version is not reused
        int registeredVersion = prefs.getInt(APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = MainActivity.getAppVersion(context);
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }
    
    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private void registerInBackground(final Activity activity) {
        // On IOException nothing is stored and regId keeps its earlier value. The result message
        // is only logged, since onPostExecute is empty.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(activity.getApplicationContext());
                    }
                    // This blocks on the AsyncTask thread until GCM returns an ID or throws.
                    regId = gcm.register(GOOGLE_SENDER_ID);
                    Log.d("RegisterActivity", "registerInBackground - regId: "
                            + regId);
                    msg = "Device registered, registration ID=" + regId;

                    // Persist the regID - no need to register again.
                    storeRegistrationId(activity.getApplicationContext(), regId);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                    Log.d("RegisterActivity", "Error: " + msg);
                    
                }
                Log.d("RegisterActivity", "AsyncTask completed: " + msg);
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }
    
    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     * 
     * @param context
     *            application's context.
     * @param regId
     *            registration ID
     */
    private void storeRegistrationId(Context context, final String regId) {
        // commit writes synchronously, so the ID and version are persisted before the server is
        // told about them.
        final SharedPreferences prefs =  AppController.getInstance().prefs;
        int appVersion = MainActivity.getAppVersion(context);
        Log.i("", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(REG_ID, regId);
        editor.putInt(APP_VERSION, appVersion);
        editor.commit();
        // The chain is AsyncTask, then register, which starts its own thread for the HTTP call.
        // mRegisterTask is cleared when the task finishes.
        mRegisterTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                register(regId);
                return null;
            }
            
           @Override
            protected void onPostExecute(Void result) {
                mRegisterTask = null;
            }

        };
        mRegisterTask.execute(null, null, null);
    }
    
    /**
     * Blanks the stored ID so getRegistrationId returns "" next time, but the in-memory regId is
     * still the ID sent, with active as is_push.
     */
    public void unregGcm(final Activity activity, final String active) {
    	final SharedPreferences prefs =  AppController.getInstance().prefs;
        int appVersion = MainActivity.getAppVersion(activity.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(REG_ID, "");
        editor.putInt(APP_VERSION, appVersion);
        editor.commit();
    	 mUnRegisterTask = new AsyncTask<Void, Void, Void>() {

             @Override
             protected Void doInBackground(Void... params) {
                 unregister(regId, active);
                 return null;
             }
             
            @Override
             protected void onPostExecute(Void result) {
            	 mUnRegisterTask = null;
             }

         };
         mUnRegisterTask.execute(null, null, null);
    }
    
    /**
     * Sends android_id and the new ID as GET parameters to the register endpoint.
     */
    private void register(final String id) {
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				SyncHttpClient client = new SyncHttpClient();
				
				RequestParams params = new RequestParams();
				params.put("user_name", AppController.getInstance().android_id);
				params.put("device_reg_key", id);
				client.get(AppController.getInstance().linkRegPush(), params, new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
		                    byte[] response) {
						// The body is decoded with the platform default charset. A JSON parse
						// error is only printed, and a failed request is only logged.
						String data = new String(response);
						try {
							JSONObject jsonObject = new JSONObject(data);
							jsonObject.getString("status");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
						Log.d("PUSH", "ERROR");
					}
				});
			}
		}).start();
    }
    
    /**
     * Runs directly on unregGcm's AsyncTask thread instead of starting a new one.
     */
    private void unregister(final String id, final String status) {
    	
    		// Runs on unregGcm's background thread, which has no looper: only the blocking client works there.
    		AsyncHttpClient client = new SyncHttpClient();
    		RequestParams params = new RequestParams();
    		params.put("is_push", status);
    		params.put("device_reg_key", id);
			// Sends is_push to the push-setting endpoint.
			client.get(AppController.getInstance().linkUnRegPush(), params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
	                    byte[] response) {
					String data = new String(response);
					try {
						JSONObject jsonObject = new JSONObject(data);
						jsonObject.getString("status");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
					Log.d("PUSH", "ERROR");
				}
			});
    }
    
	/**
	 * Sends the language code together with regId as it stands when the thread runs. No local
	 * preference is changed here.
	 */
	public void saveLaguage(final String code) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				SyncHttpClient client = new SyncHttpClient();
				RequestParams params = new RequestParams();
				params.put("language_code", code);
				params.put("device_reg_key", regId);
				client.get(AppController.urlSetLanguage, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						String data = new String(response);
						try {
							JSONObject jsonObject = new JSONObject(data);
							jsonObject.getString("status");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
						Log.d("PUSH", "ERROR");
					}
				});
			}
		}).start();
	}
	
	/**
	 * pos is mapped by getFavoriteCode: for example, pos 3 sends news_code "sport", and an
	 * out-of-range pos sends "".
	 */
	public void setFavorite(final String code, final int pos) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				SyncHttpClient client = new SyncHttpClient();
				RequestParams params = new RequestParams();
				params.put("is_favourite", code);
				params.put("device_reg_key", regId);
				params.put("news_code", getFavoriteCode(pos));
				client.get(AppController.urlSetFavourite, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						String data = new String(response);
						try {
							JSONObject jsonObject = new JSONObject(data);
							jsonObject.getString("status");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
						Log.d("PUSH", "ERROR");
					}
				});
			}
		}).start();
	}
	
	
	/**
	 * Same endpoint and is_push parameter as unregister, but it leaves the stored registration ID
	 * untouched.
	 */
	public void setPush(final String code) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				SyncHttpClient client = new SyncHttpClient();
				RequestParams params = new RequestParams();
				params.put("is_push", code);
				params.put("device_reg_key", regId);
				client.get(AppController.urlSetPush, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						String data = new String(response);
						try {
							JSONObject jsonObject = new JSONObject(data);
							jsonObject.getString("status");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
						Log.d("PUSH", "ERROR");
					}
				});
			}
		}).start();
	}
	
	/**
	 * Maps a tab position to its category; positions outside 0 to 7 return "".
	 */
	public String getFavoriteCode(int position) {
		// Starts empty, so any position without a case falls through the switch and returns "".
		String category_id = "";
		switch (position) {
		case 0:
			category_id = "world";
			break;
		case 1:
			category_id = "nation";
			break;
		case 2:
			category_id = "economy";
			break;
		case 3:
			category_id = "sport";
			break;
		case 4:
			category_id = "football";
			break;
		case 5:
			category_id = "technology";
			break;
		case 6:
			category_id = "entertainment";
			break;
		case 7:
			category_id = "lifestyle";
			break;
		}
		return category_id;
	}
	
	/**
	 * WEATHER defaults to true. Nothing is shown unless WEATHER_DATA holds cached JSON, while
	 * WEATHER_FORECAST is optional. The parameters actualId and aid are not read.
	 */
	@SuppressWarnings("deprecation")
	public void CustomNotification(Context activity, int actualId, String aid) {
		boolean isWeather = AppController.getInstance().prefs.getBoolean("WEATHER", true);
		if(isWeather) {
			Weather mWeather = null;
			WeatherForecast mWeatherForecast = null;

			String dataWeatherForecast = AppController.getInstance().prefs.getString("WEATHER_FORECAST", "");
			if(!dataWeatherForecast.equals("")) {
				Gson gson = new Gson();
			    Type listType = new TypeToken<WeatherForecast>(){}.getType();
			    // Gson maps the cached JSON onto the model by field name.
			    mWeatherForecast = gson.fromJson(dataWeatherForecast, listType);
			}
			String data = AppController.getInstance().prefs.getString("WEATHER_DATA", "");
			if(!data.equals("")) {
			    Gson gson = new Gson();
			    Type listType = new TypeToken<Weather>(){}.getType();
			    mWeather = gson.fromJson(data, listType);
			}
				if (mWeather != null) {
					// Temperatures are stored in kelvin; 273.15 is subtracted, so 300.15 K
					// displays as "27℃".
					String cr = Math.round((mWeather.temperature.getTemp() - 273.15)) + "\u2103";
					String max = Math.round((mWeather.temperature.getMaxTemp() - 273.15)) + "\u2103";
					String min = Math.round((mWeather.temperature.getMinTemp() - 273.15)) + "\u2103";
					// When a forecast exists, its first entry replaces the current reading's min
					// and max; for example, a min of 280.4 K gives round(7.25) = 7℃.
					if (mWeatherForecast != null) {
						min = Math.round((mWeatherForecast.getForecast(0).forecastTemp.min - 273.15)) + "\u2103";
						max = Math.round((mWeatherForecast.getForecast(0).forecastTemp.max - 273.15)) + "\u2103";
					}
					String description = mWeather.currentCondition.getDescr().toUpperCase(Locale.US);
					RemoteViews mContentView = new RemoteViews(activity.getPackageName(), R.layout.customnotification);
					Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
					// NEW_TASK is needed because the context may not be an Activity, and
					// SINGLE_TOP reuses a MainActivity that is already on top.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("weather", cr);
					// FLAG_CANCEL_CURRENT discards the previous PendingIntent, so the "weather"
					// extra always carries the latest temperature.
					PendingIntent pIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
					// Ongoing and not auto-cancelled, so tapping it or swiping does not remove it;
					// only cancelIconBar or a replacement notify does.
					NotificationCompat.Builder builder = new NotificationCompat.Builder(activity).setSmallIcon(getWeatherBar(mWeather.currentCondition.getWeatherId())).setAutoCancel(false).setContentIntent(pIntent).setContent(mContentView).setOngoing(true);
					mContentView.setImageViewResource(R.id.imagenotileft, getWeatherIcon(mWeather.currentCondition.getWeatherId()));
					mContentView.setTextViewText(R.id.title, cr);
					mContentView.setTextViewText(R.id.text, min);
					mContentView.setTextViewText(R.id.text2, max);
					mContentView.setTextViewText(R.id.txtDesWeather, description);
					mContentView.setTextViewText(R.id.txtLocation, mWeather.location.getCity().toUpperCase(Locale.US));

					// The location time is in seconds and is multiplied by 1000L in long
					// arithmetic to get milliseconds.
					String updatedOn = sdf.format(new Date(mWeather.location.getTime() * 1000L));
					mContentView.setTextViewText(R.id.txtTime, "Last update: " + updatedOn);
					NotificationManager notificationmanager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
					notificationmanager.notify(NOTIF_WEATHER_ID, builder.build());
				}

		}
	}

	private int getWeatherBar(int actualId) {
		// Groups condition codes by hundreds, e.g. 502 / 100 = 5 (rain); 800 is matched first
		// because it shares group 8 with clouds. Other codes, e.g. 9xx, keep the app icon, since a
		// notification needs a valid small icon.
		int id = actualId / 100;
		int icon = R.drawable.itlab_logo_2;
		if (actualId == 800) {
			icon = R.drawable.sun_bar;
		} else {
			switch (id) {
			case 2:
				icon = R.drawable.thunder_bar;
				break;
			case 3:
				icon = R.drawable.rain_bar;
				break;
			case 5:
				icon = R.drawable.rain_bar;
				break;
			case 6:
				icon = R.drawable.snow_bar;
				break;
			case 7:
				icon = R.drawable.foggy_bar;
				break;
			case 8:
				icon = R.drawable.cloud_bar;
				break;
			}
		}
		return icon;
	}
	
	private int getWeatherIcon(int actualId) {
		// For example, 301 / 100 = 3 maps to the rainy icon and 741 / 100 = 7 maps to foggy.
		int id = actualId / 100;
		int icon = 0;
		if (actualId == 800) {
			icon = R.drawable.sunny;
		} else {
			switch (id) {
			case 2:
				icon = R.drawable.thunder;
				break;
			case 3:
				icon = R.drawable.rainy;
				break;
			case 5:
				icon = R.drawable.rainy;
				break;
			case 6:
				icon = R.drawable.snowy;
				break;
			case 7:
				icon = R.drawable.foggy;
				break;
			case 8:
				icon = R.drawable.cloudy;
				break;
			}
		}
		// Same grouping as getWeatherBar, but returns 0 for unlisted groups.
		return icon;
	}
	/**
	 * Removes the ongoing weather notification by the same fixed ID that CustomNotification posts
	 * under.
	 */
	public void cancelIconBar(Activity activity) {
		NotificationManager notificationmanager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationmanager.cancel(NOTIF_WEATHER_ID);
	}
}
