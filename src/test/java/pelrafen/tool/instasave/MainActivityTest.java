/*
 * Checks first-launch behaviour without HostedTest, so the showcase flag starts unset. The first
 * launch shows the guideline, opens ShowcaseActivity and stores a first-open time; a second launch
 * opens nothing.
 */
package pelrafen.tool.instasave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pelrafen.tool.instasave.download.AppConstants;
import pelrafen.tool.instasave.helper.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstLaunchShowsGuidelineAndOpensTutorialOnce() throws Exception {
        MainActivity first = AppHost.<MainActivity>start(AppHost.launcherIntent()).get();
        assertEquals(View.VISIBLE, first.findViewById(R.id.guideline_layout).getVisibility());
        Intent tutorial = shadowOf(first).getNextStartedActivity();
        assertEquals(ShowcaseActivity.class.getName(), tutorial.getComponent().getClassName());
        assertTrue(SettingsStore.getLong(first, AppConstants.firstTimeAppOpenKey) > 0);

        MainActivity second = AppHost.<MainActivity>start(AppHost.launcherIntent()).get();
        // The second launch starts no activity, so the flag must have been saved during the first
        // one.
        assertNull(shadowOf(second).getNextStartedActivity());
    }
}
