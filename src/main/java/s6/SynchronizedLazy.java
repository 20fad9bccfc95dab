/*
 * Runs a supplier until it first returns, then keeps that result for every later caller on any
 * thread; serializing writes only the computed value, as an InitializedLazy.
 */
package s6;

import java.util.Objects;

import java.io.Serializable;
import java.util.function.Supplier;

/**
 * Double-checked locking: _value holds UNINITIALIZED until the first successful getValue, and volatile
 * makes the stored value visible to the unlocked read.
 */
public final class SynchronizedLazy implements Lazy, Serializable {
    /**
     * A private sentinel, so a null result from the supplier still counts as initialized.
     */
    private static final Object UNINITIALIZED = new Object();
    public volatile Object _value;
    public Supplier<?> initializer;

    public final Object lock;

    @Override
    public final Object getValue() {
        Object v1 = _value;
        if (v1 != UNINITIALIZED)
            return v1;

        Object localLock = lock;
        synchronized (localLock) {
            Object v2 = _value;
            if (v2 != UNINITIALIZED) {
                return v2;
            } else {
                Supplier<?> localInit = initializer;
                Objects.requireNonNull(localInit);
                // If the supplier throws, _value stays UNINITIALIZED and the supplier is kept, so
                // the next call tries again.
                Object nv = localInit.get();
                _value = nv;
                // Dropped once the value is stored; no later call reads it.
                initializer = null;
                return nv;
            }
        }
    }

    @Override
    public final String toString() {return (_value != UNINITIALIZED ? String.valueOf(getValue()) : "Lazy value not initialized yet.");}
    private final Object writeReplace() {return new InitializedLazy(getValue());}

    public SynchronizedLazy(Supplier<?> initializer) {
        this.initializer = initializer;
        _value = UNINITIALIZED;
        lock = this;
    }
}
