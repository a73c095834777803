/*
 * Tests how a push payload Bundle becomes small and large custom notification views, and how
 * background images are downloaded over HTTP with retries and timeouts. A local HttpServer serves
 * the app icon PNG and can be told to fail its first requests or answer late, while a shared
 * counter records every request that reaches it. Each customize call runs
 * NotificationCustomizationManager on a fresh builder. The resulting RemoteViews are inflated so
 * real TextView and ImageView state can be checked.
 */
package com.renririo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.renririo.infinityslots.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationCustomizationManagerTest {
    private final android.content.Context context = RuntimeEnvironment.getApplication();
    /**
     * Counts every request across serve calls within one test. It is never reset, so later
     * assertions include earlier hits.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private HttpServer server;
    private String url;

    /** Serves app_icon.png on 127.0.0.1 after delayMs, answering the first failFirst requests with 500. */
    private void serve(int failFirst, long delayMs) throws Exception {
        // The path is relative, so the test must run with the module directory as its working
        // directory.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/app_icon.png"));
        // Port 0 lets the OS pick a free port, which is read back into url below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets delayed handlers sleep in parallel instead of queueing behind each
        // other.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try { Thread.sleep(delayMs); } catch (InterruptedException ignored) { }
            boolean fail = hits.incrementAndGet() <= failFirst;
            // Length -1 sends the 500 with no body. For 200 the exact PNG length is declared
            // before writing.
            exchange.sendResponseHeaders(fail ? 500 : 200, fail ? -1 : png.length);
            if (!fail) exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/bg.png";
    }

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    /**
     * Arguments alternate key, value. An odd count throws ArrayIndexOutOfBoundsException when
     * pairs[i + 1] is read.
     */
    private NotificationCompat.Builder customize(String... pairs) {
        Bundle extras = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) extras.putString(pairs[i], pairs[i + 1]);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "push");
        new NotificationCustomizationManager().Customize(builder, context, "Title", extras);
        return builder;
    }

    private View show(RemoteViews views) {
        // Inflates the RemoteViews into a real view tree under a throwaway parent so field values
        // can be read.
        return views.apply(context, new FrameLayout(context));
    }

    private static TextView title(View v) { return v.findViewById(R.id.notifi_title_field); }
    private static TextView text(View v) { return v.findViewById(R.id.notifi_text_field); }
    private static ImageView bg(View v) { return v.findViewById(R.id.notifi_bg_field); }

    @Test
    public void setsSmallAndLargeViewsFromPayload() {
        // lp_message is expected to win over nm as the body text, and sm_title_content over the
        // passed title. sm_bg_local names a drawable resource, and sm_disable_icon hides the icon.
        // "bad" and "huge" cannot be parsed as a colour or size.
        NotificationCompat.Builder builder = customize("enable_sm_layout", "true", "enable_lg_layout", "true",
                "lp_message", "Spin now", "nm", "other", "sm_title_content", "Big win", "sm_title_color", "#FF0000",
                "sm_title_size", "20", "sm_bg_local", "notif_icon", "sm_disable_icon", "true",
                "lg_text_content", "Large body", "lg_bg_color", "#00FF00",
                "lg_text_color", "bad", "lg_text_size", "huge");

        View small = show(builder.getContentView());
        assertEquals("Big win", title(small).getText().toString());
        assertEquals(Color.RED, title(small).getCurrentTextColor());
        assertEquals(20f, title(small).getTextSize(), 0.01f);
        assertEquals("Spin now", text(small).getText().toString());
        assertEquals(View.GONE, small.findViewById(R.id.notifi_icon_field).getVisibility());
        assertEquals(R.drawable.notif_icon, shadowOf(bg(small).getDrawable()).getCreatedFromResId());

        View large = show(builder.getBigContentView());
        assertEquals("Large body", text(large).getText().toString());
        assertEquals(Color.GREEN, ((ColorDrawable) bg(large).getBackground()).getColor());
        // The bad colour and size are skipped: the layout's white and size stay.
        assertEquals(Color.WHITE, text(large).getCurrentTextColor());
        assertEquals(text(small).getTextSize(), text(large).getTextSize(), 0.01f);

        // With no lp_message, nm supplies the body and the title falls back to "Title". An unknown
        // local image name leaves the background without a drawable.
        View byNm = show(customize("enable_sm_layout", "true", "nm", "From nm", "sm_bg_local", "no_such_image").getContentView());
        assertEquals("Title", title(byNm).getText().toString());
        assertEquals("From nm", text(byNm).getText().toString());
        assertNull(bg(byNm).getDrawable());
        // No layout is enabled ("false" counts as off), so neither custom view is set.
        NotificationCompat.Builder plain = customize("lp_message", "Hi", "enable_lg_layout", "false");
        assertNull(plain.getContentView());
        assertNull(plain.getBigContentView());
    }

    @Test
    public void remoteBackgroundIsDownloadedOrFallsBackToDefault() throws Exception {
        serve(0, 0);
        View large = show(customize("enable_lg_layout", "true", "lg_bg_remote", url).getBigContentView());
        assertNotNull(((BitmapDrawable) bg(large).getDrawable()).getBitmap());

        // Once the server is stopped, connections fail before the handler runs, so they add
        // nothing to hits.
        server.stop(0);
        NotificationCompat.Builder failed = customize("enable_sm_layout", "true", "enable_lg_layout", "true",
                "download_retry_count", "1", "sm_bg_remote", url, "lg_bg_remote", url);
        assertEquals(R.drawable.default_push_sm_bg, shadowOf(bg(show(failed.getContentView())).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.default_push_lg_bg, shadowOf(bg(show(failed.getBigContentView())).getDrawable()).getCreatedFromResId());
        // The single hit is the successful download for the first notification. Neither failing
        // download, which falls back to the default sm and lg backgrounds, reached the server.
        assertEquals(1, hits.get());
    }

    @Test
    public void downloaderRetriesServerErrorsAndGivesNullOnFailures() throws Exception {
        serve(3, 0);
        BitmapDownloader downloader = new BitmapDownloader();
        downloader.MaxRetryCount = 2;
        // MaxRetryCount counts total attempts: two attempts, both answered 500, give null and hits
        // 2.
        assertNull(downloader.Download(url));
        assertEquals(2, hits.get());
        downloader.MaxRetryCount = 3;
        // With three attempts, the third request still gets 500 (hits 3) and the fourth succeeds
        // (hits 4).
        assertTrue(downloader.Download(url).getWidth() > 0);
        assertEquals(4, hits.get());
        // An unparseable URL yields null, not an exception.
        assertNull(downloader.Download("not a url"));

        server.stop(0);
        serve(0, 3000);
        downloader.DownloadTimeoutMs = 300;
        long start = System.currentTimeMillis();
        // Each attempt gives up after 300 ms while the server waits 3000 ms. At most 3 attempts ×
        // 300 ms = 900 ms stays well under the 2000 ms bound.
        assertNull(downloader.Download(url));
        assertTrue(System.currentTimeMillis() - start < 2000);
    }
}
