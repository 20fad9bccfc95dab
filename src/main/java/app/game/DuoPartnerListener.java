package app.game;

/**
 * Told by the GameClient when the chosen duo partner changes.
 */
public interface DuoPartnerListener {
	void onDuoPartnerChanged(int partnerId);
}
