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

import standin.PostServer;

/**
 * The README's start command: with the stand-in server running, launches MainActivity as the
 * launcher does, shares each link of -Dlinks to it as the share sheet does, lets the fetches
 * finish, prints what the screen shows and writes a screenshot (-Dscreenshot, default
 * target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        PostServer server = PostServer.startDefault().useAsProxy();
        Activity activity = AppHost.start(AppHost.launcherIntent()).get();
        AppHost.settle(2000);
        for (String link : System.getProperty("links", "").trim().split("\\s+")) {
            if (link.isEmpty()) continue;
            System.out.println("== shared: " + link);
            activity = AppHost.start(AppHost.shareIntent(link)).get();
            AppHost.settle(2000);
        }
        print(activity);
        server.stop();
    }

    static void print(Activity activity) throws Exception {
        System.out.println("== screen: " + activity.getClass().getSimpleName());
        printViews(activity.getWindow().getDecorView(), "  ");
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
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("== started: " + next);
        }

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = System.getProperty("screenshot", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file);
    }

    private static void printViews(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String name = view.getClass().getSimpleName();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + name + ": " + ((TextView) view).getText());
        } else if (view instanceof Checkable) {
            System.out.println(indent + name + ": " + (((Checkable) view).isChecked() ? "on" : "off"));
        } else if (view.getId() != View.NO_ID && !(view instanceof ViewGroup)) {
            System.out.println(indent + name + " " + view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printViews(group.getChildAt(i), indent);
        }
    }
}
