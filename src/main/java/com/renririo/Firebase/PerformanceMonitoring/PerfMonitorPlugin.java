/*
 * Lets a Unity app drive Firebase Performance Monitoring by string ids: custom traces live in
 * traces and HTTP request metrics in networkTraces, each keyed by the id the caller chooses. A
 * trace must be started before its attributes or metrics can be changed, and stopped with the same
 * id. Calls on an unknown id do nothing except write an error to logcat when logging is on.
 * Starting an id that is already present replaces the entry, and stopping removes it so the id can
 * be reused. Network traces take a numeric method index that getHttpMethodById turns into an HTTP
 * method name.
 */
package com.renririo.Firebase.PerformanceMonitoring;

import android.util.Log;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.HttpMetric;
import com.google.firebase.perf.metrics.Trace;

import java.util.HashMap;

public class PerfMonitorPlugin {

    /**
     * Fetched once in the constructor and used to create every Trace and HttpMetric.
     */
    private FirebasePerformance firebasePerformance;
    /**
     * Holds only traces that have been started and not yet stopped or removed.
     */
    private HashMap<String, Trace> traces = new HashMap<>();
    private HashMap<String, HttpMetric> networkTraces = new HashMap<>();
    /**
     * Gates every log line in this class, the error lines included.
     */
    private boolean logging;

    public PerfMonitorPlugin() {
        super();
        firebasePerformance = FirebasePerformance.getInstance();
    }

    public void setLogging(boolean value) {
        logging = value;
    }

    public void startTrace(String id) {

        if (logging)
            Log.i("[PerfMonitorPlugin]", String.format("Start trace with id:%s", id));

        if (isTraceExistWithId(id)) {

            if (logging)
                Log.i("[PerfMonitorPlugin]", String.format("Trace with id:%s already exist.", id));

            // The previous trace is dropped from the map without being stopped, so the new one
            // takes over its id.
            removeTrace(id);
        }

        Trace trace = firebasePerformance.newTrace(id);
        trace.start();

        traces.put(id, trace);
    }

    public void removeTrace(String id) {

        if (logging)
            Log.i("[PerfMonitorPlugin]", String.format("Remove trace with id:%s", id));

        if (isTraceExistWithId(id)) {

            // Only forgets the Trace; stop is not called on it.
            traces.remove(id);

        } else {

            if (logging)
                Log.e("[PerfMonitorPlugin]", String.format("Can't find trace with id:%s", id));
        }
    }

    public void setTraceAttribute(String id, String key, String value) {

        if (logging)
            Log.i("[PerfMonitorPlugin]", String.format("Set trace:%s attribute:%s value:%s", id, key, value));

        if (isTraceExistWithId(id)) {

            traces.get(id).putAttribute(key, value);

        } else {

            if (logging)
                Log.e("[PerfMonitorPlugin]", String.format("Can't find trace with id:%s", id));
        }
    }

    public void delTraceAttribute(String id, String key) {

        if (logging)
            Log.i("[PerfMonitorPlugin]", String.format("Del trace:%s attribute:%s", id, key));

        if (isTraceExistWithId(id)) {

            traces.get(id).removeAttribute(key);

        } else {

            if (logging)
                Log.e("[PerfMonitorPlugin]", String.format("Can't find trace with id:%s", id));
        }
    }

    public void incrementTraceMetric(String id, String key, int add) {

        if (logging)
            Log.i("[PerfMonitorPlugin]", String.format("Increment trace:%s metric:%s by:%d", id, key, add));

        if (isTraceExistWithId(id)) {

            traces.get(id).incrementMetric(key, add);

        } else {

            if (logging)
                Log.e("[PerfMonitorPlugin]", String.format("Can't find trace with id:%s", id));
        }
    }

    public void stopTrace(String id) {

        if (logging) Log.i("[PerfMonitorPlugin]", "Stop trace with id: " + id);

        if (isTraceExistWithId(id)) {

            // Stop comes before removal because once out of the map the Trace can no longer be
            // reached by id.
            traces.get(id).stop();

            traces.remove(id);

        } else {

            if (logging)
                Log.e("[PerfMonitorPlugin]", String.format("Can't find trace with id:%s", id));
        }
    }

