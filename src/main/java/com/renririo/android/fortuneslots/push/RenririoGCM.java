/*
 * Static bridge between push handling and Unity, holding state shared with other classes: the
 * Unity receiver name, the APP_ACTIVE flag and a pending CRM message. readLaunchNotification takes
 * that message from an intent's extras and clears the app's notifications; Unity later collects it
 * once through getLaunchNotification. sendMessage delivers to the receiver only while APP_ACTIVE
 * is set. Each registration method wraps GCMRegistrar and first checks the device and manifest
 * against UnityPlayer.currentActivity.
 */
package com.renririo.android.fortuneslots.push;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;

public class RenririoGCM
{
	public static final String TAG = "MGCM";
	private static String receiverName = "";
	private static String _launchNotification;
	public static final String CRM_MESSAGE_KEY = "rawCRMMessage";
	public static boolean APP_ACTIVE = false;
	private static boolean FBLoggerPresent;
	private static boolean FBLoggerChecked = false;
	
	public static void setReceiverName(String receiverName)
	{
		RenririoGCM.receiverName = receiverName;
	}

	public static void readLaunchNotification(Intent messageIntent, Context context)
	{
		Log.v( TAG, "messageIntent: " + messageIntent );
		
		if ( messageIntent != null )
		{
			Bundle extras = messageIntent.getExtras();
			
			Log.v( TAG, "Parsing extras bundle!" + extras);
			
			if ( extras != null )
			{
				// A missing or empty CRM extra returns early and leaves any earlier pending
				// message in place.
				String rawCRMMessage = extras.getString(CRM_MESSAGE_KEY);
				if(rawCRMMessage == null || rawCRMMessage.equals(""))
				{
					return;
				}
				
				_launchNotification = rawCRMMessage;
				
				NotificationManager notificationManager = (NotificationManager)context.getSystemService(Activity.NOTIFICATION_SERVICE);
				if(notificationManager != null)
				{
									// Reached only when a CRM message was found, so an intent
									// without one leaves notifications shown; cancelAll removes
									// all of them, not just the tapped one.
									notificationManager.cancelAll();
				}
				else
				{
					Log.v( TAG, "Raw message not found" );
				}
				
			}
			else
			{
				Log.v( TAG, "Extras is NULL");
			}
		}
		
	}

	public static void sendMessage( String message, String body )
	{
		// While the app is inactive the message is dropped, not queued.
		if (  APP_ACTIVE )
		{
			try
			{
				UnityPlayer.UnitySendMessage( receiverName, message, body );
			}
			catch ( Exception e )
			{
				Log.v( TAG, "Exception sending message: " + e.getStackTrace() );
			}
		}
		else
		{
			Log.v( TAG, "App not active - ignoring message in Unity" );
		}
	}

	public static String getLaunchNotification()
	{
		// Read-and-clear: a second call returns null until another intent stores a message.
		String notification = _launchNotification;
		_launchNotification = null;
		
		return notification;
	}

	public static void register( String senderIds )
	{
		try
		{
			Log.v( TAG, "register GCM" );
			Activity ctx = UnityPlayer.currentActivity;

			GCMRegistrar.checkDevice( ctx );
			GCMRegistrar.checkManifest( ctx );
			
			// Sender ids come comma-separated, so "111,222" registers two senders; any exception
			// here is only logged.
			GCMRegistrar.register( ctx, senderIds.split( "," ) );
		}
		catch ( java.lang.Exception e )
		{
			Log.v( TAG, "error: " + e.toString() );
		}
	}
	
	public static void unregister()
	{
		// Unlike register, this method and the two below let exceptions from the checks reach the
		// caller.
		Activity ctx = UnityPlayer.currentActivity;
		GCMRegistrar.checkDevice( ctx );
		GCMRegistrar.checkManifest( ctx );
		GCMRegistrar.unregister( ctx );
	}
	
	public static boolean isRegistered()
	{
		Activity ctx = UnityPlayer.currentActivity;
		GCMRegistrar.checkDevice( ctx );
		GCMRegistrar.checkManifest( ctx );
		
		return GCMRegistrar.isRegistered( ctx );
	}
	
	public static String getRegistrationId()
	{
		Activity ctx = UnityPlayer.currentActivity;
		GCMRegistrar.checkDevice( ctx );
		GCMRegistrar.checkManifest( ctx );
		
		return GCMRegistrar.getRegistrationId( ctx );
	}

}
