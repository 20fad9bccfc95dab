package app.net;

/**
 * A LAN host heard through its discovery broadcast: its name, its address and when it was last
 * heard (adjusted milliseconds). Hosts not heard for 5 seconds are dropped.
 */
public class HostEntry
{
    public String name;
    public String address;
    public long lastSeen;

    public HostEntry(String name, String address, long lastSeen)
    {
        this.name = name;
        this.address = address;
        this.lastSeen = lastSeen;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
