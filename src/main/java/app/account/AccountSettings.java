package app.account;

import java.util.Random;

import app.game.GuildRank;

/**
 * A small holder whose kind says what it carries. Kind 2: an account's clan as the stats
 * response gives it. Kind 1: the renderer's hit-streak pool (streaks are a Streak[100][5] that the
 * renderer fills, lastFireTimes one time per player slot).
 */
public final class AccountSettings {
    public final int kind;

    public String clanName;
    public byte[] clanColors;
    public GuildRank clanRole = GuildRank.invalid;

    public Object streaks;
    public Object lastFireTimes;
    public Object random;

    public AccountSettings(int kind) {
        this.kind = kind;
        if (kind == 1) {
            lastFireTimes = new long[100];
            random = new Random();
        }
    }
}
