/*
 * Plays the packaged background_music on a loop, as a started service that cannot be bound.
 */
package com.mobile.itlabs4u.canadanews.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.mobile.itlabs4u.canadanews.R;

/**
 * Loops the shipped background music while started.
 */
public class BackgroundSoundService extends Service {

	private MediaPlayer player;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Built once per service instance; repeated start commands reuse the same player.
		player = MediaPlayer.create(this, R.raw.background_music);
		player.setLooping(true);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		player.start();
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Stopping and then releasing frees the player's native resources.
		player.stop();
		player.release();
		super.onDestroy();
	}
}
