package settings;

import android.text.SpannableString;

import java.util.Date;

import clanwar.MatchResult;

/**
 * Plain mutable holder. Every field stays null or zero until the caller sets it.
 */
public final class ChatMessage {
    public MatchResult sender;
    public int senderLevel;
    public int colorIndex;
    public SpannableString message;
    public SpannableString tooltip;
    public Date timestamp;
}
