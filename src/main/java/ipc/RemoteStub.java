/*
 * Server-side base for a Binder interface that registers itself under a descriptor and passes
 * calls to onCustomTransact for subclasses to handle.
 */
package ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A server.
 */
public class RemoteStub
	extends Binder
	implements IInterface
{
	protected RemoteStub(String string)
	{
		attachInterface(this, string);
	}

	@Override
	public boolean onTransact(int type, Parcel data, Parcel reply, int flags)
		throws RemoteException
	{
		boolean result;
		// Codes above 0xFFFFFF try Binder's built-in handling first. Lower codes must carry this
		// interface's token, checked by enforceInterface, before falling through to
		// onCustomTransact.
		if (type > 0xFFFFFF)
		{
			result = super.onTransact(type, data, reply, flags);
		}
		else
		{
			data.enforceInterface(getInterfaceDescriptor());
			result = false;
		}

		if (result)
		{
			return true;
		}

		return onCustomTransact(type, data, reply, flags);
	}

	protected boolean onCustomTransact(int type, Parcel data, Parcel reply, int flags)
		throws RemoteException
	{
		return false;
	}

	@Override
	public IBinder asBinder()
	{
		return this;
	}
}
