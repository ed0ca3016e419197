/*
 * Checks that ad requests follow the stored consent choice. With NON_PERSONALIZED stored, the
 * analyzer's banner and interstitial requests carry the npa extra "1". The interstitial shows and
 * reloads on every third analyzer start. The consent dialog opened by the first launch stores
 * whichever button is clicked and stays closed on the next launch. Consent is kept in shared
 * preferences and the interstitial counter in MainActivity's statics, so the tests set or reset
 * both before acting.
 */
package com.zendavio.speedmaster.fastoptimizer.internetspeedsimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsAndConsentTest {
    /**
     * Reads npa from the bundle stored for the AdMob adapter. It throws NullPointerException when
     * no bundle was added under that class.
     */
    private static String npa(AdRequest request) {
        return request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa");
    }

    @Test
    public void interstitialShowsOnEveryThirdStartAndReloadsWithConsent() throws Exception {
        // Both URL settings point at this machine, at a closed port: the speed tasks fail at once.
        NetworkAnalyzerTest.startStandIn().stop(0);
        // Set before the activity is built, because the banner request already carries npa right
        // after setup. That shows the activity reads the status while it is being created.
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        NetworkAnalyzerActivity activity = Robolectric.buildActivity(NetworkAnalyzerActivity.class).setup().get();
        assertEquals("1", npa(((AdView) activity.findViewById(R.id.adView)).getAdRequest()));
        // interstitialAd is private, so reflection is the way to reach the instance the activity
        // shows. This string must follow any rename of that field.
        Field field = NetworkAnalyzerActivity.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        InterstitialAd interstitial = (InterstitialAd) field.get(activity);
        AdRequest first = interstitial.getAdRequest();
        assertTrue(interstitial.isLoaded());
        assertEquals("1", npa(first));

        View start = activity.findViewById(R.id.startAnalyzer);
        // Clicks 1 and 2 move the counter to 2 and 3 and keep the first request, so no ad was
        // shown. pass(24) covers the 12 s download and 12 s upload steps of a run, so the next
        // click starts a fresh run.
        for (int click = 1; click <= 2; click++) {
            start.performClick();
            NetworkAnalyzerTest.pass(24);
            assertEquals(click + 1, MainActivity.interstitialCounter);
            assertSame(first, interstitial.getAdRequest());
        }
        // With the counter at 3, this click resets it to 1. Because show() calls onAdClosed at
        // once, a fresh request is already loaded and still carries npa.
        start.performClick();
        assertEquals(1, MainActivity.interstitialCounter);
        assertNotSame(first, interstitial.getAdRequest());
        assertTrue(interstitial.isLoaded());
        assertEquals("1", npa(interstitial.getAdRequest()));
    }

    /** Launches the app, which shows the consent form, and clicks one of its buttons. */
    private static AlertDialog choose(int button) throws Exception {
        LaunchTest.launch();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        form.getButton(button).performClick();
        // pass(0) runs what the click posted to the main looper, so the stored status is in place
        // before the next launch.
        NetworkAnalyzerTest.pass(0);
        return form;
    }

    @Test
    public void nonPersonalizedChoiceIsStoredAndAsksForNpa() throws Exception {
        AlertDialog form = choose(DialogInterface.BUTTON_NEGATIVE);
        Activity next = LaunchTest.launch();
        // The second launch opened no new dialog, so the latest is still the first form: once a
        // status is stored, no form appears.
        assertSame(form, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(next).getConsentStatus());
        assertEquals("1", AdConsentHelper.buildAdRequestExtras(next).getString("npa"));
    }

    @Test
    public void personalizedChoiceGivesNoExtras() throws Exception {
        choose(DialogInterface.BUTTON_POSITIVE);
        Activity next = LaunchTest.launch();
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(next).getConsentStatus());
        // A personalized choice leaves the extras bundle empty, with no npa key at all.
        assertTrue(AdConsentHelper.buildAdRequestExtras(next).isEmpty());
    }
}
