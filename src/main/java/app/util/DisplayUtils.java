/*
 * Turns game enums, result codes and raw values into localized labels, colours, icons and styled
 * text for Android views. It also adds a few numeric, date and network helpers. Most label methods
 * take a Resources, map one enum value to a string resource, and fall back to a placeholder string
 * for values they do not list. Colours travel as single RGB332 bytes: encodeRgb332 packs them,
 * decodeRgb332 unpacks them, and colorizeText and buildStyledText apply them to single characters
 * as spans. Shared state is limited to a typeface cache, filled lazily under its own lock, and an
 * 18-byte palette filled once when the class loads.
 */
package app.util;

import app.game.Flavor;
import app.game.GameMode;
import app.game.ItemEffect;
import app.game.MapSize;
import app.game.Mode;
import app.game.PlayMode;
import app.game.Rank;
import app.game.Region;
import app.game.ServerListing;
import app.game.SplitType;
import app.game.Theme;
import app.game.Visibility;
import app.game.WorldSize;
import app.model.RewardEntry;
import app.voice.ListeningState;

import software.torrozo.nebuluous_engine.clanwars.ClanWarMode;
import software.torrozo.nebuluous_engine.clanwars.ClanWarSize;
import software.torrozo.nebuluous_engine.clanwars.ClanWarResult;


import arena.JoinResult;
import arena.Outcome;
import arena.PlayerState;

import software.torrozo.nebuluous_engine.missions.Objective;

import software.torrozo.nebuluous_engine.team_arenas.TeamArenaSize;
import software.torrozo.nebuluous_engine.team_arenas.ArenaTeam;

import software.torrozo.nebuluous_engine.tourneys.TourneyGoerStatus;

import logging.Logger;

import androidx.core.content.res.ResourcesCompat;

import software.torrozo.nebuluous_engine.tourneys.TourneyGoerStatus;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.widgets.CustomTypefaceSpan;

/**
 * All members are static. The only mutable shared state is typefaceCache and the contents of
 * colorPalette.
 */
public final class DisplayUtils {
   /**
    * Cache from Theme to Typeface shared by every caller of getTypeface. Every read and write
    * happens inside synchronized(typefaceCache), and entries are never removed.
    */
   private static final Map<Theme, Typeface> typefaceCache = new HashMap<>();
   /**
    * Parsed once when the class loads. UUID.fromString throws IllegalArgumentException on
    * malformed text, which would make class initialisation fail.
    */
   public static final UUID APP_UUID = UUID.fromString("7167f922-5730-11e6-8b77-86f30ca893d3");
   public static final int COLOR_RED = Color.rgb(255, 0, 0);
   public static final int COLOR_YELLOW = Color.rgb(255, 255, 0);
   public static final int COLOR_HOT_PINK = Color.rgb(255, 105, 180);
   /**
    * Black at alpha 221 of 255, so about 87 percent opaque.
    */
   public static final int COLOR_BLACK_TRANSLUCENT = Color.argb(221, 0,0,0);;
   public static final int COLOR_PINK = Color.rgb(255, 80, 236);
   public static final int COLOR_GREEN = Color.rgb(0, 255, 102);
   public static final int COLOR_MAGENTA = Color.rgb(255, 0, 255);
   /**
    * Eighteen RGB332 bytes. The static block at the end of the class packs the first nine from
    * fixed colours and repeats them in the last nine.
    */
   public static final byte[] colorPalette = new byte[18];

   /**
    * The class has no instance state, so an instance serves no purpose and every member is reached
    * statically.
    */
   public DisplayUtils() {
   }

   /**
    * Copies the array into a direct buffer in native byte order, four bytes per float, which is
    * the layout native code reading a direct buffer expects. It then rewinds to position 0 so that
    * reads start at the first value. The rewind goes through a Buffer cast, which binds the call
    * to Buffer.position(int); that method is present on every Java version. An empty array yields
    * an empty buffer.
    */
   public static FloatBuffer toFloatBuffer(float[] floatArray) {
      ByteBuffer byteBuffer = ByteBuffer.allocateDirect(floatArray.length * 4);
      byteBuffer.order(ByteOrder.nativeOrder());
      FloatBuffer buffer = byteBuffer.asFloatBuffer();
      buffer.put(floatArray);
      ((Buffer) buffer).position(0);
      return buffer;
   }

   /**
    * Returns Typeface.DEFAULT for a null or DEFAULT theme without touching the cache. For any
    * other theme, its toString() is looked up as a font resource name in the app package, loaded
    * once and cached, and later calls for the same theme get the cached object. Any exception
    * while loading is logged and answered with Typeface.DEFAULT. Nothing is put in the cache in
    * that case, so the next call tries again.
    */
   public static Typeface getTypeface(Theme theme, Context context) {
      if (theme != Theme.DEFAULT && theme != null) {
         try {
            // The lock covers lookup, load and insert together, so two threads asking for the same
            // theme do not both load it.
            synchronized(typefaceCache) {
               Typeface result = typefaceCache.get(theme);
               if(result == null) {
                  // getIdentifier returns 0 when the app package has no font resource with that
                  // name.
                  int resId = context.getResources().getIdentifier(theme.toString(), "font", context.getPackageName());
                  result = ResourcesCompat.getFont(context, resId);
                  typefaceCache.put(theme, result);
               }

               return result;
            }
         } catch (Exception e) {
            Logger.logException(Level.SEVERE, e.getMessage(), e);
            return Typeface.DEFAULT;
         }
      } else {
         return Typeface.DEFAULT;
      }
   }

   /**
    * Localized name of the app flavor; any flavor not listed gets the Unknown string. Switching on
    * a null enum throws NullPointerException, here and in the other enum switches of this class.
    */
   public static String getVariantName(Flavor flavor, Resources resources) {
      switch(flavor) {
      case NEBULOUS:
         return resources.getString(R.string.Nebulous);
      case ORBOROUS:
         return resources.getString(R.string.Orborous);
      case REBELLIOUS:
         return resources.getString(R.string.Rebellious);
      default:
         return resources.getString(R.string.Unknown);
      }
   }

   /**
    * Long, localized game mode name. The numbered experimental modes X through X19 join the
    * EXPERIMENTAL string with their short name in parentheses, except X9, which uses TRICK_MODE
    * alone. Keep this switch in step with getGameModeShortName, which lists the same modes without
    * the prefix.
    */
   public static String getGameModeName(GameMode value, Resources resources) {
      switch(value) {
      case FFA:
         return resources.getString(R.string.FFA);
      case FFA_ULTRA:
         return resources.getString(R.string.FFA_ULTRA);
      case ZA:
         return resources.getString(R.string.ZOMBIE_APOCALYPSE);
      case FFA_CLASSIC:
         return resources.getString(R.string.FFA_CLASSIC);
      case FFA_TIME:
         return resources.getString(R.string.FFA_TIME);
      case CTF:
         return resources.getString(R.string.CTF);
      case DOMINATION:
         return resources.getString(R.string.DOMINATION);
      case PAINT:
         return resources.getString(R.string.PAINT);
      case SPLIT_16X:
         return resources.getString(R.string.SPLIT_16X);
      case CRAZY_SPLIT:
         return resources.getString(R.string.CRAZY_SPLIT);
      case TEAMS:
         return resources.getString(R.string.TEAMS);
      case TEAMS_TIME:
         return resources.getString(R.string.TEAMS_TIME);
      case TEAM_DEATHMATCH:
         return resources.getString(R.string.TEAM_DEATHMATCH);
      case SURVIVAL:
         return resources.getString(R.string.SURVIVAL);
      case BATTLE_ROYALE:
         return resources.getString(R.string.BATTLE_ROYALE);
      case SOCCER:
         return resources.getString(R.string.SOCCER);
      case X:
         return resources.getString(R.string.EXPERIMENTAL) + " (" + resources.getString(R.string.mother_cell) + ")";
      case X2:
         return resources.getString(R.string.EXPERIMENTAL) + " (" + resources.getString(R.string.shrink) + ")";
      case X3:
         return resources.getString(R.string.EXPERIMENTAL) + " (" + resources.getString(R.string.collect_all) + ")";
      case X4:
         return resources.getString(R.string.EXPERIMENTAL) + " (" + resources.getString(R.string.magic_blob) + ")";
      case X5:
         return resources.getString(R.string.EXPERIMENTAL) + " (" + resources.getString(R.string.ice_split) + ")";
      case CAMPAIGN:
         return resources.getString(R.string.CAMPAIGN);
      case ROYALEDUO:
         return resources.getString(R.string.ROYALE_DUO);
      case X6:
         return resources.getString(R.string.EXPERIMENTAL) + " (" + resources.getString(R.string.circle) + ")";
      case X7:
         return resources.getString(R.string.EXPERIMENTAL) + " (" + resources.getString(R.string.mega_pop) + ")";
      case X8:
         return resources.getString(R.string.EXPERIMENTAL) + " (" + resources.getString(R.string.no_virus) + ")";
      case X9:
         return resources.getString(R.string.TRICK_MODE);
      case X10:
         return resources.getString(R.string.EXPERIMENTAL) + " (" + resources.getString(R.string.plasma_hunt) + ")";
      case X11:
         return resources.getString(R.string.EXPERIMENTAL) + " (" + resources.getString(R.string.speed) + ")";
      case X12:
         return resources.getString(R.string.EXPERIMENTAL) + " (" + resources.getString(R.string.ASTEROIDS) + ")";
      case X13:
         return resources.getString(R.string.EXPERIMENTAL) + " (" + resources.getString(R.string.DARK_MATTER) + ")";
      case X14:
         return resources.getString(R.string.EXPERIMENTAL) + " (" + resources.getString(R.string.INVISIBILITY) + ")";
      case X15:
         return resources.getString(R.string.EXPERIMENTAL) + " (" + resources.getString(R.string.MULTIBLOB) + ")";
      case X16:
         return resources.getString(R.string.EXPERIMENTAL) + " (" + resources.getString(R.string.LIFE_STEAL) + ")";
      case X17:
         return resources.getString(R.string.EXPERIMENTAL) + " (" + resources.getString(R.string.MINIMAP) + ")";
      case X18:
         return resources.getString(R.string.EXPERIMENTAL) + " (" + resources.getString(R.string.DASH) + ")";
      case X19:
         return resources.getString(R.string.EXPERIMENTAL) + " (" + resources.getString(R.string.CHARGE_UP) + ")";
      // X20 and X21 return fixed symbol strings that do not go through resources, so they are the
      // same in every language.
      case X20:    return "\u25ef\u25b3\u25a2";
      case X21:    return "\u25ef\u25a2\u25b3";
      // Modes not listed fall back to the NULL string resource.
      default:
         return resources.getString(R.string.NULL);
      }
   }

