/*
 * Fixed catalogue of win conditions, each pairing an id taken from a WinConditionType ordinal with
 * a target, a goal and an optional GameMode. The static block builds every constant, adds all
 * seventeen to REGISTRY and indexes them in BY_ID by id, so BY_ID.get((byte) 6) gives FFA, whose
 * type REACH_HS_FFA has ordinal 6. Equality and hashing use the id alone.
 */
package app.game;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WinCondition {
   public static final WinCondition NONE;
   public static final WinCondition FFA_TIME;
   public static final WinCondition SURVIVAL;
   public static final WinCondition ZA;
   public static final WinCondition CTF;
   public static final WinCondition DOMINATION;
   public static final WinCondition PAINT;
   public static final WinCondition TEAMS_TIME;
   public static final WinCondition SOCCER;
   public static final WinCondition FFA;
   public static final WinCondition FFA_ULTRA;
   public static final WinCondition TEAMS;
   public static final WinCondition TEAM_DEATHMATCH;
   public static final WinCondition SPLIT_16X;
   public static final WinCondition COLLECT_DOTS;
   public static final WinCondition ABSORB_BLOBS;
   public static final WinCondition ARENA;
   /**
    * Declared with its initializer above the static block, so it exists when that block adds to
    * it; placed below, it would still be null there.
    */
   private static final ArrayList<WinCondition> REGISTRY = new ArrayList();
   public static final Map<Byte, WinCondition> BY_ID;
   public final byte id;
   public final int target;
   public final int goal;
   public final GameMode mode;

   /**
    * The int id is cast to a byte, so ids must stay in byte range; every ordinal used here is at
    * most 17.
    */
   public WinCondition(int id, int target, int goal, GameMode mode) {
      this.id = (byte)id;
      this.target = target;
      this.goal = goal;
      this.mode = mode;
   }

   @Override
   public boolean equals(Object other) {
      // Conditions with the same id are equal even if target, goal or mode differ, so a newly
      // built condition matches the registered one with that id.
      return other != null && other instanceof WinCondition && this.id == ((WinCondition)other).id;
   }

   @Override
   public int hashCode() {
      // A Byte's hash is its value, which agrees with equals comparing ids only.
      return Byte.valueOf(this.id).hashCode();
   }

   static {
      // Targets are 1 for the WIN and SURVIVE types and larger counts for the rest, such as 7500
      // for FFA or 125 for COLLECT_DOTS.
      NONE = new WinCondition(WinConditionType.NONE.ordinal(), 0, 0, (GameMode)null);
      FFA_TIME = new WinCondition(WinConditionType.WIN_FFA_TIME.ordinal(), 1, 90000, GameMode.FFA_TIME);
      SURVIVAL = new WinCondition(WinConditionType.WIN_SURVIVAL.ordinal(), 1, 100000, GameMode.SURVIVAL);
      ZA = new WinCondition(WinConditionType.SURVIVE_ZA.ordinal(), 1, 100000, GameMode.ZA);
      CTF = new WinCondition(WinConditionType.WIN_CTF.ordinal(), 1, 60000, GameMode.CTF);
      DOMINATION = new WinCondition(WinConditionType.WIN_DOM.ordinal(), 1, 50000, GameMode.DOMINATION);
      PAINT = new WinCondition(WinConditionType.WIN_PAINT.ordinal(), 1, 50000, GameMode.PAINT);
      TEAMS_TIME = new WinCondition(WinConditionType.WIN_TEAMS_TIME.ordinal(), 1, 50000, GameMode.TEAMS_TIME);
      SOCCER = new WinCondition(WinConditionType.WIN_SOCCER.ordinal(), 1, 30000, GameMode.SOCCER);
      FFA = new WinCondition(WinConditionType.REACH_HS_FFA.ordinal(), 7500, 70000, GameMode.FFA);
      FFA_ULTRA = new WinCondition(WinConditionType.REACH_HS_FFA_ULTRA.ordinal(), 7500, 70000, GameMode.FFA_ULTRA);
      TEAMS = new WinCondition(WinConditionType.REACH_HS_TEAMS.ordinal(), 15000, 50000, GameMode.TEAMS);
      TEAM_DEATHMATCH = new WinCondition(WinConditionType.WIN_TEAM_DEATHMATCH.ordinal(), 1, 55000, GameMode.TEAM_DEATHMATCH);
      SPLIT_16X = new WinCondition(WinConditionType.REACH_HS_SPLIT16X.ordinal(), 7500, 70000, GameMode.SPLIT_16X);
      COLLECT_DOTS = new WinCondition(WinConditionType.COLLECT_X_DOTS.ordinal(), 125, 45000, (GameMode)null);
      ABSORB_BLOBS = new WinCondition(WinConditionType.ABSORB_X_BLOBS.ordinal(), 20, 45000, (GameMode)null);
      ARENA = new WinCondition(WinConditionType.WIN_ARENA.ordinal(), 1, 80000, (GameMode)null);
      // This order differs from the declarations but only sets the map's fill order, since BY_ID
      // is keyed by id; REACH_HS_FFA_CLASSIC has no condition, so looking up its id 10 returns
      // null.
      REGISTRY.add(NONE);
      REGISTRY.add(FFA_TIME);
      REGISTRY.add(SURVIVAL);
      REGISTRY.add(CTF);
      REGISTRY.add(DOMINATION);
      REGISTRY.add(TEAMS_TIME);
      REGISTRY.add(SOCCER);
      REGISTRY.add(FFA);
      REGISTRY.add(TEAMS);
      REGISTRY.add(COLLECT_DOTS);
      REGISTRY.add(ABSORB_BLOBS);
      REGISTRY.add(ARENA);
      REGISTRY.add(FFA_ULTRA);
      REGISTRY.add(ZA);
      REGISTRY.add(PAINT);
      REGISTRY.add(TEAM_DEATHMATCH);
      REGISTRY.add(SPLIT_16X);
      BY_ID = new HashMap();
      Iterator iterator = REGISTRY.iterator();

      while(iterator.hasNext()) {
         WinCondition condition = (WinCondition)iterator.next();
         BY_ID.put(condition.id, condition);
      }

   }
}
