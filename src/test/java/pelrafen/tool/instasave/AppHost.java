/*
 * Test helpers that drive the app's activities under Robolectric the way the system would. Intents
 * are resolved from the manifest instead of being built by class, and start runs the full setup so
 * the activity is resumed and visible. The settle methods pump the main looper in 20 ms steps
 * while real background threads finish. newProcess resets static state between tests, and
 * savedPosts and snackbarText read back what the app stored or showed.
 */
package pelrafen.tool.instasave;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.google.gson.Gson;

import pelrafen.tool.instasave.download.AppConstants;
import pelrafen.tool.instasave.model.InstaPhoto;
import pelrafen.tool.instasave.model.InstatPhotoList;

/** Starts the app's activities in Robolectric as Android does, and lets them settle. */
public class AppHost {

    /** The launcher's intent, resolved from the manifest. */
    public static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        // Returns null if the manifest declares no launcher activity, and start would then fail on
        // getComponent.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** A text shared to the app as the share sheet does it, resolved from the manifest. */
    public static Intent shareIntent(String text) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                .setPackage(context.getPackageName());
        // resolveActivity returns null when no activity in this package accepts a text/plain
        // ACTION_SEND, so this line then throws a NullPointerException. Setting the package keeps
        // matching activities of other apps out.
        ActivityInfo target = context.getPackageManager().resolveActivity(intent, 0).activityInfo;
        return intent.setClassName(target.packageName, target.name);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
        // The class is loaded from the resolved component's name, so the caller's T must match it
        // or the cast fails where the result is used.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup drives create, start, post-create, resume and visible, so the activity is fully on
        // screen when it is returned.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Installs a package of Instagram's name in the host, with a launcher and https links. */
    public static void installInstagram() {
        ComponentName main = new ComponentName(AppConstants.instagramPackage, AppConstants.instagramPackage + ".Main");
        PackageInfo info = new PackageInfo();
        info.packageName = AppConstants.instagramPackage;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("https");
        pm.addIntentFilterForActivity(main, view);
    }

    /** Resets what the app keeps in static fields, as a new process would. */
    public static void newProcess() {
        // Static fields outlive an activity in the same JVM. Without this reset, a version or
        // price fetched in one test would leak into the next.
        MainActivity.remoteVersion = null;
        MainActivity.priceText = null;
        AppConstants.interstitialFrequency = 6;
        AppConstants.adsEnabled = true;
        AppConstants.instagramPostUrlPrefix = "https://www.instagram.com/p/";
    }

    /** A copy of the stand-in server's version.json with some values replaced. */
    public static File versionFile(String... replacements) throws Exception {
        String json = new String(Files.readAllBytes(new File("stubs/standin/version.json").toPath()), StandardCharsets.UTF_8);
        // Replacements come in pairs, the old text and then the new text; an odd count throws
        // ArrayIndexOutOfBoundsException on the last one. Each is a plain text replace, so a
        // target that is missing from the file silently changes nothing.
        for (int i = 0; i < replacements.length; i += 2) json = json.replace(replacements[i], replacements[i + 1]);
        File file = File.createTempFile("version", ".json");
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Shares a link to the app and waits until its post's row shows its picture. */
    public static MainActivity share(String link) throws Exception {
        MainActivity activity = AppHost.<MainActivity>start(shareIntent(link)).get();
        // Waits for no pending downloads, at least one list row and the top row's picture decoded
        // as a BitmapDrawable. The activity is returned even if the 5 s run out first, which
        // leaves the caller's assertions to fail.
        settleUntil(() -> MainActivity.pendingDownloads == 0 && activity.mainListview.getChildCount() > 0
                && ((ImageView) topRow(activity).findViewById(R.id.insta_photo)).getDrawable() instanceof BitmapDrawable, 5000);
        return activity;
    }

    public static View topRow(MainActivity activity) {
        // Throws a NullPointerException if no view holder is laid out at position 0 yet.
        return activity.mainListview.findViewHolderForAdapterPosition(0).itemView;
    }

    /** The posts saved in the preferences, newest first. */
    public static List<InstaPhoto> savedPosts() {
        String json = RuntimeEnvironment.getApplication()
                .getSharedPreferences(AppConstants.preferenceFileName, Context.MODE_PRIVATE)
                .getString(AppConstants.stringPrefsName, "");
        InstatPhotoList saved = new Gson().fromJson(json, InstatPhotoList.class);
        // An empty or missing preference parses to null, which is read as no saved posts.
        return saved == null ? new ArrayList<InstaPhoto>() : saved.list;
    }

    /** The text of the snackbar the activity shows, or null. */
    public static String snackbarText(Activity activity) {
        View text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    /** Presses a dialog's button; its listener runs from the main looper. */
    public static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling here lets the caller see the listener's effects without settling first.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the activity shows a snackbar with this text within a few seconds. */
    public static boolean showsSnackbar(Activity activity, String text) throws Exception {
        return settleUntil(() -> text.equals(snackbarText(activity)), 5000);
    }

    /** Runs the main looper while background work (fetches, billing, downloads) goes on. */
    public static void settle(long millis) throws Exception {
        settleUntil(() -> false, millis);
    }

    /** Runs the main looper, its clock keeping pace, until done holds or the time is up. */
    public static boolean settleUntil(Callable<Boolean> done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Each round advances the looper clock by 20 ms and also sleeps 20 ms of real time.
            // This keeps postDelayed timers roughly in step with threads that run on real time;
            // 1500 ms allows at most about 75 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.call()) return true;
            Thread.sleep(20);
        }
        return false;
    }
}
