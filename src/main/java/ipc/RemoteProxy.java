/*
 * Client-side base for a Binder interface: newRequest starts a Parcel tagged with the interface
 * descriptor, and transact sends it and returns the reply after rethrowing any exception the
 * remote side wrote.
 */
package ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A client.
 */
public class RemoteProxy
	implements IInterface
{
	private final IBinder remote;
	private final String descriptor;

	protected RemoteProxy(IBinder remote, String descriptor)
	{
		this.remote = remote;
		this.descriptor = descriptor;
	}

	@Override
	public IBinder asBinder()
	{
		return remote;
	}

	protected final Parcel newRequest()
	{
		Parcel parcel = Parcel.obtain();
		parcel.writeInterfaceToken(descriptor);
		return parcel;
	}

	/**
	 * The request is always recycled. The reply is recycled only on a RuntimeException; otherwise
	 * the caller owns it.
	 */
	protected final Parcel transact(int transaction, Parcel request)
		throws RemoteException
	{
		Parcel reply = Parcel.obtain();
		try
		{
			remote.transact(transaction, request, reply, 0);
			reply.readException();
		}
		catch (RuntimeException ex)
		{
			reply.recycle();
			throw ex;
		}
		finally
		{
			request.recycle();
		}

		return reply;
	}
}