   /**
    * Indexes the sizes string array by the enum's ordinal, so the array order must match the
    * WorldSize declaration order. An ordinal past the end of the array yields the Unknown string
    * instead of an exception. For example, a three-entry array and ordinal 3 give Unknown.
    */
   public static String getSizeName(WorldSize value, Resources resources) {
      String[] sizes = resources.getStringArray(R.array.sizes);
      return !(value.ordinal() >= 0) || !(value.ordinal() < sizes.length) ? resources.getString(R.string.Unknown) : sizes[value.ordinal()];
   }

   /**
    * privateRoom takes precedence over visibility: a private room reads as Hidden whatever its
    * visibility. Otherwise PUBLIC and PRIVATE get their own strings, and any other value falls
    * through to Unknown.
    */
   public static String getVisibilityName(Visibility value, boolean privateRoom, Resources resources) {
      if(!privateRoom) {
         switch(value) {
         case PUBLIC:
            return resources.getString(R.string.Public);
         case PRIVATE:
            return resources.getString(R.string.Private);
         }
      } else {
         return resources.getString(R.string.Hidden);
      }

      return resources.getString(R.string.Unknown);
   }

   /**
    * Same layout as toFloatBuffer, but for ints: a direct buffer in native byte order, four bytes
    * per value, rewound to position 0 through a Buffer cast.
    */
   public static IntBuffer toIntBuffer(int[] intArray) {
      ByteBuffer byteBuffer = ByteBuffer.allocateDirect(intArray.length * 4);
      byteBuffer.order(ByteOrder.nativeOrder());
      IntBuffer buffer = byteBuffer.asIntBuffer();
      buffer.put(intArray);
      ((Buffer) buffer).position(0);
      return buffer;
   }

   /**
    * Picks a server region in three steps: the mobile network's country code, then the default
    * locale's country, then the raw time zone offset. Country codes are first mapped to an index
    * and the index is then mapped to a region, so adding a country needs a case in both switches.
    * Only the time zone step can return US_WEST.
    */
   public static Region detectRegion(Context context) {
      String value = null;

      try {
         // "phone" is the value of Context.TELEPHONY_SERVICE. Only GSM and SIP phones are asked
         // for a network country; CDMA phones and devices with no phone radio skip to the locale.
         // Any exception here is logged and the locale is tried next.
         TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
         if(telephonyManager != null && (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_SIP || telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM)) {
            // Uppercased with Locale.US so that locale-specific case rules cannot change the
            // letters.
            value = telephonyManager.getNetworkCountryIso().toUpperCase(Locale.US);
         }
      } catch (Exception e) {
         Logger.log(Level.SEVERE, e.getMessage());
      }

      try {
         // An empty string from the network is treated like a missing one, so the locale country
         // is used instead.
         if(value == null || value.isEmpty()) {
            value = Locale.getDefault().getCountry().toUpperCase(Locale.US);
         }
      } catch (Exception e) {
         Logger.log(Level.SEVERE, e.getMessage());
      }

      if(value != null) {
         // Codes longer than two characters are cut to their first two, so only that prefix is
         // matched below.
         if(value.length() > 2) {
            value = value.substring(0, 2);
         }

         int countryIndex;
         // Maps a two-letter country code to a local index. Any code not listed gets -1, which
         // later falls through to the time zone guess.
         switch(value) {
         case "AR":
            countryIndex = 0;
            break;
         case "AT":
            countryIndex = 1;
            break;
         case "AU":
            countryIndex = 2;
            break;
         case "AZ":
            countryIndex = 3;
            break;
         case "BE":
            countryIndex = 4;
            break;
         case "BO":
            countryIndex = 5;
            break;
         case "BR":
            countryIndex = 6;
            break;
         case "BW":
            countryIndex = 7;
            break;
         case "BY":
            countryIndex = 8;
            break;
         case "BZ":
            countryIndex = 9;
            break;
         case "CA":
            countryIndex = 10;
            break;
         case "CL":
            countryIndex = 11;
            break;
         case "CN":
            countryIndex = 12;
            break;
         case "CO":
            countryIndex = 13;
            break;
         case "CR":
            countryIndex = 14;
            break;
         case "CU":
            countryIndex = 15;
            break;
         case "CZ":
            countryIndex = 16;
            break;
         case "DE":
            countryIndex = 17;
            break;
         case "DO":
            countryIndex = 18;
            break;
         case "EC":
            countryIndex = 19;
            break;
         case "EG":
            countryIndex = 20;
            break;
         case "ES":
            countryIndex = 21;
            break;
         case "FI":
            countryIndex = 22;
            break;
         case "FR":
            countryIndex = 23;
            break;
         case "GB":
            countryIndex = 24;
            break;
         case "GF":
            countryIndex = 25;
            break;
         case "GT":
            countryIndex = 26;
            break;
         case "GY":
            countryIndex = 27;
            break;
         case "HK":
            countryIndex = 28;
            break;
         case "HN":
            countryIndex = 29;
            break;
         case "HU":
            countryIndex = 30;
            break;
         case "ID":
            countryIndex = 31;
            break;
         case "IN":
            countryIndex = 32;
            break;
         case "IQ":
            countryIndex = 33;
            break;
         case "IT":
            countryIndex = 34;
            break;
         case "JO":
            countryIndex = 35;
            break;
         case "JP":
            countryIndex = 36;
            break;
         case "KG":
            countryIndex = 37;
            break;
         case "KR":
            countryIndex = 38;
            break;
         case "KZ":
            countryIndex = 39;
            break;
         case "LS":
            countryIndex = 40;
            break;
         case "LT":
            countryIndex = 41;
            break;
         case "LV":
            countryIndex = 42;
            break;
         case "MG":
            countryIndex = 43;
            break;
         case "MO":
            countryIndex = 44;
            break;
         case "MX":
            countryIndex = 45;
            break;
         case "MY":
            countryIndex = 46;
            break;
         case "MZ":
            countryIndex = 47;
            break;
         case "NA":
            countryIndex = 48;
            break;
         case "NI":
            countryIndex = 49;
            break;
         case "NL":
            countryIndex = 50;
            break;
         case "NZ":
            countryIndex = 51;
            break;
         case "PA":
            countryIndex = 52;
            break;
         case "PE":
            countryIndex = 53;
            break;
         case "PH":
            countryIndex = 54;
            break;
         case "PL":
            countryIndex = 55;
            break;
         case "PY":
            countryIndex = 56;
            break;
         case "RO":
            countryIndex = 57;
            break;
         case "RU":
            countryIndex = 58;
            break;
         case "SA":
            countryIndex = 59;
            break;
         case "SE":
            countryIndex = 60;
            break;
         case "SK":
            countryIndex = 61;
            break;
         case "SR":
            countryIndex = 62;
            break;
         case "SV":
            countryIndex = 63;
            break;
         case "SZ":
            countryIndex = 64;
            break;
         case "TH":
            countryIndex = 65;
            break;
         case "TR":
            countryIndex = 66;
            break;
         case "TW":
            countryIndex = 67;
            break;
         case "TZ":
            countryIndex = 68;
            break;
         case "UA":
            countryIndex = 69;
            break;
         case "US":
            countryIndex = 70;
            break;
         case "UY":
            countryIndex = 71;
            break;
         case "VE":
            countryIndex = 72;
            break;
         case "VN":
            countryIndex = 73;
            break;
         case "ZA":
            countryIndex = 74;
            break;
         case "ZW":
            countryIndex = 75;
            break;
         default:
            countryIndex = -1;
         }

         // Groups the indices into regions. For example, KR gets index 38 and EAST_ASIA, CN gets
         // 12 and JAPAN, and MX gets 45 and US_EAST. An index of -1 matches no group, breaks out
         // of the switch and reaches the offset guess below.
         switch(countryIndex) {
         case 0:
         case 5:
         case 6:
         case 11:
         case 53:
         case 56:
         case 71:
            return Region.SOUTH_AMERICA;
         case 1:
         case 4:
         case 8:
         case 16:
         case 17:
         case 21:
         case 22:
         case 23:
         case 24:
         case 30:
         case 34:
         case 37:
         case 41:
         case 42:
         case 50:
         case 55:
         case 57:
         case 58:
         case 60:
         case 61:
         case 69:
            return Region.EU;
         case 2:
         case 51:
            return Region.AUSTRALIA;
         case 3:
         case 20:
         case 33:
         case 35:
         case 39:
         case 59:
         case 66:
            return Region.MIDDLE_EAST;
         case 7:
         case 40:
         case 43:
         case 47:
         case 48:
         case 64:
         case 68:
         case 74:
         case 75:
            return Region.SOUTH_AFRICA;
         case 9:
         case 10:
         case 13:
         case 14:
         case 15:
         case 18:
         case 19:
         case 25:
         case 26:
         case 27:
         case 29:
         case 45:
         case 49:
         case 52:
         case 62:
         case 63:
         case 70:
         case 72:
            return Region.US_EAST;
         case 12:
         case 36:
         case 67:
            return Region.JAPAN;
         case 28:
         case 31:
         case 32:
         case 44:
         case 46:
         case 54:
         case 65:
         case 73:
            return Region.SOUTH_ASIA;
         case 38:
            return Region.EAST_ASIA;
         default:
            break;
         }
      }

      // Unknown country: guess the region from the time zone offset
      int offset = (int)TimeUnit.MILLISECONDS.toHours((long)TimeZone.getDefault().getRawOffset());
      // The raw offset ignores daylight saving, and toHours truncates toward zero, so +5:30 counts
      // as 5 and -3:30 as -3. The bands are -12 to -7 US_WEST, -6 to -3 US_EAST, -2 to 5 EU, 6 to
      // 8 SOUTH_ASIA and 9 to 12 EAST_ASIA; anything else, such as +13, gives US_EAST. For
      // example, +8 hours gives SOUTH_ASIA and +5:30 gives EU.
      return offset >= -6 && offset <= -3?Region.US_EAST:(offset >= -12 && offset <= -7?Region.US_WEST:(offset >= 9 && offset <= 12?Region.EAST_ASIA:(offset >= 6 && offset <= 8?Region.SOUTH_ASIA:(offset >= -2 && offset <= 5?Region.EU:Region.US_EAST))));
   }

