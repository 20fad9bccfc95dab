/*
 * Process-wide singleton around Context.bindService and unbindService. Before binding, it refuses
 * intents whose component belongs to a stopped package. Connections that are not
 * TrustedServiceConnection are recorded in a map while bound, and removed again when binding
 * throws or fails or when they are unbound. Unbinding a recorded connection uses the stored
 * instance and always drops the entry. In both unbind paths, NoSuchElementException,
 * IllegalStateException and IllegalArgumentException are swallowed.
 */
package tracking;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.Preconditions;

import service.TrustedServiceConnection;

import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import util.PackageUtils;

public class ConnectionTracker
{
    private static final Object lock = new Object();

    /**
     * volatile so a thread that sees a non-null instance outside the lock also sees it fully
     * built.
     */
    @Nullable
    private static volatile ConnectionTracker instance;

    private ConnectionTracker()
    {
        this.connections = new ConcurrentHashMap<>();
    }

    @RecentlyNonNull
    public static ConnectionTracker getInstance()
    {
        // Double-checked locking: only the first callers take the lock, and the inner check stops
        // a second instance from being made.
        if (ConnectionTracker.instance == null)
            synchronized (ConnectionTracker.lock)
            {
                if (ConnectionTracker.instance == null)
                    ConnectionTracker.instance = new ConnectionTracker();
            }
        return Preconditions.checkNotNull(ConnectionTracker.instance);
    }

    /**
     * paramString is used only in the duplicate-binding warning; paramBoolean is not read.
     */
    @SuppressLint("UntrackedBindService")
    private final boolean bindInternal(Context paramContext, String paramString, Intent paramIntent, ServiceConnection paramServiceConnection, int paramInt, boolean paramBoolean)
    {
        boolean result;
        ComponentName component = paramIntent.getComponent();

        // An intent without an explicit component skips the stopped-package check.
        if (component == null ? false : PackageUtils.isPackageStopped(paramContext, component.getPackageName()))
        {
            Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
            return false;
        }
        if (!shouldTrack(paramServiceConnection))
        {
            result = paramContext.bindService(paramIntent, paramServiceConnection, paramInt);
        }
        else
        {
            // The connection maps to itself. The warning fires only when an equal but distinct
            // object is already recorded; the existing entry is kept.
            ServiceConnection localServiceConnection = connections.putIfAbsent(paramServiceConnection, paramServiceConnection);
            if ((localServiceConnection != null) && (paramServiceConnection != localServiceConnection))
            {
                Log.w("ConnectionTracker", String.format("Duplicate binding with the same ServiceConnection: %s, %s, %s.", paramServiceConnection, paramString, paramIntent.getAction()));
            }

            try
            {
                result = paramContext.bindService(paramIntent, paramServiceConnection, paramInt);
            }
            catch (Throwable localThrowable)
            {
                // Removes the entry only if it still maps to this connection, then rethrows, so a
                // failed bind leaves no record.
                connections.remove(paramServiceConnection, paramServiceConnection);
                throw localThrowable;
            }

            // bindService returning false also drops the record, so later unbinds take the direct
            // path.
            if (!result)
                connections.remove(paramServiceConnection, paramServiceConnection);
        }
        return result;

    }

    // trusted connections are bound directly without being tracked
    private static boolean shouldTrack(ServiceConnection paramServiceConnection)
    {
        return !(paramServiceConnection instanceof TrustedServiceConnection);
    }

    /**
     * Holds the tracked connections that are currently bound, each keyed to itself.
     */
    private ConcurrentHashMap<ServiceConnection, ServiceConnection> connections;

    /**
     * Uses the context's class name as the label in warnings.
     */
    public boolean bindService(@RecentlyNonNull Context paramContext, @RecentlyNonNull Intent paramIntent, @RecentlyNonNull ServiceConnection paramServiceConnection, int paramInt)
    {
        Class<? extends Context> localClazz = paramContext.getClass();
        String str = localClazz.getName();
        return bindServiceNamed(paramContext, str, paramIntent, paramServiceConnection, paramInt);
    }

    @SuppressLint("UntrackedBindService")
    public void unbindService(@RecentlyNonNull Context paramContext, @RecentlyNonNull ServiceConnection paramServiceConnection)
    {
        // Only a tracked connection that is still recorded takes this path; everything else is
        // unbound directly below.
        if ((shouldTrack(paramServiceConnection)) && (this.connections.containsKey(paramServiceConnection)))
        {
            try
            {
                ServiceConnection localServiceConnection = this.connections.get(paramServiceConnection);
                try
                {
                    paramContext.unbindService(localServiceConnection);
                }
                catch (NoSuchElementException ex){

                }
                catch (IllegalStateException ex){

                }
                catch (IllegalArgumentException ex){

                }
            }
            finally
            {
                // In finally, so the record is dropped even if unbinding throws an exception not
                // caught above.
                this.connections.remove(paramServiceConnection);
            }
            return;
        }

        try
        {
            paramContext.unbindService(paramServiceConnection);
        }
        catch (NoSuchElementException ex) {}
        catch (IllegalStateException ex) {}
        catch (IllegalArgumentException ex) {}
    }

    public final boolean bindServiceNamed(@RecentlyNonNull Context paramContext, @RecentlyNonNull String paramString, @RecentlyNonNull Intent paramIntent, @RecentlyNonNull ServiceConnection paramServiceConnection, int paramInt)
    {
        // Always passes true for the unused flag.
        return bindInternal(paramContext, paramString, paramIntent, paramServiceConnection, paramInt, true);
    }
}
