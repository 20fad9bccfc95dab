/*
 * A fixed set of server regions, each with an int id and a name, that can be looked up by name.
 */
package app.game;

public final class Region
{
	public static final Region US_EAST = new Region(0, "US_EAST");
	public static final Region US_WEST = new Region(1, "US_WEST");
	public static final Region EU = new Region(2, "EU");
	public static final Region EAST_ASIA = new Region(3, "EAST_ASIA");
	public static final Region SOUTH_ASIA = new Region(4, "SOUTH_ASIA");
	public static final Region SOUTH_AMERICA = new Region(5, "SOUTH_AMERICA");
	public static final Region AUSTRALIA = new Region(6, "AUSTRALIA");
	public static final Region JAPAN = new Region(7, "JAPAN");
	public static final Region MIDDLE_EAST = new Region(8, "MIDDLE_EAST");
	public static final Region SOUTH_AFRICA = new Region(9, "SOUTH_AFRICA");
	public static final Region INDIA = new Region(10, "INDIA");
	public static final Region DEBUG_GLOBAL = new Region(12, "DEBUG_GLOBAL");
	/**
	 * Index i holds the region whose id is i. DEBUG (id 11) exists only in this array and has no
	 * named constant.
	 */
	public static final Region[] VALUES = new Region[]{US_EAST, US_WEST, EU, EAST_ASIA, SOUTH_ASIA, SOUTH_AMERICA, AUSTRALIA, JAPAN, MIDDLE_EAST, SOUTH_AFRICA, INDIA, new Region(11, "DEBUG"), Region.DEBUG_GLOBAL};
	public final int id;
	public final String name;
	
	public Region(int id, String name)
	{
		this.id = id;
		this.name = name;
	}
	
	/**
	 * Does a linear, case-sensitive scan. An unknown or null name throws IllegalArgumentException,
	 * because equals(null) is false for every entry.
	 */
	public static Region fromName(String name)
	{
		for(Region r : VALUES) if(r.name.equals(name)) return r;
		throw new IllegalArgumentException();
	}
	
	@Override
	public String toString()
	{
		return name;
	}
}