   /**
    * Counts calendar months from a fixed UTC start month to now, counting both ends, and clamps
    * the result to 0..120. For example, the start month itself gives 1 and the month three later
    * gives 4. If the start text fails to parse, startDate stays at now and the result is 1.
    */
   public static int getMonthsSinceLaunch() {
      Date now = new Date();
      // The pattern uses Locale.US and the UTC zone so the fixed start text parses the same on
      // every device, whatever its locale or zone.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss", Locale.US);
      sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
      Date startDate = new Date();

      try {
         startDate = sdf.parse("2015-10-01T00:00:00");
      } catch (ParseException e) {
         Logger.logException(Level.SEVERE, e.getMessage(), e);
      }

      Calendar startUtc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
      startUtc.setTime(startDate);
      Calendar endUtc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
      endUtc.setTime(now);
      // Calendar fields 1 and 2 are YEAR and MONTH, with months counted from 0. Each whole year
      // counts 12, the month difference is added, and the +1 counts the start month itself. The
      // day of the month plays no part.
      int monthsBetween = (endUtc.get(1) - startUtc.get(1)) * 12 + endUtc.get(2) - startUtc.get(2) + 1;
      // A device clock set at least two months before the start month makes this negative; it is
      // raised to 0.
      if(monthsBetween < 0) {
         monthsBetween = 0;
      }

      // Capped so callers never see more than 120 months.
      if(monthsBetween > 120) {
         monthsBetween = 120;
      }

      return monthsBetween;
   }

   /**
    * Mission objective label; any objective not listed gets Unknown.
    */
   public static String getObjectiveName(Objective goal, Resources resources) {
      switch(goal) {
      case WIN:
         return resources.getString(R.string.WIN);
      case KILL_ALL_BOTS:
         return resources.getString(R.string.Kill_All_Bots);
      case SURVIVE:
         return resources.getString(R.string.Survive);
      case SCORE:
         return resources.getString(R.string.Score);
      default:
         return resources.getString(R.string.Unknown);
      }
   }

   /**
    * Label for a reward entry, chosen by its type. Arena and video rewards share the plain Reward
    * string, and clan war rewards join the Clan and Reward strings with a space. A generic reward
    * earned in BATTLE_ROYALE gets its own winner string; in any other mode, including a null
    * gameMode, it is a plain Reward.
    */
   public static String getRewardName(RewardEntry entry, Resources resources, GameMode gameMode) {
      switch(entry.type) {
         case DAILY_REWARD:
            return resources.getString(R.string.Daily_Reward);
         case ARENA_REWARD:
         case VIDEO_REWARD:
            return resources.getString(R.string.Reward);
         case CLAN_WAR_REWARD:
            return resources.getString(R.string.Clan) + " " + resources.getString(R.string.Reward);
         case GENERIC_REWARD:
            if(gameMode == GameMode.BATTLE_ROYALE)
               return resources.getString(R.string.Winner_Winner_Chicken_Dinner);

            return resources.getString(R.string.Reward);
         default:
            return resources.getString(R.string.Unknown);
      }
   }

   /**
    * With isClaim set, the Clan string and a space come before the Plasma string.
    */
   public static String getPlasmaLabel(Resources resources, boolean isClaim) {
      return (isClaim ? resources.getString(R.string.Clan) + " ": "") + resources.getString(R.string.Plasma);
   }

   /**
    * SINGLE and MULTI get labels; anything else gets the NULL string.
    */
   public static String getPlayModeName(PlayMode value, Resources resources) {
      switch(value) {
      case SINGLE:
         return resources.getString(R.string.SINGLE_PLAYER);
      case MULTI:
         return resources.getString(R.string.MULTIPLAYER);
      default:
         return resources.getString(R.string.NULL);
      }
   }

   /**
    * Switches on region.name, a string, rather than on the enum, so a region whose name is not one
    * of these strings yields an empty label. EAST_ASIA is shown with the South_Korea string and
    * SOUTH_ASIA with the Asia string. The two debug regions show their name untranslated.
    */
   public static String getRegionName(Region region, Resources resources) {
      switch(region.name) {
      case "US_EAST":
         return resources.getString(R.string.US_East);
      case "US_WEST":
         return resources.getString(R.string.US_West);
      case "EU":
         return resources.getString(R.string.Europe);
      case "SOUTH_AMERICA":
         return resources.getString(R.string.South_America);
      case "EAST_ASIA":
         return resources.getString(R.string.South_Korea);
      case "SOUTH_ASIA":
         return resources.getString(R.string.Asia);
      case "AUSTRALIA":
         return resources.getString(R.string.Australia);
      case "JAPAN":
         return resources.getString(R.string.Japan);
      case "MIDDLE_EAST":
         return resources.getString(R.string.Middle_East);
      case "SOUTH_AFRICA":
         return resources.getString(R.string.South_Africa);
      case "DEBUG":
         return "DEBUG";
      case "DEBUG_GLOBAL":
         return "DEBUG_GLOBAL";
      default:
         return "";
      }
   }

   /**
    * Drawable id for the voice chat state; every state other than LISTENING and ON shows the off
    * icon.
    */
   public static int getVoiceChatIcon(ListeningState value) {
      switch(value) {
      case LISTENING:
         return R.drawable.ic_vc_listen;
      case ON:
         return R.drawable.ic_vc_on;
      default:
         return R.drawable.ic_vc_off;
      }
   }

