/*
 * Mutable holder for six integers, five Player references and a flags word, all starting at zero
 * or null.
 */
package app.game;

import game.Player;

public final class Layout2 {
	
	public int x = 0;
	public int y = 0;
	public int count = 0;
	public int width = 0;
	public int height = 0;
	public int depth = 0;
	
	public Player first = null;
	public Player second = null;
	public Player third = null;
	public Player fourth = null;
	public Player last = null;
	
	public int flags = 0;
}
