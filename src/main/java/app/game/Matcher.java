/*
 * Callback contract deciding whether a key, metric and string match.
 */
package app.game;

public interface Matcher {
	public boolean matches(int key, int metric, String data);
}
