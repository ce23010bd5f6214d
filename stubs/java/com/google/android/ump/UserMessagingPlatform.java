/*
 * A stand-in for the consent calls of Google's User Messaging Platform library
 * (com.google.android.ump), written for this app: that library is not served here. It holds only
 * what shoppinglist.com.constentstuff.CheckConsent calls. There is no consent server, so nothing
 * is obtained and every form fails to load; a test may give the server's answer through
 * ConsentInformation.setTestAnswer.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {

    /** Told once the form is closed; formError is null when it was shown, else why it was not. */
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    private static ConsentInformation consentInformation;

    private UserMessagingPlatform() {
    }

    /** The app's one consent state. */
    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) {
            consentInformation = new ConsentInformation();
        }
        return consentInformation;
    }

    /**
     * Shows the consent form when consent is still needed. With a server answer consent is either
     * obtained or not required, so no form is needed; without one the form cannot be loaded.
     */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
            OnConsentFormDismissedListener listener) {
        FormError error = ConsentInformation.answered()
                ? null
                : new FormError(FormError.ErrorCode.INTERNET_ERROR,
                        "The consent form could not be loaded: no consent server is reachable.");
        answer(listener, error);
    }

    /**
     * Shows the privacy options form, which exists only where privacy options are required. No
     * form content is served here, so it closes again without a change.
     */
    public static void showPrivacyOptionsForm(Activity activity,
            OnConsentFormDismissedListener listener) {
        FormError error = null;
        if (!ConsentInformation.answered()) {
            error = new FormError(FormError.ErrorCode.INTERNET_ERROR,
                    "The privacy options form could not be loaded: no consent server is reachable.");
        } else if (getConsentInformation(activity).getPrivacyOptionsRequirementStatus()
                != ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            error = new FormError(FormError.ErrorCode.INVALID_OPERATION,
                    "Privacy options are not required.");
        }
        answer(listener, error);
    }

    private static void answer(OnConsentFormDismissedListener listener, FormError error) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(error));
    }
}
