/*
 * Turns an alarm broadcast into a visible notification. It reads the text and id that
 * scheduleNotification put on the intent and makes sure the channel exists. It then posts a
 * notification titled with the app's label, and tapping it opens RenririoUnityActivity carrying
 * the same id. Any failure is logged and the broadcast is otherwise ignored.
 */
package com.renririo.lib.localpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.renririo.android.core.RenririoUnityActivity;

public class LocalNotificationReceiver extends BroadcastReceiver
{
	// Android 8 and later drop a notification whose channel does not exist; pushes use the same one.
	private static final String NOTIFICATION_CHANNEL_ID = "notifications";

	public void onReceive(Context context, Intent intent)
	{
		Log.v("MLN", "onRecieve");

		String note = "";

		try
		{
			note = intent.getStringExtra("text");
			// A missing notifId falls back to 0, which is also the request code unscheduleAll
			// always cancels.
			int notifId = intent.getIntExtra("notifId",0);

			String pkgname = context.getPackageName();
			int bigIconId_ = context.getResources().getIdentifier("app_icon", "drawable", pkgname);
			int smallIconId_ = context.getResources().getIdentifier("notif_icon", "drawable", pkgname);
			Intent launchIntent = new Intent(context, RenririoUnityActivity.class);
			// Same key readLaunchNotification reads, so the id can be read back after the tap.
			launchIntent.putExtra("notifId", notifId);
			launchIntent.setAction(Intent.ACTION_MAIN);
			// CLEAR_TOP with SINGLE_TOP reuses a running instance of the activity and removes
			// anything above it instead of stacking a new copy.
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			NotificationManager mNotificationManager_ = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Request code notifId keeps one launch PendingIntent per id, so each notification
			// carries its own id.
			PendingIntent pendingIntent_ = PendingIntent.getActivity(context, notifId, launchIntent, PendingIntent.FLAG_IMMUTABLE);
			// Creating an existing channel only updates its name, so repeating this on every
			// broadcast is harmless.
			NotificationManagerCompat.from(context).createNotificationChannel(new NotificationChannelCompat.Builder(
					NOTIFICATION_CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(getApplicationName(context)).build());
			NotificationCompat.Builder mBuilder_ =
					new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
							.setContentTitle(getApplicationName(context))
							.setStyle(new NotificationCompat.BigTextStyle().bigText(note))
							.setOngoing(false)
							.setContentText(note)
							.setContentIntent(pendingIntent_);
			Bitmap bitmap_ = BitmapFactory.decodeResource(context.getResources(), bigIconId_);
			mBuilder_.setSmallIcon(smallIconId_);
			mBuilder_.setLargeIcon(bitmap_);
			Notification mNotification = mBuilder_.build();
			mNotification.defaults |= Notification.DEFAULT_SOUND;
			mNotification.defaults |= Notification.DEFAULT_VIBRATE;
			// Assigning replaces any flags the builder set; AUTO_CANCEL removes the notification
			// on tap, and ONLY_ALERT_ONCE silences updates under the same id.
			mNotification.flags = Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;
			// Posting under notifId lets unscheduleNotification cancel it by the same id.
			mNotificationManager_.notify(notifId, mNotification);
			Log.v("MLN", "notify");
		}
		catch (Exception e)
		{
			Log.v("MLN", "error: " + e.toString());
			e.printStackTrace();
		}
	}

	public static String getApplicationName(Context ctx)
	{
		// Label from the manifest, used for both the channel name and the notification title.
		return ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()).toString();
	}
}
