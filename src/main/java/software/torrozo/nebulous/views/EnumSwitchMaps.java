/*
 * Builds three int tables, for Avatar, ProfileIcon and ItemEffect, that turn a constant's runtime
 * ordinal into a fixed case number, counted from 1 in the order the constants are listed here. All
 * the work happens once, during class initialization. The avatar table is allocated by its field
 * initializer, then the static block fills it, allocates and fills the profile-icon table, and
 * finally allocates and fills the item-effect table. Each entry is written inside its own try, so
 * a listed constant that the loaded enum lacks costs only its own entry. Slots that are never
 * written keep Java's default 0, and no listed constant receives 0.
 */
package software.torrozo.nebulous.views;

import app.game.Avatar;
import app.game.ItemEffect;
import app.game.ProfileIcon;

// Ordinal-to-case lookup tables for switches over these enums; constants missing at runtime are skipped.
class EnumSwitchMaps {

  /**
   * Sized from Avatar.values() as loaded at runtime, so its length equals the number of Avatar
   * constants actually present, and every ordinal() of that enum is a valid index; none of the
   * writes below can go out of bounds. A constant the loaded Avatar has but that is not listed
   * below gets a slot that stays 0. This field initializer runs before the static block because
   * static initializers run in textual order, which lets the block write into the array at once.
   * The values() call sits outside any try, so if Avatar itself cannot be loaded, this class fails
   * to initialize.
   */
  static final int[] avatarSwitchMap = new int[Avatar.values().length];
  /**
   * Blank final: the static block must assign it exactly once, and it does so with the allocation
   * that follows the last avatar entry. Its length follows the ProfileIcon constants present at
   * runtime, not the 499 entries listed. For example, if the loaded enum had 510 constants and
   * every listed one existed, 11 slots would stay 0. If some listed constants were absent instead,
   * their case numbers would simply appear nowhere in the table.
   */
  static final int[] profileIconSwitchMap;
  /**
   * Also a blank final, assigned only after all profile-icon entries are written. It holds case
   * numbers 1 through 7. Because even NONE is given 1 rather than 0, a slot holding 0 always means
   * an ItemEffect constant that is not listed here, never NONE.
   */
  static final int[] itemEffectSwitchMap;

