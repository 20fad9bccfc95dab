package app.model;

import java.util.Date;

import software.torrozo.nebuluous_engine.clanwars.ClanWarResult;

/**
 * One clan war in a clan's history: the first clan's id and coloured name (id, title), the second
 * clan's (rank, subtitle), the result and when it was logged.
 */
public class Comment {
    public int id;
    public CharSequence title;
    public int rank;
    public CharSequence subtitle;
    public ClanWarResult icon;
    public Date createdAt;
}
