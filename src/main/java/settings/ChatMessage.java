/*
 * Plain mutable holder for one chat entry: its sender, level, colour index, styled text and
 * tooltip, and time sent.
 */
package settings;

import android.text.SpannableString;

import java.util.Date;

import software.torrozo.nebuluous_engine.clanwars.ClanWarResult;

public final class ChatMessage {
    public ClanWarResult sender;
    public int senderLevel;
    public int colorIndex;
    public SpannableString message;
    public SpannableString tooltip;
    public Date timestamp;
}
