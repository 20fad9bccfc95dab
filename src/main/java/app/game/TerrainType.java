/*
 * A table of terrain types with ids 0..102. Each has drag, bounce, size and priority values, and
 * fromId looks them up by id. The one-argument constructor gives drag 0, bounce 1, size 0.75 and
 * priority -2. The four-argument form gives priority -2, and only the five-argument form sets
 * priority explicitly. DEFAULT, with id -1, is returned for ids outside the table. isPassable
 * decides passability from the game mode, the id and a caller-supplied set.
 */
package app.game;

import java.util.Set;

public final class TerrainType
{
	public static final TerrainType DEFAULT = new TerrainType((byte) -1, 0, 0, 1, -1);
	/**
	 * Index i holds the type whose id is i, and fromId depends on this. Ids 0..50, 52 and 55..65
	 * use the one-argument defaults. The others supply their own values.
	 */
	public static final TerrainType[] VALUES = new TerrainType[]
	{
		new TerrainType((byte)0),
		new TerrainType((byte)1),
		new TerrainType((byte)2),
		new TerrainType((byte)3),
		new TerrainType((byte)4),
		new TerrainType((byte)5),
		new TerrainType((byte)6),
		new TerrainType((byte)7),
		new TerrainType((byte)8),
		new TerrainType((byte)9),
		new TerrainType((byte)10),
		new TerrainType((byte)11),
		new TerrainType((byte)12),
		new TerrainType((byte)13),
		new TerrainType((byte)14),
		new TerrainType((byte)15),
		new TerrainType((byte)16),
		new TerrainType((byte)17),
		new TerrainType((byte)18),
		new TerrainType((byte)19),
		new TerrainType((byte)20),
		new TerrainType((byte)21),
		new TerrainType((byte)22),
		new TerrainType((byte)23),
		new TerrainType((byte)24),
		new TerrainType((byte)25),
		new TerrainType((byte)26),
		new TerrainType((byte)27),
		new TerrainType((byte)28),
		new TerrainType((byte)29),
		new TerrainType((byte)30),
		new TerrainType((byte)31),
		new TerrainType((byte)32),
		new TerrainType((byte)33),
		new TerrainType((byte)34),
		new TerrainType((byte)35),
		new TerrainType((byte)36),
		new TerrainType((byte)37),
		new TerrainType((byte)38),
		new TerrainType((byte)39),
		new TerrainType((byte)40),
		new TerrainType((byte)41),
		new TerrainType((byte)42),
		new TerrainType((byte)43),
		new TerrainType((byte)44),
		new TerrainType((byte)45),
		new TerrainType((byte)46),
		new TerrainType((byte)47),
		new TerrainType((byte)48),
		new TerrainType((byte)49),
		new TerrainType((byte)50),
		new TerrainType((byte)51, 0, 0.6f, 0.75f),
		new TerrainType((byte)52),
		new TerrainType((byte)53, 0, 0.5f, 1.125f),
		new TerrainType((byte)54, 0, 0.4f, 0.90000004f),
		new TerrainType((byte)55),
		new TerrainType((byte)56),
		new TerrainType((byte)57),
		new TerrainType((byte)58),
		new TerrainType((byte)59),
		new TerrainType((byte)60),
		new TerrainType((byte)61),
		new TerrainType((byte)62),
		new TerrainType((byte)63),
		new TerrainType((byte)64),
		new TerrainType((byte)65),
		new TerrainType((byte)66, 0, -0.05f, 0.9f, -1),
		new TerrainType((byte)67, 0, -0.05f, 0.9f, -1),
		new TerrainType((byte)68, 0, -0.1f, 1.5f, -1),
		new TerrainType((byte)69, -0.1f, 0.1f, 1.5f),
		new TerrainType((byte)70, 0, 0, 1, -1),
		new TerrainType((byte)71, 0, 0, 1),
		new TerrainType((byte)72, 0, -0.1f, 1.2f, -1),
		new TerrainType((byte)73, 0, 0, 1, -1),
		new TerrainType((byte)74, 0, 1.25f, 1.1f, -1),
		new TerrainType((byte)75, 0, 0, 1.6f, -1),
		new TerrainType((byte)76, 0, 0, 1.1f, -1),
		new TerrainType((byte)77, 0, 0.5f, 2, -1),
		new TerrainType((byte)78, 0, 0, 1),
		new TerrainType((byte)79, 0, 0.5f, 1),
		new TerrainType((byte)80, 0, 0.85f, 1.1f),
		new TerrainType((byte)81, 0, 0, 1),
		new TerrainType((byte)82, 0, 0.25f, 1.25f),
		new TerrainType((byte)83, 0, 0.4f, 1.25f),
		new TerrainType((byte)84, 0, 1.2f, 0.65f),
		new TerrainType((byte)85, 0, -0.25f, 0.8f, -1),
		new TerrainType((byte)86, 0, 0.6f, 0.8f),
		new TerrainType((byte)87, 0, 1.25f, 0.5f),
		new TerrainType((byte)88, 0, 1.25f, 0.75f),
		new TerrainType((byte)89, 0, 0, 1),
		new TerrainType((byte)90, 0, -0.1f, 1.25f),
		new TerrainType((byte)91, 0.04f, 0.32f, 1.48f),
		new TerrainType((byte)92, 0, 1, 0.75f),
		new TerrainType((byte)93, 0, 0.85f, 0.75f),
		new TerrainType((byte)94, 0, 0.95f, 0.75f),
		new TerrainType((byte)95, 0, 1, 0.75f),
		new TerrainType((byte)96, 0, 1, 0.85f),
		new TerrainType((byte)97, 0.15f, 1.2f, 1),
		new TerrainType((byte)98, 0, 1.5f, 1),
		new TerrainType((byte)99, 0, 0, 1),
		new TerrainType((byte)100, 0, 0, 1),
		new TerrainType((byte)101, 0, 0, 1),
		new TerrainType((byte)102, 0, 1, 1)
	};
	public final byte id;
	public final float drag;
	public final float bounce;
	public final float size;
	/**
	 * Unlike the other fields, priority is not final, so a shared table entry's priority can be
	 * changed after construction.
	 */
	public int priority;
	
	public TerrainType(byte id)
	{
		// Gives drag 0, bounce 1 and size 0.75, then priority -2 through the next constructor.
		this(id, 0, 1, 0.75f);
	}
	
	public TerrainType(byte id, float drag, float bounce, float size)
	{
		this(id, drag, bounce, size, -2);
	}
	
	public TerrainType(byte id, float drag, float bounce, float size, int priority)
	{
		this.id = id;
		this.priority = priority;
		this.drag = drag;
		this.bounce = bounce;
		this.size = size;
	}
	
	/**
	 * The order of checks matters. FFA_CLASSIC returns false before anything else, so even id 85
	 * and DEFAULT are impassable in that mode. Otherwise, id 85 and DEFAULT are always passable,
	 * and every other type is passable only if the set contains it. A null terrain throws
	 * NullPointerException unless the mode is FFA_CLASSIC.
	 */
	public static boolean isPassable(TerrainType terrain, Set set, GameMode mode)
	{
		if(mode == GameMode.FFA_CLASSIC) return false;
		if(terrain.id == (byte) 85) return true;
		if(terrain == DEFAULT) return true;
		return set.contains(terrain);
	}
	
	public static TerrainType fromId(int id)
	{
		// Ids outside 0..102, such as -1 or 103, give DEFAULT.
		return id >= 0 && id < 103 ? VALUES[id] : DEFAULT;
	}
}
