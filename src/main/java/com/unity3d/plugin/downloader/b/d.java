/*
 * Logs each outgoing request through the client's f settings. It logs only when f is set, when
 * Log.isLoggable allows its tag and priority, and when the request is an HttpUriRequest. The
 * message text comes from a_2.access$35200.
 */
package com.unity3d.plugin.downloader.b;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * The http protocol request interceptor used for logging purposes
 */
final class d implements HttpRequestInterceptor {

    final a_2 a;

    private d(a_2 client) {
        this.a = client;
    }

    /**
     * The byte argument is ignored and only forwards to the private constructor.
     */
    d(a_2 client, byte unused) {
        this(client);
    }

    public final void process(HttpRequest request, HttpContext context) {
        e logTarget = a.f;
        if (logTarget != null && e.access$35200(logTarget) && request instanceof HttpUriRequest) {
            e.access$34400(logTarget, a_2.access$35200((HttpUriRequest) request));
        }
    }
}
