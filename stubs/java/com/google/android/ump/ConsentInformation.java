/*
 * A stand-in for the consent state of Google's User Messaging Platform library
 * (com.google.android.ump), written for this app: that library is not served here. Without a
 * consent server nothing is obtained: ads may not be requested, the privacy options requirement is
 * unknown and every update fails through the failure listener. Only a test calls setTestAnswer, to
 * stand for a server's answer.
 */
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class ConsentInformation {

    public enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    // The consent server's answer; none while no server is reachable.
    private static boolean answered;
    private static boolean consentObtained;
    private static boolean privacyOptionsRequired;

    ConsentInformation() {
    }

    /**
     * For tests only: the answer a consent server would give, as if it had been stored on an
     * earlier start. consentObtained: the user agreed to ads; privacyOptionsRequired: the user is
     * where privacy options must be offered (the EEA).
     */
    public static synchronized void setTestAnswer(boolean consentObtained,
            boolean privacyOptionsRequired) {
        answered = true;
        ConsentInformation.consentObtained = consentObtained;
        ConsentInformation.privacyOptionsRequired = privacyOptionsRequired;
    }

    /** For tests only: back to no consent server. */
    public static synchronized void clearTestAnswer() {
        answered = false;
        consentObtained = false;
        privacyOptionsRequired = false;
    }

    static synchronized boolean answered() {
        return answered;
    }

    /** Asks the consent server for the current state; the answer comes on the main thread. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess,
            OnConsentInfoUpdateFailureListener onFailure) {
        boolean reachable = answered();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (reachable) {
                onSuccess.onConsentInfoUpdateSuccess();
            } else {
                onFailure.onConsentInfoUpdateFailure(new FormError(FormError.ErrorCode.INTERNET_ERROR,
                        "The consent information could not be updated: no consent server is reachable."));
            }
        });
    }

    /** Whether ads may be requested: only once consent is obtained. */
    public boolean canRequestAds() {
        synchronized (ConsentInformation.class) {
            return answered && consentObtained;
        }
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        synchronized (ConsentInformation.class) {
            if (!answered) {
                return PrivacyOptionsRequirementStatus.UNKNOWN;
            }
            return privacyOptionsRequired ? PrivacyOptionsRequirementStatus.REQUIRED
                    : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
        }
    }
}
