/*
 * Builds a notification from a push broadcast's message text. Tapping it opens MainActivity with
 * the news and category ids as extras.
 */
package com.mobile.itlabs4u.canadanews.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.mobile.itlabs4u.canadanews.MainActivity;
import com.mobile.itlabs4u.canadanews.R;

/**
 * Turns a push message (news_id, category_id, message) into a notification that opens the article's
 * tab in MainActivity.
 */
public class PushReceiver extends BroadcastReceiver {

	private static final int NOTIF_PUSH_ID = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent open = new Intent(context, MainActivity.class);
		// NEW_TASK is needed to start an activity from a receiver's context; SINGLE_TOP hands the
		// intent to the onNewIntent of a MainActivity already on top.
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		open.putExtra("news_id", intent.getStringExtra("news_id"));
		open.putExtra("category_id", intent.getStringExtra("category_id"));
		// The request code is fixed and FLAG_UPDATE_CURRENT is set, so a newer push replaces the
		// extras of the earlier pending intent.
		PendingIntent pIntent = PendingIntent.getActivity(context, NOTIF_PUSH_ID, open, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.itlab_logo_2)
				.setContentTitle(context.getString(R.string.app_name)).setContentText(intent.getStringExtra("message"))
				.setContentIntent(pIntent).setAutoCancel(true);
		NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 1 makes each push replace the previous notification, so only the latest one
		// shows; auto-cancel removes it when tapped.
		notificationmanager.notify(NOTIF_PUSH_ID, builder.build());
	}
}
