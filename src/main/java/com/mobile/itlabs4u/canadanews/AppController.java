/*
 * Application subclass that builds the backend endpoint URLs, keeps a process-wide instance plus
 * the shared preferences, and configures Universal Image Loader once when the app starts. onCreate
 * must run before the members that read prefs, because prefs stays null until then. The app's
 * language flag decides which list endpoint is returned, and the MUSIC flag together with
 * isFileSound decides whether the background sound service is started or stopped.
 */
package com.mobile.itlabs4u.canadanews;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.view.View;

import com.mobile.itlabs4u.canadanews.service.BackgroundSoundService;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class AppController extends Application {

	/**
	 * Read once from the system property "canadanews.backend", falling back to the built-in host.
	 * Every endpoint below is concatenated at class load, so changing the property afterwards has
	 * no effect.
	 */
	public static final String baseAppUrl = System.getProperty("canadanews.backend", "http://news-backend.example");
	public static final String urlGetListNews = baseAppUrl+"/ApiCANews/getListNewsDefault";
	public static final String urlGetListNewsEnglish = baseAppUrl+"/ApiCANews/getListNewsEnglish";
	
	public static final String urlGetInforNews = baseAppUrl+"/ApiCANews/getInfobyNewsId";
	public static final String urlSetFavourite = baseAppUrl+"/ApiCANews/setfavouriteNews";
	public static final String urlSetPush = baseAppUrl+"/ApiCANews/setPushNotification";
	public static final String urlSetLanguage = baseAppUrl+"/ApiCANews/setLanguage";
	
	private static AppController mInstance;
    public static DisplayImageOptions baseDisplay;
    /**
     * Records each URI whose bitmap finished loading; the list is static, so all image views share
     * it.
     */
    public static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    
    public SharedPreferences prefs;
    public boolean isPush = false;
    public String idNews = "";
    public String category_id = "";
    public boolean isWeather = false;
    public String android_id;
    
    public static Context getContext() {
        if (mInstance == null) {
        	mInstance = new AppController();
        }
        return mInstance.getApplicationContext();
    }
    
    public AppController() {
        super();
        mInstance = this;
    }
    
    /**
     * Both onSoundBackground and offSoundBackground do nothing while this is false, which is the
     * default.
     */
    public boolean isFileSound = false;
  
    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // Sent as user_name by NewsSingleton when the device registers for push.
        android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // The same preferences file holds LANGUAGE, MUSIC, WEATHER and the stored registration ID
        // that NewsSingleton reads.
        prefs = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        // The loader is initialised before any display options are used, so images requested later
        // find a configured ImageLoader.
        initImageLoader(getApplicationContext());
        // Uses the logo while loading, for an empty URI and on failure, caches in memory and on
        // disk, and rounds corners with a radius of 5 px.
        baseDisplay = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.itlab_logo_2)
		.showImageForEmptyUri(R.drawable.itlab_logo_2)
		.showImageOnFail(R.drawable.itlab_logo_2).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(5))
		.build();
    }
    
    public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.diskCacheFileNameGenerator(new Md5FileNameGenerator())
		.diskCacheSize(50 * 1024 * 1024) // 50 Mb
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.writeDebugLogs()
		.build();
		ImageLoader.getInstance().init(config);
	}

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				// The contains check before add keeps each URI in the list at most once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					displayedImages.add(imageUri);
				}
			}
		}
	}
    
	/**
	 * Returns the last instance stored by the constructor or onCreate, or null before the
	 * Application exists.
	 */
	public static synchronized AppController getInstance() {
        return mInstance;
    }
	
  
	public String getUrlDetail() {
		return urlGetInforNews;
	}
	
	public String getUrlList() {
		// LANGUAGE defaults to false, so the default list is used until English is chosen;
		// isEnglish reads the same key, so the two always agree.
		if(prefs.getBoolean("LANGUAGE", false)) {
			return urlGetListNewsEnglish;
		}
		return urlGetListNews;
	}
	
	public boolean isShowPopup() {
		// nextInt(4) gives 0 to 3, so rand is 1 to 4 and only 3 returns true, a one-in-four
		// chance.
		int rand = 1 + new Random().nextInt(4);
		return rand == 3;
	}
	
	public boolean isEnglish() {
		return prefs.getBoolean("LANGUAGE", false);
	}
	
	/**
	 * The registration URL is built on each call, while unregistering reuses the push-setting
	 * endpoint.
	 */
	public String linkRegPush() {
		return baseAppUrl+"/ApiCANews/registerDeviceFromMobile";
	}
	
	public String linkUnRegPush() {
		return urlSetPush;
	}
	
	
	/**
	 * Eight category keys, with a parallel set carrying an _EN suffix for the English edition.
	 */
	public static final String STORE_ECONOMY = "ST_ECON";
	public static final String STORE_ENTERTAINMENT = "ST_ENTE";
	public static final String STORE_FOOTBALL = "ST_FOOT";
	public static final String STORE_LIFESTYLE = "ST_LIFE";
	public static final String STORE_NEWS = "ST_NEWS";
	public static final String STORE_SPORT = "ST_SPORT";
	public static final String STORE_TECHNOLOGY = "ST_TECH";
	public static final String STORE_WORLD = "ST_WORLD";
	
	public static final String STORE_ECONOMY_EN = "ST_ECON_EN";
	public static final String STORE_ENTERTAINMENT_EN = "ST_ENTE_EN";
	public static final String STORE_FOOTBALL_EN = "ST_FOOT_EN";
	public static final String STORE_LIFESTYLE_EN = "ST_LIFE_EN";
	public static final String STORE_NEWS_EN = "ST_NEWS_EN";
	public static final String STORE_SPORT_EN = "ST_SPORT_EN";
	public static final String STORE_TECHNOLOGY_EN = "ST_TECH_EN";
	public static final String STORE_WORLD_EN = "ST_WORLD_EN";
	
	public void onSoundBackground() {
		// MUSIC defaults to true, so sound starts unless the user has switched it off.
		boolean isMusic = prefs.getBoolean("MUSIC", true);
		if(isMusic && isFileSound) {
			Intent svc=new Intent(getApplicationContext(), BackgroundSoundService.class);
			startService(svc);
		}
	}

	/**
	 * Stops the service whatever MUSIC says now, so music turned off while playing stops too.
	 */
	public void offSoundBackground(){
		if(isFileSound) {
			Intent svc=new Intent(getApplicationContext(), BackgroundSoundService.class);
			stopService(svc);
		}
	}
}
