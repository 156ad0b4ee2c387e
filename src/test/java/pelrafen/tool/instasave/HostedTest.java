/*
 * Base for tests that need a running local post server and fresh app state. Before each test it
 * clears static fields, starts the server as the app's proxy and marks the showcase as seen, so
 * launches go straight to the main screen. Afterwards it stops the server and undoes remote
 * config, the purchase flag and the statics, so no test sees another test's state.
 */
package pelrafen.tool.instasave;

import android.app.Application;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import pelrafen.tool.instasave.billing.BillingHelper;
import pelrafen.tool.instasave.download.AppConstants;
import pelrafen.tool.instasave.helper.SettingsStore;
import standin.PostServer;

/** Tests of an app already past its tutorial, with the stand-in server running. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {

    /**
     * Plain http with www, so these links differ in scheme from instagramPostUrlPrefix as
     * newProcess sets it.
     */
    static final String POST = "http://www.instagram.com/p/";
    PostServer server;
    Application app;

    @Before
    public void startHost() throws Exception {
        AppHost.newProcess();
        server = PostServer.startDefault().useAsProxy();
        app = RuntimeEnvironment.getApplication();
        SettingsStore.putBoolean(app, AppConstants.showcaseShownKey, true);
    }

    @After
    public void stopHost() {
        server.stop();
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
        BillingHelper.setPurchasedForTest("instasave_remove_ads", false);
        AppHost.newProcess();
    }

    /** Marks remove-ads bought in the billing stand-in and lets the app learn it. */
    MainActivity buyRemoveAds() throws Exception {
        BillingHelper.setPurchasedForTest("instasave_remove_ads", true);
        MainActivity main = AppHost.<MainActivity>start(AppHost.launcherIntent()).get();
        // Waits up to 3 s for the app to record the purchase in its settings, and fails the test
        // otherwise.
        assertTrue(AppHost.settleUntil(() -> SettingsStore.getBoolean(main, AppConstants.removeAdsPurchasedKey), 3000));
        return main;
    }
}
