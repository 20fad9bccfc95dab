/*
 * Plain mutable record of per-session fields with no behaviour; every field starts at its Java
 * default.
 */
package app.game;

import app.model.Callback;

public abstract class Session {
    public int count;
    public long timestamp;
    public int index;
    public ElementType primary;
    public ElementType secondary;
    public String name;
    public byte[] key;
    public byte[] payload;
    public Callback handle;
    public boolean closed;
}
