/*
 * Robolectric unit tests for the pure rules the download and share code uses. They cover pulling
 * post links and ids out of text, building and comparing file names, the hour difference, trimming
 * hashtags, stamping the repost strip onto a photo, and sizing PhotoFitView. Each test calls the
 * helper directly and checks worked values.
 */
package pelrafen.tool.instasave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import pelrafen.tool.instasave.download.PhotoUtils;
import pelrafen.tool.instasave.download.ShareUtils;
import pelrafen.tool.instasave.model.InstaPhoto;
import pelrafen.tool.instasave.view.PhotoFitView;

/** The rules the jobs rest on: links, names, hashtags, the repost strip and the photo's height. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * The link is returned as matched, with or without a scheme and keeping a trailing slash, and
     * text with no link gives "". The id is the segment after /p/ up to the next slash, and a
     * non-Instagram URL gives "".
     */
    @Test
    public void linksGiveThePostLinkAndItsId() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        assertEquals("https://www.instagram.com/p/AB_c1/", activity.extractPostUrl("See https://www.instagram.com/p/AB_c1/ now"));
        assertEquals("instagram.com/p/XYZ", activity.extractPostUrl("instagram.com/p/XYZ"));
        assertEquals("", activity.extractPostUrl("nothing here"));
        assertEquals("AB_c1", PhotoUtils.extractPostId("https://www.instagram.com/p/AB_c1/"));
        assertEquals("ABC", PhotoUtils.extractPostId("http://instagram.com/p/ABC/extra"));
        assertEquals("", PhotoUtils.extractPostId("http://example.com/ABC"));
    }

    /**
     * Without an author the name is id plus extension ("123.jpg"); with one it is author_id
     * ("user_123.mp4"). Names compare by last path segment ignoring case and host, and a null name
     * never matches.
     */
    @Test
    public void filesAreNamedByAuthorAndIdAndComparedByName() {
        InstaPhoto photo = new InstaPhoto();
        photo.setPhotoId("123");
        assertEquals("123.jpg", PhotoUtils.buildFileName(photo, ".jpg"));
        photo.setAuthorName("user");
        assertEquals("user_123.mp4", PhotoUtils.buildFileName(photo, ".mp4"));
        assertTrue(PhotoUtils.isSameFileName("http://a/m/Photo.JPG", "http://b/x/photo.jpg"));
        assertFalse(PhotoUtils.isSameFileName(null, "photo.jpg"));
        // 5400000 is 1.5 hours, and the result 1 shows the fraction is dropped.
        assertEquals(1, PhotoUtils.hoursBetween(0, 5400000));
    }

    /**
     * With 30 tags the two last ones are cut, so exactly 28 '#' remain and the text ends at
     * #tag28. Counting '#' by the length difference after removing them avoids parsing. A caption
     * under the limit is returned unchanged.
     */
    @Test
    public void hashtagsAreTrimmedFromTheEndTo28() {
        StringBuilder caption = new StringBuilder("Trip");
        for (int i = 1; i <= 30; i++) caption.append(" #tag").append(i);
        String trimmed = PhotoUtils.trimHashtags(caption.toString());
        assertEquals(28, trimmed.length() - trimmed.replace("#", "").length());
        assertTrue(trimmed.endsWith("#tag28"));
        assertEquals("Few #tags", PhotoUtils.trimHashtags("Few #tags"));
    }

    /**
     * The short side of a 1080x1350 photo is 1080, and a fifteenth of it is 72. The 200x40 strip
     * is scaled to 72 high and 200*72/40 = 360 wide, in the bottom-left corner. So x 359 and y
     * 1278 are red, while x 361 and y 1276 stay clear. The source photo stays blank, showing a new
     * bitmap is returned.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void repostStripIsScaledToAFifteenthOfTheShortSide() {
        Bitmap photo = Bitmap.createBitmap(1080, 1350, Bitmap.Config.ARGB_8888);
        Bitmap strip = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
        strip.eraseColor(Color.RED);
        Bitmap reposted = ShareUtils.applyWatermark(photo, strip);
        assertEquals(Color.RED, reposted.getPixel(359, 1349));
        assertEquals(Color.RED, reposted.getPixel(0, 1350 - 72));
        assertEquals(0, reposted.getPixel(361, 1349));
        assertEquals(0, reposted.getPixel(0, 1350 - 74));
        assertEquals(0, photo.getPixel(0, 1349));
    }

    /**
     * At an exact width of 1080, a 640x800 drawable keeps its 4:5 aspect, so the height is
     * 1080*800/640 = 1350.
     */
    @Test
    public void photoTakesItsWidthAndKeepsItsAspect() {
        PhotoFitView view = new PhotoFitView(RuntimeEnvironment.getApplication());
        view.setImageDrawable(new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
                Bitmap.createBitmap(640, 800, Bitmap.Config.ARGB_8888)));
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals(1080, view.getMeasuredWidth());
        assertEquals(1350, view.getMeasuredHeight());
    }
}
