/*
 * Defines six fixed categories with byte IDs 0 to 5. ALL lists them in ID order, so ALL[i].ID
 * equals i. toString returns the display name.
 */
package settings;

public final class ItemCategory
{
    public static final ItemCategory account = new ItemCategory((byte) 0, "ACCOUNT");
    public static final ItemCategory clan = new ItemCategory((byte) 1, "CLAN");
    public static final ItemCategory pet = new ItemCategory((byte) 2, "PET");
    public static final ItemCategory clanPet = new ItemCategory((byte) 3, "CLAN_PET");
    public static final ItemCategory particle = new ItemCategory((byte) 4, "PARTICLE");
    public static final ItemCategory clanParticle = new ItemCategory((byte) 5, "CLAN_PARTICLE");

    public static final ItemCategory[] ALL = {ItemCategory.account, ItemCategory.clan, ItemCategory.pet, ItemCategory.clanPet, ItemCategory.particle, ItemCategory.clanParticle};

    public final byte ID;
    public final String displayName;

    /**
     * The constructor is public, so more instances can exist outside ALL. With no equals override,
     * two categories are equal only if they are the same object.
     */
    public ItemCategory(byte ID, String name)
    {
        this.ID = ID;
        this.displayName = name;
    }

    @Override
    public final String toString()
    {
        return this.displayName;
    }
}
