/*
 * Batches stored notification delivery records into one form-encoded POST to the configured URL,
 * with a minimum interval between sends in prod mode. tryToSendData checks the interval and stamps
 * the send time. prepareDataToSend then builds the payload from storage metadata and
 * notifications, and sendData posts it. Only an HTTP 200 reply makes removeProcessedNotifications
 * delete from storage the count that prepareDataToSend recorded in notificationsInProgress, so
 * that field links the two steps and must be set before any removal.
 */
package com.renririo.notificationtracking;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Transport {

	private static final String TAG = "[NTS]/native";
	/**
	 * 60 * 15 = 900 seconds; needToSendData widens this to long and multiplies by 1000, so the
	 * threshold is 900000 ms.
	 */
	private final int NTS_PROD_SEND_DATA_DELAY_SEC = 60 * 15;

	private boolean isProdMode;

	private String url;
	private ServiceStorage storage;

	/**
	 * Counts every notification read by the last prepareDataToSend, including ones skipped for
	 * lacking a message id, so all of them are removed together.
	 */
	private int notificationsInProgress;

	public Transport(boolean isProdMode, ServiceStorage storage, String url) {
		this.isProdMode = isProdMode;
		this.storage = storage;
		this.url = url;
	}

	public void updateMode(boolean isProdMode, String url) {
		this.isProdMode = isProdMode;
		this.url = url;
	}

	public void tryToSendData() {
		if (needToSendData()) {
			// The time is stored before sending, so in prod mode a failed or empty send still
			// waits the full interval before the next try.
			storage.setLastSendTime(new Date());
			send();
		}
	}

	/**
	 * Outside prod mode this is always true. Example in prod mode: last send 10 minutes ago gives
	 * 600000 ms < 900000 ms, so false.
	 */
	private boolean needToSendData() {
		boolean result = true;
		if (isProdMode) {
			Date lastSendTime = storage.lastSendTime();
			Date now = new Date();
			result = (now.getTime() - lastSendTime.getTime()) >= ((long) NTS_PROD_SEND_DATA_DELAY_SEC * 1000);
		}
		return result;
	}

	private void send() {
		String data = prepareDataToSend();
		// A null or empty payload means no request is made and nothing is removed.
		if ((data != null) && (data.length() > 0)) {
			sendData(data);
		}
	}

	/**
	 * Returns null when metadata is missing, when there are no notifications, or when none carries
	 * a message id.
	 */
	private String prepareDataToSend() {
		String data = null;
		
		Map<String, Object> metadata = storage.getMetadata();
		if (metadata == null)
			return data;
		
		String platform = (String)metadata.get(ServiceStorage.METADATA_KEY_PLATFORM);
		String project = (String)metadata.get(ServiceStorage.METADATA_KEY_PROJECT);
		String gaid = (String)metadata.get(ServiceStorage.METADATA_KEY_ADVERTISEMENT_ID);
		String udid = (String)metadata.get(ServiceStorage.METADATA_KEY_DEVICE_ID);

		List<Map<String, Object>> notifications = storage.getNotifications();
		// A null list is treated as zero notifications.
		int notificationsCount = (notifications != null) ? notifications.size() : 0;
		if (notificationsCount > 0) {
			// Recorded before filtering, so notifications without an id count towards removal.
			notificationsInProgress = notificationsCount;
			ArrayList<Map<String, Object>> docs = new ArrayList<>();
			for (int i = 0; i < notificationsCount; i++) {
				Map<String, Object> notification = notifications.get(i);
				Map<String, Object> userInfo = (Map<String, Object>)notification.get("userInfo");
				String notificationId = getMessageId(userInfo);
				if (notificationId == null)
					continue;
				Map<String, Object> params = new HashMap<>();
				params.put("id", notificationId);
				params.put("gaid", gaid);
				params.put("udid", udid);

				Map<String, Object> doc = new HashMap<>();
				doc.put("event", "push_received");
				doc.put("time", notification.get("deliveryTime"));
				doc.put("params", params);
				docs.add(doc);
			}
			int docsCount = docs.size();
			// When no notification had an id, the whole batch is dropped from storage at once
			// without any request.
			if (docsCount == 0) {
				removeProcessedNotifications();

				return data;
			}

			// One document goes under "doc" as a single JSON object; two or more go under "docs"
			// as a JSON array, e.g. three records give
			// game=<project>&platform=<platform>&docs=[{...},{...},{...}].
			String docsKey = (docsCount == 1) ? "doc" : "docs";
			String docsValue = (docsCount > 1) ? JsonConverter.toJson(docs) : JsonConverter.toJson(docs.get(0));
			data = String.format("game=%s&platform=%s&%s=%s", project, platform, docsKey, docsValue);
		}
		return data;
	}

	private void sendData(String data) {
		try {
			Log.d(TAG, "Transport.sendData: payload: " + data);

			URL url = new URL(this.url);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			OutputStream postData = connection.getOutputStream();
			postData.write(data.getBytes("UTF-8"));

			// Reading the response code completes the request; the body is never read.
			int statusCode = connection.getResponseCode();
			// Only status 200 clears the batch; any other status or a caught exception leaves the
			// notifications stored for a later attempt.
			if (statusCode == HttpURLConnection.HTTP_OK) {
				removeProcessedNotifications();
			}
			Log.d(TAG, "Transport.sendData: finished with statusCode=" + statusCode);
		} catch (MalformedURLException exception) {
			Log.e(TAG, String.format("Transport.sendData: MalformedURLException"), exception);
		} catch (UnsupportedEncodingException exception) {
			Log.e(TAG, String.format("Transport.sendData: UnsupportedEncodingException"), exception);
		} catch (ProtocolException exception) {
			Log.e(TAG, String.format("Transport.sendData: ProtocolException"), exception);
		} catch (IOException exception) {
			Log.e(TAG, String.format("Transport.sendData: IOException"), exception);
		}
	}

	private void removeProcessedNotifications() {
		// With nothing in progress there is nothing to remove, and resetting to 0 stops a second
		// call removing the same count again.
		if (notificationsInProgress > 0) {
			storage.removeNotifications(notificationsInProgress);
			notificationsInProgress = 0;
		}
	}

	private static final String PUSH_MESSAGE_ID_NO_MUTE_WITH_ACTION = "_lpm";
	private static final String PUSH_MESSAGE_ID_MUTE_WITH_ACTION = "_lpu";
	private static final String PUSH_MESSAGE_ID_NO_MUTE = "_lpn";
	private static final String PUSH_MESSAGE_ID_MUTE = "_lpv";

	/**
	 * Tries the four keys in a fixed order and returns the first non-null value, or null if none
	 * of them is present.
	 */
	private static String getMessageId(Map<String, Object> userInfo) {
		String messageId = (String)userInfo.get(PUSH_MESSAGE_ID_NO_MUTE_WITH_ACTION);
		if (messageId == null) {
			messageId = (String)userInfo.get(PUSH_MESSAGE_ID_MUTE_WITH_ACTION);
			if (messageId == null) {
				messageId = (String)userInfo.get(PUSH_MESSAGE_ID_NO_MUTE);
				if (messageId == null) {
					messageId = (String)userInfo.get(PUSH_MESSAGE_ID_MUTE);
				}
			}
		}
		return messageId;
	}
}
