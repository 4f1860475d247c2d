package com.belsato.ad;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the ad-consent manager, which wraps Google's User Messaging Platform SDK. That SDK
 * is not served here, so there is no consent form: gathering completes at once without an error,
 * no privacy options are required and ads may be requested (the ad SDK stand-ins show none).
 */
public class GoogleMobileAdsConsentManager {

    private static GoogleMobileAdsConsentManager instance;

    public interface OnConsentGatheringCompleteListener {
        void consentGatheringComplete(String formError);
    }

    public interface OnPrivacyOptionsFormDismissedListener {
        void onDismissed(String formError);
    }

    private GoogleMobileAdsConsentManager() {
    }

    public static GoogleMobileAdsConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleMobileAdsConsentManager();
        }
        return instance;
    }

    public void gatherConsent(Activity activity, OnConsentGatheringCompleteListener listener) {
        listener.consentGatheringComplete(null);
    }

    public boolean canRequestAds() {
        return true;
    }

    public boolean isPrivacyOptionsRequired() {
        return false;
    }

    public void showPrivacyOptionsForm(Activity activity, OnPrivacyOptionsFormDismissedListener listener) {
        listener.onDismissed(null);
    }
}