   /**
    * DIAMOND ranks are labelled with the CO_LEADER string. Any rank not listed gets the
    * Not_in_a_clan_ string.
    */
   public static String getClanRoleName(Resources resources, Rank role) {
      switch(role) {
      case LEADER:
         return resources.getString(R.string.LEADER);
      case DIAMOND:
         return resources.getString(R.string.CO_LEADER);
      case ADMIN:
         return resources.getString(R.string.ADMIN);
      case ELDER:
         return resources.getString(R.string.ELDER);
      case MEMBER:
         return resources.getString(R.string.MEMBER);
      case INITIATE:
         return resources.getString(R.string.INITIATE);
      default:
         return resources.getString(R.string.Not_in_a_clan_);
      }
   }

   /**
    * Short game mode name. It covers the same cases as getGameModeName, but experimental modes
    * give only their own name, with no EXPERIMENTAL prefix or parentheses. setServerStatusText
    * uses this for the numbered experimental rooms, and getGameModeShortNameOrEmpty wraps it.
    */
   public static String getGameModeShortName(GameMode value, Resources resources) {
      switch(value) {
      case FFA:
         return resources.getString(R.string.FFA);
      case FFA_ULTRA:
         return resources.getString(R.string.FFA_ULTRA);
      case ZA:
         return resources.getString(R.string.ZOMBIE_APOCALYPSE);
      case FFA_CLASSIC:
         return resources.getString(R.string.FFA_CLASSIC);
      case FFA_TIME:
         return resources.getString(R.string.FFA_TIME);
      case CTF:
         return resources.getString(R.string.CTF);
      case DOMINATION:
         return resources.getString(R.string.DOMINATION);
      case PAINT:
         return resources.getString(R.string.PAINT);
      case SPLIT_16X:
         return resources.getString(R.string.SPLIT_16X);
      case CRAZY_SPLIT:
         return resources.getString(R.string.CRAZY_SPLIT);
      case TEAMS:
         return resources.getString(R.string.TEAMS);
      case TEAMS_TIME:
         return resources.getString(R.string.TEAMS_TIME);
      case TEAM_DEATHMATCH:
         return resources.getString(R.string.TEAM_DEATHMATCH);
      case SURVIVAL:
         return resources.getString(R.string.SURVIVAL);
      case BATTLE_ROYALE:
         return resources.getString(R.string.BATTLE_ROYALE);
      case SOCCER:
         return resources.getString(R.string.SOCCER);
      case X:
         return resources.getString(R.string.mother_cell);
      case X2:
         return resources.getString(R.string.shrink);
      case X3:
         return resources.getString(R.string.collect_all);
      case X4:
         return resources.getString(R.string.magic_blob);
      case X5:
         return resources.getString(R.string.ice_split);
      case CAMPAIGN:
         return resources.getString(R.string.CAMPAIGN);
      case ROYALEDUO:
         return resources.getString(R.string.ROYALE_DUO);
      case X6:
         return resources.getString(R.string.circle);
      case X7:
         return resources.getString(R.string.mega_pop);
      case X8:
         return resources.getString(R.string.no_virus);
      case X9:
         return resources.getString(R.string.TRICK_MODE);
      case X10:
         return resources.getString(R.string.plasma_hunt);
      case X11:
         return resources.getString(R.string.speed);
      case X12:
         return resources.getString(R.string.ASTEROIDS);
      case X13:
         return resources.getString(R.string.DARK_MATTER);
      case X14:
         return resources.getString(R.string.INVISIBILITY);
      case X15:
         return resources.getString(R.string.MULTIBLOB);
      case X16:
         return resources.getString(R.string.LIFE_STEAL);
      case X17:
         return resources.getString(R.string.MINIMAP);
      case X18:
         return resources.getString(R.string.DASH);
      case X19:
         return resources.getString(R.string.CHARGE_UP);
      // Same fixed symbol strings as in getGameModeName, untranslated.
      case X20:    return "\u25ef\u25b3\u25a2";
      case X21:    return "\u25ef\u25a2\u25b3";
      default:
         return resources.getString(R.string.NULL);
      }
   }

   /**
    * Private rooms show no mode at all; the short name is looked up only when isPrivate is false.
    */
   public static String getGameModeShortNameOrEmpty(GameMode value, boolean isPrivate, Resources resources) {
      return isPrivate?"":getGameModeShortName(value, resources);
   }

   /**
    * Only TWO_V_TWO and THREE_V_THREE have labels; other sizes get the NULL string.
    */
   public static String getTeamSizeName(TeamArenaSize arenaSize, Resources resources) {
      switch(arenaSize) {
      case TWO_V_TWO:
         return resources.getString(R.string._2v2);
      case THREE_V_THREE:
         return resources.getString(R.string._3v3);
      default:
         return resources.getString(R.string.NULL);
      }
   }

   /**
    * Team arena status label. INVALID reads as Unknown, COMPETING reads as In_Progress, and
    * unlisted values get the NULL string.
    */
   public static String getSearchStatusName(ArenaTeam.Status status, Resources resources) {
      switch(status) {
      case INVALID:
         return resources.getString(R.string.Unknown);
      case SEARCHING:
         return resources.getString(R.string.Searching);
      case FORMING:
         return resources.getString(R.string.Forming);
      case COMPETING:
         return resources.getString(R.string.In_Progress);
      case DONE:
         return resources.getString(R.string.DONE);
      default:
         return resources.getString(R.string.NULL);
      }
   }

   /**
    * Tournament registration label, where INVALID reads as Loading. Unlisted statuses return the
    * literal text NULL rather than a string resource, so that text is not translated.
    */
   public static String getRegistrationStatusName(TourneyGoerStatus status, Resources resources) {
      switch(status) {
      case INVALID:
         return resources.getString(R.string.Loading___);
      case COMPETING:
         return resources.getString(R.string.Competing);
      case REGISTERED:
         return resources.getString(R.string.Registered);
      case STARTING:
         return resources.getString(R.string.Starting___);
      case FORMING:
         return resources.getString(R.string.Forming);
      case UNREGISTERED:
         return resources.getString(R.string.Not_Registered);
      default:
         return "NULL";
      }
   }

   /**
    * Split type label; Unknown for any type not listed.
    */
   public static String getSplitTypeName(SplitType splitType, Resources resources) {
      switch(splitType) {
      case ICE_SPLIT:
         return resources.getString(R.string.ICE_SPLIT);
      case TRICK_SPLIT:
         return resources.getString(R.string.TRICK_SPLIT);
      case POP_SPLIT:
         return resources.getString(R.string.POP_SPLIT);
      case PUSH_SPLIT:
         return resources.getString(R.string.PUSH_SPLIT);
      default:
         return resources.getString(R.string.Unknown);
      }
   }

   /**
    * Colour by level, checked from the top down: 6 and above pale green, 5 the LEADER colour, 4
    * the DIAMOND colour, 3 purple, 2 the ELDER colour, 1 the MEMBER colour, and 0 or less light
    * blue. For example, level 4 gives getClanRoleColor(DIAMOND), rgb(255, 140, 0). Changing a clan
    * role colour therefore also changes the matching level colour.
    */
   public static int getLevelColor(int level) {
      return level >= 6?Color.rgb(230, 255, 230):(level >= 5?getClanRoleColor(Rank.LEADER):(level >= 4?getClanRoleColor(Rank.DIAMOND):(level >= 3?Color.rgb(138, 43, 226):(level >= 2?getClanRoleColor(Rank.ELDER):(level >= 1?getClanRoleColor(Rank.MEMBER):Color.rgb(100, 200, 255))))));
   }

   /**
    * Returns to - from bytes taken from orgArray starting at from, padding with defaultValue
    * wherever the index runs past the end. For example, a 3-byte array with from 1 and to 5 yields
    * elements 1 and 2 followed by two default bytes. A to smaller than from throws
    * NegativeArraySizeException, and a negative from throws ArrayIndexOutOfBoundsException.
    */
   public static byte[] copyByteRange(byte[] orgArray, int from, int to, byte defaultValue) {
      byte[] result = new byte[to - from];
      int i = 0;

      for(int mapSizeRange = from; mapSizeRange < to; ++mapSizeRange) {
         result[i++] = mapSizeRange < orgArray.length?orgArray[mapSizeRange]:defaultValue;
      }

      return result;
   }

   /**
    * The same copy-and-pad as copyByteRange, applied to Theme arrays, with the same exceptions for
    * a reversed range or a negative start.
    */
   public static Theme[] copyFontRange(Theme[] orgArray, int from, int to, Theme defaultValue) {
      Theme[] result = new Theme[to - from];
      int i = 0;

      for(int index = from; index < to; ++index) {
         result[i++] = index < orgArray.length?orgArray[index]:defaultValue;
      }

      return result;
   }

   /**
    * Unpacks an RGB332 byte: bits 7-5 are red, bits 4-2 green and bits 1-0 blue, each scaled to
    * 0..255 and truncated. The masks are applied after the byte is widened to int, so negative
    * bytes work; -1, with all bits set, decodes to white. For example, 19 (red 0, green 4, blue 3)
    * decodes to rgb(0, 145, 255).
    */
   public static int decodeRgb332(byte value) {
      int r = (int)((float)((value & 224) >> 5) * 255.0F / 7.0F);
      int g = (int)((float)((value & 28) >> 2) * 255.0F / 7.0F);
      int b = (int)((float)((value & 3) >> 0) * 255.0F / 3.0F);
      return Color.rgb(r, g, b);
   }

