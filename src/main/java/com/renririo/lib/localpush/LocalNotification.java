/*
 * Schedules, cancels and reads back local notifications for Unity through static methods that use
 * UnityPlayer.currentActivity. scheduleNotification sets an alarm that later broadcasts to
 * LocalNotificationReceiver, and the receiver builds the notification. Each notifId serves as both
 * the PendingIntent request code and the notification id, which lets unscheduleNotification find
 * the alarm and any shown notification. Scheduled ids are kept in SharedPreferences so
 * unscheduleAll can cancel them. readLaunchNotification captures the id a launch intent carries,
 * and getNotificationId returns it.
 */
package com.renririo.lib.localpush;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Calendar;

public class LocalNotification extends UnityPlayerActivity
{
	// Private

	private static LocalNotification instance;
	/**
	 * Unchanged when readLaunchNotification gets a null intent or no extras; an extras bundle
	 * without notifId resets it to 0.
	 */
	private static int notificationId = 0;
	// The ids of scheduled alarms, so unscheduleAll can cancel each one.
	private static final String SCHEDULED_IDS = "LocalNotificationIds";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		instance = this;

		super.onCreate(savedInstanceState);
	}

	public static int getNotificationId()
	{
		return notificationId;
	}

	public static void readLaunchNotification(Intent intent)
	{
		if (intent != null)
		{
			Bundle extraParams = intent.getExtras();
			if (extraParams != null)
			{
				notificationId = extraParams.getInt("notifId", 0);
			}
		}
		else
		{
			Log.v("MLN", "readLaunchNotification: null");
		}
	}

	public static void scheduleNotification(int delay, String note, int notifId)
	{
		Log.v("MLN", "schedule: " + note + " notifId: " + notifId);

		Activity activity = UnityPlayer.currentActivity;

		try
		{
			Intent notificationIntent = new Intent(activity.getApplicationContext(), LocalNotificationReceiver.class);
			notificationIntent.putExtra("icon", getAppIcon());
			notificationIntent.putExtra("text", new String(note));
			notificationIntent.putExtra("notifId", notifId);

			// Request code notifId keys the alarm, so scheduling the same id again replaces the
			// earlier alarm, and FLAG_UPDATE_CURRENT swaps in the new text.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, notifId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			Calendar dateTime = Calendar.getInstance();
			dateTime.setTimeInMillis(System.currentTimeMillis());
			// delay counts seconds, so a delay of 3600 sets the alarm one hour after now.
			dateTime.add(Calendar.SECOND, delay);

			AlarmManager alarmManager = (AlarmManager)activity.getSystemService(ALARM_SERVICE);
			// RTC_WAKEUP uses wall-clock time and wakes the device when the alarm is due.
			alarmManager.set(AlarmManager.RTC_WAKEUP, dateTime.getTimeInMillis(), pendingIntent);
			// The key is the id as text, e.g. "42", which unscheduleAll parses back into request
			// code 42.
			activity.getSharedPreferences(SCHEDULED_IDS, Context.MODE_PRIVATE).edit().putBoolean(String.valueOf(notifId), true).apply();
		}
		catch (Exception e)
		{
			// Failures, including a null current activity, are logged and swallowed, so the caller
			// gets no signal.
			Log.v("MLN", "error: " + e.toString());
			e.printStackTrace();
		}
	}

	public static void unscheduleNotification(int notifId)
	{
		Activity activity = UnityPlayer.currentActivity;

		NotificationManager notificationManager = (NotificationManager)activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notifId);

		// Extras are ignored when Android matches PendingIntents, so this bare intent with the
		// same receiver and request code finds the scheduled alarm.
		Intent notificationIntent = new Intent(activity.getApplicationContext(), LocalNotificationReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, notifId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		AlarmManager alarmManager = (AlarmManager)activity.getSystemService(ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	public static void unscheduleAll()
	{
		Activity activity = UnityPlayer.currentActivity;

		NotificationManager notificationManager = (NotificationManager)activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();

		Intent notificationIntent = new Intent(activity.getApplicationContext(), LocalNotificationReceiver.class);
		// Cancels the alarm that was scheduled with request code 0, then every other scheduled id.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		AlarmManager alarmManager = (AlarmManager)activity.getSystemService(ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);

		SharedPreferences scheduledIds = activity.getSharedPreferences(SCHEDULED_IDS, Context.MODE_PRIVATE);
		for (String id : scheduledIds.getAll().keySet())
			alarmManager.cancel(PendingIntent.getBroadcast(activity, Integer.parseInt(id), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		// Runs after every cancel above, so a later call starts with no stored ids.
		scheduledIds.edit().clear().apply();
	}

	private static int getAppIcon()
	{
		// Looks the drawable up by name; getIdentifier returns 0 when no app_icon drawable exists.
		return UnityPlayer.currentActivity.getResources().getIdentifier("app_icon", "drawable", UnityPlayer.currentActivity.getPackageName());
	}
}
