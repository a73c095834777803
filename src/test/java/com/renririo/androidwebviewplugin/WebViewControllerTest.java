/*
 * Exercises WebViewController, which Unity calls from its own thread to open WebViewActivity, run
 * scripts and close the page, and which reports events as JSON strings to the callback given to
 * init. showUrl and showFromText start the activity with an intent carrying the content,
 * background colour and orientation, and the test builds the activity from that intent. Calls that
 * touch the WebView are posted to the main looper, so the test makes them from a separate thread
 * and idles the looper to see their effect. After the page closes, later calls report a "not
 * initialized" error to the callback.
 */
package com.renririo.androidwebviewplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebViewControllerTest {
    private final List<String> unity = new ArrayList<>();
    private Activity unityActivity;

    @Before
    public void setUp() {
        unityActivity = Robolectric.setupActivity(Activity.class);
        // unity::add records each event string in the order the controller reports it.
        WebViewController.init(unityActivity, unity::add);
    }

    private Intent started() {
        // Returns the oldest activity start recorded on the Unity activity, or null if there is
        // none.
        return shadowOf(unityActivity).getNextStartedActivity();
    }

    private static WebView webViewOf(Activity a) {
        // The activity's only content is the WebView, so it is the first child of the content
        // view.
        return (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Unity calls the plug-in from its own thread; returns once that call has returned. */
    private static void fromUnity(Runnable call) throws InterruptedException {
        Thread unity = new Thread(call);
        unity.start();
        unity.join();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showUrlOpensPageWithExtrasAndBridgeReachesCallback() throws Exception {
        // The last argument chooses the orientation; from the asserts, 0 gives sensor landscape, 2
        // sensor portrait and -1 plain sensor.
        WebViewController.showUrl("https://example.com/", 0xff102030, 0);
        Intent intent = started();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<WebViewActivity> c = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        WebView view = webViewOf(c.get());
        assertEquals("https://example.com/", shadowOf(view).getLastLoadedUrl());
        assertEquals(0xff102030, shadowOf(view).getBackgroundColor());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, c.get().getRequestedOrientation());

        ((JsCallback) shadowOf(view).getJavascriptInterface("externalNotify")).notify("{\"event\":\"bet\"}");
        fromUnity(() -> WebViewController.invokeScriptAsync("spin()"));
        assertNull(shadowOf(view).getLastEvaluatedJavascript()); // WebView runs scripts on the UI thread only
        idle();
        assertEquals("spin()", shadowOf(view).getLastEvaluatedJavascript());

        // back walks the history first, then closes on the first page
        shadowOf(view).setCanGoBack(true);
        c.get().onBackPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(c.get().isFinishing());
        shadowOf(view).setCanGoBack(false);
        c.get().onBackPressed();
        assertTrue(c.get().isFinishing());
        // Closing on the first page destroys the WebView and sends webViewClosed to the callback.
        assertTrue(shadowOf(view).wasDestroyCalled());

        // With no page open, the script call produces the "not initialized" error instead of
        // running.
        fromUnity(() -> WebViewController.invokeScriptAsync("spin()"));
        idle();
        assertEquals(List.of("{\"event\":\"bet\"}", "{\"event\":\"webViewClosed\"}",
                "{\"event\":\"error\",\"desc\":\"not initialized\"}"), unity);
    }

    @Test
    public void showFromTextLoadsHtmlAndCloseFinishesOnce() throws Exception {
        WebViewController.showFromText("<p>hi</p>", -1, 2);
        Intent intent = started();
        // A page shown from text has no "back" extra in its intent.
        assertFalse(intent.hasExtra("back"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, intent.getIntExtra("orientation", -9));
        WebViewController.showUrl("https://example.com/", -1, -1);
        Intent urlIntent = started();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, urlIntent.getIntExtra("orientation", -9));

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The HTML is loaded as data, not as a URL.
        assertEquals("<p>hi</p>", shadowOf(webViewOf(page)).getLastLoadData().data);

        fromUnity(WebViewController::closeWebView);
        assertFalse(page.isFinishing()); // the WebView is destroyed on the UI thread only
        idle();
        assertTrue(page.isFinishing());
        // A second close, after the page is already gone, reports "not initialized".
        fromUnity(WebViewController::closeWebView);
        idle();
        assertEquals(List.of("{\"event\":\"webViewClosed\"}",
                "{\"event\":\"error\",\"desc\":\"not initialized\"}"), unity);

        // Two pages shown: back closes the newer one, then the older one.
        WebViewActivity older = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebViewActivity newer = Robolectric.buildActivity(WebViewActivity.class, urlIntent).setup().get();
        newer.onBackPressed();
        older.onBackPressed();
        assertTrue(older.isFinishing());
    }
}
