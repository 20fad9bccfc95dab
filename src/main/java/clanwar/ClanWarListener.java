package clanwar;

import app.game.GameWorld;
import clan.ClanMember;
import java.util.List;
import software.torrozo.nebuluous_engine.clanwars.ClanWarControlEvent;
import software.torrozo.nebuluous_engine.clanwars.ClanWarMode;
import software.torrozo.nebuluous_engine.clanwars.ClanWarSize;
import software.torrozo.nebuluous_engine.clanwars.ClanWarStatus;

/**
 * Told by the GameClient of clan war invitations, lists, notifications and progress.
 */
public interface ClanWarListener {
	void onClanWarControl(ClanWarControlEvent action, ClanWarMode mode, ClanWarSize size, int clanId);

	void onClanWarList(List<ClanMember> clans, int selectedClanId);

	void onClanWarNotification(GameWorld world);

	void onClanWarUpdate(ClanWarStatus state, int scoreA, int scoreB, int warId, int activeWarId);
}
