/*
 * Single-method callback that delivers an invite outcome with a status, a text and an entry id.
 */
package app.game;

public interface InviteListener 
{
	void onInviteResult(InviteStatus status, String text, int entryId);
}
