/*
 * Wraps Firebase Performance Monitoring to create custom traces and HTTP metrics, start them right
 * away and hand them back to the caller, who must stop them. Each start can also be logged at Info
 * level when setLoggingEnabled allows it.
 */
package com.renririo.performancemonitoring;

import android.util.Log;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.HttpMetric;
import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformanceMonitoringPlugin {

	private FirebasePerformance firebasePerformance;
	/**
	 * Defaults to false, so nothing is logged until setLoggingEnabled(true) is called.
	 */
	private boolean isLoggingEnable;
	private final String TAG = "FirebasePerformanceMonitoringPlugin";

	public FirebasePerformanceMonitoringPlugin()
	{
		firebasePerformance = FirebasePerformance.getInstance();
	}

	public void setLoggingEnabled(boolean isEnabled){
		isLoggingEnable = isEnabled;
	}

	public Trace startTrace(String traceName){
		logMessage(String.format("Start trace with id:%s", traceName));
		final Trace trace = firebasePerformance.newTrace(traceName);
		trace.start();
		return trace;
	}

	public HttpMetric startHttpMetric(String url, String httpMethod){
		logMessage(String.format("Start network trace for url:%s and httpMethod:%s", url, httpMethod));
		final HttpMetric httpMetric = firebasePerformance.newHttpMetric(url, httpMethod);
		httpMetric.start();
		return httpMetric;
	}

	private void logMessage(String message){
		if(!isLoggingEnable)
			return;
		Log.i(TAG, message);
	}
}
