/*
 * Tests that the manifest's launcher entry opens MainActivity, that its two buttons start the
 * analyzer and tips screens, and that the tips OK button finishes its screen. The start and launch
 * helpers are shared with the other tests and StartApp, so every screen they open is reached
 * through intent resolution as on a device.
 */
package com.zendavio.speedmaster.fastoptimizer.internetspeedsimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** Starts the activity that the intent resolves to through the manifest, as Android does. */
    static Activity start(Intent intent) throws ClassNotFoundException {
        // resolveActivity returns null when no manifest entry matches, so a wrong intent filter
        // makes the next line throw NullPointerException.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> type = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume. The returned screen is
        // visible and its onCreate work, such as the consent request, has already run.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that the manifest declares as the launcher. */
    static Activity launch() throws ClassNotFoundException {
        // setPackage keeps launcher entries of other installed packages from matching.
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    @Test
    public void launcherShowsButtonsThatOpenAnalyzerAndTips() throws Exception {
        Activity main = launch();
        assertTrue(main instanceof MainActivity);

        main.findViewById(R.id.analyzer_button).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so the second check
        // sees only the tips intent.
        assertEquals(NetworkAnalyzerActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.tips_button).performClick();
        assertEquals(UsefulTipsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void okClosesTips() {
        UsefulTipsActivity tips = Robolectric.buildActivity(UsefulTipsActivity.class).setup().get();
        tips.findViewById(R.id.okbutton).performClick();
        assertTrue(tips.isFinishing());
    }
}
