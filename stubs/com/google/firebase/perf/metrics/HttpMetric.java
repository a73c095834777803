// Stand-in for Firebase Performance Monitoring's HTTP metric (it needs Firebase's backend): keeps
// its URL, method, attributes, response code, payload sizes, content type and whether it was
// started and stopped.
package com.google.firebase.perf.metrics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpMetric {
    public final String url;
    public final String httpMethod;
    public final Map<String, String> attributes = new LinkedHashMap<>();
    public Integer httpResponseCode;
    public Long requestPayloadSize;
    public Long responsePayloadSize;
    public String responseContentType;
    public boolean started;
    public boolean stopped;

    public HttpMetric(String url, String httpMethod) {
        this.url = url;
        this.httpMethod = httpMethod;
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

    public void setHttpResponseCode(int responseCode) {
        httpResponseCode = responseCode;
    }

    public void setRequestPayloadSize(long bytes) {
        requestPayloadSize = bytes;
    }

    public void setResponsePayloadSize(long bytes) {
        responsePayloadSize = bytes;
    }

    public void setResponseContentType(String contentType) {
        responseContentType = contentType;
    }
}
