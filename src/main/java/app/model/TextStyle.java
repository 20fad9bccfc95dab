package app.model;

/**
 * One request to join the player's clan: the requester's coloured name (text), account id
 * (lineLimit) and XP (expiry, -1 when the server sent none).
 */
public class TextStyle {
    public CharSequence text;
    public int lineLimit;
    public long expiry;
}
