/*
 * Tests that the app turns Instagram post links into saved posts, whichever way a link arrives:
 * shared text, the clipboard at launch, the clipboard while the screen is open, or the clipboard
 * service. Each test reads the result through MainActivity.photoList, the rows on screen, the JSON
 * in the preferences and the local server's request log. Together these check fetching, parsing,
 * ordering and storage.
 */
package pelrafen.tool.instasave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.List;

import pelrafen.tool.instasave.helper.SettingsStore;
import pelrafen.tool.instasave.model.InstaPhoto;
import pelrafen.tool.instasave.service.InstasaveClipboardService;
import standin.PostServer;

public class FetchTest extends HostedTest {

    @Test
    public void sharedLinksAddPostsAtTheTopAndKeepThem() throws Exception {
        // The link sits inside other text and carries a query string, so the test also expects the
        // app to pick the post id out of a longer message.
        MainActivity activity = AppHost.share("Look at this https://www.instagram.com/p/SUNSET1/?igshid=MzRlODBiNWFlZA==");
        InstaPhoto post = MainActivity.photoList.get(0);
        assertEquals("sample.traveller", post.getAuthorName());
        assertEquals("Sunset over the bay #sunset #travel", post.getCaption());
        assertEquals("http://cdn.instagram.com/m/avatar_traveller.png", post.getProfilePhoto());
        assertEquals("sample.traveller", ((TextView) AppHost.topRow(activity).findViewById(R.id.user_name)).getText());
        // A photo post keeps the play icon hidden; the video post shared below shows it.
        assertEquals(View.GONE, AppHost.topRow(activity).findViewById(R.id.video_play_icon).getVisibility());
        // The guideline layout is hidden once the list holds a post.
        assertEquals(View.GONE, activity.saveItLayout.getVisibility());
        assertEquals("SUNSET1", AppHost.savedPosts().get(0).getPhotoId());

        activity = AppHost.share(POST + "WAVES01/");
        assertEquals("http://cdn.instagram.com/m/waves.mp4", MainActivity.photoList.get(0).getVideoUrl());
        assertEquals(View.VISIBLE, AppHost.topRow(activity).findViewById(R.id.video_play_icon).getVisibility());

        // Sharing SUNSET1 again keeps two saved posts but moves SUNSET1 back to the top. The media
        // count still rises with every share, reaching 3.
        AppHost.share(POST + "SUNSET1/");
        assertEquals(2, AppHost.savedPosts().size());
        assertEquals("SUNSET1", AppHost.savedPosts().get(0).getPhotoId());
        assertEquals(3, SettingsStore.getMediaCount(activity));
    }

    @Test
    public void albumAddsOneRowPerItem() throws Exception {
        AppHost.share(POST + "TRIP001/");
        List<InstaPhoto> saved = AppHost.savedPosts();
        // The album TRIP001 yields one saved row per item, three in all, with FOREST1 first. The
        // last item, a video, carries the album's id and caption.
        assertEquals(3, saved.size());
        assertEquals("FOREST1", saved.get(0).getPhotoId());
        assertEquals("image", saved.get(1).getType());
        assertEquals("video", saved.get(2).getType());
        assertEquals("http://cdn.instagram.com/m/surf.mp4", saved.get(2).getVideoUrl());
        assertEquals("TRIP001", saved.get(2).getAlbumId());
        assertEquals("Weekend trip: forest, lake and surf #forest #lake", saved.get(2).getCaption());
    }

    @Test
    public void unknownPostShowsFailureAndAddsNothing() throws Exception {
        // AppHost.share is not used because no row ever appears here, and share would wait out its
        // full timeout.
        MainActivity activity = AppHost.<MainActivity>start(AppHost.shareIntent(POST + "MISSING/")).get();
        assertTrue(AppHost.showsSnackbar(activity, "Save photo failed"));
        assertTrue(MainActivity.photoList.isEmpty());
        assertEquals(View.VISIBLE, activity.saveItLayout.getVisibility());

        // shareIntent(null) still adds a null text extra, so the extra is removed to test an
        // intent with no text at all.
        Intent noText = AppHost.shareIntent(null);
        noText.removeExtra(Intent.EXTRA_TEXT);
        activity = AppHost.<MainActivity>start(noText).get();
        assertEquals(View.VISIBLE, activity.saveItLayout.getVisibility());
    }

