/*
 * Handles ad consent through the Google consent SDK. requestConsent asks for the current status
 * for the publisher id held in resources. Only when that status comes back UNKNOWN does it build
 * and load a consent form, which is shown as soon as it has loaded. buildAdRequestExtras turns the
 * stored status into the extras bundle that ad requests elsewhere attach for the AdMob adapter.
 * Failures in the update, the privacy policy URL or the form are only logged under the GDPR tag.
 */
package com.zendavio.speedmaster.fastoptimizer.internetspeedsimulator;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

public class AdConsentHelper {

    /**
     * Returns a new bundle on each call. It holds npa set to 1 only for NON_PERSONALIZED, and is
     * empty for PERSONALIZED or UNKNOWN, so those requests carry no npa extra.
     */
    public static Bundle buildAdRequestExtras(Activity activity) {
        Bundle extras = new Bundle();

        ConsentInformation consentInformation = ConsentInformation.getInstance(activity);
        if (consentInformation.getConsentStatus().equals(ConsentStatus.NON_PERSONALIZED)) {
            extras.putString("npa", "1");
        }

        return extras;
    }

    public static void requestConsent(Activity activity) {
        ConsentInformation consentInformation = ConsentInformation.getInstance(activity);
        // The update is asked for a single publisher id, read from string resources.
        String[] publisherIds = { activity.getResources().getString(R.string.publisher_id) };
        // The result arrives through the listener: a status other than UNKNOWN shows no form, and
        // a failure only logs the description.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                if (consentStatus == ConsentStatus.UNKNOWN)
                    new ConsentFormHelper(activity).showConsentForm();
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                Log.e("GDPR", errorDescription);
            }
        });
    }

    private static class ConsentFormHelper {
        private Activity activity;
        private ConsentForm consentForm;

        private ConsentFormHelper(Activity activity) {
            this.activity = activity;
        }

        /**
         * Returns null when the resource string is not a valid URL, and that null is still passed
         * to the form builder.
         */
        private URL buildPrivacyPolicyUrl(Activity activity) {
            URL url = null;
            try {
                url = new URL(activity.getResources().getString(R.string.privacy_policy_url));
            } catch (MalformedURLException e) {
                Log.e("GDPR", e.getMessage());
            }
            return url;
        }

        private void showConsentForm() {
            ConsentForm.Builder consentFormBuilder = new ConsentForm.Builder(activity, buildPrivacyPolicyUrl(activity));
            consentFormBuilder.withPersonalizedAdsOption();
            consentFormBuilder.withNonPersonalizedAdsOption();
            consentFormBuilder.withListener(new ConsentFormListener() {
                @Override
                public void onConsentFormLoaded() {
                    // Consent form loaded successfully.
                    consentForm.show();
                }

                @Override
                public void onConsentFormError(String errorDescription) {
                    // Consent form failed to load.
                    Log.e("GDPR", errorDescription);
                }

                @Override
                public void onConsentFormOpened() {/* Consent form open */}

                @Override
                public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                    // Consent form was closed.
                    Log.e("GDPR", "Status : " + consentStatus);
                }
            });

            // consentForm must be assigned before load is called, because onConsentFormLoaded
            // shows the form through this field.
            consentForm = consentFormBuilder.build();
            consentForm.load();
        }
    }
}
