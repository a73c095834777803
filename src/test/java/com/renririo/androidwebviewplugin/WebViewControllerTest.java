package com.renririo.androidwebviewplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
        WebViewController.init(unityActivity, unity::add);
    }

    private Intent started() {
        return shadowOf(unityActivity).getNextStartedActivity();
    }

    private static WebView webViewOf(Activity a) {
        return (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void showUrlOpensPageWithExtrasAndBridgeReachesCallback() {
        WebViewController.showUrl("https://example.com/", 0xff102030, 0);
        Intent intent = started();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<WebViewActivity> c = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        WebView view = webViewOf(c.get());
        assertEquals("https://example.com/", shadowOf(view).getLastLoadedUrl());
        assertEquals(0xff102030, shadowOf(view).getBackgroundColor());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, c.get().getRequestedOrientation());

        ((JsCallback) shadowOf(view).getJavascriptInterface("externalNotify")).notify("{\"event\":\"bet\"}");
        WebViewController.invokeScriptAsync("spin()");
        assertEquals("spin()", shadowOf(view).getLastEvaluatedJavascript());

        // back walks the history first, then closes on the first page
        shadowOf(view).setCanGoBack(true);
        c.get().onBackPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(c.get().isFinishing());
        shadowOf(view).setCanGoBack(false);
        c.get().onBackPressed();
        assertTrue(c.get().isFinishing());
        assertTrue(shadowOf(view).wasDestroyCalled());

        WebViewController.invokeScriptAsync("spin()");
        assertEquals(List.of("{\"event\":\"bet\"}", "{\"event\":\"webViewClosed\"}",
                "{\"event\":\"error\",\"desc\":\"not initialized\"}"), unity);
    }

    @Test
    public void showFromTextLoadsHtmlAndCloseFinishesOnce() {
        WebViewController.showFromText("<p>hi</p>", -1, 2);
        Intent intent = started();
        assertFalse(intent.hasExtra("back"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, intent.getIntExtra("orientation", -9));
        WebViewController.showUrl("https://example.com/", -1, -1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, started().getIntExtra("orientation", -9));

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("<p>hi</p>", shadowOf(webViewOf(page)).getLastLoadData().data);

        WebViewController.closeWebView();
        assertTrue(page.isFinishing());
        WebViewController.closeWebView();
        assertEquals(List.of("{\"event\":\"webViewClosed\"}",
                "{\"event\":\"error\",\"desc\":\"not initialized\"}"), unity);
    }
}
