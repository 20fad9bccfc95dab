package app.model;

import java.util.Date;

import arena.Outcome;

/**
 * One arena match in a player's history: the first side's account id and name (id, name), the
 * second side's (rank, tag), the result (badge) and when it was logged (created).
 */
public class Message {
    public int id;
    public String name;
    public int rank;
    public String tag;
    public Outcome badge;
    public Date created;
}
