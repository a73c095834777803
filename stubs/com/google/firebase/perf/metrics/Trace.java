// Stand-in for Firebase Performance Monitoring's trace (it needs Firebase's backend): keeps its
// name, attributes, metrics and whether it was started and stopped.
package com.google.firebase.perf.metrics;

import java.util.LinkedHashMap;
import java.util.Map;

public class Trace {
    public final String name;
    public final Map<String, String> attributes = new LinkedHashMap<>();
    public final Map<String, Long> metrics = new LinkedHashMap<>();
    public boolean started;
    public boolean stopped;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        stopped = true;
    }

    public void putAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    public void removeAttribute(String attribute) {
        attributes.remove(attribute);
    }

    public void incrementMetric(String metricName, long incrementBy) {
        Long current = metrics.get(metricName);
        metrics.put(metricName, (current == null ? 0L : current) + incrementBy);
    }
}
