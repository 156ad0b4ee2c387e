/*
 * Robolectric smoke tests for the three secondary screens. They check that settings shows a title
 * and backdrop, that the tutorial has four pages and closes on its button, and that the player
 * passes its intent Uri on to its video view.
 */
package pelrafen.tool.instasave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void settingsOpenWithTitleAndBackdrop() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The backdrop image may load after setup, so pending work is settled before the drawable
        // is checked.
        AppHost.settle(1500);
        assertFalse(TextUtils.isEmpty(activity.collapsingToolbar.getTitle()));
        assertNotNull(((ImageView) activity.findViewById(R.id.setting_backdrop)).getDrawable());
    }

    @Test
    public void tutorialShowsFourPagesAndGotItCloses() {
        ShowcaseActivity activity = Robolectric.buildActivity(ShowcaseActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.showcase_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        activity.findViewById(R.id.gotit_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playerHandsItsUriToTheVideoView() {
        Uri video = Uri.parse("file:///sdcard/QuickSave Videos/author_1.mp4");
        // The player reads the video from the intent data. The content_type extra is passed as the
        // caller sends it.
        Intent intent = new Intent(Intent.ACTION_VIEW, video).putExtra("content_type", 3);
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        assertEquals(video.toString(), shadowOf(activity.videoView).getVideoURIString());
    }
}
