/*
 * Lists chat scopes, with VALUES caching values() for index lookups.
 */
package app.game;

public enum ChatScope {
	PUBLIC,
	CLAN,
	GROUP,
	PM_REPLY;
	public static final ChatScope[] VALUES = values();
}