    @Test
    public void linkOnTheClipboardAtLaunchIsFetched() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", POST + "WAVES01/"));
        // The clip is set before the activity starts, so this tests reading the clipboard at
        // launch rather than reacting to a change.
        AppHost.<MainActivity>start(AppHost.launcherIntent());
        assertTrue(AppHost.settleUntil(() -> AppHost.savedPosts().size() == 1, 3000));
        assertEquals("WAVES01", MainActivity.photoList.get(0).getPhotoId());
    }

    @Test
    public void copiedLinkIsFetchedOnceAndNotAfterTheScreenCloses() throws Exception {
        ActivityController<MainActivity> screen = AppHost.start(AppHost.launcherIntent());
        MainActivity activity = screen.get();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://www.instagram.com/p/SUNSET1/"));
        AppHost.settle(1500);
        assertEquals("SUNSET1", MainActivity.photoList.get(0).getPhotoId());

        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://www.instagram.com/p/SUNSET1/"));
        AppHost.settle(500);
        // Copying the same link again must not fetch it a second time: the server log holds
        // exactly one request for that page.
        assertEquals(1, Collections.frequency(server.requests, "/p/SUNSET1/"));

        // After destroy the screen must stop listening, so no request for WAVES01 reaches the
        // server.
        screen.pause().stop().destroy();
        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://www.instagram.com/p/WAVES01/"));
        AppHost.settle(1000);
        assertFalse(server.requests.contains("/p/WAVES01/"));
    }

    @Test
    public void serverFetchWhenVersionSaysSoWithPageFallback() throws Exception {
        server.stop();
        // The server restarts with a version file whose use_server_fetch is true, and the app must
        // pick this up during launch.
        server = new PostServer(new File("stubs/standin"),
                AppHost.versionFile("\"use_server_fetch\": false", "\"use_server_fetch\": true")).useAsProxy();

        MainActivity activity = AppHost.<MainActivity>start(AppHost.launcherIntent()).get();
        AppHost.settle(2000);
        assertTrue(SettingsStore.getUseServerFetch(activity));

        AppHost.share(POST + "WAVES01/");
        // For this video the app asks only the server endpoint and never loads the post page.
        assertTrue(server.requests.contains("/savebyid/WAVES01"));
        assertFalse(server.requests.contains("/p/WAVES01/"));
        assertEquals("video", MainActivity.photoList.get(0).getType());
        assertEquals("sample.hiker", MainActivity.photoList.get(0).getAuthorName());

        AppHost.share(POST + "TRIP001/");
        assertTrue(server.requests.contains("/savebyid/TRIP001"));
        // For the album both requests appear, so the post page is also fetched after the server
        // answer. The saved count reaches 4: WAVES01 plus the three album items.
        assertTrue(server.requests.contains("/p/TRIP001/"));
        assertEquals(4, AppHost.savedPosts().size());
    }

    @Test
    public void clipboardServiceSavesCopiedLinksUntilItStops() throws Exception {
        ServiceController<InstasaveClipboardService> service =
                Robolectric.buildService(InstasaveClipboardService.class).create().startCommand(0, 1);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://instagram.com/p/TRIP001/"));
        AppHost.settle(1500);
        List<InstaPhoto> saved = AppHost.savedPosts();
        assertEquals(3, saved.size());
        assertEquals("sample.traveller", saved.get(0).getAuthorName());
        assertEquals(3, SettingsStore.getMediaCount(RuntimeEnvironment.getApplication()));
        assertEquals("Photo saved", ShadowToast.getTextOfLatestToast());

        // Once destroyed, the service must not fetch newly copied links.
        service.destroy();
        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://instagram.com/p/SUNSET1/"));
        AppHost.settle(1000);
        assertFalse(server.requests.contains("/p/SUNSET1/"));
    }
}