   /**
    * Numeric mode code to clan war mode. The codes 1, 2 and 3 name a mode; every other value,
    * including 0 and negatives, means ALL.
    */
   public static ClanWarMode getModeForCode(int modeCode) {
      switch(modeCode) {
      case 1: return ClanWarMode.FFA_TIME;
      case 2: return ClanWarMode.SURVIVAL;
      case 3: return ClanWarMode.FFA_ULTRA;
      default: return ClanWarMode.ALL;
      }
   }

   /**
    * Puts the same rank star into both image views and makes them visible, using the same
    * rank-to-star mapping as getClanRoleStarIcon. A rank with no star hides both views with GONE,
    * so they take no layout space.
    */
   public static void setStarIcons(Rank role, ImageView imgLevelLeft, ImageView imgLevelRight) {
      Integer icon = null;
      switch(role) {
      case LEADER:
         icon = R.drawable.gold_star;
         break;
      case DIAMOND:
         icon = R.drawable.orange_star;
         break;
      case ADMIN:
         icon = R.drawable.blue_star;
         break;
      case ELDER:
         icon = R.drawable.teal_star;
         break;
      case MEMBER:
         icon = R.drawable.green_star;
         break;
      case INITIATE:
         icon = R.drawable.pink_star;
      }

      if(icon == null) {
         imgLevelLeft.setVisibility(View.GONE);
         imgLevelRight.setVisibility(View.GONE);
      } else {
         imgLevelLeft.setVisibility(View.VISIBLE);
         imgLevelRight.setVisibility(View.VISIBLE);
         imgLevelLeft.setImageResource(icon);
         imgLevelRight.setImageResource(icon);
      }
   }

   /**
    * The codes 1, 2 and 3 give TINY, SMALL and NORMAL; any other code, 0 included, gives DUO.
    */
   public static ClanWarSize getSizeForCode(int sizeCode) {
      switch(sizeCode) {
      case 1: return ClanWarSize.TINY;
      case 2: return ClanWarSize.SMALL;
      case 3: return ClanWarSize.NORMAL;
      default: return ClanWarSize.DUO;
      }
   }

   /**
    * Writes a room status label into tv and sets its colour: green by default, white while
    * loading, and red when offline or of an unlisted type. A tournament room gets the MAYHEM
    * string and a space in front. Game room types set tintServer, which appends the visibility
    * label in parentheses; lobby, online, clan war, arena, team arena, tournament, loading and
    * offline states get no suffix. For example, a public, non-private FFA tournament room reads
    * MAYHEM FFA (Public) in the current language.
    */
   public static void setServerStatusText(TextView tv, ServerListing.RoomType type, boolean tourney, Visibility visibility, boolean isPrivate, Resources resources) {
      // The colour is set first so that each case below only needs to override it.
      tv.setTextColor(Color.rgb(0, 255, 0));
      String result = "";
      boolean tintServer = false;
      if(tourney) {
         result = resources.getString(R.string.MAYHEM) + " ";
      }

      switch(type) {
      case LOADING:
         tv.setTextColor(Color.rgb(255, 255, 255));
         result = result + resources.getString(R.string.Loading___);
         break;
      case CHAT_LOBBY:
         result = result + resources.getString(R.string.CHAT);
         break;
      case CTF_GAME:
         result = result + resources.getString(R.string.CTF);
         tintServer = true;
         break;
      case DOMINATION_GAME:
         result = result + resources.getString(R.string.DOMINATION);
         tintServer = true;
         break;
      case PAINT_GAME:
         result = result + resources.getString(R.string.PAINT);
         tintServer = true;
         break;
      case SPLIT_16X_GAME:
         result = result + resources.getString(R.string.SPLIT_16X);
         tintServer = true;
         break;
      case CRAZY_SPLIT_GAME:
         result = result + resources.getString(R.string.CRAZY_SPLIT);
         tintServer = true;
         break;
      case TEAM_DEATHMATCH_GAME:
         result = result + resources.getString(R.string.TEAM_DEATHMATCH);
         tintServer = true;
         break;
      case TEAM_GAME:
         result = result + resources.getString(R.string.TEAMS);
         tintServer = true;
         break;
      case SOCCER_GAME:
         result = result + resources.getString(R.string.SOCCER);
         tintServer = true;
         break;
      case FFA_GAME:
         result = result + resources.getString(R.string.FFA);
         tintServer = true;
         break;
      case FFA_ULTRA_GAME:
         result = result + resources.getString(R.string.FFA_ULTRA);
         tintServer = true;
         break;
      case FFA_CLASSIC_GAME:
         result = result + resources.getString(R.string.FFA_CLASSIC);
         tintServer = true;
         break;
      case FFA_TIME_GAME:
         result = result + resources.getString(R.string.FFA_TIME);
         tintServer = true;
         break;
      case ZA_GAME:
         result = result + resources.getString(R.string.ZOMBIE_APOCALYPSE);
         tintServer = true;
         break;
      case TEAM_TIME_GAME:
         result = result + resources.getString(R.string.TEAMS_TIME);
         tintServer = true;
         break;
      case SURVIVAL_GAME:
         result = result + resources.getString(R.string.SURVIVAL);
         tintServer = true;
         break;
      case BATTLE_ROYALE_GAME:
         result = result + resources.getString(R.string.BATTLE_ROYALE);
         tintServer = true;
         break;
      case X9_GAME:
         result = result + resources.getString(R.string.TRICK_MODE);
         tintServer = true;
         break;
      // The numbered experimental rooms reuse getGameModeShortName, so a room label equals the
      // short name of the same mode.
      case X_GAME:
         result = result + getGameModeShortName(GameMode.X,resources);
         tintServer = true;
         break;
      case X2_GAME:
         result = result + getGameModeShortName(GameMode.X2, resources);
         tintServer = true;
         break;
      case X3_GAME:
         result = result + getGameModeShortName(GameMode.X3, resources);
         tintServer = true;
         break;
      case X4_GAME:
         result = result + getGameModeShortName(GameMode.X4, resources);
         tintServer = true;
         break;
      case X5_GAME:
         result = result + getGameModeShortName(GameMode.X5, resources);
         tintServer = true;
         break;
      case X6_GAME:
         result = result + getGameModeShortName(GameMode.X6, resources);
         tintServer = true;
         break;
      case X7_GAME:
         result = result + getGameModeShortName(GameMode.X7, resources);
         tintServer = true;
         break;
      case X8_GAME:
         result = result + getGameModeShortName(GameMode.X8, resources);
         tintServer = true;
         break;
      case X10_GAME:
         result = result + getGameModeShortName(GameMode.X10, resources);
         tintServer = true;
         break;
      case X11_GAME:
         result = result + getGameModeShortName(GameMode.X11, resources);
         tintServer = true;
         break;
      case X12_GAME:
         result = result + getGameModeShortName(GameMode.X12, resources);
         tintServer = true;
         break;
      case X13_GAME:
         result = result + getGameModeShortName(GameMode.X13, resources);
         tintServer = true;
         break;
      case X14_GAME:
         result = result + getGameModeShortName(GameMode.X14, resources);
         tintServer = true;
         break;
      case X15_GAME:
         result = result + getGameModeShortName(GameMode.X15, resources);
         tintServer = true;
         break;
      case X16_GAME:
         result = result + getGameModeShortName(GameMode.X16, resources);
         tintServer = true;
         break;
      case X17_GAME:
         result = result + getGameModeShortName(GameMode.X17, resources);
         tintServer = true;
         break;
      case X18_GAME:
         result = result + getGameModeShortName(GameMode.X18, resources);
         tintServer = true;
         break;
      case X19_GAME:
         result = result + getGameModeShortName(GameMode.X19, resources);
         tintServer = true;
         break;
      case X20_GAME:
         result = result + getGameModeShortName(GameMode.X20, resources);
         tintServer = true;
         break;
      case X21_GAME:
         result = result + getGameModeShortName(GameMode.X21, resources);
         tintServer = true;
         break;
      case ONLINE_UNKNOWN:
         result = result + resources.getString(R.string.Online);
         break;
      case CAMPGAIN_GAME:
         result += resources.getString(R.string.CAMPAIGN);
         tintServer = true;
         break;
      case ROYALEDUO_GAME:
         result += resources.getString(R.string.ROYALE_DUO);
         tintServer = true;
         break;
      case OFFLINE:
         tv.setTextColor(Color.rgb(255, 0, 0));
         result = result + resources.getString(R.string.Offline);
         break;
      // The default sits in the middle of the switch. Java takes it only when no case label
      // matches, so the cases after it still work. It ends in break so that it does not run on
      // into CLAN_WAR.
      default:
         tv.setTextColor(Color.rgb(255, 0, 0));
         result = result + resources.getString(R.string.Unknown);
         break;
      case CLAN_WAR:
         result = result + resources.getString(R.string.Clan_War);
         break;
      case ARENA:
         result = result + resources.getString(R.string.Arena);
         break;
      case TEAM_ARENA:
         result = result + resources.getString(R.string.Team_Arena);
         break;
      case TOURNEY:
         result = result + resources.getString(R.string.Tournament);
      }

      // Only game rooms get the visibility, resolved by getVisibilityName, so a private game room
      // shows Hidden.
      if(tintServer) {
         result += " (" + getVisibilityName(visibility, isPrivate, resources) + ")";
      }

      tv.setText(result);
   }

