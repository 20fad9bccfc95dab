/*
 * Wraps a ValueProvider and caches the first value it yields, using double-checked locking on the
 * volatile instance field. of() returns a DoubleCheck unchanged rather than wrapping it again.
 * UNINITIALIZED marks an empty cache, so a null result is cached too.
 */
package inject;

import provider.ValueProvider;

public final class DoubleCheck implements ValueProvider
{
    public static final Object UNINITIALIZED = new Object();
    public volatile Object instance = UNINITIALIZED;
    public volatile ValueProvider provider;

    public DoubleCheck(ValueProvider provider)
    {
        this.provider = provider;
    }

    public static ValueProvider of(ValueProvider delegate)
    {
        if ((Object) delegate instanceof DoubleCheck)
            return delegate;
        return new DoubleCheck(delegate);
    }

    @Override
    public final Object get()
    {
        // Reads the volatile field once into a local. The lock is taken only while the cache is
        // still empty.
        Object result = instance;
        if (result == UNINITIALIZED)
        {
            synchronized (this)
            {
                result = instance;
                if (result == UNINITIALIZED)
                {
                    result = provider.get();
                    // A recursive get() made inside provider.get() may already have stored a
                    // value. A different result from this call then throws.
                    Object currentInstance = instance;
                    if (currentInstance != UNINITIALIZED && currentInstance != result)
                    {
                        throw new IllegalStateException(
                                "Scoped provider was invoked recursively returning "
                                        + "different results: " + currentInstance + " & " + result + ". "
                                        + "This is likely due to a circular dependency.");
                    }
                    instance = result;
                    // Drop the provider once the instance is cached.
                    provider = null;
                }
            }
        }
        return result;
    }
}
