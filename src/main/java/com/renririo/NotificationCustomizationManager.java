/*
 * Replaces a push notification's standard look with custom RemoteViews layouts, switched on by
 * string flags in the push payload Bundle. Customize resets per-call state and, when either layout
 * is enabled, downloads remote background images through BitmapDownloader. It then fills the small
 * collapsed view and/or the large expanded view with background, icon, title and text, each styled
 * from color, size, content and disable keys. The download step sets SmBgRequired, LgBgRequired
 * and UseDefaultBg, which the view builders read to choose between a downloaded bitmap, a named
 * drawable or a default drawable. Layouts and widgets are looked up by resource name in the app's
 * package, and a missing layout only logs an error.
 */
package com.renririo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.leanplum.internal.Log;

public class NotificationCustomizationManager {
    // layout file IDs (without .xml extension)
    private static final String SMALL_LAYOUT_ID = "notification_small";
    private static final String LARGE_LAYOUT_ID = "notification_large";

    /**
     * Every payload value is a string; a flag key counts as on only when its value parses as
     * "true", case ignored (see CheckKeyEnabled).
     */
    private static final String ENABLE_SM_LAYOUT = "enable_sm_layout";

    private static final String SM_BACKGROUND_COLOR = "sm_bg_color";
    private static final String SM_BACKGROUND_LOCAL_IMAGE ="sm_bg_local";
    private static final String SM_BACKGROUND_REMOTE_IMAGE = "sm_bg_remote";

    private static final String SM_DISABLE_ICON = "sm_disable_icon";
    private static final String SM_TITLE_COLOR = "sm_title_color";
    private static final String SM_TITLE_SIZE = "sm_title_size";
    private static final String SM_TITLE_CONTENT = "sm_title_content";
    private static final String SM_DISABLE_TITLE = "sm_disable_title";

    private static final String SM_TEXT_COLOR = "sm_text_color";
    private static final String SM_TEXT_SIZE = "sm_text_size";
    private static final String SM_DISABLE_TEXT = "sm_disable_text";

    private static final String ENABLE_LG_LAYOUT = "enable_lg_layout";

    private static final String LG_BACKGROUND_COLOR = "lg_bg_color";
    private static final String LG_BACKGROUND_LOCAL_IMAGE = "lg_bg_local";
    private static final String LG_BACKGROUND_REMOTE_IMAGE = "lg_bg_remote";

    private static final String LG_DISABLE_ICON = "lg_disable_icon";
    private static final String LG_TITLE_COLOR = "lg_title_color";
    private static final String LG_TITLE_SIZE = "lg_title_size";
    private static final String LG_TITLE_CONTENT = "lg_title_content";
    private static final String LG_DISABLE_TITLE = "lg_disable_title";

    private static final String LG_TEXT_COLOR = "lg_text_color";
    private static final String LG_TEXT_SIZE = "lg_text_size";
    private static final String LG_TEXT_CONTENT = "lg_text_content";
    private static final String LG_DISABLE_TEXT = "lg_disable_text";

    /**
     * The payload value sets the downloader's attempt count for each notification; an absent or
     * non-numeric value falls back to DEFAULT_DOWNLOAD_RETRY_COUNT.
     */
    private static final String DOWNLOAD_RETRY_COUNT_KEY = "download_retry_count";

    // To adjust layout: widget ID from notification_small.xml and notification_large.xml
    private static final String TITLE_FIELD = "notifi_title_field";
    private static final String TEXT_FIELD = "notifi_text_field";
    private static final String BACKGROUND_FIELD = "notifi_bg_field";
    private static final String ICON_FIELD = "notifi_icon_field";

    /**
     * Fallback drawable names used only after a remote background failed to download, either in
     * place of a missing or blank local image key or of a local name that matches no drawable.
     */
    private static final String DEFAULT_PUSH_SM_BG = "default_push_sm_bg";
    private static final String DEFAULT_PUSH_LG_BG = "default_push_lg_bg";

    /**
     * Allows up to 50 attempts per image, but the downloader's DownloadTimeoutMs still caps each
     * Download call, so slow failures stop well before that count.
     */
    private static final int DEFAULT_DOWNLOAD_RETRY_COUNT = 50;

