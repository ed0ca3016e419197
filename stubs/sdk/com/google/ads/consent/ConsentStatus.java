// Stand-in for the Consent SDK's ConsentStatus, which no public registry serves.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
