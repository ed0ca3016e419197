// Stand-in for the Consent SDK's ConsentInformation. There is no consent server: the status lives
// in the app's SharedPreferences, UNKNOWN until a choice is stored, and an update answers with it
// at once, or fails when a publisher id is blank.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {
    private final SharedPreferences preferences;

    private ConsentInformation(Context context) {
        preferences = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    /**
     * Each call here makes a new instance, unlike the Consent SDK, which returns one shared
     * instance. All instances read the same preferences, so the status is still shared.
     */
    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(preferences.getString("status", ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        preferences.edit().putString("status", consentStatus.name()).apply();
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        for (String publisherId : publisherIds) {
            if (publisherId == null || publisherId.trim().isEmpty()) {
                listener.onFailedToUpdateConsentInfo("Blank publisher id");
                return;
            }
        }
        listener.onConsentInfoUpdated(getConsentStatus());
    }
}
