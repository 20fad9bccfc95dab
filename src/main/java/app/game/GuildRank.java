/*
 * A fixed set of guild ranks, each with a byte id and a name, that can be looked up by name or by
 * id. Promotion follows a ladder that getPower numbers: initiate 1, member 2, elder 3, admin 4,
 * diamond 5, leader 6, with invalid at 0. Ids do not follow ladder order, so promote and demote
 * map ids explicitly instead of adding or subtracting.
 */
package app.game;

public final class GuildRank
{
	public static final GuildRank invalid = new GuildRank((byte) 0, "INVALID");
	public static final GuildRank member = new GuildRank((byte) 1, "MEMBER");
	public static final GuildRank admin  = new GuildRank((byte) 2, "ADMIN");
	public static final GuildRank leader = new GuildRank((byte) 3, "LEADER");
	public static final GuildRank elder  = new GuildRank((byte) 4, "ELDER");
	public static final GuildRank diamond   = new GuildRank((byte) 5, "DIAMOND");
	public static final GuildRank initiate= new GuildRank((byte) 6, "INITIATE");
	/**
	 * Index i holds the rank whose id is i. fromId depends on this order.
	 */
	public static final GuildRank[] VALUES = new GuildRank[]{invalid, member, admin, leader, elder, diamond, initiate};
	public final byte id;
	public final String name;
	
	public GuildRank(byte id, String name)
	{
		this.id = id;
		this.name = name;
	}
	
	/**
	 * Matching is exact and case-sensitive. Null and "INVALID" give invalid, while any other
	 * unknown name, such as "member" in lowercase, falls back to initiate.
	 */
	public static GuildRank fromName(String name)
	{
		if(name == null) return invalid;
		switch(name)
		{
			case "MEMBER":
			{
				return member;
			}
			case "ADMIN":
			{
				return admin;
			}
			case "LEADER":
			{
				return leader;
			}
			case "ELDER":
			{
				return elder;
			}
			case "DIAMOND":
			{
				return diamond;
			}
			case "INITIATE":
			{
				return initiate;
			}
			case "INVALID":
			{
				return invalid;
			}
			default:
			{
				return initiate;
			}
		}
	}
	
	public static GuildRank fromId(byte id)
	{
		// Ids outside 0..6, such as -1 or 7, give initiate rather than invalid.
		return id >= 0 && id < 7 ? VALUES[id] : initiate;
	}
	
	/**
	 * Moves one step down the ladder. For example, leader (id 3) becomes diamond (id 5). Initiate,
	 * invalid and unknown ids all drop to invalid.
	 */
	public final GuildRank demote()
	{
		switch(id)
		{
			case 1:
			{
				return initiate;
			}
			case 4:
			{
				return member;
			}
			case 2:
			{
				return elder;
			}
			case 5:
			{
				return admin;
			}
			case 3:
			{
				return diamond;
			}
			case 0:
			case 6:
			default:
			{
				return invalid;
			}
		}
	}
	
	/**
	 * Moves one step up the ladder. Both diamond and leader give leader, so leader is the ceiling.
	 * Invalid and unknown ids give invalid.
	 */
	public final GuildRank promote()
	{
		switch(id)
		{
			case 6:
			{
				return member;
			}
			case 1:
			{
				return elder;
			}
			case 4:
			{
				return admin;
			}
			case 2:
			{
				return diamond;
			}
			case 5:
			case 3:
			{
				return leader;
			}
			case 0:
			default:
			{
				return invalid;
			}
		}
	}

	/**
	 * Returns the ladder position used in the promote and demote order. Invalid and unknown ids
	 * give 0.
	 */
	public final int getPower()
	{
		switch(id)
		{
			case 6:
			{
				return 1;
			}
			case 1:
			{
				return 2;
			}
			case 4:
			{
				return 3;
			}
			case 2:
			{
				return 4;
			}
			case 5:
			{
				return 5;
			}
			case 3:
			{
				return 6;
			}
			case 0:
			default:
			{
				return 0;
			}
		}
	}
	
	@Override
	public String toString()
	{
		return name;
	}
}
