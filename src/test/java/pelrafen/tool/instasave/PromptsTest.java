/*
 * Tests the prompts and ads that the main screen decides on at launch: the introduction, the love
 * button, update and promo alerts, the rate and premium dialogs, and banner and interstitial ads.
 * Settings come from a remote config file, named through a system property, or from the version
 * file the local server serves. Time gates are tested by writing past timestamps into
 * SettingsStore instead of waiting. Dialogs are found in ShadowDialog's list of every dialog shown
 * so far, by a view id or message they contain.
 */
package pelrafen.tool.instasave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import pelrafen.tool.instasave.billing.BillingHelper;
import pelrafen.tool.instasave.download.AppConstants;
import pelrafen.tool.instasave.helper.SettingsStore;
import standin.PostServer;

public class PromptsTest extends HostedTest {

    static final long HOUR = 60 * 60 * 1000L;

    void publishRemoteConfig(String json) throws Exception {
        File file = File.createTempFile("remoteconfig", ".json");
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // Later launches read this file as remote config until stopHost clears the property.
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, file.getPath());
    }

    void serveVersion(String... replacements) throws Exception {
        // The running server stops first so that the new one can take its place. The field then
        // points at the new server, so stopHost stops that one.
        server.stop();
        server = new PostServer(new File("stubs/standin"), AppHost.versionFile(replacements)).useAsProxy();
    }

    /** Launches the main screen and lets its version check (1 s after the start) finish. */
    MainActivity launch(Intent intent) throws Exception {
        MainActivity activity = AppHost.<MainActivity>start(intent).get();
        AppHost.settle(1500);
        return activity;
    }

    static int shownDialogsWith(int viewId) {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Counts every dialog shown since the test began, whether still open or dismissed,
            // that contains the view. This is how tests tell that a prompt was not shown twice.
            if (dialog.findViewById(viewId) != null) count++;
        }
        return count;
    }

    static Dialog lastDialogWith(int viewId) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(viewId) != null) found = dialog;
        }
        return found;
    }

    static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void remoteConfigDecidesServerFetchIntroductionAndLoveButton() throws Exception {
        // show_love_app_toolbar is given as a string while the other values are booleans and
        // numbers, so the app is expected to accept that form.
        publishRemoteConfig("{\"version\": 1, \"use_server_fetch\": true, \"show_introduce_quicksave\": true,"
                + " \"show_love_app_toolbar\": \"true\", \"interstitial_frequency\": 0}");
        SettingsStore.addMediaCount(app, 6);
        MainActivity main = launch(AppHost.launcherIntent());
        assertTrue(SettingsStore.getUseServerFetch(main));
        assertEquals(View.VISIBLE, main.loveToolbarBtn.getVisibility());
        // With remote config present, the app must not ask the server for its version.
        assertFalse(server.requests.contains("/media/check_version/"));
        Dialog introduction = lastDialogWith(R.id.introduce_submit_btn);
        introduction.findViewById(R.id.introduce_submit_btn).performClick();
        assertFalse(introduction.isShowing());

        launch(AppHost.launcherIntent());
        // After the submit, a new launch shows no second introduction: the count of dialogs
        // holding the button stays at 1.
        assertEquals(1, shownDialogsWith(R.id.introduce_submit_btn));
        main.loveToolbarBtn.performClick();
        assertEquals("market://details?id=pelrafen.tool.instasave", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void serverVersionDecidesWhenRemoteConfigFailsAndOffersTheUpdate() throws Exception {
        // No remote config file is set in this test, so the app falls back to the server. The
        // version is raised from 1 to 2 to bring up the update alert.
        serveVersion("\"version\": 1", "\"version\": 2", "\"show_introduce_quicksave\": false", "\"show_introduce_quicksave\": true");
        MainActivity main = launch(AppHost.launcherIntent());
        assertTrue(server.requests.contains("/media/check_version/"));
        assertEquals(1, shownDialogsWith(R.id.introduce_submit_btn));
        assertEquals("A new version is available. You have version 1.0.", alertMessage());
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        // A normal update alert offers a negative button; with force_update true below, that
        // button is hidden.
        assertEquals(View.VISIBLE, update.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        AppHost.press(update, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=pelrafen.tool.instasave", shadowOf(main).getNextStartedActivity().getDataString());

        serveVersion("\"version\": 1", "\"version\": 2", "\"force_update\": false", "\"force_update\": true");
        launch(AppHost.launcherIntent());
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void promoKeepsItsGatesCountsCancelsAndMigratesTheList() throws Exception {
        serveVersion("\"version\": 1", "\"version\": 2", "\"is_promo\": false", "\"is_promo\": true",
                "\"new_package\": \"\"", "\"new_package\": \"org.sample.next\"",
                "\"message\": \"\"", "\"message\": \"Try our next app\"", "\"should_migrate\": false", "\"should_migrate\": true");
        // These launches come right after the first open, so no promo alert appears even though
        // the version file asks for one.
        AppHost.share(POST + "TRIP001/");
        AppHost.share(POST + "SUNSET1/");
        AppHost.settle(1000);
        assertEquals(0, ShadowAlertDialog.getShownDialogs().size());

        // Moving the first open 49 hours back passes the time gate, so this launch shows the
        // promo.
        SettingsStore.putLong(app, AppConstants.firstTimeAppOpenKey, System.currentTimeMillis() - 49 * HOUR);
        launch(AppHost.launcherIntent());
        assertEquals("Try our next app", alertMessage());
        // should_migrate is true, so the saved list is also written to a backup file on external
        // storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "InstaSave/backup.inst").length() > 0);
        AppHost.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, SettingsStore.getInt(app, AppConstants.campaignCancelNumberKey));

        launch(AppHost.launcherIntent());
        // A launch right after a cancel shows no new promo; the count for that alert stays at 1.
        assertEquals(1, countAlerts("Try our next app"));
        SettingsStore.putLong(app, AppConstants.lastPromoShowKey, System.currentTimeMillis() - 73 * HOUR);
        // Even with the last promo 73 hours back, 3 cancels keep it from showing.
        SettingsStore.putInt(app, AppConstants.campaignCancelNumberKey, 3);
        launch(AppHost.launcherIntent());
        assertEquals(1, countAlerts("Try our next app"));

        serveVersion("\"version\": 1", "\"version\": 2", "\"is_promo\": false", "\"is_promo\": true",
                "\"new_package\": \"\"", "\"new_package\": \"org.sample.next\"",
                "\"message\": \"\"", "\"message\": \"Try our next app\"", "\"force_update\": false", "\"force_update\": true");
        // force_update true overrides both gates: the promo shows again with no negative button,
        // and its positive button opens the new package's store page.
        MainActivity main = launch(AppHost.launcherIntent());
        assertEquals(2, countAlerts("Try our next app"));
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        AppHost.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=org.sample.next", shadowOf(main).getNextStartedActivity().getDataString());
    }

    static int countAlerts(String message) {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a missing message into the text "null", so alerts without a
            // message never match.
            if (dialog instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) count++;
        }
        return count;
    }

    @Test
    public void ratePromptComesEvery144HoursUntilRated() throws Exception {
        SettingsStore.addMediaCount(app, 6);
        MainActivity main = AppHost.<MainActivity>start(AppHost.launcherIntent()).get();
        // The negative answer opens a follow-up alert asking for feedback.
        lastDialogWith(R.id.rate_app_negative).findViewById(R.id.rate_app_negative).performClick();
        assertEquals("Tell us what to improve, and we'll work on it", alertMessage());

        AppHost.start(AppHost.launcherIntent());
        assertEquals(1, shownDialogsWith(R.id.rate_app_btn));
        // 145 hours is just past the 144-hour gap the test relies on.
        SettingsStore.putLong(app, AppConstants.lastRateAppShowKey, System.currentTimeMillis() - 145 * HOUR);
        main = AppHost.<MainActivity>start(AppHost.launcherIntent()).get();
        lastDialogWith(R.id.rate_app_btn).findViewById(R.id.rate_app_btn).performClick();
        assertEquals("market://details?id=pelrafen.tool.instasave", shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals("Thank you!", ShadowToast.getTextOfLatestToast());

        SettingsStore.putLong(app, AppConstants.lastRateAppShowKey, System.currentTimeMillis() - 145 * HOUR);
        AppHost.start(AppHost.launcherIntent());
        // After the rating, a further 145 hours brings nothing new: the count stays at the 2
        // dialogs shown before.
        assertEquals(2, shownDialogsWith(R.id.rate_app_btn));
    }

    @Test
    public void premiumDialogOffersRemoveAdsWhichTakesEffectOnceBillingReportsIt() throws Exception {
        SettingsStore.addMediaCount(app, 6);
        BillingHelper.setPriceForTest("instasave_remove_ads", "$1.99");
        AppHost.start(AppHost.launcherIntent());
        // Billing delivers the price asynchronously into a static field, and it must be set before
        // the dialog text is checked.
        assertTrue(AppHost.settleUntil(() -> MainActivity.priceText != null, 3000));
        MainActivity main = null;
        int shown = shownDialogsWith(R.id.unlock_premium_btn);
        // The premium dialog does not show on every launch, so the test relaunches up to 100 times
        // until one more appears. main ends as the last launched activity.
        for (int i = 0; i < 100 && shownDialogsWith(R.id.unlock_premium_btn) == shown; i++) {
            main = AppHost.<MainActivity>start(AppHost.launcherIntent()).get();
            AppHost.settle(60);
        }
        Dialog premium = lastDialogWith(R.id.unlock_premium_btn);
        assertEquals("Only $1.99, once", ((TextView) premium.findViewById(R.id.unlock_premium_sub_message)).getText().toString());
        ((CheckBox) premium.findViewById(R.id.checkbox)).setChecked(true);
        // Ticking the box stores the don't-show-again setting at once, without any button press.
        assertTrue(SettingsStore.getBoolean(app, AppConstants.disableAdsDialogKey));
        premium.findViewById(R.id.unlock_premium_btn).performClick();
        // With nothing bought, the purchase fails and the screen shows a snackbar.
        assertTrue(AppHost.showsSnackbar(main, "Purchase failed"));

        BillingHelper.setPurchasedForTest("instasave_remove_ads", true);
        // The same dialog's button now succeeds; the purchase turns on auto save and turns off the
        // static ads flag.
        premium.findViewById(R.id.unlock_premium_btn).performClick();
        AppHost.settle(200);
        assertTrue(SettingsStore.getBoolean(app, AppConstants.removeAdsPurchasedKey));
        assertTrue(SettingsStore.getBoolean(app, AppConstants.enableAutoSaveKey));
        assertFalse(AppConstants.adsEnabled);
    }

    static int adRequests(String what) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            if (item.msg.startsWith("request " + what)) count++;
        }
        return count;
    }

    /** The intent of the ongoing notification that the service switch posts. */
    Intent notificationIntent(MainActivity main) {
        // Clicking the switch makes the app post its ongoing notification. The saved intent of its
        // content PendingIntent relaunches the screen as a tap would.
        main.switchService.performClick();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(shadowOf(manager).getNotification(AppConstants.defaultNotificationId).contentIntent).getSavedIntent();
    }

    @Test
    public void adsLoadOnlyWhileRemoveAdsIsNotBoughtAndTheNotificationMayShowOne() throws Exception {
        publishRemoteConfig("{\"version\": 1, \"interstitial_frequency\": 0}");
        SettingsStore.addMediaCount(app, 8);
        MainActivity main = launch(AppHost.launcherIntent());
        assertEquals(1, adRequests("banner"));
        assertEquals(View.VISIBLE, main.mAdView.getVisibility());
        launch(notificationIntent(main));
        assertEquals(1, adRequests("interstitial"));

        // disable_interstitial_onstart keeps the next launch from the notification from requesting
        // another interstitial.
        publishRemoteConfig("{\"version\": 1, \"interstitial_frequency\": 0, \"disable_interstitial_onstart\": true}");
        launch(AppHost.launcherIntent());
        launch(notificationIntent(main));
        assertEquals(1, adRequests("interstitial"));

        BillingHelper.setPurchasedForTest("instasave_remove_ads", true);
        // The first launch after the purchase learns of it and already hides the banner.
        MainActivity learning = launch(AppHost.launcherIntent());
        assertEquals(View.GONE, learning.mAdView.getVisibility());
        int banners = adRequests("banner");
        // Without remote config, the later launch has only the stored purchase to go on, and that
        // alone must keep banners and interstitials from loading.
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
        MainActivity bought = launch(notificationIntent(main));
        assertEquals(View.GONE, bought.mAdView.getVisibility());
        assertEquals(banners, adRequests("banner"));
        assertEquals(1, adRequests("interstitial"));
        assertNotNull(bought);
    }
}
