/*
 * Puts Firebase Analytics behind one shared instance. Each method packs its parameters into a
 * Bundle and logs it under a fixed event name, or sets user properties. getInstance builds the
 * object on the first call. Later calls ignore their context argument and return the same object.
 * The event and parameter names are string literals, so renaming one changes what reports receive.
 */
package pelrafen.tool.instasave.helper;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsTracker {

    /**
     * Shared by all callers once created.
     */
    private static AnalyticsTracker instance;
    private Context context;
    private FirebaseAnalytics firebaseAnalytics;

    private AnalyticsTracker(Context context) {
        this.context = context;
        // Fetches the Firebase instance once; every log method reuses it.
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Only the context passed on the first call is used; later arguments are ignored.
     */
    public static AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker(context);
        }
        return instance;
    }

    public void logSettingClick() {
        // An empty Bundle logs the event with no parameters.
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("setting_click", bundle);
    }

    public void logPhotoSaved(int mediaCount) {
        Bundle bundle = new Bundle();
        bundle.putInt("media_count", mediaCount);
        firebaseAnalytics.logEvent("photo_saved", bundle);
    }

    public void setUserProperties(int mediaCount, boolean enableAdmob) {
        // User properties are strings, so numbers and flags are converted by concatenation, e.g. 5
        // becomes "5" and true becomes "true".
        firebaseAnalytics.setUserProperty("media_count", mediaCount + "");
        firebaseAnalytics.setUserProperty("enable_admob", enableAdmob + "");
    }

    public void logDownloadError(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        firebaseAnalytics.logEvent("error_download_failed", bundle);
    }

    public void logPromoDownloadClick(String url, int mediaCount) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putInt("media_count", mediaCount);
        firebaseAnalytics.logEvent("promo_download_click", bundle);
    }

    /**
     * Takes the same url and success parameters as logLocalDownloadSuccess but logs them under a
     * different event name.
     */
    public void logServerDownloadRequest(String url, boolean isResponseSuccess) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("success", isResponseSuccess);
        firebaseAnalytics.logEvent("server_download_request", bundle);
    }

    public void logInstagramToolbarClick() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("instagram_toolbar_click", bundle);
    }

    public void logVideoSaved(int mediaCount) {
        Bundle bundle = new Bundle();
        bundle.putInt("media_count", mediaCount);
        firebaseAnalytics.logEvent("video_saved", bundle);
    }

    public void logEvent(String eventName) {
        // Takes a free-form event name from the caller and passes null parameters, where the other
        // methods pass a Bundle.
        firebaseAnalytics.logEvent(eventName, null);
    }

    public void logUpgradeClick(String url, int mediaCount) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putInt("media_count", mediaCount);
        firebaseAnalytics.logEvent("upgrade_click", bundle);
    }

    public void logLocalDownloadSuccess(String url, boolean isResponseSuccess) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("success", isResponseSuccess);
        firebaseAnalytics.logEvent("local_download_success", bundle);
    }

    public void logGuidelineShown() {
        Bundle bundle = new Bundle();
        // The logged name is "guideline_showed", not the method's wording, and reports match on
        // this literal.
        firebaseAnalytics.logEvent("guideline_showed", bundle);
    }

    public void logPromoDialogShown(String url, int mediaCount) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putInt("media_count", mediaCount);
        firebaseAnalytics.logEvent("promo_dialog_showed", bundle);
    }

    public void logDemoVideoClick() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("demo_video_click", bundle);
    }

    public void logRateAppClick() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("rate_app_click", bundle);
    }

    public void logUnlockProClick() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("unlock_pro_click", bundle);
    }

    public void logOpenInstagramClick() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("open_instagram_click", bundle);
    }

    public void logPlayVideo() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("play_video", bundle);
    }

    public void logChangeFolder() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("change_folder", bundle);
    }

    public void logInstasaveServiceStart() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("instasave_service_start", bundle);
    }

    public void logDownloadByService() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("download_by_service", bundle);
    }

    public void logClearHistory() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("clear_history", bundle);
    }
}
