package clan;

import clanwar.ClanWarInvitee;
import software.torrozo.nebuluous_engine.clanwars.ClanWarMode;
import software.torrozo.nebuluous_engine.clanwars.ClanWarSize;
import software.torrozo.nebuluous_engine.clanwars.ClanWarStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * One clan war of the clan war list, as ClanWarListResultPacket reads it: its host clan, its state,
 * team size and scope, and the invitees of the war the player's clan hosts.
 */
public class ClanMember {
    public String name;
    public byte[] nameBytes;
    public int id;
    public byte role;
    public byte tier;
    public boolean isLeader;
    public ClanWarStatus state;
    public ClanWarSize teamSize;
    public boolean isActive;
    public ClanWarMode mode;
    public ClanRules rules;
    public List<ClanWarInvitee> invitees = new ArrayList<>();
}
