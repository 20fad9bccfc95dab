/*
 * Enumerates the game modes and sorts them into display groups; each mode's byte id equals its
 * position, and its name is spelled like its constant. Lookups by id index ALL_MODES, and lookups
 * by name scan it linearly. The static block fills the four group lists and the featured list at
 * class load. MAIN_MODES stays empty until initModeLists runs, so callers must invoke it before
 * they read MAIN_MODES or NON_TEAM_MODES.
 */
package app.game;

import java.util.ArrayList;

public enum GameMode {
   FFA((byte)0, "FFA"),
   FFA_TIME((byte)1, "FFA_TIME"),
   TEAMS((byte)2, "TEAMS"),
   TEAMS_TIME((byte)3, "TEAMS_TIME"),
   CTF((byte)4, "CTF"),
   SURVIVAL((byte)5, "SURVIVAL"),
   SOCCER((byte)6, "SOCCER"),
   FFA_CLASSIC((byte)7, "FFA_CLASSIC"),
   DOMINATION((byte)8, "DOMINATION"),
   FFA_ULTRA((byte)9, "FFA_ULTRA"),
   ZA((byte)10, "ZA"),
   PAINT((byte)11, "PAINT"),
   TEAM_DEATHMATCH((byte)12, "TEAM_DEATHMATCH"),
   X((byte)13, "X"),
   X2((byte)14, "X2"),
   X3((byte)15, "X3"),
   X4((byte)16, "X4"),
   X5((byte)17, "X5"),
   SPLIT_16X((byte)18, "SPLIT_16X"),
   X6((byte)19, "X6"),
   X7((byte)20, "X7"),
   CAMPAIGN((byte)21, "CAMPAIGN"),
   ROYALEDUO((byte)22, "ROYALEDUO"),
   X8((byte)23, "X8"),
   X9((byte)24, "X9"),
   X10((byte)25, "X10"),
   X11((byte)26, "X11"),
   X12((byte)27, "X12"),
   X13((byte)28, "X13"),
   X14((byte)29, "X14"),
   X15((byte)30, "X15"),
   X16((byte)31, "X16"),
   X17((byte)32, "X17"),
   X18((byte)33, "X18"),
   X19((byte)34, "X19"),
   CRAZY_SPLIT((byte)35, "CRAZY_SPLIT"),
   BATTLE_ROYALE((byte)36, "BATTLE_ROYALE"),
   X20((byte)37, "X20"),
   X21((byte)38, "X21"),
   MEGA_SPLIT((byte)39, "MEGA_SPLIT"),
   CAMPAIGN_2((byte)40, "CAMPAIGN_2");
   /**
    * Each mode's position here must equal its id (0 to 40), because fromId indexes this array with
    * the id; a new mode has to be appended with the next id.
    */
   public static final GameMode[] ALL_MODES = new GameMode[]{FFA, FFA_TIME, TEAMS, TEAMS_TIME, CTF, SURVIVAL, SOCCER, FFA_CLASSIC, DOMINATION, FFA_ULTRA, ZA, PAINT, TEAM_DEATHMATCH, X, X2, X3, X4, X5, SPLIT_16X, X6, X7, CAMPAIGN, ROYALEDUO, X8, X9, X10, X11, X12, X13, X14, X15, X16, X17, X18, X19, CRAZY_SPLIT, BATTLE_ROYALE, X20, X21, MEGA_SPLIT, CAMPAIGN_2};
   public static final ArrayList freeForAllModes = new ArrayList();
   public static final ArrayList teamModes = new ArrayList();
   public static final ArrayList specialModes = new ArrayList();
   public static final ArrayList xModes = new ArrayList();
   /**
    * Holds the four group lists themselves, in the order free-for-all, team, special, x.
    */
   public static final ArrayList modeGroups;
   public static ArrayList featuredModes;
   public final byte id;
   public final String name;

   GameMode(byte id, String name) {
      this.id = id;
      this.name = name;
   }

   public static GameMode fromId(byte id) {
      // Any id outside 0 to 40, including negative bytes, falls back to FFA instead of failing;
      // for example, 41 and -1 both give FFA.
      return id >= 0 && id < ALL_MODES.length ? ALL_MODES[id] : FFA;
   }

   /** Like fromId, but an id outside the modes (the -1 written for "no mode") gives null. */
   public static GameMode fromByteOrNull(byte id) {
      return id >= 0 && id < ALL_MODES.length ? ALL_MODES[id] : null;
   }

   /**
    * Matches the name exactly and case-sensitively; an unknown or null name gives null, because
    * equals(null) is false. Since toString returns the same name, fromName(mode.toString()) gives
    * back mode.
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
      modeGroups = new ArrayList();
      featuredModes = new ArrayList();
      modeGroups.add(freeForAllModes);
      modeGroups.add(teamModes);
      modeGroups.add(specialModes);
      modeGroups.add(xModes);
      // Lists keep the order in which modes are added, not id order, so FFA_CLASSIC comes first
      // here. BATTLE_ROYALE is added to none of the four groups.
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
      // Built in a local list and assigned once it is filled, so featuredModes ends up holding
      // these nine modes.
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

   /**
    * The mode spinners' lists: the team modes sit behind a folder entry, every other grouped mode
    * is listed first. Declared after the static block, so teamModes is already filled.
    */
   public static final ArrayList<GameMode> MAIN_MODES = new ArrayList<>();
   /**
    * Both aliases point at existing lists rather than copies: anything added to NON_TEAM_MODES
    * lands in MAIN_MODES, and TEAM_MODES is teamModes itself.
    */
   public static final ArrayList<GameMode> NON_TEAM_MODES = MAIN_MODES;
   public static final ArrayList<GameMode> TEAM_MODES = teamModes;

   /** Fills MAIN_MODES from the free-for-all, special and x groups once; later calls keep it. */
   public static synchronized void initModeLists() {
      // The emptiness check under synchronized stops concurrent first calls from adding the modes
      // twice; afterwards MAIN_MODES holds 8 + 9 + 14 = 31 modes.
      if (MAIN_MODES.isEmpty()) {
         MAIN_MODES.addAll(freeForAllModes);
         MAIN_MODES.addAll(specialModes);
         MAIN_MODES.addAll(xModes);
      }
   }
}
