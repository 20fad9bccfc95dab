package app.model;

/**
 * Whose name or text the colour screen edits: the account name, the clan name, the profile text,
 * the player alias, the level number beside it, or the clan description.
 */
public enum ProfileCategory
{
    ACCOUNT, CLAN, PROFILE_TEXT, PLAYER, LEVEL, CLAN_DESCRIPTION;

    /** The clan name and description are paid for with clan plasma. */
    public boolean isClan()
    {
        return this == CLAN || this == CLAN_DESCRIPTION;
    }
}