    /**
     * Set at the start of every Customize call; the private helpers resolve layouts, ids and
     * drawables against them, so the helpers rely on Customize having run first.
     */
    private Context Context;
    private String PackageName;
    private Resources Resources;

    /**
     * Per-notification state written by DownloadBackgrounds. A Required flag means a non-blank
     * remote URL was given for that layout, and the matching image holds the downloaded bitmap.
     * UseDefaultBg records that a required download failed, which also drops both bitmaps.
     */
    private boolean SmBgRequired = false;
    private Bitmap SmBgImage = null;

    private boolean LgBgRequired = false;
    private Bitmap LgBgImage = null;

    private boolean UseDefaultBg = false;

    private BitmapDownloader Downloader;

    /**
     * This retry count is replaced in DownloadBackgrounds from the payload for each notification
     * that enables a layout.
     */
    public NotificationCustomizationManager() {
        Downloader = new BitmapDownloader();
        Downloader.MaxRetryCount = DEFAULT_DOWNLOAD_RETRY_COUNT;
    }

    public void Customize(NotificationCompat.Builder builder, Context context, final String title, Bundle extras) {
        // DEFAULT_ALL turns on default sound, vibration and lights for every notification passed
        // in, even when no custom layout is enabled.
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);

        Context = context;
        Resources = context.getResources();
        PackageName = Context.getPackageName();

        // Reset state (for case if NotificationCustomizationManager is reused)
        UseDefaultBg = false;
        SmBgRequired = false;
        LgBgRequired = false;

        boolean need_download = CheckKeyEnabled(extras, ENABLE_SM_LAYOUT) || CheckKeyEnabled(extras, ENABLE_LG_LAYOUT);
        if (need_download) {
            DownloadBackgrounds(extras);

            // Any style set on the builder earlier is removed whenever a custom layout is enabled,
            // and Customize waits here for the downloads, up to DownloadTimeoutMs per image,
            // before building any view.
            builder.setStyle(null);
        }

        if (CheckKeyEnabled(extras, ENABLE_SM_LAYOUT)) {
            CustomizeSmallView(builder, title, extras);
        }

        if (CheckKeyEnabled(extras, ENABLE_LG_LAYOUT)) {
            CustomizeBigView(builder, title, extras);
        }

