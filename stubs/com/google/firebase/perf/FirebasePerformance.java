// Stand-in for Firebase Performance Monitoring (its published tree does not resolve and it needs
// Firebase's backend): makes traces and HTTP metrics and keeps every one it made, so a run or a
// test can read them.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.HttpMetric;
import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebasePerformance {
    private static final FirebasePerformance instance = new FirebasePerformance();

    public static final List<Trace> traces = Collections.synchronizedList(new ArrayList<Trace>());
    public static final List<HttpMetric> httpMetrics = Collections.synchronizedList(new ArrayList<HttpMetric>());

    public static FirebasePerformance getInstance() {
        return instance;
    }

    public Trace newTrace(String traceName) {
        Trace trace = new Trace(traceName);
        traces.add(trace);
        return trace;
    }

    public HttpMetric newHttpMetric(String url, String httpMethod) {
        HttpMetric metric = new HttpMetric(url, httpMethod);
        httpMetrics.add(metric);
        return metric;
    }
}
