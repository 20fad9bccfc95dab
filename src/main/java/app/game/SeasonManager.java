/*
 * Holds process-wide static registries of seasonal and time-limited items, plus the current season
 * state. The static initializer fixes the epoch instant in UTC and fills the limited, Halloween,
 * Christmas and Valentine collections and the effects set. Those entries come from Pet, Hat,
 * Avatar, Halo, ParticleType and EjectType, so first use of this class also initializes those
 * classes. seasonOf and isRecent only read the collections. refreshSeason must be called to move
 * seasonDay and isWinter off their defaults of -1 and false, because nothing in this class calls
 * it on load.
 */
package app.game;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class SeasonManager {
   /**
    * An ArrayList, so contains walks every entry, unlike the HashSets below.
    */
   public static final Collection<Object> limitedItems = new ArrayList<>(); // only usable within 14 days of the epoch date
   /**
    * Entries are of mixed kinds: pets are stored by their id value, while hats, avatars, halos,
    * particle types and eject types are stored as the objects themselves. A caller must pass the
    * same kind for contains to match.
    */
   public static final Collection<Object> halloweenItems = new HashSet<>();
   public static final Collection<Object> xmasItems = new HashSet<>();
   public static final Collection<Object> valentineItems = new HashSet<>();

   public static int seasonDay = -1; // day of month in December, otherwise -1
   /**
    * Stays false until refreshSeason runs.
    */
   public static boolean isWinter = false;

   /**
    * Filled in the static block with effectAvatar1 through effectAvatar27; typed as Avatar, unlike
    * the Object collections above.
    */
   public static final Set<Avatar> effects = new HashSet<>();

   /*
   ==================================
   UTILITY
   ==================================
    */
   public static Holiday seasonOf(Object item) {
      // The sets are checked Halloween, then Christmas, then Valentine, so an item in more than
      // one set reports the first match. An item in none gives null, which callers must handle.
      if (halloweenItems.contains(item)) return Holiday.HALLOWEEN;
      if (xmasItems.contains(item)) return Holiday.XMAS;
      if (valentineItems.contains(item)) return Holiday.VDAY;

      return null;
   }

   /**
    * Returns true only while now is at most 14 approximate days past the epoch and the item is in
    * limitedItems. Every year counts as 365 days: with now in the year after the epoch at
    * day-of-year 5 and the epoch at day-of-year 360, 1 * 365 + 5 - 360 = 10, so limited items
    * still count. A now before the epoch gives a negative count, which also passes the cut-off.
    * DAY_OF_YEAR is read in each calendar's own zone, so now should be in UTC like epoch.
    */
   public static boolean isRecent(Object item, GregorianCalendar now) {
      // more than 14 days (approximated) past the epoch date: nothing counts as recent
      if ((now.get(Calendar.YEAR) - epoch.get(Calendar.YEAR)) * 365 + now.get(Calendar.DAY_OF_YEAR) - epoch.get(Calendar.DAY_OF_YEAR) > 14) {
         return false;
      }

      return limitedItems.contains(item);
   }

   /*
   ==================================
   SEASON LOGIC
   ==================================
    */
   public static void refreshSeason() {
      // Reads the current time in UTC, so the December and January boundaries follow UTC rather
      // than the host's default zone.
      Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
      if (calendar.get(Calendar.MONTH) == Calendar.DECEMBER) {
         // DAY_OF_MONTH is 1-based, so seasonDay runs from 1 to 31 in December.
         seasonDay = calendar.get(Calendar.DAY_OF_MONTH);
      } else {
         seasonDay = -1;
      }
      isWinter = calendar.get(Calendar.MONTH) == Calendar.DECEMBER || calendar.get(Calendar.MONTH) == Calendar.JANUARY;
   }

   /*
   ==================================
   DATE
   ==================================
    */
   public static final GregorianCalendar epoch;

   static {
      // epoch is static final and must be assigned exactly once here, so the fallback below keeps
      // that assignment on every path.
      Date date;
      // Locale.US and UTC make the parse independent of the host's locale and time zone.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
      sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

      try {
         date = sdf.parse("2021-10-18T00:00:00");
      } catch (ParseException e) {
         // If parsing fails, the epoch becomes the class-load time, which makes limited items
         // recent for about 14 days after startup.
         date = new Date();
      }

      // epoch keeps a UTC zone so that its YEAR and DAY_OF_YEAR line up with the fields isRecent
      // reads.
      epoch = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
      epoch.setTime(date);

      // These array indexes are fixed. An index past the end of Pet.BY_ID or Hat.all makes this
      // class fail to initialize.
      limitedItems.add(Pet.BY_ID[80].id);
      limitedItems.add(Pet.BY_ID[81].id);
      limitedItems.add(Hat.all[99]);
      limitedItems.add(Hat.all[100]);
      limitedItems.add(Hat.all[101]);

      // These avatar constants must already be initialized in Avatar when this block runs, or null
      // would be added.
      halloweenItems.add(Avatar.halloweenAvatar1);
      halloweenItems.add(Avatar.halloweenAvatar2);
      halloweenItems.add(Avatar.halloweenAvatar3);
      halloweenItems.add(Avatar.halloweenAvatar4);
      halloweenItems.add(Avatar.halloweenAvatar5);
      halloweenItems.add(Hat.all[66]);
      halloweenItems.add(Hat.all[67]);
      halloweenItems.add(Hat.all[68]);
      halloweenItems.add(Pet.BY_ID[65].id);
      // Seasonal pets also get slot -1 as they are registered, while the limited pets at 80 and 81
      // keep theirs. This change to shared Pet state happens only when SeasonManager is first
      // loaded, so code that reads slot earlier sees the prior value.
      Pet.BY_ID[65].slot = -1;
      halloweenItems.add(Pet.BY_ID[66].id);
      Pet.BY_ID[66].slot = -1;
      // Halos, particles and eject types are fetched by index or id, so the stored objects are
      // whatever those lookups return.
      halloweenItems.add(Halo.fromIndex(42));
      halloweenItems.add(Halo.fromIndex(43));
      halloweenItems.add(Halo.fromIndex(44));
      halloweenItems.add(ParticleType.fromId(25));
      halloweenItems.add(ParticleType.fromId(26));
      halloweenItems.add(ParticleType.fromId(27));
      halloweenItems.add(EjectType.fromId(30));
      halloweenItems.add(EjectType.fromId(31));

      xmasItems.add(Avatar.xmasAvatar1);
      xmasItems.add(Avatar.xmasAvatar2);
      xmasItems.add(Avatar.xmasAvatar3);
      xmasItems.add(Avatar.xmasAvatar4);
      xmasItems.add(Avatar.xmasAvatar5);
      xmasItems.add(Hat.all[72]);
      xmasItems.add(Hat.all[73]);
      xmasItems.add(Hat.all[74]);
      xmasItems.add(Pet.BY_ID[70].id);
      Pet.BY_ID[70].slot = -1;
      xmasItems.add(Pet.BY_ID[71].id);
      Pet.BY_ID[71].slot = -1;
      xmasItems.add(Halo.fromIndex(45));
      xmasItems.add(Halo.fromIndex(46));
      xmasItems.add(Halo.fromIndex(47));
      xmasItems.add(ParticleType.fromId(28));
      xmasItems.add(ParticleType.fromId(29));
      xmasItems.add(ParticleType.fromId(30));
      xmasItems.add(EjectType.fromId(32));
      xmasItems.add(EjectType.fromId(33));

      // Valentine registers six avatars and two hats, where the other two holidays register five
      // avatars and three hats.
      valentineItems.add(Avatar.valentineAvatar1);
      valentineItems.add(Avatar.valentineAvatar2);
      valentineItems.add(Avatar.valentineAvatar3);
      valentineItems.add(Avatar.valentineAvatar4);
      valentineItems.add(Avatar.valentineAvatar5);
      valentineItems.add(Avatar.valentineAvatar6);
      valentineItems.add(Hat.all[76]);
      valentineItems.add(Hat.all[77]);
      valentineItems.add(Pet.BY_ID[74].id);
      Pet.BY_ID[74].slot = -1;
      valentineItems.add(Pet.BY_ID[75].id);
      Pet.BY_ID[75].slot = -1;
      valentineItems.add(Halo.fromIndex(48));
      valentineItems.add(Halo.fromIndex(49));
      valentineItems.add(Halo.fromIndex(50));
      valentineItems.add(ParticleType.fromId(31));
      valentineItems.add(ParticleType.fromId(32));
      valentineItems.add(ParticleType.fromId(33));
      valentineItems.add(EjectType.fromId(34));
      valentineItems.add(EjectType.fromId(35));

      // Adding to a HashSet means a repeated avatar would be stored only once.
      effects.add(Avatar.effectAvatar1);
      effects.add(Avatar.effectAvatar2);
      effects.add(Avatar.effectAvatar3);
      effects.add(Avatar.effectAvatar4);
      effects.add(Avatar.effectAvatar5);
      effects.add(Avatar.effectAvatar6);
      effects.add(Avatar.effectAvatar7);
      effects.add(Avatar.effectAvatar8);
      effects.add(Avatar.effectAvatar9);
      effects.add(Avatar.effectAvatar10);
      effects.add(Avatar.effectAvatar11);
      effects.add(Avatar.effectAvatar12);
      effects.add(Avatar.effectAvatar13);
      effects.add(Avatar.effectAvatar14);
      effects.add(Avatar.effectAvatar15);
      effects.add(Avatar.effectAvatar16);
      effects.add(Avatar.effectAvatar17);
      effects.add(Avatar.effectAvatar18);
      effects.add(Avatar.effectAvatar19);
      effects.add(Avatar.effectAvatar20);
      effects.add(Avatar.effectAvatar21);
      effects.add(Avatar.effectAvatar22);
      effects.add(Avatar.effectAvatar23);
      effects.add(Avatar.effectAvatar24);
      effects.add(Avatar.effectAvatar25);
      effects.add(Avatar.effectAvatar26);
      effects.add(Avatar.effectAvatar27);
   }
}
