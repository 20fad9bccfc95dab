/*
 * Two boolean switches, both false by default, plus a copying constructor.
 */
package app.game;

public class Flags {
	
	public boolean first = false;
	public boolean second = false;
	
	public Flags() {}
	public Flags(Flags flags) {
		first = flags.first;
		second = flags.second;
	}
	
}
