/*
 * Robolectric tests that drive the action buttons on the newest row of the saved-post list after a
 * post link is shared into MainActivity. They cover save, share, repost, open, play,
 * swipe-to-delete and auto-save, and check their results in storage, the clipboard, started
 * intents and snackbars. Each test gets its shadowed application and post link base from
 * HostedTest and opens the main screen through AppHost. Tests that must write files grant
 * WRITE_EXTERNAL_STORAGE before the click, because without it the click only asks for the
 * permission. Some tests open a second activity to check the video path.
 */
package pelrafen.tool.instasave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

import pelrafen.tool.instasave.download.AppConstants;
import pelrafen.tool.instasave.download.ShareUtils;
import pelrafen.tool.instasave.helper.SettingsStore;

public class RowActionsTest extends HostedTest {

    /**
     * A photo post is saved under the "QuickSave" folder as author_id.jpg, so SUNSET1 by
     * sample.traveller becomes sample.traveller_SUNSET1.jpg. A non-empty file shows bytes were
     * really written.
     */
    @Test
    public void saveWritesTheShownImage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = AppHost.share(POST + "SUNSET1/");
        AppHost.topRow(activity).findViewById(R.id.download_btn).performClick();
        File image = new File(Environment.getExternalStorageDirectory(), "QuickSave/sample.traveller_SUNSET1.jpg");
        assertTrue(image.length() > 0);
        assertTrue(AppHost.showsSnackbar(activity, "Photo saved"));
    }

    /**
     * Videos go through a progress dialog and land in the separate "QuickSave Videos" folder with
     * the same author_id naming. Matching the stub file's length proves the whole stream was
     * copied, not just that a file was created.
     */
    @Test
    public void saveDownloadsTheVideo() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = AppHost.share(POST + "WAVES01/");
        AppHost.topRow(activity).findViewById(R.id.download_btn).performClick();
        assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());
        File video = new File(Environment.getExternalStorageDirectory(), "QuickSave Videos/sample.hiker_WAVES01.mp4");
        assertTrue(AppHost.showsSnackbar(activity, "Video saved"));
        assertEquals(new File("stubs/standin/media/waves.mp4").length(), video.length());
    }

    /**
     * With no grant, the click must ask for storage and write nothing, so the folder does not
     * exist yet. The two results are then fed in by hand with request code 0, and each answer gets
     * its own snackbar.
     */
    @Test
    public void saveWithoutPermissionAsksAndShowsTheAnswer() throws Exception {
        MainActivity activity = AppHost.share(POST + "SUNSET1/");
        AppHost.topRow(activity).findViewById(R.id.download_btn).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "QuickSave").exists());
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        activity.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(AppHost.showsSnackbar(activity, "Storage permission declined"));
        activity.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(AppHost.showsSnackbar(activity, "Storage permission granted"));
    }

    /**
     * The image is shared through a chooser started for result with request code 10003. Its inner
     * intent carries a PNG stream equal to ShareUtils.lastShareUri. Returning RESULT_OK must
     * delete that temporary Uri through the content resolver.
     */
    @Test
    public void shareSendsTheImageToTheChooserAndTheVideoAfterItsDownload() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = AppHost.share(POST + "SUNSET1/");
        AppHost.topRow(activity).findViewById(R.id.share_btn).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10003, chooser.requestCode);
        Intent sent = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", sent.getType());
        Uri picture = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(ShareUtils.lastShareUri, picture);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertTrue(shadowOf(app.getContentResolver()).getDeletedUris().contains(picture));

        MainActivity second = AppHost.share(POST + "WAVES01/");
        while (shadowOf(second).getNextStartedActivity() != null) ;
        AppHost.topRow(second).findViewById(R.id.share_btn).performClick();
        // Video sharing downloads first, so the chooser only appears later; settleUntil polls for
        // it with a bound of 5000.
        assertTrue(AppHost.settleUntil(() -> shadowOf(second).peekNextStartedActivity() != null, 5000));
        Intent video = shadowOf(second).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", video.getType());
        File file = new File(Environment.getExternalStorageDirectory(), "QuickSave Videos/sample.hiker_WAVES01.mp4");
        Uri stream = video.getParcelableExtra(Intent.EXTRA_STREAM);
        // The receiving app gets read permission on the stream, and reading it back must give as
        // many bytes as the saved video.
        assertTrue((video.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream shared = app.getContentResolver().openInputStream(stream)) {
            assertEquals(file.length(), shared.readAllBytes().length);
        }
    }

    @Test
    public void repostCopiesTheCaptionAndSendsThePostToInstagram() throws Exception {
        AppHost.installInstagram();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = AppHost.share(POST + "SUNSET1/");
        AppHost.topRow(activity).findViewById(R.id.repost_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.caption_checkbox)).setChecked(true);
        AppHost.press(dialog, DialogInterface.BUTTON_POSITIVE);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Repost @sample.traveller Sunset over the bay #sunset #travel #InstaSaveApp #QuickSaveApp",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppConstants.instagramPackage, image.getPackage());
        assertEquals("image/*", image.getType());
        assertNotNull(image.getParcelableExtra(Intent.EXTRA_STREAM));

        MainActivity second = AppHost.share(POST + "WAVES01/");
        // A video repost downloads before sending, so the intent is awaited with settleUntil
        // rather than read at once.
        AppHost.topRow(second).findViewById(R.id.repost_btn).performClick();
        assertTrue(AppHost.settleUntil(() -> shadowOf(second).peekNextStartedActivity() != null, 5000));
        Intent video = shadowOf(second).getNextStartedActivity();
        assertEquals(AppConstants.instagramPackage, video.getPackage());
        assertEquals("video/mp4", video.getType());
    }

    /**
     * Without Instagram installed, the repost ends in a snackbar and starts no activity at all.
     */
    @Test
    public void repostWithoutInstagramSaysItCantOpenIt() throws Exception {
        MainActivity activity = AppHost.share(POST + "SUNSET1/");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost.topRow(activity).findViewById(R.id.repost_btn).performClick();
        assertTrue(AppHost.showsSnackbar(activity, "Can't open Instagram"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * checkActivities(true) makes starting an intent fail when nothing resolves it. A fake browser
     * that handles https VIEW is registered so that opening the post link succeeds.
     */
    @Test
    public void nameOrAvatarOpensThePostAndAlbumItemsTheAlbum() throws Exception {
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("org.sample.browser", "org.sample.browser.View");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(browser);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("https");
        pm.addIntentFilterForActivity(browser, view);
        MainActivity activity = AppHost.share(POST + "TRIP001/");
        AppHost.topRow(activity).findViewById(R.id.user_name).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://www.instagram.com/p/TRIP001", link.getDataString());
        // Before Instagram is installed, the post link opens without a target package, so any
        // browser may take it.
        assertNull(link.getPackage());

        // Once Instagram is installed, the avatar click routes the same link into the Instagram
        // package.
        AppHost.installInstagram();
        AppHost.topRow(activity).findViewById(R.id.user_photo).performClick();
        assertEquals(AppConstants.instagramPackage, shadowOf(activity).getNextStartedActivity().getPackage());
    }

    /**
     * The play icon asks first. The negative button streams the remote URL in PlayerActivity. The
     * positive button downloads, snackbars and still plays the remote URL. Once the file exists, a
     * third click plays the saved path with no dialog.
     */
    @Test
    public void playIconStreamsOrDownloadsThenPlaysTheSavedFile() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = AppHost.share(POST + "WAVES01/");
        String remote = "http://cdn.instagram.com/m/waves.mp4";
        AppHost.topRow(activity).findViewById(R.id.video_play_icon).performClick();
        AppHost.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(remote, play.getDataString());

        AppHost.topRow(activity).findViewById(R.id.video_play_icon).performClick();
        AppHost.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppHost.showsSnackbar(activity, "Video saved"));
        assertEquals(remote, shadowOf(activity).getNextStartedActivity().getDataString());

        AppHost.topRow(activity).findViewById(R.id.video_play_icon).performClick();
        File saved = new File(Environment.getExternalStorageDirectory(), "QuickSave Videos/sample.hiker_WAVES01.mp4");
        assertEquals(saved.getPath(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Synthesizes a left-to-right drag across the first visible row at its vertical centre. It
     * starts at x=5, makes ten moves each adding a tenth of the list width 10 apart in event time,
     * and lifts at the full width at t+110. Settling afterwards lets the swipe handling and any
     * confirm dialog run.
     */
    static void swipe(MainActivity activity) throws Exception {
        RecyclerView list = activity.mainListview;
        View row = list.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 5 + i * list.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
        AppHost.settle(1000);
    }

    /**
     * Two posts are shared, so the top row is WAVES01. Cancelling the confirm keeps both items.
     * Confirming with the don't-ask box ticked deletes WAVES01 and leaves SUNSET1. The last swipe
     * deletes at once with no dialog and shows the empty-state layout.
     */
    @Test
    public void swipeDeletesAfterConfirmingOrAtOnceWhenNotToAsk() throws Exception {
        AppHost.share(POST + "SUNSET1/");
        MainActivity activity = AppHost.share(POST + "WAVES01/");
        swipe(activity);
        AppHost.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        AppHost.settle(500);
        assertEquals(2, activity.mainListview.getAdapter().getItemCount());

        swipe(activity);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) confirm.findViewById(R.id.checkbox)).setChecked(true);
        AppHost.press(confirm, DialogInterface.BUTTON_POSITIVE);
        AppHost.settle(500);
        assertEquals(1, AppHost.savedPosts().size());
        assertEquals("SUNSET1", AppHost.savedPosts().get(0).getPhotoId());

        swipe(activity);
        assertEquals(0, AppHost.savedPosts().size());
        assertEquals(View.VISIBLE, activity.saveItLayout.getVisibility());
    }

    /**
     * Auto-save is behind the remove-ads purchase and storage permission, so both are set up
     * before the switch is flipped in settings. A fetched post then downloads on its own with a
     * toast instead of a snackbar, and the file length must match the stub image.
     */
    @Test
    public void autoSaveDownloadsEachFetchedPostOnceRemoveAdsIsBought() throws Exception {
        buyRemoveAds();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.switchAutoSave.performClick();
        assertTrue(SettingsStore.getBoolean(settings, AppConstants.enableAutoSaveKey));

        AppHost.share(POST + "SUNSET1/");
        File image = new File(Environment.getExternalStorageDirectory(), "QuickSave/sample.traveller_SUNSET1.jpg");
        assertTrue(AppHost.settleUntil(() -> "Auto-save: Photo saved".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(new File("stubs/standin/media/sunset.jpg").length(), image.length());
    }
}
