/*
 * Checked exception whose public constructor rejects an empty detail message through
 * Preconditions.checkNotEmpty before handing it to Exception.
 */
package app.exception;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.Preconditions;

public class MessageException extends Exception {
    @Deprecated
    protected MessageException() {
    }

    public MessageException(@RecentlyNonNull String message) {
        super(Preconditions.checkNotEmpty(message, "Detail message must not be empty"));
    }
}