   /**
    * Packs a colour into one RGB332 byte. Red and green are rounded to 0..7 and blue to 0..3, then
    * shifted into bits 7-5, 4-2 and 1-0; alpha is dropped. For example, rgb(0, 128, 255) gives
    * green 4 and blue 3, packed as 19, which decodes back to rgb(0, 145, 255), so the round trip
    * loses detail. Pure red packs to 224, which the byte cast stores as -32.
    */
   public static byte encodeRgb332(int dwColor) {
      byte CD = (byte) (Math.round((float)Color.red(dwColor) / 255.0F * 7.0F) << 5);
      byte CE = (byte) (Math.round((float)Color.green(dwColor) / 255.0F * 7.0F) << 2);
      byte CF = (byte) (Math.round((float)Color.blue(dwColor) / 255.0F * 3.0F) << 0);
      return (byte)(CD | CE | CF);
   }

   /**
    * Finds the broadcast address of the interface that owns ipv4, taking the first of its
    * interface addresses that reports one; IPv6 entries report none and are skipped. If none
    * reports one, the result stays the loopback address itself for loopback input and null
    * otherwise. A SocketException is printed, logged at INFO, and answered the same way.
    */
   public static InetAddress getBroadcastAddress(InetAddress ipv4) {
      // Loopback has no broadcast address: what is sent to the address itself reaches this machine.
      InetAddress result = ipv4.isLoopbackAddress() ? ipv4 : null;

      try {
         NetworkInterface networkInterface = NetworkInterface.getByInetAddress(ipv4);
         Iterator it = networkInterface.getInterfaceAddresses().iterator();

         while(it.hasNext()) {
            InterfaceAddress address = (InterfaceAddress)it.next();
            if(address.getBroadcast() != null) {
               result = address.getBroadcast();
               break;
            }
         }
      } catch (SocketException e) {
         e.printStackTrace();
         Logger.logException(Level.INFO, e.getMessage(), e);
      }

      return result;
   }

   /**
    * Joins word strings with single spaces to name an effect, for example Rainbow, Vertical and
    * Slow. NONE has its own string; unlisted effects return the untranslated literal NULL.
    */
   public static String getColorEffectName(ItemEffect value, Resources resources) {
      switch(value) {
      case NONE:
         return resources.getString(R.string.NONE);
      case COLOR_CYCLE_FAST:
         return resources.getString(R.string.Color_Cycle) + " " + resources.getString(R.string.Fast);
      case COLOR_CYCLE_SLOW:
         return resources.getString(R.string.Color_Cycle) + " " + resources.getString(R.string.Slow);
      case RAINBOW_HORIZONTAL_FAST:
         return resources.getString(R.string.Rainbow) + " " + resources.getString(R.string.Horizontal) + " " + resources.getString(R.string.Fast);
      case RAINBOW_HORIZONTAL_SLOW:
         return resources.getString(R.string.Rainbow) + " " + resources.getString(R.string.Horizontal) + " " + resources.getString(R.string.Slow);
      case RAINBOW_VERTICAL_FAST:
         return resources.getString(R.string.Rainbow) + " " + resources.getString(R.string.Vertical) + " " + resources.getString(R.string.Fast);
      case RAINBOW_VERTICAL_SLOW:
         return resources.getString(R.string.Rainbow) + " " + resources.getString(R.string.Vertical) + " " + resources.getString(R.string.Slow);
      default:
         return "NULL";
      }
   }

   /**
    * Builds a Calendar in the default time zone. Locale.US gives a Gregorian calendar whatever the
    * device locale.
    */
   public static Calendar toCalendar(Date date) {
      Calendar cal = Calendar.getInstance(Locale.US);
      cal.setTime(date);
      return cal;
   }

   /**
    * Label for a mode of the arena package's own GameMode enum, not app.game.GameMode; unlisted
    * modes get the NULL string.
    */
   public static String getSoloModeName(arena.GameMode value, Resources resources) {
      switch(value) {
      case ONE_V_ONE:
         return resources.getString(R.string._1v1);
      case ONE_V_ONE_P:
         return resources.getString(R.string._1v1_Pure);
      case ONE_V_ONE_U:
         return resources.getString(R.string._1v1_Ultra);
      case FFA:
         return resources.getString(R.string.FFA);
      default:
         return resources.getString(R.string.NULL);
      }
   }

   /**
    * Whole years from a to b, counted like an age. Fields 1, 2 and 5 are YEAR, MONTH and
    * DAY_OF_MONTH, and the year difference drops by one when b's month and day come before a's.
    * For example, a date twenty years after a but one day short of a's month and day gives 19, and
    * on that month and day it gives 20. Both dates are read in the default time zone.
    */
   public static int getYearsBetween(Date a, Date b) {
      Calendar startCalendar = toCalendar(a);
      Calendar endCalendar = toCalendar(b);
      int diffYear = endCalendar.get(1) - startCalendar.get(1);
      return startCalendar.get(2) <= endCalendar.get(2) && (startCalendar.get(2) != endCalendar.get(2) || startCalendar.get(5) <= endCalendar.get(5))?diffYear:diffYear - 1;
   }

   /**
    * OK maps to an empty string so a caller can display the result without checking it first.
    * Other results get their message, and unlisted ones get the NULL string.
    */
   public static String getJoinErrorMessage(JoinResult value, Resources resources) {
      switch(value) {
      case OK:
         return "";
      case ALREADY_IN_ARENA:
         return resources.getString(R.string.Already_in_arena_);
      case ALREADY_IN_QUEUE:
         return resources.getString(R.string.Already_in_queue_);
      case INVALID_ACCOUNT_ID:
         return resources.getString(R.string.Invalid_Account_ID_);
      case VALIDATING:
         return resources.getString(R.string.Validating);
      case UNKNOWN:
         return resources.getString(R.string.Unknown);
      default:
         return resources.getString(R.string.NULL);
      }
   }

   /**
    * Returns an IPv4 address for LAN use. Without the override property, it walks every interface
    * and keeps the last non-loopback IPv4 address found on an interface whose display name
    * contains wlan0, eth0 or ap0; there is no break, so a later match replaces an earlier one. It
    * returns null when nothing matches. An IOException, from an unresolvable override name or from
    * listing interfaces, is logged and also gives null.
    */
   public static InetAddress getLocalIpAddress() {
      InetAddress bcast = null;

      try {
         // The system property lan.address, when set, is the address LAN games use (tests: this machine's loopback).
         if (System.getProperty("lan.address") != null)
            return InetAddress.getByName(System.getProperty("lan.address"));
         Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();

         while(en.hasMoreElements()) {
            NetworkInterface intf = en.nextElement();
            Enumeration intfAddresses = intf.getInetAddresses();

            while(intfAddresses.hasMoreElements()) {
               InetAddress inetAddress = (InetAddress)intfAddresses.nextElement();
               if(inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress() && (intf.getDisplayName().contains("wlan0") || intf.getDisplayName().contains("eth0") || intf.getDisplayName().contains("ap0"))) {
                  bcast = inetAddress;
               }
            }
         }
      } catch (java.io.IOException e) {
         Logger.logException(Level.SEVERE, e.toString(), e);
      }

      return bcast;
   }

   /**
    * Arena outcome label; unlisted outcomes get Unknown.
    */
   public static String getResultName(Outcome outcome, Resources resources) {
      switch(outcome) {
      case DRAW:
         return resources.getString(R.string.DRAW);
      case WIN:
         return resources.getString(R.string.WIN);
      case LOSS:
         return resources.getString(R.string.LOSS);
      default:
         return resources.getString(R.string.Unknown);
      }
   }

   /**
    * Treats a colour as light when its channel sum exceeds 381, an average above 127, or when all
    * three channels are above 127; alpha is ignored. For example, rgb(255, 100, 30) sums to 385
    * and counts as light, while rgb(120, 120, 120) sums to 360 and does not.
    */
   public static boolean isLightColor(int color) {
      int r = Color.red(color);
      int g = Color.green(color);
      int b = Color.blue(color);
      return r + g + b > 381 || r > 127 && g > 127 && b > 127;
   }

