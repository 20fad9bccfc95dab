package app.model;

import app.game.GameMode;

/**
 * A reward waiting for its toast: the amount of plasma, how many times it is paid, and the game
 * mode it was won in (null when it came from no game).
 */
public class RewardEntry
{
    public final RewardType type;
    public final int amount;
    public final int quantity;
    public final GameMode detail;

    public RewardEntry(RewardType type, int amount, int quantity, GameMode detail)
    {
        this.type = type;
        this.amount = amount;
        this.quantity = quantity;
        this.detail = detail;
    }
}
