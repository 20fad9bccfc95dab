package s6;

import app.tasks2.k_2;

import java.io.Serializable;

/**
 * Double-checked locking: _value holds z1.d_2.x until the first successful getValue, and volatile
 * makes the stored value visible to the unlocked read.
 */
public final class SynchronizedLazy implements Lazy, Serializable {
    public volatile Object _value;
    public y6.a_2 initializer;

    public final Object lock;

    @Override
    public final Object getValue() {
        Object v1 = _value;
        if (v1 != z1.d_2.x)
            return v1;

        Object localLock = lock;
        // The lock is the instance itself, so outside code that synchronizes on it contends here.
        synchronized (localLock) {
            Object v2 = _value;
            if (v2 != z1.d_2.x) {
                return v2;
            } else {
                y6.a_2 localInit = initializer;
                k_2.m(localInit);
                Object nv = localInit.a();
                _value = nv;
                // The initializer is dropped after use so it is not retained.
                initializer = null;
                return nv;
            }
        }
    }

    @Override
    public final String toString() {return (_value != z1.d_2.x ? String.valueOf(getValue()) : "Lazy value not initialized yet.");}
    /**
     * Serializing forces initialization and writes an InitializedLazy instead.
     */
    private final Object writeReplace() {return new InitializedLazy(getValue());}

    public SynchronizedLazy(y6.a_2 initializer) {
        this.initializer = initializer;
        _value = z1.d_2.x;
        lock = this;
    }
}
