/*
 * A Lazy whose value is given at construction; getValue returns it and toString prints null as
 * "null".
 */
package s6;

import java.io.Serializable;

public final class InitializedLazy implements Lazy, Serializable {
    public final Object value;
    public InitializedLazy(Object value) {this.value = value;}
    @Override
    public final Object getValue() {return value;}
    @Override
    public final String toString() {return String.valueOf(value);}
}
