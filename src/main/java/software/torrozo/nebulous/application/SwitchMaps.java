package software.torrozo.nebulous.application;

import app.model.GameScreen;

/**
 * Ordinal-to-case table for MainActivity's switches over GameScreen: GAME_SCREEN[screen.ordinal()]
 * is the case label that handles that screen. Slots left unwritten, such as INVALID, hold 0, which
 * no case matches. Case 54 names a screen this GameScreen does not have, so no slot holds it.
 */
class SwitchMaps {
    static final int[] GAME_SCREEN = new int[GameScreen.values().length];

    static {
        GAME_SCREEN[GameScreen.GAME_MENU.ordinal()] = 1;
        GAME_SCREEN[GameScreen.CONNECTING_GAME.ordinal()] = 2;
        GAME_SCREEN[GameScreen.LOBBY_BROWSER_MENU.ordinal()] = 3;
        GAME_SCREEN[GameScreen.CONNECTING_LOBBIES.ordinal()] = 4;
        GAME_SCREEN[GameScreen.IN_LOBBY.ordinal()] = 5;
        GAME_SCREEN[GameScreen.HOME_MENU.ordinal()] = 6;
        GAME_SCREEN[GameScreen.ACCOUNT_MENU.ordinal()] = 7;
        GAME_SCREEN[GameScreen.BUY_SPINS.ordinal()] = 8;
        GAME_SCREEN[GameScreen.BUY_COINS_MENU.ordinal()] = 9;
        GAME_SCREEN[GameScreen.BUY_PACK_HALLOWEEN.ordinal()] = 10;
        GAME_SCREEN[GameScreen.BUY_PACK_XMAS.ordinal()] = 11;
        GAME_SCREEN[GameScreen.BUY_PACK_VDAY.ordinal()] = 12;
        GAME_SCREEN[GameScreen.BUY_PLASMA_BOOST_MENU.ordinal()] = 13;
        GAME_SCREEN[GameScreen.OPTIONS_MENU.ordinal()] = 14;
        GAME_SCREEN[GameScreen.SELECTING_AVATAR.ordinal()] = 15;
        GAME_SCREEN[GameScreen.CUSTOMIZE_AVATAR.ordinal()] = 16;
        GAME_SCREEN[GameScreen.MANAGING_CUSTOM_SKINS.ordinal()] = 17;
        GAME_SCREEN[GameScreen.COLORING_NAME.ordinal()] = 18;
        GAME_SCREEN[GameScreen.BLOB_COLOR.ordinal()] = 19;
        GAME_SCREEN[GameScreen.UPLOAD_PREVIEW.ordinal()] = 20;
        GAME_SCREEN[GameScreen.MY_CLAN.ordinal()] = 21;
        GAME_SCREEN[GameScreen.SETTING_UP_SP.ordinal()] = 22;
        GAME_SCREEN[GameScreen.SETTING_UP_PRIV.ordinal()] = 23;
        GAME_SCREEN[GameScreen.SETTING_UP_CHAT.ordinal()] = 24;
        GAME_SCREEN[GameScreen.SETTING_UP_CLANWAR.ordinal()] = 25;
        GAME_SCREEN[GameScreen.LEADER_BOARDS_MENU.ordinal()] = 26;
        GAME_SCREEN[GameScreen.MOD_MENU.ordinal()] = 27;
        GAME_SCREEN[GameScreen.TEMP_BOOST_MENU.ordinal()] = 28;
        GAME_SCREEN[GameScreen.RECONNECTING.ordinal()] = 29;
        GAME_SCREEN[GameScreen.JOINING_LOBBY.ordinal()] = 30;
        GAME_SCREEN[GameScreen.JOINING_GAME.ordinal()] = 31;
        GAME_SCREEN[GameScreen.IN_GAME.ordinal()] = 32;
        GAME_SCREEN[GameScreen.SHOP_FRONT.ordinal()] = 33;
        GAME_SCREEN[GameScreen.FREE_JANK.ordinal()] = 34;
        GAME_SCREEN[GameScreen.WHEEL.ordinal()] = 35;
        GAME_SCREEN[GameScreen.MODERATORS.ordinal()] = 36;
        GAME_SCREEN[GameScreen.BUY_XP_BOOST_MENU.ordinal()] = 37;
        GAME_SCREEN[GameScreen.BUY_CLAN_XP_BOOST_MENU.ordinal()] = 38;
        GAME_SCREEN[GameScreen.BUY_MASS_BOOST_MENU.ordinal()] = 39;
        GAME_SCREEN[GameScreen.BUY_PACK.ordinal()] = 40;
        GAME_SCREEN[GameScreen.BUY_AUTOCLICK.ordinal()] = 41;
        GAME_SCREEN[GameScreen.PLAYERS_MENU.ordinal()] = 42;
        GAME_SCREEN[GameScreen.PLAYER_MENU.ordinal()] = 43;
        GAME_SCREEN[GameScreen.BLOWTOOTH.ordinal()] = 44;
        GAME_SCREEN[GameScreen.WIFU.ordinal()] = 45;
        GAME_SCREEN[GameScreen.SP_ADVANCED_SETUP.ordinal()] = 46;
        GAME_SCREEN[GameScreen.GAME_FILTER.ordinal()] = 47;
        GAME_SCREEN[GameScreen.SETTING_UP_ARENA.ordinal()] = 48;
        GAME_SCREEN[GameScreen.TOURNEY.ordinal()] = 49;
        GAME_SCREEN[GameScreen.BATTLE_ROYALE.ordinal()] = 50;
        GAME_SCREEN[GameScreen.VIEWING_STATS.ordinal()] = 51;
        GAME_SCREEN[GameScreen.VIEWING_ACHIEVEMENTS.ordinal()] = 52;
        GAME_SCREEN[GameScreen.VIEWING_CLAN_INVITES.ordinal()] = 53;
        GAME_SCREEN[GameScreen.FRIEND_CHAT.ordinal()] = 55;
        GAME_SCREEN[GameScreen.CLAN_PERMISSIONS.ordinal()] = 56;
        GAME_SCREEN[GameScreen.CLAN_BANS.ordinal()] = 57;
        GAME_SCREEN[GameScreen.MAIL_LIST.ordinal()] = 58;
        GAME_SCREEN[GameScreen.WRITE_MAIL.ordinal()] = 59;
        GAME_SCREEN[GameScreen.READ_MAIL.ordinal()] = 60;
        GAME_SCREEN[GameScreen.MEMBER_PERMISSIONS.ordinal()] = 61;
        GAME_SCREEN[GameScreen.PLAYER_CLAN.ordinal()] = 62;
        GAME_SCREEN[GameScreen.INFORMATION.ordinal()] = 63;
        GAME_SCREEN[GameScreen.PURCHASE_HISTORY.ordinal()] = 64;
        GAME_SCREEN[GameScreen.DAILY_QUEST_MENU.ordinal()] = 65;
        GAME_SCREEN[GameScreen.SELECTING_ARENA_TEAM.ordinal()] = 66;
        GAME_SCREEN[GameScreen.SELECTING_CLANMATE.ordinal()] = 67;
        GAME_SCREEN[GameScreen.SELECTING_FRIEND.ordinal()] = 68;
        GAME_SCREEN[GameScreen.MANAGING_TEAMS.ordinal()] = 69;
        GAME_SCREEN[GameScreen.CREATING_ARENA_TEAM.ordinal()] = 70;
        GAME_SCREEN[GameScreen.REPORTING.ordinal()] = 71;
        GAME_SCREEN[GameScreen.VIEWING_CLAN_HISTORY.ordinal()] = 72;
        GAME_SCREEN[GameScreen.VIEWING_ARENA_HISTORY.ordinal()] = 73;
        GAME_SCREEN[GameScreen.CLAN_WAR_HISTORY.ordinal()] = 74;
        GAME_SCREEN[GameScreen.BLOCKS.ordinal()] = 75;
        GAME_SCREEN[GameScreen.RECENT_PLAYERS.ordinal()] = 76;
        GAME_SCREEN[GameScreen.CLAN_HOUSE.ordinal()] = 77;
        GAME_SCREEN[GameScreen.CLAN_RELATIONS.ordinal()] = 78;
    }
}