   /**
    * Arena player search state label. COMPETEING is the enum constant's own spelling.
    */
   public static String getSearchStateName(PlayerState state, Resources resources) {
      switch(state) {
      case INVALID:
         return resources.getString(R.string.Unknown);
      case SEARCHING:
         return resources.getString(R.string.Searching);
      case VALIDATING:
         return resources.getString(R.string.Validating);
      case COMPETEING:
         return resources.getString(R.string.In_Progress);
      case DONE:
         return resources.getString(R.string.DONE);
      default:
         return resources.getString(R.string.NULL);
      }
   }

   /**
    * The flags are checked in order (red, yellow, tourney), and the first one set fixes the
    * colour. With none set, the colour is darkened by subtracting 50 from red, 70 from green and
    * 40 from blue, each clamped at 0, while alpha is kept. For example, rgb(200, 100, 30) becomes
    * rgb(150, 30, 0).
    */
   public static int getTintedColor(int color, boolean redBorders, boolean yellowBorders, boolean isTourney) {
      if(redBorders) {
         return COLOR_RED;
      } else if(yellowBorders) {
         return COLOR_YELLOW;
      } else if(isTourney) {
         return COLOR_HOT_PINK;
      } else {
         int alpha = Color.alpha(color);
         int red = Color.red(color);
         int green = Color.green(color);
         int blue = Color.blue(color);
         red -= 50;
         green -= 70;
         blue -= 40;
         if(red < 0) {
            red = 0;
         }

         if(green < 0) {
            green = 0;
         }

         if(blue < 0) {
            blue = 0;
         }

         return Color.argb(alpha, red, green, blue);
      }
   }

   /**
    * Like getRegistrationStatusName but without STARTING or FORMING labels; those and other
    * unlisted statuses return the literal text NULL.
    */
   public static String getLoginStatusName(TourneyGoerStatus status, Resources resources) {
      switch(status) {
      case INVALID:
         return resources.getString(R.string.Loading___);
      case COMPETING:
         return resources.getString(R.string.Competing);
      case REGISTERED:
         return resources.getString(R.string.Registered);
      case UNREGISTERED:
         return resources.getString(R.string.Not_Registered);
      default:
         return "NULL";
      }
   }

   /**
    * Clan war mode filter label. ALL has its own string, and unlisted modes get the NULL string.
    */
   public static String getModeFilterName(ClanWarMode clanScope, Resources resources) {
      switch(clanScope) {
      case ALL:
         return resources.getString(R.string.ALL);
      case FFA_TIME:
         return resources.getString(R.string.FFA_TIME);
      case CTF:
         return resources.getString(R.string.CTF);
      case DOMINATION:
         return resources.getString(R.string.DOMINATION);
      case SURVIVAL:
         return resources.getString(R.string.SURVIVAL);
      case SOCCER:
         return resources.getString(R.string.SOCCER);
      case FFA_ULTRA:
         return resources.getString(R.string.FFA_ULTRA);
      default:
         return resources.getString(R.string.NULL);
      }
   }

   /**
    * Fixed colour per clan rank, several of which getLevelColor reuses. Any rank not listed gets
    * rgb(223, 255, 0).
    */
   public static int getClanRoleColor(Rank role) {
      switch(role) {
      case LEADER:
         return Color.rgb(255, 210, 0);
      case DIAMOND:
         return Color.rgb(255, 140, 0);
      case ADMIN:
         return Color.rgb(75, 150, 255);
      case ELDER:
         return Color.rgb(0, 255, 255);
      case MEMBER:
         return Color.rgb(0, 225, 0);
      case INITIATE:
         return Color.rgb(222, 112, 184);
      default:
         return Color.rgb(223, 255, 0);
      }
   }

   /**
    * Star drawable per rank, or 0 when the rank has none. Android never uses 0 as a resource id,
    * so callers can test for it.
    */
   public static int getClanRoleStarIcon(Rank role) {
      switch(role) {
      case LEADER:
         return R.drawable.gold_star;
      case DIAMOND:
         return R.drawable.orange_star;
      case ADMIN:
         return R.drawable.blue_star;
      case ELDER:
         return R.drawable.teal_star;
      case MEMBER:
         return R.drawable.green_star;
      case INITIATE:
         return R.drawable.pink_star;
      default:
         return 0;
      }
   }

   /**
    * Appends a size line, the size word then ROOM or MAYHEM ROOM, to value, after a newline when
    * value is not null. The sizes array is found by name at run time and indexed from 0 for tiny
    * through 3 for large, so it needs at least four entries. TextUtils.concat keeps any spans that
    * value carries. For a size not listed, value is returned unchanged, without the newline.
    */
   public static CharSequence appendRoomSize(Context context, CharSequence value, MapSize mapSize) {
      Resources resources = context.getResources();
      String[] regionNames = resources.getStringArray(resources.getIdentifier("sizes", "array", context.getPackageName()));
      CharSequence result;
      if(value != null) {
         result = android.text.TextUtils.concat(new CharSequence[]{value, "\n"});
      } else {
         result = "";
      }

      switch(mapSize) {
      case LARGE:
         return android.text.TextUtils.concat(new CharSequence[]{result, regionNames[3], " ", context.getResources().getString(R.string.ROOM)});
      case NORMAL:
         return android.text.TextUtils.concat(new CharSequence[]{result, regionNames[2], " ", context.getResources().getString(R.string.ROOM)});
      case SMALL:
         return android.text.TextUtils.concat(new CharSequence[]{result, regionNames[1], " ", context.getResources().getString(R.string.ROOM)});
      case TINY:
         return android.text.TextUtils.concat(new CharSequence[]{result, regionNames[0], " ", context.getResources().getString(R.string.ROOM)});
      case LARGE_MAYHEM:
         return android.text.TextUtils.concat(new CharSequence[]{result, regionNames[3], " ", context.getResources().getString(R.string.MAYHEM), " ", context.getResources().getString(R.string.ROOM)});
      case NORMAL_MAYHEM:
         return android.text.TextUtils.concat(new CharSequence[]{result, regionNames[2], " ", context.getResources().getString(R.string.MAYHEM), " ", context.getResources().getString(R.string.ROOM)});
      case SMALL_MAYHEM:
         return android.text.TextUtils.concat(new CharSequence[]{result, regionNames[1], " ", context.getResources().getString(R.string.MAYHEM), " ", context.getResources().getString(R.string.ROOM)});
      case TINY_MAYHEM:
         return android.text.TextUtils.concat(new CharSequence[]{result, regionNames[0], " ", context.getResources().getString(R.string.MAYHEM), " ", context.getResources().getString(R.string.ROOM)});
      default:
         return value;
      }
   }

   /**
    * Clan war result label; unlisted results get Unknown.
    */
   public static String getOutcomeName(ClanWarResult myresult, Resources resources) {
      switch(myresult) {
      case DRAW:
         return resources.getString(R.string.DRAW);
      case WIN:
         return resources.getString(R.string.WIN);
      case LOSS:
         return resources.getString(R.string.LOSS);
      default:
         return resources.getString(R.string.Unknown);
      }
   }

   /**
    * Label for a team size given as players per side. Only 2, 3, 5 and 8 have one; any other count
    * gives three dashes.
    */
   public static String getTeamSizeLabel(int teamsize, Resources resources) {
      switch(teamsize) {
      case 2:
         return resources.getString(R.string._2v2);
      case 3:
         return resources.getString(R.string._3v3);
      case 5:
         return resources.getString(R.string._5v5);
      case 8:
         return resources.getString(R.string._8v8);
      default:
         return "---";
      }
   }

   /**
    * NORMAL returns an empty string, so nothing is shown for the default click mode; unlisted
    * modes return the literal NULL.
    */
   public static String getClickModeName(Mode clickMode, Resources resources) {
      switch(clickMode) {
      case NORMAL:
         return "";
      case AUTO:
         return resources.getString(R.string.Autoclick);
      case ULTRA:
         return resources.getString(R.string.Ultraclick);
      default:
         return "NULL";
      }
   }

