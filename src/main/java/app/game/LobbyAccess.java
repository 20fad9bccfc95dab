/*
 * Three lobby access values: OPEN, plus two named only A and B.
 */
package app.game;

public enum LobbyAccess 
{
	OPEN,
	A,
	B
}
