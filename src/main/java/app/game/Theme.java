/*
 * Theme constants whose ordinal is the one-byte theme id MatchSettings writes and reads.
 */
package app.game;

public enum Theme {
   DEFAULT,
   xxraytid,
   xtrusion,
   xxon,
   xefus,
   xenophobia,
   xenowort,
   cenobyte,
   nm_hero,
   xmas,
   xlines,
   xerox_malfunction,
   kaushan_script,
   great_vibes,
   roteflora,
   neverwinter,
   mh,
   kongtext,
   sucaba,
   ball,
   stars,
   gettheme,
   dephun2,
   theinterzone,
   alphaclown,
   superhet,
   larson,
   christmas,
   fire,
   beyno,
   kingthings;

   public static final Theme[] VALUES = values();

   /**
    * Any id outside 0..30, such as -1 or 31, maps to DEFAULT instead of failing.
    */
   public static Theme fromId(byte id) {
      return id >= 0 && id < VALUES.length ? VALUES[id] : DEFAULT;
   }
}
