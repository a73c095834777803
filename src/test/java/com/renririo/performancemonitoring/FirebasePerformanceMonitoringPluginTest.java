/*
 * Checks that startTrace and startHttpMetric return objects that are already started and that
 * carry the trace name and HTTP method given, with logging turned on.
 */
package com.renririo.performancemonitoring;

import static org.junit.Assert.*;

import com.google.firebase.perf.metrics.HttpMetric;
import com.google.firebase.perf.metrics.Trace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebasePerformanceMonitoringPluginTest {
    @Test
    public void startsTracesAndHttpMetrics() {
        FirebasePerformanceMonitoringPlugin plugin = new FirebasePerformanceMonitoringPlugin();
        plugin.setLoggingEnabled(true);
        Trace trace = plugin.startTrace("boot");
        HttpMetric metric = plugin.startHttpMetric("https://example.com/config", "GET");

        assertEquals("boot", trace.name);
        assertTrue(trace.started);
        assertEquals("GET", metric.httpMethod);
        assertTrue(metric.started);
    }
}
