package pelrafen.tool.instasave;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import pelrafen.tool.instasave.model.InstaPhoto;
import standin.PostServer;

/**
 * The README's start command: with the stand-in server running, launches MainActivity as the
 * launcher does, shares each link of -Dlinks to it as the share sheet does, lets the fetches
 * finish, printing each snackbar as it shows, then prints what the screen shows (and the main
 * list's rows) and writes a screenshot (-Dscreenshot, default target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        PostServer server = PostServer.startDefault().useAsProxy();
        Activity activity = AppHost.start(AppHost.launcherIntent()).get();
        settlePrintingSnackbars(activity);
        // Splitting on runs of whitespace after trim(): -Dlinks=" a  b" gives "a" and "b", while
        // an unset or blank property gives one empty string, which the next line skips.
        for (String link : System.getProperty("links", "").trim().split("\\s+")) {
            if (link.isEmpty()) continue;
            System.out.println("== shared: " + link);
            activity = AppHost.start(AppHost.shareIntent(link)).get();
            settlePrintingSnackbars(activity);
        }
        print(activity);
        server.stop();
    }

    /** Lets the activity's work finish, printing each snackbar it shows meanwhile. */
    private static void settlePrintingSnackbars(Activity activity) throws Exception {
        // This is a one-element array because the lambda can't assign a local. It holds the last
        // text read, so a snackbar seen on many polls prints once, and once it is gone (null) the
        // same text showing again prints again.
        String[] shown = {null};
        AppHost.settleUntil(() -> {
            String text = AppHost.snackbarText(activity);
            if (text != null && !text.equals(shown[0])) System.out.println("== snackbar: " + text);
            shown[0] = text;
            // This is never true, so the check only watches for snackbars and never ends the
            // settle itself.
            return false;
        }, 2000);
    }

    static void print(Activity activity) throws Exception {
        System.out.println("== screen: " + activity.getClass().getSimpleName());
        printViews(activity.getWindow().getDecorView(), "  ");
        if (activity instanceof MainActivity) {
            System.out.println("== list: " + MainActivity.photoList.size() + " rows");
            for (InstaPhoto post : MainActivity.photoList) {
                System.out.println("  " + post.getPhotoId() + (post.getAlbumId() != null ? " (album " + post.getAlbumId() + ")" : "")
                        + ", " + post.getType() + ", by " + post.getAuthorName());
            }
        }
        // The latest dialog may already have been dismissed, hence the isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printViews(dialog.getWindow().getDecorView(), "  ");
        }
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("== toasts shown: " + ShadowToast.shownToastCount() + ", the last: "
                    + ShadowToast.getTextOfLatestToast());
        }
        Intent next;
        // Each call takes the next intent off the shadow's queue, so the loop prints every start
        // once and leaves the queue empty.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("== started: " + next);
        }

        View root = activity.getWindow().getDecorView();
        // This needs a laid-out decor view, since Bitmap.createBitmap throws
        // IllegalArgumentException when the width or height is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = System.getProperty("screenshot", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file);
    }

    private static void printViews(View view, String indent) {
        // An invisible or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        String name = view.getClass().getSimpleName();
        // Text is checked first, so a CheckBox or Switch with a label prints the label, not its
        // state; only one with empty text reaches the on/off branch.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + name + ": " + ((TextView) view).getText());
        } else if (view instanceof Checkable) {
            System.out.println(indent + name + ": " + (((Checkable) view).isChecked() ? "on" : "off"));
        } else if (view.getId() != View.NO_ID && !(view instanceof ViewGroup)) {
            // getResourceEntryName throws Resources.NotFoundException for an id that isn't a
            // resource, such as one from View.generateViewId.
            System.out.println(indent + name + " " + view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children get the same indent, so the dump is flat and shows no nesting.
            for (int i = 0; i < group.getChildCount(); i++) printViews(group.getChildAt(i), indent);
        }
    }
}
