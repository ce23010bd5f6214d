/*
 * A stand-in for the request parameters of Google's User Messaging Platform library
 * (com.google.android.ump), written for this app: that library is not served here. CheckConsent
 * sets nothing on it.
 */
package com.google.android.ump;

public final class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static final class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
