package app.game;

import java.util.ArrayList;

/**
 * Fixed set of modes. Each id equals its position in ALL_MODES, which fromId relies on. Callers
 * compare modes with ==, so a separately built GameMode with the same id will not match.
 */
public final class GameMode {
   public static final GameMode FFA = new GameMode((byte)0, "FFA");
   public static final GameMode FFA_TIME = new GameMode((byte)1, "FFA_TIME");
   public static final GameMode TEAMS = new GameMode((byte)2, "TEAMS");
   public static final GameMode TEAMS_TIME = new GameMode((byte)3, "TEAMS_TIME");
   public static final GameMode CTF = new GameMode((byte)4, "CTF");
   public static final GameMode SURVIVAL = new GameMode((byte)5, "SURVIVAL");
   public static final GameMode SOCCER = new GameMode((byte)6, "SOCCER");
   public static final GameMode FFA_CLASSIC = new GameMode((byte)7, "FFA_CLASSIC");
   public static final GameMode DOMINATION = new GameMode((byte)8, "DOMINATION");
   public static final GameMode FFA_ULTRA = new GameMode((byte)9, "FFA_ULTRA");
   public static final GameMode ZA = new GameMode((byte)10, "ZA");
   public static final GameMode PAINT = new GameMode((byte)11, "PAINT");
   public static final GameMode TEAM_DEATHMATCH = new GameMode((byte)12, "TEAM_DEATHMATCH");
   public static final GameMode X = new GameMode((byte)13, "X");
   public static final GameMode X2 = new GameMode((byte)14, "X2");
   public static final GameMode X3 = new GameMode((byte)15, "X3");
   public static final GameMode X4 = new GameMode((byte)16, "X4");
   public static final GameMode X5 = new GameMode((byte)17, "X5");
   public static final GameMode SPLIT_16X = new GameMode((byte)18, "SPLIT_16X");
   public static final GameMode X6 = new GameMode((byte)19, "X6");
   public static final GameMode X7 = new GameMode((byte)20, "X7");
   public static final GameMode CAMPAIGN = new GameMode((byte)21, "CAMPAIGN");
   public static final GameMode ROYALEDUO = new GameMode((byte)22, "ROYALEDUO");
   public static final GameMode X8 = new GameMode((byte)23, "X8");
   public static final GameMode X9 = new GameMode((byte)24, "X9");
   public static final GameMode X10 = new GameMode((byte)25, "X10");
   public static final GameMode X11 = new GameMode((byte)26, "X11");
   public static final GameMode X12 = new GameMode((byte)27, "X12");
   public static final GameMode X13 = new GameMode((byte)28, "X13");
   public static final GameMode X14 = new GameMode((byte)29, "X14");
   public static final GameMode X15 = new GameMode((byte)30, "X15");
   public static final GameMode X16 = new GameMode((byte)31, "X16");
   public static final GameMode X17 = new GameMode((byte)32, "X17");
   public static final GameMode X18 = new GameMode((byte)33, "X18");
   public static final GameMode X19 = new GameMode((byte)34, "X19");
   public static final GameMode CRAZY_SPLIT = new GameMode((byte)35, "CRAZY_SPLIT");
   public static final GameMode BATTLE_ROYALE = new GameMode((byte)36, "BATTLE_ROYALE");
   public static final GameMode X20 = new GameMode((byte)37, "X20");
   public static final GameMode X21 = new GameMode((byte)38, "X21");
   public static final GameMode MEGA_SPLIT = new GameMode((byte)39, "MEGA_SPLIT");
   public static final GameMode CAMPAIGN_2 = new GameMode((byte)40, "CAMPAIGN_2");
   /**
    * The order must follow the ids 0 to 40. A new mode goes at the end with the next id.
    */
   public static final GameMode[] ALL_MODES = new GameMode[]{FFA, FFA_TIME, TEAMS, TEAMS_TIME, CTF, SURVIVAL, SOCCER, FFA_CLASSIC, DOMINATION, FFA_ULTRA, ZA, PAINT, TEAM_DEATHMATCH, X, X2, X3, X4, X5, SPLIT_16X, X6, X7, CAMPAIGN, ROYALEDUO, X8, X9, X10, X11, X12, X13, X14, X15, X16, X17, X18, X19, CRAZY_SPLIT, BATTLE_ROYALE, X20, X21, MEGA_SPLIT, CAMPAIGN_2};
   /**
    * Filled in the static block. BATTLE_ROYALE is in none of the four groups, and every other mode
    * is in exactly one.
    */
   public static final ArrayList freeForAllModes = new ArrayList();
   public static final ArrayList teamModes = new ArrayList();
   public static final ArrayList specialModes = new ArrayList();
   public static final ArrayList xModes = new ArrayList();
   public static final ArrayList modeGroups;
   /**
    * Not final: the static block assigns it a list of nine modes taken from the groups above.
    */
   public static ArrayList featuredModes;
   public final byte id;
   public final String name;

