/*
 * Handles GCM callbacks: a regular data message may be forwarded to Unity or shown as a system
 * notification, and a new registration id is passed on to Unity. sendNotification chooses between
 * Unity and a notification by RenririoGCM.APP_ACTIVE, which the activity delegate sets from window
 * focus. A tapped notification reopens RenririoUnityActivity carrying the push extras and the CRM
 * message. getSenderIds falls back to manifest meta-data when the base class supplies none.
 */
package com.renririo.android.fortuneslots.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.renririo.android.core.RenririoUnityActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class RenririoGCMIntentService extends GCMBaseIntentService
{
	private static final String TAG = "MGCM";
	
	@Override
	protected void onError( Context ctx, String err ) {
		Log.v( TAG, "JAVA OnError: " + err );
	}
	
	/**
	 * Every notification uses this id, so a new push replaces the one shown before instead of
	 * stacking.
	 */
	private static final int ID_NOTIFICATION = 1;
	/**
	 * With FLAG_UPDATE_CURRENT and this fixed request code, the PendingIntent is shared and its
	 * extras are replaced by those of the latest push.
	 */
	private static final int REQUEST_CODE_UNITY_ACTIVITY = 1001;
	/**
	 * Android 8 and later drop a notification whose channel does not exist. LocalNotificationReceiver
	 * posts to the same channel.
	 */
	private static final String NOTIFICATION_CHANNEL_ID = "notifications";
	
	@Override
	protected void onMessage(Context context, Intent intent)
	{
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		
		// Pushes with no extras are ignored, and among the message types only regular messages
		// lead to sendNotification.
		if ( extras.isEmpty() )
		{
		}
		else
		{
			if ( GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals( messageType ) )
			{
				Log.i( TAG, "Received: GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals( messageType )" );
			}
			else if ( GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals( messageType ) )
			{
				Log.i( TAG, "Received: GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals( messageType )" );
			}
			else if ( GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals( messageType ) )
			{
				Log.i( TAG, "Received: " + extras.toString() );
				sendNotification(context, extras);
			}
		}
	}

	private void sendNotification(Context context, Bundle extras){
		Intent intentOpenUnity = new Intent(this, RenririoUnityActivity.class);
		intentOpenUnity.putExtra("push", extras);
				
		String originGCM = extras.getString("origin");
		// Pushes with "af-uinstall-tracking" set to "true" end here with no notification and no
		// Unity message.
		if(extras.getString("af-uinstall-tracking") != null && extras.getString("af-uinstall-tracking").equals("true"))
        {
            Log.e(TAG, "appsflyer push");
            return;
        }
		
		if(originGCM != null && originGCM.equals("helpshift")) {
			// Support pushes get fixed body text, which becomes the shown text when no CRM message
			// supplies one.
			extras.putString("body", "New message from Support");
		}
		
		//to NotificationManager
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// The "message" extra is itself JSON, and its inner "message" field is the text shown:
		// {"message":"Bonus ready"} shows "Bonus ready".
		String rawCRMMessage = extras.getString("message");
		String title = extras.getString("title");
		String body = extras.getString("body");
		String stringToShow = "";
		if(rawCRMMessage == null || rawCRMMessage.equals(""))
		{
		}
		else
		{
			try {
				// RenririoGCM.readLaunchNotification reads this key when the notification opens the
				// app.
				intentOpenUnity.putExtra(RenririoGCM.CRM_MESSAGE_KEY, rawCRMMessage);
				
				// If the payload is not JSON or has no inner "message", the exception skips the
				// Unity forward and the push falls through to a notification using the body.
				JSONObject jsonObject = new JSONObject(rawCRMMessage);
				stringToShow = jsonObject.getString("message");
				
				if(RenririoGCM.APP_ACTIVE)
				{
					RenririoGCM.sendMessage("AndroidOnMessage", rawCRMMessage );
					Log.v(TAG, "Message while app in focus, just send to Unity");
					// While the app is focused the CRM payload goes only to Unity and no
					// notification is posted.
					return;
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// If the activity is already on top, it receives this intent through onNewIntent instead
		// of a new instance being started.
		intentOpenUnity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent contentIntent = PendingIntent.getActivity(this, REQUEST_CODE_UNITY_ACTIVITY, intentOpenUnity, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		// Falls back to the body text; with neither, nothing is posted.
		if(stringToShow == null || stringToShow.equals("")) {
			if(body != null && !body.equals("")) {
				stringToShow = body;
			} else {
				return;
			}
		}
		// Runs on every push; creating a channel that already exists only updates its name.
		NotificationManagerCompat.from(context).createNotificationChannel(new NotificationChannelCompat.Builder(
				NOTIFICATION_CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(getApplicationName(context)).build());
		// The title starts as the app label and is replaced below by a non-empty "title" extra.
		NotificationCompat.Builder builder =new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
			          .setContentTitle(getApplicationName(context))
			          .setStyle(new NotificationCompat.BigTextStyle().bigText(stringToShow))
		              .setOngoing(false)
			          .setContentText(stringToShow)
			          .setContentIntent(contentIntent);
		
		Resources resources = getResources();
        String packageName = getPackageName();
        // Icons are looked up by name at run time, and getIdentifier returns 0 when no such
        // drawable exists.
        final int icon = resources.getIdentifier("app_icon", "drawable", packageName);
        final int icon_vector = context.getResources().getIdentifier("notif_icon", "drawable", packageName);
        Bitmap ico = BitmapFactory.decodeResource(resources, icon);
		builder.setSmallIcon(icon_vector);
		builder.setLargeIcon(ico);

		if(title != null && !title.equals("")) {
			builder.setContentTitle(title);
		}

        Notification notification = builder.build();
        
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        
        notificationManager.notify(ID_NOTIFICATION, notification );
	}


    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

	@Override
	protected void onRegistered(Context context, String regId) {
		Log.v(TAG, "JAVA OnRegistered");
		// Goes through sendMessage, so the registration id reaches Unity only while
		// RenririoGCM.APP_ACTIVE is true.
		RenririoGCM.sendMessage("AndroidOnRegistered", regId );

	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.v(TAG, "JAVA OnUnregistered");
	}

	/**
	 * The base class is tried first. The fallback is the manifest meta-data "RenririoGCMSenderId"
	 * with its "id" prefix stripped, so "id123" becomes "123". A value without that prefix counts
	 * as missing and ends in IllegalStateException.
	 */
	@Override
	protected String[] getSenderIds(Context context)
	{
		try
		{
			String[] senders = super.getSenderIds(context);
			return senders;
		}
		catch(IllegalStateException ise)
		{
			Log.e(TAG, "Base getSenderIds returned an exception, will try to use meta-data 'RenririoGCMSenderId' from manifest");
		}

		String gcmSid = "";
		try
		{
			// metaData is null when the manifest has no meta-data; the resulting
			// NullPointerException is caught below and leaves gcmSid empty, so the method throws.
			gcmSid = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("RenririoGCMSenderId");
			if(gcmSid == null || gcmSid.equals(""))
				gcmSid = "";
			else
			{
				if(gcmSid.startsWith("id"))
					gcmSid = gcmSid.substring(2);
				else
					gcmSid = "";
			}
		}
		catch (PackageManager.NameNotFoundException nnfe)
		{
			Log.e(TAG, "Failed to load meta-data, NameNotFound: " + nnfe.getMessage());
		}
		catch (NullPointerException npe)
		{
			Log.e(TAG, "Failed to load meta-data, NullPointer: " + npe.getMessage());
		}

		if (gcmSid == null || gcmSid.equals(""))
			throw new IllegalStateException("RenririoGCMIntentService: there is no sender id in neither constructor nor manifest (meta-data key 'RenririoGCMSenderId')");
		else
			return new String[]{gcmSid};
	}
}
