package clan;

import clanwar.ClanWarInvitee;
import software.torrozo.nebuluous_engine.clanwars.ClanWarMode;
import software.torrozo.nebuluous_engine.clanwars.ClanWarSize;
import software.torrozo.nebuluous_engine.clanwars.ClanWarStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * One clan war of the clan war list, as ClanWarListResultPacket reads it and ClanWarAdapter shows it:
 * the host clan's name and name colours, the war's state, mode, team size and fill, and the invitees
 * of the war the player's clan hosts.
 */
public class ClanMember {
    public String name;
    public byte[] color;
    public int id;
    public int playerCount;
    public int maxPlayers;
    public int spectatorCount;
    public boolean open;
    public boolean mayhem;
    public ClanWarStatus state;
    public ClanWarSize teamSize;
    public ClanWarMode mode;
    public List<ClanWarInvitee> invitees = new ArrayList<>();
}
