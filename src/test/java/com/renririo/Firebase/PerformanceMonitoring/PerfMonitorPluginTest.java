/*
 * Tests the performance-monitoring plugin, which tracks Trace and HttpMetric objects by a string
 * id. A FirebasePerformance class appends every created Trace and HttpMetric to static lists whose
 * public fields record start, stop, attributes and metrics. Each test grabs objects from those
 * lists right after a start call, then checks how later calls under the same id reach or miss
 * them. The tests cover duplicate starts, calls after stop or remove, and repeated stops.
 */
package com.renririo.Firebase.PerformanceMonitoring;

import static org.junit.Assert.*;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.HttpMetric;
import com.google.firebase.perf.metrics.Trace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PerfMonitorPluginTest {
    private final PerfMonitorPlugin plugin = new PerfMonitorPlugin();

    /**
     * Newest element; throws on an empty list.
     */
    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    @Test
    public void tracesById() {
        plugin.setLogging(true);
        plugin.startTrace("spin");
        Trace dropped = last(FirebasePerformance.traces);
        // Starting "spin" again replaces the first trace under that id. The dropped one is left
        // started but never stopped.
        plugin.startTrace("spin");
        Trace trace = last(FirebasePerformance.traces);
        plugin.setTraceAttribute("spin", "reel", "gold");
        plugin.setTraceAttribute("spin", "bet", "5");
        plugin.delTraceAttribute("spin", "bet");
        // Increments add up per metric name: 2 + 3 gives the 5L asserted below.
        plugin.incrementTraceMetric("spin", "wins", 2);
        plugin.incrementTraceMetric("spin", "wins", 3);
        plugin.stopTrace("spin");
        // After stopTrace the id no longer reaches the trace, so "late" never appears in its
        // attributes.
        plugin.setTraceAttribute("spin", "late", "x");
        plugin.startTrace("lobby");
        // removeTrace drops the id without stopping the trace. The stop that follows finds
        // nothing, so the "lobby" trace stays unstopped.
        plugin.removeTrace("lobby");
        plugin.stopTrace("lobby");

        assertTrue(dropped.started && !dropped.stopped && trace.stopped);
        assertEquals(Map.of("reel", "gold"), trace.attributes);
        assertEquals(Map.of("wins", 5L), trace.metrics);
        assertFalse(last(FirebasePerformance.traces).stopped);
    }

    @Test
    public void networkTracesById() {
        // Method code 2 is expected to become "POST", and 120 the request payload size.
        plugin.startNetworkTrace("load", "https://example.com/reels", 2, 120);
        HttpMetric metric = last(FirebasePerformance.httpMetrics);
        plugin.setNetworkTraceAttribute("load", "cdn", "eu");
        plugin.setNetworkTraceAttribute("load", "try", "1");
        plugin.delNetworkTraceAttribute("load", "try");
        plugin.stopNetworkTrace("load", 200, 4096, "application/json");
        // The first stop ends the metric and frees the id. This second stop must not overwrite
        // 200/4096/application/json.
        plugin.stopNetworkTrace("load", 500, 0, "text/plain");

        assertEquals("POST 120 {cdn=eu} 200 4096 application/json", metric.httpMethod + " " + metric.requestPayloadSize
                + " " + metric.attributes + " " + metric.httpResponseCode + " " + metric.responsePayloadSize + " " + metric.responseContentType);
        assertTrue(metric.started && metric.stopped);

        plugin.startNetworkTrace("load", "https://example.com/a", 8, 0);
        HttpMetric connect = last(FirebasePerformance.httpMetrics);
        // A second start under a busy id creates no new metric, since the newest list entry is
        // still the CONNECT one. After that, stop under the id no longer reaches the first metric,
        // which stays unstopped.
        plugin.startNetworkTrace("load", "https://example.com/b", 9, 0);
        plugin.stopNetworkTrace("load", 200, 1, "text/plain");
        assertEquals("CONNECT", connect.httpMethod);
        assertSame(connect, last(FirebasePerformance.httpMetrics));
        assertFalse(connect.stopped);
    }
}
