package clanwar;

/**
 * A clan invited to a clan war: the player who holds the invite, the invited clan's id and name,
 * and whether it accepted. A row with id -1 and no name stands for a free invite slot.
 */
public class ClanWarInvitee {
    public int playerId;
    public int id;
    public boolean accepted;
    public String name;

    public ClanWarInvitee() {
    }

    public ClanWarInvitee(int playerId) {
        this.playerId = playerId;
    }

    public ClanWarInvitee(int playerId, int id, boolean accepted, String name) {
        this.playerId = playerId;
        this.id = id;
        this.accepted = accepted;
        this.name = name;
    }
}