  static {
    // Each try wraps exactly one assignment. A reference to a constant that the loaded Avatar
    // lacks throws NoSuchFieldError when it is resolved, before ordinal() is called. The array is
    // then left untouched for that entry, and control moves on to the next try. If all the entries
    // shared one try, the first absent constant would stop the block and leave every later entry
    // at 0.
    try {
      // Worked case: if NORMAL sits at ordinal 0 in the loaded Avatar, slot 0 receives 1, and
      // indexing the table with NORMAL.ordinal() afterwards yields 1. The case number travels with
      // the name, not the position. If NORMAL were moved to ordinal 4, the next class load would
      // put 1 in slot 4 instead.
      avatarSwitchMap[Avatar.NORMAL.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }

    // The catch above is empty, so an absent NORMAL is neither logged nor rethrown; the only trace
    // it leaves is a 0 in its slot. This try runs and records NORMAL2 whatever happened to the
    // previous entry.
    try {
      // NORMAL2 receives 2. Distinct enum constants always have distinct ordinals, so entries for
      // different constants never share a slot and no write here can overwrite another.
      avatarSwitchMap[Avatar.NORMAL2.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }

    try {
      // CANDY receives 3. Example: if the loaded Avatar declared only NORMAL, NORMAL2 and CANDY,
      // in that order, these three writes would succeed. The other nineteen avatar entries would
      // each throw and be skipped, leaving a three-slot table that holds 1, 2 and 3.
      avatarSwitchMap[Avatar.CANDY.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }

    try {
      // SUN receives 4. Traced: once the first four tries succeed, the slots at the ordinals of
      // NORMAL, NORMAL2, CANDY and SUN hold 1, 2, 3 and 4. Every other slot still holds 0 until
      // its own entry runs.
      avatarSwitchMap[Avatar.SUN.ordinal()] = 4;
    } catch (NoSuchFieldError e) {
    }

    try {
      // MOON receives 5. The case number comes from the literal on this line, not from a running
      // counter. Deleting the SUN entry above would therefore leave MOON at 5 and simply drop 4
      // from the table.
      avatarSwitchMap[Avatar.MOON.ordinal()] = 5;
    } catch (NoSuchFieldError e) {
    }

    try {
      // LINE receives 6. Every number is written by hand, so they stay consecutive only if each
      // later literal is edited whenever an entry is inserted; nothing in the code derives them.
      avatarSwitchMap[Avatar.LINE.ordinal()] = 6;
    } catch (NoSuchFieldError e) {
    }

    try {
      // HALLOWEEN_1 receives 7, one more than the entry before it. Throughout this table, an
      // entry's case number equals its position in the listing.
      avatarSwitchMap[Avatar.HALLOWEEN_1.ordinal()] = 7;
    } catch (NoSuchFieldError e) {
    }

    try {
      avatarSwitchMap[Avatar.HALLOWEEN_2.ordinal()] = 8;
    } catch (NoSuchFieldError e) {
    }

    try {
      // HALLOWEEN_3 receives 9. If only HALLOWEEN_2 were absent from the loaded Avatar, its try
      // would throw and be skipped. HALLOWEEN_1 would still hold 7 and HALLOWEEN_3 would hold 9,
      // and the case number 8 would occur nowhere in the table.
      avatarSwitchMap[Avatar.HALLOWEEN_3.ordinal()] = 9;
    } catch (NoSuchFieldError e) {
    }

    try {
      // CANDY_CANE receives 10 in its own slot. A constant whose name contains another's, as this
      // one contains CANDY, is still a separate enum field with its own try and its own ordinal.
      avatarSwitchMap[Avatar.CANDY_CANE.ordinal()] = 10;
    } catch (NoSuchFieldError e) {
    }

    try {
      // PRESENT4 receives 11. The digit in a constant's name plays no part in the number it gets;
      // only its place in this sequence does.
      avatarSwitchMap[Avatar.PRESENT4.ordinal()] = 11;
    } catch (NoSuchFieldError e) {
    }

    try {
      // SNOWFLAKE4 receives 12, and SNOWFLAKE5 through SNOWFLAKE7 follow with 13 through 15. Their
      // numbers are consecutive only because they are listed consecutively.
      avatarSwitchMap[Avatar.SNOWFLAKE4.ordinal()] = 12;
    } catch (NoSuchFieldError e) {
    }

    try {
      avatarSwitchMap[Avatar.SNOWFLAKE5.ordinal()] = 13;
    } catch (NoSuchFieldError e) {
    }

    try {
      avatarSwitchMap[Avatar.SNOWFLAKE6.ordinal()] = 14;
    } catch (NoSuchFieldError e) {
    }

    try {
      // SNOWFLAKE7 receives 15. Had it been listed before SNOWFLAKE4, it would hold the smaller
      // number; the literals follow the listing, not the name suffix.
      avatarSwitchMap[Avatar.SNOWFLAKE7.ordinal()] = 15;
    } catch (NoSuchFieldError e) {
    }

    try {
      avatarSwitchMap[Avatar.MMS.ordinal()] = 16;
    } catch (NoSuchFieldError e) {
    }

    try {
      // HEART_CANDY receives 17. Example of a partly filled table: an Avatar loaded with 25
      // constants, three of them not listed here, would give a 25-slot array in which 22 slots
      // hold 1 to 22 and three hold 0.
      avatarSwitchMap[Avatar.HEART_CANDY.ordinal()] = 17;
    } catch (NoSuchFieldError e) {
    }

    try {
      avatarSwitchMap[Avatar.ROSE.ordinal()] = 18;
    } catch (NoSuchFieldError e) {
    }

    try {
      // BAT receives 19. Nothing compares the number of writes with the number of Avatar
      // constants. A constant added to the enum without a matching entry here simply keeps 0.
      avatarSwitchMap[Avatar.BAT.ordinal()] = 19;
    } catch (NoSuchFieldError e) {
    }

    try {
      // LEAF receives 20 in the avatar table. ProfileIcon's special_leaf and level_leaf further
      // down belong to another enum and another array, so their numbers, 36 and 274, never meet
      // this one.
      avatarSwitchMap[Avatar.LEAF.ordinal()] = 20;
    } catch (NoSuchFieldError e) {
    }

    try {
      avatarSwitchMap[Avatar.BEAD.ordinal()] = 21;
    } catch (NoSuchFieldError e) {
    }

    try {
      // PAWS receives 22, the highest avatar case number. The avatar entries use 1 through 22,
      // each once, with no gaps, so any nonzero value read from this table names exactly one
      // listed constant.
      avatarSwitchMap[Avatar.PAWS.ordinal()] = 22;
    } catch (NoSuchFieldError e) {
    }

    // Allocated here, after the avatar entries and before the first profile-icon write. Java's
    // definite-assignment rule rejects any write to this blank final placed before this line. As
    // with the avatar table, the length comes from the runtime ProfileIcon, so every ordinal it
    // yields is a valid index. The tables are separate arrays, so the order in which they are
    // filled decides only when each is complete, not what it holds.
    profileIconSwitchMap = new int[ProfileIcon.values().length];

    // The one-try-per-entry pattern continues for all 499 profile-icon entries, so any number of
    // them may be absent from the loaded ProfileIcon without disturbing the rest.
    try {
      // special_ocarina receives 1. Example: if it were ordinal 0 and special_drum ordinal 1,
      // slots 0 and 1 would hold 1 and 2 once the first two entries have run.
      profileIconSwitchMap[ProfileIcon.special_ocarina.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }

    try {
      // special_drum receives 2. The entries are written in listing order, but the slot each one
      // fills depends on the runtime ordinal. The array can therefore hold its case numbers in any
      // order along its indices; only the pairing of ordinal and number is fixed.
      profileIconSwitchMap[ProfileIcon.special_drum.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_horn.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_piano.ordinal()] = 4;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_guitar.ordinal()] = 5;
    } catch (NoSuchFieldError e) {
    }

    try {
      // special_moon_stars receives 6, while 6 in the avatar table belongs to LINE. Each table is
      // indexed only by its own enum's ordinals, so the same number in two tables implies no link
      // between them.
      profileIconSwitchMap[ProfileIcon.special_moon_stars.ordinal()] = 6;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_night_sky.ordinal()] = 7;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_eiffel.ordinal()] = 8;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_aurora.ordinal()] = 9;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_earth_night.ordinal()] = 10;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_summer_canopy.ordinal()] = 11;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_oasis.ordinal()] = 12;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_sunset.ordinal()] = 13;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_wave.ordinal()] = 14;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_sun.ordinal()] = 15;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_cinamon.ordinal()] = 16;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_watermelon.ordinal()] = 17;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_cupcake.ordinal()] = 18;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_gummy.ordinal()] = 19;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_lollipop.ordinal()] = 20;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_christmas_wreath.ordinal()] = 21;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_snow_globe.ordinal()] = 22;
    } catch (NoSuchFieldError e) {
    }

    try {
      // xmas21 receives 23 even though it sits among special_ entries. The table groups nothing by
      // name prefix. Other xmas constants get numbers as far apart as 40 and 100 to 125, purely
      // from where they are listed.
      profileIconSwitchMap[ProfileIcon.xmas21.ordinal()] = 23;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_snow.ordinal()] = 24;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_christmas_tree.ordinal()] = 25;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_santa.ordinal()] = 26;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_gifts.ordinal()] = 27;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_pumpkin.ordinal()] = 28;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_pumpkin_tree.ordinal()] = 29;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_cat.ordinal()] = 30;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_town.ordinal()] = 31;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_cemetary.ordinal()] = 32;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_jack.ordinal()] = 33;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_pumpkindrop.ordinal()] = 34;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_hand.ordinal()] = 35;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_leaf.ordinal()] = 36;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_acorn.ordinal()] = 37;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_cornucopia.ordinal()] = 38;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_harvest.ordinal()] = 39;
    } catch (NoSuchFieldError e) {
    }

    try {
      // xmas12 receives 40, while xmas11 and xmas13 receive 110 and 111 further down. Neighbouring
      // names need not have neighbouring case numbers.
      profileIconSwitchMap[ProfileIcon.xmas12.ordinal()] = 40;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_autumn_tree.ordinal()] = 41;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_leaf_wreath.ordinal()] = 42;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_leaves.ordinal()] = 43;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_iceberg.ordinal()] = 44;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_igloo.ordinal()] = 45;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_penguin.ordinal()] = 46;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_icicles.ordinal()] = 47;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_winter_tree.ordinal()] = 48;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_ice.ordinal()] = 49;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_snowleaf.ordinal()] = 50;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_masks.ordinal()] = 51;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_mask_1.ordinal()] = 52;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_mask_2.ordinal()] = 53;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_feathers.ordinal()] = 54;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_mask_3.ordinal()] = 55;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_easter_garden.ordinal()] = 56;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_egg_basket.ordinal()] = 57;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_easter_bunny.ordinal()] = 58;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_eggs.ordinal()] = 59;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_eggs_transparent.ordinal()] = 60;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_egg.ordinal()] = 61;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_flowers.ordinal()] = 62;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_canopy.ordinal()] = 63;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_grass.ordinal()] = 64;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_ladybug.ordinal()] = 65;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_butterfly.ordinal()] = 66;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_desert_planet.ordinal()] = 67;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_space_cat.ordinal()] = 68;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_satellite.ordinal()] = 69;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.special_starfield.ordinal()] = 70;
    } catch (NoSuchFieldError e) {
    }

    try {
      // special_galaxy receives 71 and closes the opening run of special_ entries. That run covers
      // 1 through 71 except for xmas21 at 23 and xmas12 at 40.
      profileIconSwitchMap[ProfileIcon.special_galaxy.ordinal()] = 71;
    } catch (NoSuchFieldError e) {
    }

    try {
      // st_andre receives 72. The st_ entries are scattered through the list, at 72, 73, 90, 114,
      // 126 to 129 and 451, and each is numbered by its position alone.
      profileIconSwitchMap[ProfileIcon.st_andre.ordinal()] = 72;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.st_taco.ordinal()] = 73;
    } catch (NoSuchFieldError e) {
    }

    try {
      // The number in this constant's name has no bearing on the table; the value written is 74,
      // its position in the listing.
      profileIconSwitchMap[ProfileIcon.achieve_arena_1000.ordinal()] = 74;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.achieve_cw_100.ordinal()] = 75;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.achieve_vet_1.ordinal()] = 76;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.achieve_vet_3.ordinal()] = 77;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.achieve_vet_4.ordinal()] = 78;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.achieve_vet_5.ordinal()] = 79;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.achieve_vet_6.ordinal()] = 80;
    } catch (NoSuchFieldError e) {
    }

    try {
      // achieve_vet_2 receives 81, after achieve_vet_6 at 80. The achieve_vet_ entries with
      // suffixes 1 through 6 hold 76, 81, 77, 78, 79 and 80, following the listing rather than the
      // suffix.
      profileIconSwitchMap[ProfileIcon.achieve_vet_2.ordinal()] = 81;
    } catch (NoSuchFieldError e) {
    }

    try {
      // plasma_coin receives 82 and opens a run through 99 in which only st_sk, at 90, has another
      // prefix.
      profileIconSwitchMap[ProfileIcon.plasma_coin.ordinal()] = 82;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.plasma_purpleplanetstars.ordinal()] = 83;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.plasma_pulsar.ordinal()] = 84;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.plasma_glowstars.ordinal()] = 85;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.plasma_firework.ordinal()] = 86;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.plasma_blue_spinnie.ordinal()] = 87;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.plasma_red_spinnies.ordinal()] = 88;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.plasma_ufo.ordinal()] = 89;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.st_sk.ordinal()] = 90;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.plasma_phoenix.ordinal()] = 91;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.plasma_doggy.ordinal()] = 92;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.plasma_deadmau5.ordinal()] = 93;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.plasma_dish.ordinal()] = 94;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.plasma_unicorn.ordinal()] = 95;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.plasma_shark.ordinal()] = 96;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.plasma_spinster.ordinal()] = 97;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.plasma_horse.ordinal()] = 98;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.plasma_plasma_ball.ordinal()] = 99;
    } catch (NoSuchFieldError e) {
    }

    try {
      // xmas1 receives 100 and starts a run numbered 100 to 125 in listing order. Only st_emre, at
      // 114, breaks the run. xmas12 and xmas21 are left out of it because they already took 40 and
      // 23 earlier.
      profileIconSwitchMap[ProfileIcon.xmas1.ordinal()] = 100;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.xmas2.ordinal()] = 101;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.xmas3.ordinal()] = 102;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.xmas4.ordinal()] = 103;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.xmas5.ordinal()] = 104;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.xmas6.ordinal()] = 105;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.xmas7.ordinal()] = 106;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.xmas8.ordinal()] = 107;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.xmas9.ordinal()] = 108;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.xmas10.ordinal()] = 109;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.xmas11.ordinal()] = 110;
    } catch (NoSuchFieldError e) {
    }

    try {
      // xmas13 receives 111, directly after xmas11 at 110. Since xmas12 took 40 above, there is no
      // gap in the case numbers at this point.
      profileIconSwitchMap[ProfileIcon.xmas13.ordinal()] = 111;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.xmas14.ordinal()] = 112;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.xmas15.ordinal()] = 113;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.st_emre.ordinal()] = 114;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.xmas16.ordinal()] = 115;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.xmas17.ordinal()] = 116;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.xmas18.ordinal()] = 117;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.xmas19.ordinal()] = 118;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.xmas20.ordinal()] = 119;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.xmas22.ordinal()] = 120;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.xmas23.ordinal()] = 121;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.xmas24.ordinal()] = 122;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.xmas25.ordinal()] = 123;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.xmas26.ordinal()] = 124;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.xmas27.ordinal()] = 125;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.st_mueka.ordinal()] = 126;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.st_exdreamz.ordinal()] = 127;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.st_victor.ordinal()] = 128;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.st_index.ordinal()] = 129;
    } catch (NoSuchFieldError e) {
    }

    try {
      // level_rgbplasma receives 130, the first level_ entry. Like every prefix group here, level_
      // entries are mixed in with misc_, plasma_, scifi_ and pack_ ones, so a prefix cannot
      // predict a case number.
      profileIconSwitchMap[ProfileIcon.level_rgbplasma.ordinal()] = 130;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_marble.ordinal()] = 131;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_purplehole.ordinal()] = 132;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_void.ordinal()] = 133;
    } catch (NoSuchFieldError e) {
    }

    try {
      // misc_spiral_2 receives 134. It is a separate constant from misc_spiral, with a separate
      // slot. If one of the two were renamed in the enum, only its own entry would throw and stay
      // 0.
      profileIconSwitchMap[ProfileIcon.misc_spiral_2.ordinal()] = 134;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_whitehall.ordinal()] = 135;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.misc_spiderweb.ordinal()] = 136;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.misc_ourboros.ordinal()] = 137;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.misc_discoball.ordinal()] = 138;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.scifi_prism_dust.ordinal()] = 139;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_dotty.ordinal()] = 140;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.plasma_tesselation.ordinal()] = 141;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.plasma_brain.ordinal()] = 142;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.plasma_skull.ordinal()] = 143;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.plasma_fist.ordinal()] = 144;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_fish.ordinal()] = 145;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_mandala.ordinal()] = 146;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_sunface.ordinal()] = 147;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_maze.ordinal()] = 148;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_arrow.ordinal()] = 149;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_moon_1.ordinal()] = 150;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_moon_2.ordinal()] = 151;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_turtle.ordinal()] = 152;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_shark.ordinal()] = 153;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_illusion_2.ordinal()] = 154;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_dragons.ordinal()] = 155;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.plasma_fidget.ordinal()] = 156;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_crab.ordinal()] = 157;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_spider.ordinal()] = 158;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_grid.ordinal()] = 159;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_swisscheese.ordinal()] = 160;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_turbine_2.ordinal()] = 161;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.plasma_whaleshark.ordinal()] = 162;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_paw.ordinal()] = 163;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_colorfireballs.ordinal()] = 164;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_spindle.ordinal()] = 165;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_cylinders.ordinal()] = 166;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_lightexplosion.ordinal()] = 167;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_atom_2.ordinal()] = 168;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_squares.ordinal()] = 169;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_stars.ordinal()] = 170;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_illusion_5.ordinal()] = 171;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_squarespiral.ordinal()] = 172;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_rgbvortex.ordinal()] = 173;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_abstractturbine.ordinal()] = 174;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_popo.ordinal()] = 175;
    } catch (NoSuchFieldError e) {
    }

    try {
      // These writes happen during class initialization. The JVM's class-initialization locking
      // makes any other thread that first uses this class wait until the block finishes, and that
      // thread then sees every entry written here, including this 176.
      profileIconSwitchMap[ProfileIcon.level_colorstar.ordinal()] = 176;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_orborous2.ordinal()] = 177;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_leopardskin.ordinal()] = 178;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_dandylion.ordinal()] = 179;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_ufos.ordinal()] = 180;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_golden_glow.ordinal()] = 181;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_beetle.ordinal()] = 182;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_symmetry.ordinal()] = 183;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_entropy.ordinal()] = 184;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_wormhole_2.ordinal()] = 185;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_balloon.ordinal()] = 186;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.misc_bauble.ordinal()] = 187;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_puzzle.ordinal()] = 188;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_bolts.ordinal()] = 189;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_colorwheel_2.ordinal()] = 190;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_fidget.ordinal()] = 191;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.plasma_colorful.ordinal()] = 192;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_plasma_sky.ordinal()] = 193;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_plasmastorm_2.ordinal()] = 194;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_probe.ordinal()] = 195;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_glare.ordinal()] = 196;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_nebula.ordinal()] = 197;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_parabola.ordinal()] = 198;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_blades.ordinal()] = 199;
    } catch (NoSuchFieldError e) {
    }

    try {
      // level_colorplane receives 200, so by this point 200 of the 499 profile-icon entries have
      // been attempted. Each has succeeded or been skipped on its own.
      profileIconSwitchMap[ProfileIcon.level_colorplane.ordinal()] = 200;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_magni.ordinal()] = 201;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_stealth.ordinal()] = 202;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_psyflower.ordinal()] = 203;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_illusion_4.ordinal()] = 204;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_panda.ordinal()] = 205;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_emojis.ordinal()] = 206;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_hangloose.ordinal()] = 207;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_faces.ordinal()] = 208;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_paintsplosion.ordinal()] = 209;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_gif9.ordinal()] = 210;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_nebrings.ordinal()] = 211;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_rgbplane.ordinal()] = 212;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_rgb_turbine.ordinal()] = 213;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_gif15.ordinal()] = 214;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_wavy_rgb.ordinal()] = 215;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_stainedfractal.ordinal()] = 216;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_wobblespin.ordinal()] = 217;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_prismaticdisc.ordinal()] = 218;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_gif16.ordinal()] = 219;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_dab.ordinal()] = 220;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_binary_spiral.ordinal()] = 221;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_lightball.ordinal()] = 222;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_pearl.ordinal()] = 223;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_bloodturbine.ordinal()] = 224;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_fly.ordinal()] = 225;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_purplelightning.ordinal()] = 226;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_ball.ordinal()] = 227;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_oscope.ordinal()] = 228;
    } catch (NoSuchFieldError e) {
    }

    try {
      // pack_santa receives 229. The slot is chosen by the runtime ordinal. If pack_santa moved
      // from, say, ordinal 228 to ordinal 5, slot 5 would hold 229 at the next class load, and
      // nothing here would need to change.
      profileIconSwitchMap[ProfileIcon.pack_santa.ordinal()] = 229;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.pack_snowflake.ordinal()] = 230;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_waterbowl.ordinal()] = 231;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.pack_snow.ordinal()] = 232;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_face.ordinal()] = 233;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_rgbbulb.ordinal()] = 234;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_purplefeathers.ordinal()] = 235;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_rosey.ordinal()] = 236;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_lightningball.ordinal()] = 237;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_purple_spinny.ordinal()] = 238;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_gif10.ordinal()] = 239;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_gif11.ordinal()] = 240;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_plasmadna.ordinal()] = 241;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_meander.ordinal()] = 242;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_energy.ordinal()] = 243;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_lightning.ordinal()] = 244;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_gif4.ordinal()] = 245;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_rgb.ordinal()] = 246;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_rgball.ordinal()] = 247;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_beachball.ordinal()] = 248;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_mandala_2.ordinal()] = 249;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_mobius.ordinal()] = 250;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_psysun.ordinal()] = 251;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_metalmaze.ordinal()] = 252;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_clown_hole.ordinal()] = 253;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_atom.ordinal()] = 254;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_red_vortex.ordinal()] = 255;
    } catch (NoSuchFieldError e) {
    }

    try {
      // Case numbers above 255 are stored unchanged because each slot is a 32-bit int. The largest
      // value written anywhere in this class is 499, far inside that range.
      profileIconSwitchMap[ProfileIcon.level_lavaturbine.ordinal()] = 256;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_skullbones.ordinal()] = 257;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_greenstar.ordinal()] = 258;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_grassturbine.ordinal()] = 259;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.scifi_vortex.ordinal()] = 260;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.scifi_line_sink.ordinal()] = 261;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.scifi_pastry_cat.ordinal()] = 262;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_fractal.ordinal()] = 263;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_prism_flower.ordinal()] = 264;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_rainbow.ordinal()] = 265;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_hadron.ordinal()] = 266;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_emeralddove.ordinal()] = 267;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_tracks.ordinal()] = 268;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_wavytwist.ordinal()] = 269;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_rings.ordinal()] = 270;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_lock.ordinal()] = 271;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.plasma_artifact.ordinal()] = 272;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_chakras.ordinal()] = 273;
    } catch (NoSuchFieldError e) {
    }

    try {
      // level_leaf receives 274, while special_leaf received 36 near the top. They are distinct
      // constants with distinct ordinals, so both are recorded and neither overwrites the other.
      profileIconSwitchMap[ProfileIcon.level_leaf.ordinal()] = 274;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_galactic.ordinal()] = 275;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_bamboo.ordinal()] = 276;
    } catch (NoSuchFieldError e) {
    }

    try {
      // Only NoSuchFieldError is caught. Any other throwable raised by one of these entries
      // escapes the static block. This class then fails to initialize, and none of the three
      // tables can be used.
      profileIconSwitchMap[ProfileIcon.level_bluepulse.ordinal()] = 277;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_green_spinnie.ordinal()] = 278;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_plasma.ordinal()] = 279;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_plasmabeams.ordinal()] = 280;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_bluestar.ordinal()] = 281;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_plasma_ball_2.ordinal()] = 282;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.scifi_galaxy.ordinal()] = 283;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_sunmoondog.ordinal()] = 284;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.misc_rain.ordinal()] = 285;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_fallingstars.ordinal()] = 286;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_firedragon.ordinal()] = 287;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.misc_camo.ordinal()] = 288;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_copter.ordinal()] = 289;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.misc_snow.ordinal()] = 290;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_ghost.ordinal()] = 291;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_eye.ordinal()] = 292;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.scifi_dust.ordinal()] = 293;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_leopard.ordinal()] = 294;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_arrows.ordinal()] = 295;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_smoke.ordinal()] = 296;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_digitalwaterfall.ordinal()] = 297;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_firehorse.ordinal()] = 298;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_dragonskin.ordinal()] = 299;
    } catch (NoSuchFieldError e) {
    }

    try {
      // An entry's case number equals the count of entries listed up to and including it in its
      // table. level_bird, the 300th profile-icon entry, therefore receives 300.
      profileIconSwitchMap[ProfileIcon.level_bird.ordinal()] = 300;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_astronaut.ordinal()] = 301;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_cardio.ordinal()] = 302;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_bubbles.ordinal()] = 303;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_boomerang.ordinal()] = 304;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_missile.ordinal()] = 305;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_fireplane.ordinal()] = 306;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_trident.ordinal()] = 307;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_rocketship.ordinal()] = 308;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_firebirdy.ordinal()] = 309;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_energyshield.ordinal()] = 310;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_flickerskull.ordinal()] = 311;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_jellyfish.ordinal()] = 312;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_plasma_comet.ordinal()] = 313;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_shockwave.ordinal()] = 314;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_bubblemouse.ordinal()] = 315;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.misc_bulb.ordinal()] = 316;
    } catch (NoSuchFieldError e) {
    }

    try {
      // level_bulb receives 317, and misc_bulb, just above, received 316. Similar names in
      // different prefix groups are distinct constants, each resolved separately. One can be
      // absent from the loaded ProfileIcon while the other is still recorded.
      profileIconSwitchMap[ProfileIcon.level_bulb.ordinal()] = 317;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_boo1.ordinal()] = 318;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.misc_chomp_1.ordinal()] = 319;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.plasma_squid_1.ordinal()] = 320;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.misc_saw.ordinal()] = 321;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_skullflower.ordinal()] = 322;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.scifi_dust_blue.ordinal()] = 323;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_portal.ordinal()] = 324;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_stardust.ordinal()] = 325;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_gif12.ordinal()] = 326;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_wavy.ordinal()] = 327;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_peacock.ordinal()] = 328;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.scifi_dust_red.ordinal()] = 329;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_moltenarmor.ordinal()] = 330;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_illusionpattern.ordinal()] = 331;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_bubbles_2.ordinal()] = 332;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_purpleshell.ordinal()] = 333;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_trippy.ordinal()] = 334;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_trippypurp.ordinal()] = 335;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_happystars.ordinal()] = 336;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_redspark.ordinal()] = 337;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_bluespark.ordinal()] = 338;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_trippyteal.ordinal()] = 339;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_gif8.ordinal()] = 340;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_pulsar.ordinal()] = 341;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_fractal_2.ordinal()] = 342;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_illusion.ordinal()] = 343;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_cursors.ordinal()] = 344;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.misc_pointer.ordinal()] = 345;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_pencils.ordinal()] = 346;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_mouse_pointer.ordinal()] = 347;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_mouse_hourglass.ordinal()] = 348;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_pizza.ordinal()] = 349;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_chicken.ordinal()] = 350;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_dragon.ordinal()] = 351;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_firepower.ordinal()] = 352;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_unicorn.ordinal()] = 353;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_eyeball.ordinal()] = 354;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_bat.ordinal()] = 355;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_bee.ordinal()] = 356;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_star.ordinal()] = 357;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_laser_1.ordinal()] = 358;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.misc_hourglass.ordinal()] = 359;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.misc_heart.ordinal()] = 360;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_pixelheart.ordinal()] = 361;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.misc_circuit_2.ordinal()] = 362;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.misc_woofer.ordinal()] = 363;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_glowydonut.ordinal()] = 364;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.plasma_noob.ordinal()] = 365;
    } catch (NoSuchFieldError e) {
    }

    try {
      // misc_spiral receives 366, long after misc_spiral_2 at 134. The suffixed name was listed
      // first, so it holds the smaller number.
      profileIconSwitchMap[ProfileIcon.misc_spiral.ordinal()] = 366;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.scifi_comet.ordinal()] = 367;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.misc_lightning_ball.ordinal()] = 368;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.scifi_plasma.ordinal()] = 369;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.misc_butterfly.ordinal()] = 370;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.misc_spirit_wolf.ordinal()] = 371;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_eye_raptor.ordinal()] = 372;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.misc_magma.ordinal()] = 373;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.scifi_plasma_2.ordinal()] = 374;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_purplespiral.ordinal()] = 375;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_moskull.ordinal()] = 376;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.misc_turbine.ordinal()] = 377;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_blueturbine.ordinal()] = 378;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_blueflowers.ordinal()] = 379;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_eyes.ordinal()] = 380;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_turbine_stars.ordinal()] = 381;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_plasmastorm.ordinal()] = 382;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_eyeflower.ordinal()] = 383;
    } catch (NoSuchFieldError e) {
    }

    try {
      // level_square_spiral receives 384, while level_squarespiral received 172. The two names
      // differ only by an underscore, yet they are separate constants, each resolved by its exact
      // name.
      profileIconSwitchMap[ProfileIcon.level_square_spiral.ordinal()] = 384;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_psiturbine.ordinal()] = 385;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.misc_whirlpool.ordinal()] = 386;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_concentric_rings.ordinal()] = 387;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.scifi_happy_stars.ordinal()] = 388;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_nebunaut.ordinal()] = 389;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.scifi_pink_hole.ordinal()] = 390;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_gif14.ordinal()] = 391;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.misc_matrix_2.ordinal()] = 392;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_gif2.ordinal()] = 393;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_gif5.ordinal()] = 394;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_gif6.ordinal()] = 395;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_gif7.ordinal()] = 396;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_look.ordinal()] = 397;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_glassflower.ordinal()] = 398;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_kittycat.ordinal()] = 399;
    } catch (NoSuchFieldError e) {
    }

    try {
      // level_snowturbine receives 400. Ninety-nine profile-icon entries remain after it, ending
      // at 499.
      profileIconSwitchMap[ProfileIcon.level_snowturbine.ordinal()] = 400;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_neuroticnebula.ordinal()] = 401;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_goldhalo.ordinal()] = 402;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_madavian.ordinal()] = 403;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_shuttlecraft.ordinal()] = 404;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_anchorage.ordinal()] = 405;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_arrowinder.ordinal()] = 406;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_plasmatile.ordinal()] = 407;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_purplebubbles.ordinal()] = 408;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_green_embroider.ordinal()] = 409;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_spin_ribbon.ordinal()] = 410;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_redblue_spiral.ordinal()] = 411;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_plasmayang.ordinal()] = 412;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_liquorice.ordinal()] = 413;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_neon_spinner.ordinal()] = 414;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_gif13.ordinal()] = 415;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_plantbubble.ordinal()] = 416;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.pack_jack.ordinal()] = 417;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.misc_fireball.ordinal()] = 418;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.plasma_yinyang.ordinal()] = 419;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_hydra.ordinal()] = 420;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_plasmablades.ordinal()] = 421;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_wobble.ordinal()] = 422;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_fireplant.ordinal()] = 423;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_goldlattice.ordinal()] = 424;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_pulse.ordinal()] = 425;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_purplepulsar.ordinal()] = 426;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_psiflower.ordinal()] = 427;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_sunball.ordinal()] = 428;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_magneticfield.ordinal()] = 429;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_bluedisc.ordinal()] = 430;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_fireflower.ordinal()] = 431;
    } catch (NoSuchFieldError e) {
    }

    try {
      // level_fireflower2 receives 432, right after level_fireflower at 431. Here the suffixed
      // name follows its base name in the listing, so it takes the next number.
      profileIconSwitchMap[ProfileIcon.level_fireflower2.ordinal()] = 432;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_illusion_3.ordinal()] = 433;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_fireturbine.ordinal()] = 434;
    } catch (NoSuchFieldError e) {
    }

    try {
      // level_fire_wheel receives 435, while level_firewheel is listed later with 460. Like the
      // square-spiral pair, these are two separate constants with separate slots.
      profileIconSwitchMap[ProfileIcon.level_fire_wheel.ordinal()] = 435;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_fireatom.ordinal()] = 436;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_ice_wheel.ordinal()] = 437;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_water_wheel.ordinal()] = 438;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_cubes.ordinal()] = 439;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_turbineflower.ordinal()] = 440;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_pastel.ordinal()] = 441;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_rgbturbine.ordinal()] = 442;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_retroswirl.ordinal()] = 443;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_hand.ordinal()] = 444;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_cells.ordinal()] = 445;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_scales.ordinal()] = 446;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_tapestry.ordinal()] = 447;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_wall.ordinal()] = 448;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_telephone.ordinal()] = 449;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_phoenix_electric.ordinal()] = 450;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.st_ferdios.ordinal()] = 451;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_gif3.ordinal()] = 452;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_electrobauble.ordinal()] = 453;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_shell.ordinal()] = 454;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_tiger.ordinal()] = 455;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_eye_2.ordinal()] = 456;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_leopard_2.ordinal()] = 457;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_phoenix_fire.ordinal()] = 458;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_fire_wings.ordinal()] = 459;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_firewheel.ordinal()] = 460;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_phoenix.ordinal()] = 461;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_firegalaxy.ordinal()] = 462;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_asteroids.ordinal()] = 463;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_spin_cats.ordinal()] = 464;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_wormhole.ordinal()] = 465;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_green_plasma.ordinal()] = 466;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_spiral.ordinal()] = 467;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_shuriken_2.ordinal()] = 468;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_colorwheel.ordinal()] = 469;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_goldenring.ordinal()] = 470;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_goldenring2.ordinal()] = 471;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_sun.ordinal()] = 472;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_purplephoenix.ordinal()] = 473;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_earth.ordinal()] = 474;
    } catch (NoSuchFieldError e) {
    }

    try {
      // plasma_earth receives 475, one above level_earth. Adjacent entries in the listing get
      // adjacent numbers even when their prefixes differ.
      profileIconSwitchMap[ProfileIcon.plasma_earth.ordinal()] = 475;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_eartheye.ordinal()] = 476;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_firetwirl.ordinal()] = 477;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_earthstar.ordinal()] = 478;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_jadeflower.ordinal()] = 479;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_firewater.ordinal()] = 480;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_plasmaswirl.ordinal()] = 481;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_radioplasma.ordinal()] = 482;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_flowerspiral.ordinal()] = 483;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_electric_plasma.ordinal()] = 484;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_firebird.ordinal()] = 485;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_fistbump.ordinal()] = 486;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_plasma_arrow.ordinal()] = 487;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_orborous.ordinal()] = 488;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_shuriken.ordinal()] = 489;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_bow.ordinal()] = 490;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_adze.ordinal()] = 491;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_fan.ordinal()] = 492;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_nebgod.ordinal()] = 493;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_bluesun.ordinal()] = 494;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_bh.ordinal()] = 495;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_hole_2.ordinal()] = 496;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_hole_3.ordinal()] = 497;
    } catch (NoSuchFieldError e) {
    }

    try {
      profileIconSwitchMap[ProfileIcon.level_hole_4.ordinal()] = 498;
    } catch (NoSuchFieldError e) {
    }

    try {
      // level_prismzoom receives 499, the last and highest profile-icon case number. The
      // profile-icon entries use 1 through 499, each once and with no gaps.
      profileIconSwitchMap[ProfileIcon.level_prismzoom.ordinal()] = 499;
    } catch (NoSuchFieldError e) {
    }

    // Allocated last, after every profile-icon entry, and sized from the runtime ItemEffect in the
    // same way as the other two tables, so every ItemEffect ordinal is a valid index here. Java's
    // definite-assignment rule requires every write below to follow this line.
    itemEffectSwitchMap = new int[ItemEffect.values().length];

    // The same per-entry guard applies. If the loaded ItemEffect lacked NONE, the remaining
    // effects would still be written, and no slot would hold 1.
    try {
      // NONE receives 1, not 0. Example: with NONE at ordinal 0, slot 0 holds 1 after this line,
      // so a value of 0 still sets an unlisted effect apart from NONE.
      itemEffectSwitchMap[ItemEffect.NONE.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }

    try {
      // The four RAINBOW entries take 2 through 5, in the order horizontal fast, vertical fast,
      // horizontal slow, vertical slow. Consecutive numbers therefore alternate direction rather
      // than grouping by speed.
      itemEffectSwitchMap[ItemEffect.RAINBOW_HORIZONTAL_FAST.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }

    try {
      itemEffectSwitchMap[ItemEffect.RAINBOW_VERTICAL_FAST.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }

    try {
      itemEffectSwitchMap[ItemEffect.RAINBOW_HORIZONTAL_SLOW.ordinal()] = 4;
    } catch (NoSuchFieldError e) {
    }

    try {
      itemEffectSwitchMap[ItemEffect.RAINBOW_VERTICAL_SLOW.ordinal()] = 5;
    } catch (NoSuchFieldError e) {
    }

    try {
      // COLOR_CYCLE_FAST receives 6 and COLOR_CYCLE_SLOW receives 7, so the fast variant comes
      // first here as it does for the RAINBOW pairs.
      itemEffectSwitchMap[ItemEffect.COLOR_CYCLE_FAST.ordinal()] = 6;
    } catch (NoSuchFieldError e) {
    }

    try {
      // COLOR_CYCLE_SLOW receives 7, and this is the last write of the static block. Once this
      // entry runs or is skipped, class initialization completes, and the three tables keep these
      // values unless something else writes to them.
      itemEffectSwitchMap[ItemEffect.COLOR_CYCLE_SLOW.ordinal()] = 7;
    } catch (NoSuchFieldError e) {
    }
  }
}