   public GameMode(byte id, String name) {
      this.id = id;
      this.name = name;
   }

   public static GameMode fromId(byte id) {
      // Any id outside 0 to 40, including negative bytes, yields FFA instead of failing. For
      // example, 41 gives FFA.
      return id >= 0 && id < ALL_MODES.length ? ALL_MODES[id] : FFA;
   }

   /**
    * An exact, case-sensitive match on name. An unknown or null name returns null.
    */
   public static GameMode fromName(String name) {
      GameMode[] modes = ALL_MODES;
      int i = 0;

      for(int count = modes.length; i < count; ++i) {
         GameMode mode = modes[i];
         if (mode.name.equals(name)) {
            return mode;
         }
      }

      return null;
   }

   public final byte getId() {
      return this.id;
   }

   @Override
   public final String toString() {
      return this.name;
   }

   static {
      // The group order is free-for-all, team, special, then x modes. Insertion order is the order
      // each list is read in.
      modeGroups = new ArrayList();
      featuredModes = new ArrayList();
      modeGroups.add(freeForAllModes);
      modeGroups.add(teamModes);
      modeGroups.add(specialModes);
      modeGroups.add(xModes);
      freeForAllModes.add(FFA_CLASSIC);
      freeForAllModes.add(FFA_ULTRA);
      freeForAllModes.add(FFA);
      freeForAllModes.add(CRAZY_SPLIT);
      freeForAllModes.add(SURVIVAL);
      freeForAllModes.add(FFA_TIME);
      freeForAllModes.add(MEGA_SPLIT);
      freeForAllModes.add(SPLIT_16X);
      teamModes.add(TEAMS);
      teamModes.add(PAINT);
      teamModes.add(SOCCER);
      teamModes.add(ZA);
      teamModes.add(CTF);
      teamModes.add(TEAMS_TIME);
      teamModes.add(TEAM_DEATHMATCH);
      teamModes.add(ROYALEDUO);
      teamModes.add(DOMINATION);
      specialModes.add(X9);
      specialModes.add(CAMPAIGN);
      specialModes.add(CAMPAIGN_2);
      specialModes.add(X8);
      specialModes.add(X6);
      specialModes.add(X15);
      specialModes.add(X10);
      specialModes.add(X21);
      specialModes.add(X20);
      xModes.add(X);
      xModes.add(X2);
      xModes.add(X3);
      xModes.add(X4);
      xModes.add(X5);
      xModes.add(X7);
      xModes.add(X11);
      xModes.add(X12);
      xModes.add(X13);
      xModes.add(X14);
      xModes.add(X16);
      xModes.add(X17);
      xModes.add(X18);
      xModes.add(X19);
      ArrayList featured = new ArrayList();
      featured.add(FFA_CLASSIC);
      featured.add(FFA_ULTRA);
      featured.add(CRAZY_SPLIT);
      featured.add(X9);
      featured.add(TEAMS);
      featured.add(PAINT);
      featured.add(SOCCER);
      featured.add(CAMPAIGN);
      featured.add(CAMPAIGN_2);
      featuredModes = featured;
   }
}
