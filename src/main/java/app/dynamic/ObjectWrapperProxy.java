package app.dynamic;

import android.os.IBinder;

import com.google.android.gms.internal.ads.q9;

/**
 * Wraps an IBinder as an ObjectWrapper under the com.google.android.gms.dynamic.IObjectWrapper
 * descriptor.
 */
public final class ObjectWrapperProxy extends q9 implements ObjectWrapper {
    public ObjectWrapperProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.dynamic.IObjectWrapper", 3);
    }
}
