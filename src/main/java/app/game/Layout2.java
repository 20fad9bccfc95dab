package app.game;

/**
 * Plain mutable holder; every field starts at zero or null.
 */
public final class Layout2 {
	
	public int x = 0;
	public int y = 0;
	public int count = 0;
	public int width = 0;
	public int height = 0;
	public int depth = 0;
	
	public Army first = null;
	public Army second = null;
	public Army third = null;
	public Army fourth = null;
	public Army last = null;
	
	public int flags = 0;
}