        // The bitmaps are dropped after the views are built so a reused manager does not keep them
        // alive between notifications.
        SmBgImage = null;
        LgBgImage = null;
    }

    /**
     * The small background is fetched first; if it fails, the large download is skipped and both
     * layouts fall back. For example, if the small image still fails after its retries,
     * UseDefaultBg becomes true, the large URL is never fetched, and both views use local or
     * default drawables.
     */
    private void DownloadBackgrounds(Bundle extras) {
        Downloader.MaxRetryCount  = GetRetryCountFromBundle(extras);
        Log.d("lp.download_retry_count: " + Downloader.MaxRetryCount);

        // The key must be present with a non-blank value; GetStringFromBundle turns a blank value
        // into null, which leaves SmBgRequired false so only the local image path is used.
        if(CheckKeyEnabled(extras, ENABLE_SM_LAYOUT) && extras.containsKey(SM_BACKGROUND_REMOTE_IMAGE)) {
            String sm_url = GetStringFromBundle(extras, SM_BACKGROUND_REMOTE_IMAGE);
            if(sm_url != null) {
                SmBgRequired = true;
                SmBgImage = Downloader.Download(sm_url);
                if(SmBgImage == null) UseDefaultBg = true;
            }
        }

        if(CheckKeyEnabled(extras, ENABLE_LG_LAYOUT) && extras.containsKey(LG_BACKGROUND_REMOTE_IMAGE)) {
            String lg_url = GetStringFromBundle(extras, LG_BACKGROUND_REMOTE_IMAGE);
            if(lg_url != null) {
                LgBgRequired = true;

                // Skip download if need fallback to default (set for sm payload)
                if(!UseDefaultBg) {
                    LgBgImage = Downloader.Download(lg_url);
                    if(LgBgImage == null) UseDefaultBg = true;
                }
            }
        }

        // A failure on either side clears both bitmaps, so a failed large download also discards a
        // successful small one.
        if(UseDefaultBg) {
            SmBgImage = null;
            LgBgImage = null;
        }
    }

    private int GetRetryCountFromBundle(Bundle extras) {
        // The count arrives as a string: "5" gives 5 attempts, and "abc" or a missing key gives
        // 50. "0" or a negative value makes every download return null at once, which forces the
        // fallback backgrounds.
        String value = extras.getString(DOWNLOAD_RETRY_COUNT_KEY);
        if(value == null) return DEFAULT_DOWNLOAD_RETRY_COUNT;

        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return DEFAULT_DOWNLOAD_RETRY_COUNT;
        }
    }

    private String GetStringFromBundle(Bundle extras, String key) {
        // Returns the trimmed value, or null when it is blank: "  abc " gives "abc" and "   "
        // gives null.
        String rv = extras.getString(key).trim();
        return rv.isEmpty() ? null : rv;
    }

    private void CustomizeSmallView(NotificationCompat.Builder builder, String title, Bundle extras) {
        // Resolved by name at runtime, so the id is 0 when the app has no notification_small
        // layout, and the builder then gets no custom small view.
        int layout_small_id = Resources.getIdentifier(SMALL_LAYOUT_ID, "layout", PackageName);

        if(layout_small_id != 0) {
            int bg = Resources.getIdentifier(BACKGROUND_FIELD, "id", PackageName);
            int title_id = Resources.getIdentifier(TITLE_FIELD, "id", PackageName);
            int text_id = Resources.getIdentifier(TEXT_FIELD, "id", PackageName);
            int icon = Resources.getIdentifier(ICON_FIELD, "id", PackageName);

            // small.text
            String body = extras.getString("lp_message");
            // The body comes from lp_message, falling back to nm when that is missing or empty;
            // unlike the large view, there is no text-content override here.
            if(body == null || body.isEmpty()) {
                body = extras.getString("nm");
            }

            // The app's launcher icon fills the icon view unless the icon is disabled.
            int defaultResId = Context.getApplicationInfo().icon;

            RemoteViews contentView = new RemoteViews(PackageName, layout_small_id);

            SetBgColor(contentView, extras, SM_BACKGROUND_COLOR, bg);
            // Three cases: a downloaded remote image shows the bitmap; a failed remote image uses
            // the local image key with DEFAULT_PUSH_SM_BG as the fallback; no remote URL uses only
            // the local image key, with no default.
            if(SmBgRequired) {
                if(!UseDefaultBg) {
                    SetBgByBitmap(contentView, SmBgImage, bg);
                }
                else {
                    // Fails to get image of popup - use smallLocalImage or default
                    SetBgByLocalImage(contentView, extras, SM_BACKGROUND_LOCAL_IMAGE, bg, DEFAULT_PUSH_SM_BG);
                }
            }
            else {
                SetBgByLocalImage(contentView, extras, SM_BACKGROUND_LOCAL_IMAGE, bg, null);
            }


            // In the else branch the key has already parsed as true, so SetVisible always sets
            // GONE there; otherwise the view keeps the visibility from the layout.
            if(!CheckKeyEnabled(extras, SM_DISABLE_ICON)) {
                contentView.setImageViewResource(icon, defaultResId);
            }
            else {
                SetVisible(contentView, extras, SM_DISABLE_ICON, icon);
            }

            if(!CheckKeyEnabled(extras, SM_DISABLE_TITLE)) {
                String titleValue = title;
                // A blank sm_title_content keeps the notification title instead of showing an
                // empty one.
                if(extras.containsKey(SM_TITLE_CONTENT)) {
                    String smTitle = extras.getString(SM_TITLE_CONTENT);
                    if(!smTitle.trim().isEmpty()) {
                        titleValue = smTitle;
                    }
                }

                contentView.setTextViewText(title_id, titleValue);

                SetTextColor(contentView, extras, SM_TITLE_COLOR, title_id);
                SetTextSize(contentView, extras, SM_TITLE_SIZE, title_id);
            }
            else {
                SetVisible(contentView, extras, SM_DISABLE_TITLE, title_id);
            }

            if(!CheckKeyEnabled(extras, SM_DISABLE_TEXT)) {
                // small.text
                contentView.setTextViewText(text_id, body);
                SetTextColor(contentView, extras, SM_TEXT_COLOR, text_id);
                SetTextSize(contentView, extras, SM_TEXT_SIZE, text_id);
            }
            else {
                SetVisible(contentView, extras, SM_DISABLE_TEXT, text_id);
            }

            builder.setCustomContentView(contentView);
            builder.setCustomHeadsUpContentView(null); // To make HeadsUp message like default
        }
        else {
            Log.e("No notification_small.xml layout file");
        }
    }

    /**
     * Mirrors CustomizeSmallView for the expanded layout, with two differences: lg_text_content
     * can replace the body text, and the heads-up view is not touched.
     */
    private void CustomizeBigView(NotificationCompat.Builder builder, String title, Bundle extras) {
        int layout_big_id = Resources.getIdentifier(LARGE_LAYOUT_ID, "layout", PackageName);

        if(layout_big_id != 0) {
            int defaultResId = Context.getApplicationInfo().icon;

            int bg = Resources.getIdentifier(BACKGROUND_FIELD, "id", PackageName);
            int title_id = Resources.getIdentifier(TITLE_FIELD, "id", PackageName);
            int text_id = Resources.getIdentifier(TEXT_FIELD, "id", PackageName);
            int icon = Resources.getIdentifier(ICON_FIELD, "id", PackageName);

            RemoteViews contentView = new RemoteViews(PackageName, layout_big_id);

            SetBgColor(contentView, extras, LG_BACKGROUND_COLOR, bg);
            // Same three background cases as the small view, using DEFAULT_PUSH_LG_BG when the
            // remote image failed.
            if(LgBgRequired) {
                if(!UseDefaultBg) {
                    SetBgByBitmap(contentView, LgBgImage, bg);
                }
                else {
                    // Fails to get image of popup - use largeLocalImage or default
                    SetBgByLocalImage(contentView, extras, LG_BACKGROUND_LOCAL_IMAGE, bg, DEFAULT_PUSH_LG_BG);
                }
            }
            else {
                SetBgByLocalImage(contentView, extras, LG_BACKGROUND_LOCAL_IMAGE, bg, null);
            }

            if(!CheckKeyEnabled(extras, LG_DISABLE_ICON)) {
                contentView.setImageViewResource(icon, defaultResId);
            }
            else {
                SetVisible(contentView, extras, LG_DISABLE_ICON, icon);
            }

            if(!CheckKeyEnabled(extras, LG_DISABLE_TITLE)) {
                String titleValue = title;
                if(extras.containsKey(LG_TITLE_CONTENT)) {
                    String lgTitle = extras.getString(LG_TITLE_CONTENT);
                    if(!lgTitle.trim().isEmpty()) {
                        titleValue = lgTitle;
                    }
                }

                contentView.setTextViewText(title_id, titleValue);

                SetTextColor(contentView, extras, LG_TITLE_COLOR, title_id);
                SetTextSize(contentView, extras, LG_TITLE_SIZE, title_id);
            }
            else {
                SetVisible(contentView, extras, LG_DISABLE_TITLE, title_id);
            }

            if(!CheckKeyEnabled(extras, LG_DISABLE_TEXT)) {
                // large.text
                String bodyValue = extras.getString("lp_message");
                if(bodyValue == null || bodyValue.isEmpty()) {
                    bodyValue = extras.getString("nm");
                }

                // Body precedence: a non-blank lg_text_content first, then a non-empty lp_message,
                // then nm.
                if(extras.containsKey(LG_TEXT_CONTENT)) {
                    String lgBody = extras.getString(LG_TEXT_CONTENT);
                    if(!lgBody.trim().isEmpty()) {
                        bodyValue = lgBody;
                    }
                }

                contentView.setTextViewText(text_id, bodyValue);

                SetTextColor(contentView, extras, LG_TEXT_COLOR, text_id);
                SetTextSize(contentView, extras, LG_TEXT_SIZE, text_id);
            }
            else {
                SetVisible(contentView, extras, LG_DISABLE_TEXT, text_id);
            }

            builder.setCustomBigContentView(contentView);
        }
        else {
            Log.e("No notification_large.xml layout file");
        }
    }

    /**
     * A missing key leaves the layout's color; an unparsable value is logged by GetColor and
     * ignored.
     */
    private void SetBgColor(RemoteViews contentView, Bundle extras, String key, int bg) {
        if(!extras.containsKey(key)) return;

        Integer color = GetColor(extras, key);
        if(color != null) {
            contentView.setInt(bg, "setBackgroundColor", color);
        }
    }

    /**
     * Picks the drawable name: the key's value if non-blank, otherwise defaultValue. With a null
     * defaultValue and no usable key, nothing is set. For example, a blank key with default
     * "default_push_sm_bg" uses that default.
     */
    private void SetBgByLocalImage(RemoteViews contentView, Bundle extras, String key, int bg, String defaultValue) {
        String localImage = defaultValue;
        if(extras.containsKey(key)) {
            localImage = extras.getString(key);
            if (localImage.trim().isEmpty()) localImage = defaultValue;
        }

        if(localImage != null && !localImage.trim().isEmpty()) {
            //Set backgruond image
            SetViewLocalImage(contentView, localImage, defaultValue, bg);
        }
    }

    /**
     * When the name matches no drawable, defaultValue is tried, so a bad local name after a failed
     * download still gets the default, while with no default the view is left unchanged.
     */
    private void SetViewLocalImage(RemoteViews contentView, String localImage, String defaultValue, int bg) {
        // Get resource id for image file in app drawable folder
        int imageId = Resources.getIdentifier(localImage, "drawable", PackageName);
        if(imageId == 0) {
            Log.e(String.format("Local image %s not found - fall back to default %s", localImage, defaultValue));
            imageId = defaultValue == null ? 0 : Resources.getIdentifier(defaultValue, "drawable", PackageName);
        }
        if(imageId != 0) {
            // RemoteViews invokes setImageResource and setImageBitmap by name, so the background
            // widget must offer those methods, as an ImageView does.
            contentView.setInt(bg, "setImageResource", imageId);
        }
        else {
            Log.e(String.format("Default image %s not found", localImage));
        }
    }

    private void SetBgByBitmap(RemoteViews contentView, Bitmap bitmap, int bg) {
        contentView.setBitmap(bg, "setImageBitmap", bitmap);
    }

    private void SetTextColor(RemoteViews contentView, Bundle extras, String key, int textId) {
        if(!extras.containsKey(key)) return;

        Integer color = GetColor(extras, key);
        if(color != null) {
            contentView.setInt(textId, "setTextColor", color);
        }
    }

    // Returns null when the value is empty or not a valid color
    private Integer GetColor(Bundle extras, String key) {
        Integer color = null;

        String value= extras.getString(key);
        if(value.trim().isEmpty()) return color;

        try {
            // Color.parseColor accepts forms such as #RRGGBB, #AARRGGBB and a set of color names;
            // anything else throws, and the method returns null.
            color = Color.parseColor(value);
        }
        catch (Exception e) {
            Log.e("Error parse color: " + value);
        }

        return color;
    }

    /**
     * The size is a float passed to TextView.setTextSize(float), which uses sp; a blank or
     * non-numeric value leaves the layout's size.
     */
    private void SetTextSize(RemoteViews contentView, Bundle extras, String key, int textId) {
        if(!extras.containsKey(key)) return;
        String value = extras.getString(key);
        if(value.trim().isEmpty()) return;

        float size;
        try {
            size = Float.parseFloat(value);
        } catch (Exception e) {
            Log.e("Error parse size: " + value);
            return;
        }

        contentView.setFloat(textId, "setTextSize", size);
    }

    /**
     * Only "true" (any case) hides the view; any other non-blank value makes it VISIBLE, and a
     * blank or missing value changes nothing.
     */
    private void SetVisible(RemoteViews contentView, Bundle extras, String key, int textId) {
        if(!extras.containsKey(key)) return;

        String value = extras.getString(key);
        if(value.trim().isEmpty()) return;

        boolean isDisable = Boolean.parseBoolean(value);
        int visibilityValue = isDisable ? View.GONE : View.VISIBLE;
        contentView.setViewVisibility(textId, visibilityValue);
    }

    /**
     * A missing key, a blank value and anything other than "true" (case ignored) count as
     * disabled: "TRUE" is on, while "1" and "yes" are off.
     */
    private boolean CheckKeyEnabled(Bundle extras, String key) {
        if (!extras.containsKey(key)) return false;
        String value = extras.getString(key);

        if(value.trim().isEmpty()) return false;

        return Boolean.parseBoolean(value);
    }
}