   /**
    * Colours each character from colorRanges, which holds one RGB332 byte per character, and
    * always returns a SpannableString. Characters past the end of colorRanges get the default
    * colour: gold, unless greenText or redText is set, with greenText winning if both are. Unlike
    * buildStyledText, a byte of -1 here is decoded as white rather than skipped.
    */
   public static SpannableString colorizeText(String label, byte[] colorRanges, boolean greenText, boolean redText) {
      String result = label != null?label:"";
      SpannableString spannable = new SpannableString(result);
      int defaultColor = Color.rgb(255, 215, 0);
      if(greenText) {
         defaultColor = Color.rgb(0, 255, 0);
      } else if(redText) {
         defaultColor = Color.rgb(255, 0, 0);
      }

      int colorValue = defaultColor;
      int utf16Next=0;
      int codePointsLeft=0;
      // colorRange walks UTF-16 units, and colorRanges is indexed by that same unit index, not by
      // code point count. codePointsLeft counts down the units of the current code point; when it
      // reaches 0, the length of the next code point is read at utf16Next. For the text a, an
      // emoji, b, units 0 and 3 get colours 0 and 3, and entries 1 and 2 of colorRanges go unused.
      for(int colorRange = 0; colorRange < result.length(); ++colorRange) {
         codePointsLeft--;
         // Only code points that fit in a single UTF-16 unit get a span
         boolean set_span;
         if(codePointsLeft <= 0) {
            codePointsLeft=Character.charCount(result.codePointAt(utf16Next));
            utf16Next+=codePointsLeft;
            set_span=codePointsLeft==1;
         } else {
            set_span=false;
         }
         if(set_span) {
            if(colorRange >= 0 && colorRange < colorRanges.length) {
               colorValue = decodeRgb332(colorRanges[colorRange]);
            } else {
               colorValue = defaultColor;
            }

            // Flag 18 is Spanned.SPAN_INCLUSIVE_INCLUSIVE, and each span covers exactly one unit.
            spannable.setSpan(new ForegroundColorSpan(colorValue), colorRange, colorRange + 1, 18);
         }
      }

      return spannable;
   }

   /**
    * Outcome label wrapped in one span over the whole text: yellow for a draw, lime for a win, red
    * for a loss. Any other result keeps -1, which as an ARGB int is opaque white.
    */
   public static CharSequence getColoredOutcome(ClanWarResult result, Resources resources) {
      int resultLabelColor = -1;
      switch(result) {
      case DRAW:
         resultLabelColor = resources.getColor(R.color.Yellow);
         break;
      case WIN:
         resultLabelColor = resources.getColor(R.color.Lime);
         break;
      case LOSS:
         resultLabelColor = resources.getColor(R.color.Red);
      }

      SpannableString label = new SpannableString(DisplayUtils.getOutcomeName(result, resources));
      label.setSpan(new ForegroundColorSpan(resultLabelColor), 0, label.length(), 0);
      return label;
   }

   /**
    * Colours the label per character with no per-character fonts, then lays one typeface span for
    * theme over the whole result. A null label becomes an empty string with a zero-length span.
    */
   public static CharSequence getFontStyledText(String label, byte[] colorRanges, Theme theme, Context context) {
      SpannableString spannable = new SpannableString(buildStyledText(label, colorRanges, new Theme[0], context, false));
      spannable.setSpan(new CustomTypefaceSpan(getTypeface(theme, context)), 0, spannable.length(), 0);
      return spannable;
   }

   /**
    * Colour only. The empty font array means getTypeface is never reached, which is why a null
    * context is accepted here.
    */
   public static CharSequence getColoredText(String label, byte[] colorRanges, boolean repeatLast) {
      return buildStyledText(label, colorRanges, new Theme[0], null, repeatLast);
   }

   /**
    * Adds one-unit colour and typeface spans wherever the arrays call for them. The
    * SpannableString is created only when the first span is needed, so text needing no span comes
    * back as the original label. A null label gives an empty string; colorRanges must not be null,
    * while fontRanges may be. context is used only when a non-DEFAULT font is applied, and
    * surrogate pairs are stepped over as in colorizeText.
    */
   public static CharSequence buildStyledText(String label, byte[] colorRanges, Theme[] fontRanges, Context context, boolean repeatLast) {
      if(label == null) {
         return "";
      } else {
         SpannableString spannable = null;
         int utf16Next=0;
         int codePointsLeft=0;
         for(int colorRange = 0; colorRange < label.length(); ++colorRange) {
            codePointsLeft--;
            boolean set_span;
            if(codePointsLeft <= 0) {
               codePointsLeft=Character.charCount(label.codePointAt(utf16Next));
               utf16Next+=codePointsLeft;
               set_span=codePointsLeft==1;
            } else {
               set_span=false;
            }
            // With repeatLast, the last colour covers every character past the end of the array.
            // For example, abcd with two colours and repeatLast set gives characters 2 and 3 the
            // second colour; without it they stay uncoloured. An empty array never colours
            // anything.
            if(colorRanges.length >= 1 && (colorRange < colorRanges.length || repeatLast)) {
               byte mycolor;
               if(colorRange < colorRanges.length) {
                  mycolor = colorRanges[colorRange];
               } else {
                  mycolor = colorRanges[colorRanges.length - 1];
               }

               // -1 marks a character to leave uncoloured, even though decodeRgb332 would turn it
               // into white.
               if(mycolor != -1 && set_span) {
                  if(spannable == null) {
                     spannable = new SpannableString(label);
                  }

                  spannable.setSpan(new ForegroundColorSpan(decodeRgb332(mycolor)), colorRange, colorRange + 1, 18);
               }
            }

            // Fonts follow the same repeatLast rule as colours, and Theme.DEFAULT means no
            // typeface span for that character.
            if(fontRanges != null && fontRanges.length >= 1 && (colorRange < fontRanges.length || repeatLast)) {
               Theme font;
               if(colorRange < fontRanges.length) {
                  font = fontRanges[colorRange];
               } else {
                  font = fontRanges[fontRanges.length - 1];
               }

               if(font != Theme.DEFAULT && set_span) {
                  if(spannable == null) {
                     spannable = new SpannableString(label);
                  }

                  spannable.setSpan(new CustomTypefaceSpan(getTypeface(font, context)), colorRange, colorRange + 1, 18);
               }
            }
         }

         if(spannable != null) {
            return spannable;
         } else {
            return label;
         }
      }
   }

   /**
    * Formats as HH:MM:SS, clamping negative input to 0 and truncating leftover milliseconds. Hours
    * do not wrap at 24 and are only padded to two digits, so 100 hours prints three digits. For
    * example, 3,723,000 ms gives 01:02:03.
    */
   public static String formatHms(long mill) {
      if(mill < 0L) {
         mill = 0L;
      }

      long hours = TimeUnit.MILLISECONDS.toHours(mill);
      mill -= TimeUnit.HOURS.toMillis(hours);
      long minutes = TimeUnit.MILLISECONDS.toMinutes(mill);
      mill -= TimeUnit.MINUTES.toMillis(minutes);
      long seconds = TimeUnit.MILLISECONDS.toSeconds(mill);
      return String.format("%02d:%02d:%02d", new Object[]{Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(seconds)});
   }

   /**
    * Hours and minutes as H:MM, with seconds truncated; for example, 5,400,000 ms gives 1:30.
    * Negative input is not clamped as it is in formatHms and yields negative fields.
    */
   public static String formatHoursMinutes(long msLeft) {
      int seconds = (int)(msLeft / 1000L);
      int hours = seconds / 3600;
      int minutes = seconds % 3600 / 60;
      return String.format("%d:%02d", new Object[]{Integer.valueOf(hours), Integer.valueOf(minutes)});
   }

   /**
    * Same as formatHoursMinutes with seconds added; 3,723,000 ms gives 1:02:03.
    */
   public static String formatHoursMinutesSeconds(long msLeft) {
      int seconds = (int)(msLeft / 1000L);
      int hours = seconds / 3600;
      int minutes = seconds % 3600 / 60;
      int secs = seconds % 60;
      return String.format("%d:%02d:%02d", new Object[]{Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(secs)});
   }

   /**
    * Minutes and seconds only. Whole hours are dropped by the modulo, so 3,723,000 ms gives 2:03,
    * not 62:03.
    */
   public static String formatMinutesSeconds(long msLeft) {
      int seconds = (int)(msLeft / 1000L);
      int minutes = seconds % 3600 / 60;
      seconds %= 60;
      return String.format("%d:%02d", new Object[]{Integer.valueOf(minutes), Integer.valueOf(seconds)});
   }

   static {
      // Runs after colorPalette has been allocated, since static initialisers run in textual order
      // and the field comes first. The first nine entries are packed from fixed primary and mixed
      // colours.
      colorPalette[0] = encodeRgb332(Color.rgb(255, 0, 0));
      colorPalette[1] = encodeRgb332(Color.rgb(0, 255, 0));
      colorPalette[2] = encodeRgb332(Color.rgb(0, 0, 255));
      colorPalette[3] = encodeRgb332(Color.rgb(255, 255, 0));
      colorPalette[4] = encodeRgb332(Color.rgb(0, 255, 255));
      colorPalette[5] = encodeRgb332(Color.rgb(255, 0, 255));
      colorPalette[6] = encodeRgb332(Color.rgb(0, 128, 255));
      colorPalette[7] = encodeRgb332(Color.rgb(255, 0, 128));
      colorPalette[8] = encodeRgb332(Color.rgb(128, 255, 0));
      int c = 9;

      // x trails c by nine, so entries 9 to 17 repeat entries 0 to 8 in order; for example,
      // colorPalette[9] equals colorPalette[0].
      for(int x = 0; c < colorPalette.length; ++x) {
         colorPalette[c] = colorPalette[x];
         ++c;
      }

   }
}
