/*
 * Tests the rating prompt opened by app launches. The first 13 launches open nothing, and the 14th
 * opens a dialog naming the app. Each of its three buttons then changes what later launches do.
 * Consent is stored as PERSONALIZED before each test, so the consent form never opens and any new
 * dialog after a launch is the rating prompt.
 */
package com.zendavio.speedmaster.fastoptimizer.internetspeedsimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RateAppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void consentAlreadyGiven() {
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.PERSONALIZED);
    }

    /** Launches the app and returns the dialog that this launch opened, if any. */
    private static AlertDialog launch() throws Exception {
        // Comparing by identity separates a dialog opened by this launch from one left by an
        // earlier launch. It returns null when nothing new opened.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        LaunchTest.launch();
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        return latest != before ? latest : null;
    }

    private static AlertDialog fourteenthLaunch() throws Exception {
        // Launches 1 to 13 must each open nothing. The 14th is returned to the caller.
        for (int launch = 1; launch < 14; launch++)
            assertNull(launch());
        return launch();
    }

    private static void click(AlertDialog prompt, int button) {
        // The ids are looked up in the dialog's own layout, and every button must dismiss it.
        prompt.findViewById(button).performClick();
        assertFalse(prompt.isShowing());
    }

    @Test
    public void promptShowsFromTheFourteenthLaunchAndLaterStartsTheCountAgain() throws Exception {
        AlertDialog prompt = fourteenthLaunch();
        String text = ((TextView) prompt.findViewById(R.id.ratemyapp_dialog_info)).getText().toString();
        assertTrue(text, text.contains(app.getString(R.string.app_name)));
        click(prompt, R.id.ratemyapp_dialog_later_button);
        // After Later, the 15th launch opens no prompt and no store page was started.
        assertNull(launch());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void acceptOpensTheStoreAndStopsThePrompt() throws Exception {
        click(fourteenthLaunch(), R.id.ratemyapp_dialog_accept_button);
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The store intent uses the market scheme with this app's package name as the id.
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        assertNull(launch());
    }

    @Test
    public void cancelStopsThePrompt() throws Exception {
        click(fourteenthLaunch(), R.id.ratemyapp_dialog_cancel_button);
        // Like accept, cancel leaves the next launch without a prompt.
        assertNull(launch());
    }
}
