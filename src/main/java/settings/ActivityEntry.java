/*
 * Plain mutable record holding an id, a score, a title, a message, a timestamp and a clan war
 * result status, with no behaviour of its own.
 */
package settings;

import java.util.Date;

import software.torrozo.nebuluous_engine.clanwars.ClanWarResult;

public final class ActivityEntry {
    public int id, score;

    public String title;

    public String message;

    public Date timestamp;

    public ClanWarResult status;
}
