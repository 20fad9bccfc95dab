/*
 * Holds one UDP peer's id, counters, version, address and socket; identity rests on id alone, and
 * the copy constructor duplicates all six fields.
 */
package app.packet2;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/** UDP endpoint. */
public final class Endpoint {
    public int id            = 0;
    public int bytesSent     = 0;
    public int retries       = 0;
    public short version       = 0;
    public InetSocketAddress address = null;
    public DatagramSocket socket  = null;


    /**
     * Only id is compared, so endpoints that differ in address or socket are equal when their ids
     * match; hashCode follows the same rule.
     */
    @Override public boolean equals(Object o) {
        if(!(o instanceof Endpoint)) return false;
        return id==((Endpoint)o).id;
    }

    @Override public int hashCode() { return Integer.valueOf(id).hashCode(); }

    @Override public String toString() { return "EP "+address+" on "+socket+" V "+version; }

    public Endpoint(Endpoint src) {
        this.id        = src.id;
        this.bytesSent = src.bytesSent;
        this.retries   = src.retries;
        this.version   = src.version;
        this.address   = src.address;
        this.socket    = src.socket;
    }

    public Endpoint() {}
}
