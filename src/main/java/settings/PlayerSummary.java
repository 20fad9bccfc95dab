/*
 * Plain mutable record of an id, tag, name and level.
 */
package settings;

public final class PlayerSummary
{
    public int id;
    public String tag;
    public String name;
    public int level;
}
