package app.io;

import exceptions.SuppressHelper;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public final class CloseHelper {

    public static final void closeAndSuppress(
            Closeable closeable,
            Throwable exception
    )
            throws IOException,
            IllegalAccessException,
            InvocationTargetException {
        // A null closeable is a no-op.
        if (closeable == null) {
            return;
        }

        // With no pending exception, a close failure propagates. Otherwise it is added to the
        // original exception as suppressed, and the original is never replaced.
        if (exception == null) {
            closeable.close();
        } else {
            try {
                closeable.close();
            } catch (Throwable e) {
                new SuppressHelper().addSuppressed(exception, e);
            }
        }
    }

}
