/*
 * Robolectric tests for the main screen's toolbar switches and buttons and every settings row.
 * They cover the clipboard-service switch, opening Instagram, the tutorial and settings screens,
 * the remove-ads purchase, rating and demo links, the save folder chooser, clearing history and
 * the auto-save switch. Premium rows open the unlock dialog until buyRemoveAds from HostedTest is
 * called. Settings screens are rebuilt after state changes because their rows are set up when the
 * screen is created.
 */
package pelrafen.tool.instasave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import pelrafen.tool.instasave.download.AppConstants;
import pelrafen.tool.instasave.helper.SettingsStore;
import pelrafen.tool.instasave.service.InstasaveClipboardService;

public class SettingsTest extends HostedTest {

    SettingActivity openSettings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Sets the ActivityManager's list of running services to hold InstasaveClipboardService or
     * nothing. This lets tests control what the screens read back as the service's running state.
     */
    static void reportServiceRunning(boolean running) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(RuntimeEnvironment.getApplication(), InstasaveClipboardService.class);
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setServices(running ? Collections.singletonList(info)
                : Collections.<ActivityManager.RunningServiceInfo>emptyList());
    }

    /**
     * The first click starts the service, posts an ongoing notification under the default id,
     * toasts and checks the switch. The service is then reported running so the next click takes
     * the stop path, which also cancels the notification.
     */
    @Test
    public void serviceSwitchStartsAndStopsTheServiceAndFollowsItOnResume() throws Exception {
        ActivityController<MainActivity> controller = AppHost.start(AppHost.launcherIntent());
        MainActivity main = controller.get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        main.switchService.performClick();
        assertEquals(InstasaveClipboardService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Notification ongoing = shadowOf(notifications).getNotification(AppConstants.defaultNotificationId);
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Clipboard service started: copy a link in Instagram to save it", ShadowToast.getTextOfLatestToast());
        assertTrue(main.switchService.isChecked());

        reportServiceRunning(true);
        main.switchService.performClick();
        assertEquals(InstasaveClipboardService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(notifications).getNotification(AppConstants.defaultNotificationId));
        assertEquals("Clipboard service stopped", ShadowToast.getTextOfLatestToast());
        assertFalse(main.switchService.isChecked());

        // On resume the switch is set from the running list again, so it reads checked even though
        // it was just turned off.
        controller.pause().resume();
        assertTrue(main.switchService.isChecked());

        // With the service reported stopped, a fresh settings screen starts unchecked. Its text
        // row starts the service just as the switch does.
        reportServiceRunning(false);
        SettingActivity settings = openSettings();
        assertFalse(settings.switchService.isChecked());
        settings.startServiceTv.performClick();
        assertNotNull(shadowOf(app).getNextStartedService());
        assertEquals("Clipboard service started", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.switchService.isChecked());
    }

    /**
     * Without Instagram, the icon button opens the app's store page and shows a snackbar. Once
     * Instagram is installed, the toolbar button starts its launcher activity.
     */
    @Test
    public void instagramButtonsLaunchItOrSayItIsMissingAndOpenItsStorePage() throws Exception {
        MainActivity main = AppHost.<MainActivity>start(AppHost.launcherIntent()).get();
        main.openIGIconBtn.performClick();
        assertEquals("market://details?id=com.instagram.android", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(AppHost.showsSnackbar(main, "Can't open Instagram"));

        AppHost.installInstagram();
        main.openInstaToolbarBtn.performClick();
        Intent launch = shadowOf(main).getNextStartedActivity();
        assertEquals(AppConstants.instagramPackage, launch.getComponent().getPackageName());
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void guidelineAndSettingsButtonsOpenTheirScreens() throws Exception {
        MainActivity main = AppHost.<MainActivity>start(AppHost.launcherIntent()).get();
        main.openGuidelineBtn.performClick();
        assertEquals(ShowcaseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.instructionBtn.performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        SettingActivity settings = openSettings();
        settings.guidelineTv.performClick();
        assertEquals(ShowcaseActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The unlock button fails without a completed purchase and leaves the purchased flag false.
     * After buyRemoveAds, a new settings screen labels the row as done.
     */
    @Test
    public void removeAdsRowOffersPremiumWhichFailsUnpaidAndSaysSoOnceBought() throws Exception {
        AppHost.<MainActivity>start(AppHost.launcherIntent()).get();
        AppHost.settle(300);
        SettingActivity settings = openSettings();
        settings.removeAdsTv.performClick();
        Dialog premium = ShadowDialog.getLatestDialog();
        premium.findViewById(R.id.unlock_premium_btn).performClick();
        assertTrue(AppHost.showsSnackbar(settings, "Purchase failed"));
        assertFalse(SettingsStore.getBoolean(settings, AppConstants.removeAdsPurchasedKey));

        buyRemoveAds();
        assertEquals("Ads removed", openSettings().removeAdsTv.getText().toString());
    }

    /**
     * The rate row is hidden at first, and the demo row opens the tutorial video URL. After six
     * media are counted, a new settings screen shows the rate row, which opens this app's store
     * page.
     */
    @Test
    public void rateRowShowsFromSixPostsAndDemoOpensTheVideo() throws Exception {
        SettingActivity settings = openSettings();
        assertEquals(View.GONE, settings.rateAppTv.getVisibility());
        settings.watchDemoTv.performClick();
        assertEquals(AppConstants.youtubeTutorialUrl, shadowOf(settings).getNextStartedActivity().getDataString());

        SettingsStore.addMediaCount(app, 6);
        settings = openSettings();
        settings.rateAppTv.performClick();
        assertEquals("market://details?id=pelrafen.tool.instasave", shadowOf(settings).getNextStartedActivity().getDataString());
    }

    /**
     * The folder row shows the unlock dialog until bought. Afterwards it opens a directory chooser
     * fragment, committed by idling the main looper. Picking its first entry, the freshly made
     * Kept folder, and confirming stores that path, and the next photo save is written there.
     */
    @Test
    public void saveFolderIsPremiumThenChosenAndUsedBySaves() throws Exception {
        SettingActivity settings = openSettings();
        settings.directoryTv.performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.unlock_premium_btn));

        buyRemoveAds();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File kept = new File(Environment.getExternalStorageDirectory(), "QuickSave/Kept");
        assertTrue(kept.mkdirs());
        settings = openSettings();
        settings.directoryTv.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment chooser = (DialogFragment) settings.getFragmentManager().getFragments().get(0);
        ListView folders = chooser.getView().findViewById(net.rdrei.android.dirchooser.R.id.directoryList);
        folders.performItemClick(null, 0, 0);
        chooser.getView().findViewById(net.rdrei.android.dirchooser.R.id.btnConfirm).performClick();
        assertEquals(kept.getAbsolutePath(), SettingsStore.getSaveDirectory(settings));

        MainActivity main = AppHost.share(POST + "SUNSET1/");
        AppHost.topRow(main).findViewById(R.id.download_btn).performClick();
        assertTrue(new File(kept, "sample.traveller_SUNSET1.jpg").exists());
    }

    /**
     * Confirming the clear empties both the stored posts and the static photoList, switches the
     * main screen to its empty layout, and overwrites the clipboard with empty text. That way an
     * old copied link is not picked up again.
     */
    @Test
    public void clearHistoryEmptiesTheListsAndTheClipboard() throws Exception {
        MainActivity main = AppHost.share(POST + "SUNSET1/");
        SettingActivity settings = openSettings();
        settings.clearHistoryTv.performClick();
        AppHost.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppHost.savedPosts().isEmpty());
        assertTrue(MainActivity.photoList.isEmpty());
        assertEquals(View.VISIBLE, main.saveItLayout.getVisibility());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(AppHost.showsSnackbar(settings, "Done"));
    }

    /**
     * The switch unlocks in order: premium dialog, then a storage request that leaves it off, then
     * on once permission is granted. Only the last step stores the setting.
     */
    @Test
    public void autoSaveSwitchIsPremiumThenAsksForStorageThenToggles() throws Exception {
        SettingActivity settings = openSettings();
        settings.switchAutoSave.performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.unlock_premium_btn));
        assertFalse(SettingsStore.getBoolean(settings, AppConstants.enableAutoSaveKey));
        assertFalse(settings.switchAutoSave.isChecked());

        buyRemoveAds();
        settings = openSettings();
        settings.switchAutoSave.performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(settings.switchAutoSave.isChecked());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        settings.switchAutoSave.performClick();
        assertTrue(settings.switchAutoSave.isChecked());
        assertTrue(SettingsStore.getBoolean(settings, AppConstants.enableAutoSaveKey));
    }

    /**
     * The indicator's first child holds one icon per page, and moving to page 2 selects only that
     * icon.
     */
    @Test
    public void tutorialIndicatorFollowsThePages() {
        ShowcaseActivity activity = Robolectric.buildActivity(ShowcaseActivity.class).setup().get();
        activity.mPager.setCurrentItem(2);
        android.view.ViewGroup icons = (android.view.ViewGroup) activity.mIndicator.getChildAt(0);
        assertEquals(4, icons.getChildCount());
        assertTrue(icons.getChildAt(2).isSelected());
        assertFalse(icons.getChildAt(0).isSelected());
    }
}
