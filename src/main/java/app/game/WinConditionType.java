/*
 * The ordinals of these eighteen constants are the ids WinCondition stores and BY_ID looks up, so
 * inserting or reordering constants renumbers those ids.
 */
package app.game;

public enum WinConditionType {
   NONE,
   WIN_FFA_TIME,
   WIN_TEAMS_TIME,
   WIN_CTF,
   WIN_SURVIVAL,
   WIN_SOCCER,
   REACH_HS_FFA,
   REACH_HS_TEAMS,
   COLLECT_X_DOTS,
   ABSORB_X_BLOBS,
   REACH_HS_FFA_CLASSIC,
   WIN_DOM,
   WIN_ARENA,
   REACH_HS_FFA_ULTRA,
   SURVIVE_ZA,
   WIN_PAINT,
   WIN_TEAM_DEATHMATCH,
   REACH_HS_SPLIT16X;

   public static final WinConditionType[] VALUES = values();
}
