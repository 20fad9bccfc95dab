package app.game;

import java.util.Set;

public final class Terrain {
	/** Default terrain */
	public static final Terrain NONE = new Terrain((byte) -1, -1);
	
	/**
	 * Ids 30 to 35 start with state -1; all others start with -2.
	 */
	public static final Terrain[] BY_ID = new Terrain[42]; static {
		for (int n = 0; n < BY_ID.length; n++) {
			BY_ID[n] = new Terrain((byte) n, -2);
		}
		BY_ID[30].state = -1;
		BY_ID[31].state = -1;
		BY_ID[32].state = -1;
		BY_ID[33].state = -1;
		BY_ID[34].state = -1;
		BY_ID[35].state = -1;
	}
	
	/** The identifier of this terrain */
	public final byte id;
	
	/** The state of this terrain */
	public int state;
	
	/**
	 * Initialises this terrain with the given id and state
	 *
	 * @param id ID of this terrain
	 * @param state State of this terrain
	 */
	public Terrain(byte id, int state) {
		this.id = id;
		this.state = state;
	}
	
	public static boolean isAllowed(Terrain terrain, Set availables, GameMode gameMode) {
		boolean result = false;
		if (gameMode == GameMode.FFA_CLASSIC) {
			result = false;
		} else {
			// Outside FFA_CLASSIC, NONE is always allowed. Terrain does not override equals, so
			// contains matches by identity and the set must hold BY_ID instances.
			result = (terrain == NONE) ? true : availables.contains(terrain);
		}
		return result;
	}
	
	public static Terrain byIndex(int id) {
		// Out-of-range ids fall back to NONE rather than throwing.
		return (id < 0 || id >= BY_ID.length) ? NONE : BY_ID[id];
	}
}
