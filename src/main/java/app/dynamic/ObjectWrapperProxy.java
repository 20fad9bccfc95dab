package app.dynamic;

import android.os.IBinder;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Wraps an IBinder as an IObjectWrapper, the com.google.android.gms.dynamic.IObjectWrapper
 * interface.
 */
public final class ObjectWrapperProxy implements IObjectWrapper {
    private final IBinder remote;

    public ObjectWrapperProxy(IBinder iBinder) {
        remote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
