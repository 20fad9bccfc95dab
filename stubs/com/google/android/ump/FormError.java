// Stand-in for the User Messaging Platform's FormError: why a consent update or form failed.
package com.google.android.ump;

public final class FormError {
    /** No consent server is reached. */
    public static final int INTERNET_ERROR = 2;

    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
