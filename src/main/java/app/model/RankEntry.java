package app.model;

/**
 * One pending clan invitation: the inviter's account id (rank) and name, and the invitee's account
 * id (score) and name (tag).
 */
public class RankEntry {
    public int rank;
    public String name;
    public int score;
    public String tag;
}
