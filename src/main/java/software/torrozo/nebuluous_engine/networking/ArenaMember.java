package software.torrozo.nebuluous_engine.networking;

/**
 * One member of a team arena team, and the player's own entry when connecting.
 */
public class ArenaMember
{
    public int accountId;
    public int version;
}