    private boolean isTraceExistWithId(String id) {
        return traces.containsKey(id);
    }

    public void startNetworkTrace(String id, String url, int method, long payloadSize) {

        if (logging)
            Log.i("[PerfMonitorPlugin]", String.format("Start network trace:%s", id));

        if (isNetworkHttpExistWithId(id)) {

            if (logging)
                Log.i("[PerfMonitorPlugin]", String.format("Network trace:%s already exist", id));

            // Removal happens before the method index is checked, so a bad index still drops the
            // existing trace with this id and leaves none in its place.
            removeNetworkTrace(id);
        }

        String httpMethod = getHttpMethodById(method);

        if (httpMethod == null) {

            if (logging)
                Log.e("[PerfMonitorPlugin]", String.format("Cant parse http method for trace:%s", id));

            return;
        }

        // For example, method 2 maps to "POST" and reaches here, while 9 maps to null and returns
        // above without creating a metric.
        HttpMetric trace = firebasePerformance.newHttpMetric(url, httpMethod);

        trace.start();
        // The request size is set after start, once the metric is already timing.
        trace.setRequestPayloadSize(payloadSize);
        networkTraces.put(id, trace);
    }

    public void removeNetworkTrace(String id) {

        if (logging)
            Log.i("[PerfMonitorPlugin]", String.format("Remove network trace with id:%s", id));

        if (isNetworkHttpExistWithId(id)) {

            networkTraces.remove(id);

        } else {

            if (logging)
                Log.e("[PerfMonitorPlugin]", String.format("Can't find trace:%s", id));
        }
    }

    private boolean isNetworkHttpExistWithId(String id) {
        return networkTraces.containsKey(id);
    }

    public void setNetworkTraceAttribute(String id, String key, String value) {

        if (logging)
            Log.i("[PerfMonitorPlugin]", String.format("Set network trace:%s attribute:%s value:%s", id, key, value));

        if (isNetworkHttpExistWithId(id)) {

            networkTraces.get(id).putAttribute(key, value);

        } else {

            if (logging)
                Log.e("[PerfMonitorPlugin]", String.format("Can't find trace:%s", id));
        }
    }

    public void delNetworkTraceAttribute(String id, String key) {

        if (logging)
            Log.i("[PerfMonitorPlugin]", String.format("Del network trace:%s attribute:%s", id, key));

        if (isNetworkHttpExistWithId(id)) {

            networkTraces.get(id).removeAttribute(key);

        } else {

            if (logging)
                Log.e("[PerfMonitorPlugin]", String.format("Can't find trace:%s", id));
        }
    }

    public void stopNetworkTrace(String id, int responseCode, long payloadSize, String contentType) {

        if (logging)
            Log.i("[PerfMonitorPlugin]",
                    String.format("Stop network trace:%s responseCode:%d payloadSize:%d contentType:%s",
                            id,
                            responseCode,
                            payloadSize,
                            contentType));

        if (isNetworkHttpExistWithId(id)) {

            // Response code, size and content type are all set before stop so they are attached to
            // the recorded request.
            HttpMetric trace = networkTraces.get(id);

            trace.setHttpResponseCode(responseCode);
            trace.setResponsePayloadSize(payloadSize);
            trace.setResponseContentType(contentType);

            trace.stop();

            networkTraces.remove(id);

        } else {

            if (logging)
                Log.e("[PerfMonitorPlugin]", String.format("Can't find trace:%s", id));
        }
    }

    // Maps the caller's method index to an HTTP method name; null for unknown indices.
    private String getHttpMethodById(int methodId) {

        // Indices 0 to 8 map in order to GET, PUT, POST, DELETE, HEAD, PATCH, OPTIONS, TRACE and
        // CONNECT, so the caller's numbering must follow this same order.
        switch (methodId) {

            case 0:
                return "GET";

            case 1:
                return "PUT";

            case 2:
                return "POST";

            case 3:
                return "DELETE";

            case 4:
                return "HEAD";

            case 5:
                return "PATCH";

            case 6:
                return "OPTIONS";

            case 7:
                return "TRACE";

            case 8:
                return "CONNECT";

            default:
                return null;
        }
    }
}
