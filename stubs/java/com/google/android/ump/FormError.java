/*
 * A stand-in for the error of Google's User Messaging Platform library (com.google.android.ump),
 * written for this app: that library is not served here.
 */
package com.google.android.ump;

public final class FormError {

    /** The kinds of failure this stand-in reports. */
    public static final class ErrorCode {
        public static final int INTERNET_ERROR = 2;
        public static final int INVALID_OPERATION = 3;

        private ErrorCode() {
        }
    }

    private final int errorCode;
    private final String message;

    FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
