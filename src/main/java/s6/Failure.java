/*
 * Wraps a Throwable as a serializable value; two failures are equal when Objects.equals holds for
 * their exceptions, including when both are null.
 */
package s6;

import java.util.Objects;

import java.io.Serializable;

public final class Failure implements Serializable {
    public final Throwable exception;
    public Failure(Throwable e) {exception = e;}
    @Override
    public final boolean equals(Object o) {
        Failure other = (Failure) (o instanceof Failure ? o : null);
        return other != null ? Objects.equals(exception, other.exception) : false;
    }
    @Override
    public final int hashCode() {return exception.hashCode();}
    @Override
    public final String toString() {return "Failure(" + exception + ")";}
}
