/*
 * Static helpers for an Android game client. Numeric ids and codes of game enums map to localized
 * resource strings, and player names and mode labels get per-character color and typeface spans.
 * Colors pack into one byte and back, durations are formatted, and API-level differences for
 * audio, URL encoding, package queries, intent extras and text layout are hidden behind single
 * calls. A server region is guessed from telephony, locale and time zone. Shared state is
 * paletteBytes, built at class load by encodeColor, and typefaceCache, which getTypeface fills
 * lazily while the span builders call it once per styled character.
 */
package app.util;



import app.game.Effect;
import app.game.ElementType;
import app.game.GameMode;
import app.game.GuildRank;
import game.Model;
import app.game.Region;
import app.game.Temperament;
import app.game.Tier;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.dialog.DialogHelper;


import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;


import software.torrozo.nebuluous_engine.team_arenas.TeamArenaSize;


import software.torrozo.nebuluous_engine.clanwars.ClanWarMode;

import settings.FilterSpec;
import settings.ViewHelpers;

import drawables.BackgroundResources;

import software.torrozo.nebulous.widgets.CustomTypefaceSpan;

import androidx.core.content.res.ResourcesCompat;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

/**
 * Abstract with only static members, so it is used through the class name and never instantiated.
 */
public abstract class GameUtils
{
    /**
     * Parsed once during class initialization; a malformed literal would make UUID.fromString
     * throw and fail initialization of the whole class.
     */
    public static final UUID serviceUuid = UUID.fromString("7167f922-5730-11e6-8b77-86f30ca893d3");
    /**
     * colorGreen, colorRed, colorYellow and colorPink are the fixed results getPlayerColor returns
     * for the you, blocked, muted and friend cases.
     */
    public static final int colorGreen = Color.rgb(0, 255, 0);
    public static final int colorRed = Color.rgb(255, 0, 0);
    public static final int colorYellow = Color.rgb(255, 255, 0);
    public static final int colorPink = Color.rgb(255, 105, 180);
    /**
     * Alpha 0xDD is 221 of 255, so this black is about 87% opaque.
     */
    public static final int colorTranslucentBlack = Color.argb(0xDD, 0, 0, 0);
    public static final int colorMagenta = Color.rgb(255, 80, 236);
    public static final int colorSpringGreen = Color.rgb(0, 255, 102);
    public static final int colorFuchsia = Color.rgb(255, 0, 255);
    /**
     * Eighteen packed colors: the static block fills the first nine with encodeColor and then
     * copies them into slots 9 to 17, so index k and k + 9 always hold the same byte.
     */
    public final static byte[] paletteBytes = new byte[18];
    static
    {
        // Each entry is the 3-3-2 byte from encodeColor, e.g. pure red gives red 7 shifted left 5,
        // green 0, blue 0, which is 0b11100000 and stored as the signed byte -32.
        paletteBytes[0] = encodeColor(Color.rgb(255, 0, 0));
        paletteBytes[1] = encodeColor(Color.rgb(0, 255, 0));
        paletteBytes[2] = encodeColor(Color.rgb(0, 0, 255));
        paletteBytes[3] = encodeColor(Color.rgb(255, 255, 0));
        paletteBytes[4] = encodeColor(Color.rgb(0, 255, 255));
        paletteBytes[5] = encodeColor(Color.rgb(255, 0, 255));
        paletteBytes[6] = encodeColor(Color.rgb(0, 128, 255));
        paletteBytes[7] = encodeColor(Color.rgb(255, 0, 128));
        paletteBytes[8] = encodeColor(Color.rgb(128, 255, 0));
        // Copies the nine bytes just computed onto the second half; it must run after all nine
        // assignments, or zeros would be duplicated.
        System.arraycopy(paletteBytes, 0, paletteBytes, 9, 9);
    }

    /**
     * Looks up the short label for a mode by its numeric id through a switch; ids 37 and 38 return
     * fixed symbol strings that are not localized, and any id outside 0 to 40 yields the NULL
     * resource string.
     */
    public static String getModeName(@NonNull GameMode gameMode, @NonNull Resources res)
    {
        switch (gameMode.id)
        {
            case 0:
                return res.getString(R.string.FFA);
            case 1:
                return res.getString(R.string.FFA_TIME);
            case 2:
                return res.getString(R.string.TEAMS);
            case 3:
                return res.getString(R.string.TEAMS_TIME);
            case 4:
                return res.getString(R.string.CTF);
            case 5:
                return res.getString(R.string.SURVIVAL);
            case 6:
                return res.getString(R.string.SOCCER);
            case 7:
                return res.getString(R.string.FFA_CLASSIC);
            case 8:
                return res.getString(R.string.DOMINATION);
            case 9:
                return res.getString(R.string.FFA_ULTRA);
            case 10:
                return res.getString(R.string.ZOMBIE_APOCALYPSE);
            case 11:
                return res.getString(R.string.PAINT);
            case 12:
                return res.getString(R.string.TEAM_DEATHMATCH);
            case 13:
                return res.getString(R.string.mother_cell);
            case 14:
                return res.getString(R.string.shrink);
            case 15:
                return res.getString(R.string.collect_all);
            case 16:
                return res.getString(R.string.magic_blob);
            case 17:
                return res.getString(R.string.ice_split);
            case 18:
                return res.getString(R.string.SPLIT_16X);
            case 19:
                return res.getString(R.string.circle);
            case 20:
                return res.getString(R.string.mega_pop);
            case 21:
                return res.getString(R.string.CAMPAIGN);
            case 22:
                return res.getString(R.string.ROYALE_DUO);
            case 23:
                return res.getString(R.string.no_virus);
            case 24:
                return res.getString(R.string.TRICK_MODE);
            case 25:
                return res.getString(R.string.plasma_hunt);
            case 26:
                return res.getString(R.string.speed);
            case 27:
                return res.getString(R.string.ASTEROIDS);
            case 28:
                return res.getString(R.string.DARK_MATTER);
            case 29:
                return res.getString(R.string.INVISIBILITY);
            case 30:
                return res.getString(R.string.MULTIBLOB);
            case 31:
                return res.getString(R.string.LIFE_STEAL);
            case 32:
                return res.getString(R.string.MINIMAP);
            case 33:
                return res.getString(R.string.DASH);
            case 34:
                return res.getString(R.string.CHARGE_UP);
            case 35:
                return res.getString(R.string.CRAZY_SPLIT);
            case 36:
                return res.getString(R.string.BATTLE_ROYALE);
            case 37:
                return "◯△▢";
            case 38:
                return "◯▢△";
            case 39:
                return res.getString(R.string.MEGA_SPLIT);
            case 40:
                return res.getString(R.string.CAMPAIGN_2);
            default:
                return res.getString(R.string.NULL);
        }
    }

    /**
     * A hidden mode yields an empty string rather than null, so callers can set it on a view
     * directly.
     */
    public static String getModeNameIfVisible(@NonNull GameMode gameMode, boolean modeHidden, @NonNull Resources res)
    {
        if (modeHidden)
            return "";

        return getModeName(gameMode, res);
    }

    /**
     * Switches on the enum's ordinal, so reordering TeamArenaSize constants changes which label
     * each size gets; ordinals other than 0 and 1 yield the NULL string.
     */
    public static String getTeamSizeName(@NonNull TeamArenaSize size, @NonNull Resources res)
    {
        switch (size.ordinal())
        {
            case 0:
                return res.getString(R.string._2v2);
            case 1:
                return res.getString(R.string._3v3);
        }

        return res.getString(R.string.NULL);
    }

    /**
     * Codes 1 to 4 have names; 0, negatives and anything above 4 yield the Unknown string.
     */
    public static String getSplitName(byte code, @NonNull Resources res)
    {
        switch (code)
        {
            case 1:
                return res.getString(R.string.ICE_SPLIT);
            case 2:
                return res.getString(R.string.TRICK_SPLIT);
            case 3:
                return res.getString(R.string.POP_SPLIT);
            case 4:
                return res.getString(R.string.PUSH_SPLIT);
            default:
                return res.getString(R.string.Unknown);
        }
    }

    /**
     * Thresholds are tested from highest down, so the first match wins, e.g. level 4 fails the 7,
     * 6 and 5 tests and returns the diamond star color. Levels 5, 4, 2 and 1 reuse guild star
     * colors from getStarColor, and zero or negative levels get light blue.
     */
    public static int getLevelColor(int level)
    {
        if (level >= 7)
            return Color.rgb(255, 0, 0);
        else if (level >= 6)
            return Color.rgb(230, 255, 230);
        else if (level >= 5)
            return getStarColor(GuildRank.leader);
        else if (level >= 4)
            return getStarColor(GuildRank.diamond);
        else if (level >= 3)
            return Color.rgb(138, 43, 226);
        else if (level >= 2)
            return getStarColor(GuildRank.elder);
        else if (level >= 1)
            return getStarColor(GuildRank.member);
        else
            return Color.rgb(100, 200, 255);
    }

    /**
     * Both views always receive the same visibility and image; rank ids 1 to 6 pick a star
     * drawable, and any other id leaves image null and hides both views with GONE so they take no
     * layout space.
     */
    public static void setStarImages(@NonNull GuildRank playerMode, @NonNull ImageView left, @NonNull ImageView right)
    {
        // Boxed Integer so null can mark no matching rank, which the later branch uses to hide the
        // views.
        Integer image = null;
        switch (playerMode.id)
        {
            case 1:
                image = R.drawable.green_star;
                break;
            case 2:
                image = R.drawable.blue_star;
                break;
            case 3:
                image = R.drawable.gold_star;
                break;
            case 4:
                image = R.drawable.teal_star;
                break;
            case 5:
                image = R.drawable.orange_star;
                break;
            case 6:
                image = R.drawable.pink_star;
                break;
        }

        if (image == null)
        {
            left.setVisibility(View.GONE);
            right.setVisibility(View.GONE);
        }
        else
        {
            left.setVisibility(View.VISIBLE);
            right.setVisibility(View.VISIBLE);
            left.setImageResource(image);
            right.setImageResource(image);
        }

    }

    /**
     * Builds a room status line from a state code and, for states that represent playable game
     * modes, appends the privacy in parentheses. Green is set first as the default; only states 0,
     * 2 and unknown codes override it.
     */
    public static void setRoomStatusText(final TextView gameInfo, byte state, byte privacy, boolean modeHidden, @NonNull Resources res)
    {
        gameInfo.setTextColor(Color.rgb(0, 255, 0));

        // Set only for game-mode states; states 3, 11, 13, 14, 16 and 19 leave it false, so no
        // privacy suffix is added for them.
        boolean privacySet = false;
        String text;
        switch (state)
        {
            // State 1 has no case and falls to default, showing Unknown in red.
            case 0:
                gameInfo.setTextColor(Color.rgb(255, 255, 255));
                text = ViewHelpers.appendResourceString(res, R.string.Loading___, new StringBuilder());
                break;
            case 2:
                gameInfo.setTextColor(Color.rgb(255, 0, 0));
                text = ViewHelpers.appendResourceString(res, R.string.Offline, new StringBuilder());
                break;
            case 3:
                text = ViewHelpers.appendResourceString(res, R.string.Online, SpanUtil.startBuilder(""));
                break;

            case 4:
                text = ViewHelpers.appendResourceString(res, R.string.FFA, SpanUtil.startBuilder(""));
                privacySet = true;
                break;
            case 5:
                text = ViewHelpers.appendResourceString(res, R.string.FFA_CLASSIC, SpanUtil.startBuilder(""));
                privacySet = true;
                break;
            case 6:
                text = ViewHelpers.appendResourceString(res, R.string.FFA_TIME, SpanUtil.startBuilder(""));
                privacySet = true;
                break;
            case 7:
                text = ViewHelpers.appendResourceString(res, R.string.TEAMS, SpanUtil.startBuilder(""));
                privacySet = true;
                break;
            case 8:
                text = ViewHelpers.appendResourceString(res, R.string.TEAMS_TIME, SpanUtil.startBuilder(""));
                privacySet = true;
                break;
            case 9:
                text = ViewHelpers.appendResourceString(res, R.string.CTF, SpanUtil.startBuilder(""));
                privacySet = true;
                break;
            case 10:
                text = ViewHelpers.appendResourceString(res, R.string.SURVIVAL, SpanUtil.startBuilder(""));
                privacySet = true;
                break;
            case 11:
                text = ViewHelpers.appendResourceString(res, R.string.CHAT, SpanUtil.startBuilder(""));
                break;
            case 12:
                text = ViewHelpers.appendResourceString(res, R.string.SOCCER, SpanUtil.startBuilder(""));
                privacySet = true;
                break;
            case 13:
                text = ViewHelpers.appendResourceString(res, R.string.Clan_War, SpanUtil.startBuilder(""));
                break;
            case 14:
                text = ViewHelpers.appendResourceString(res, R.string.Arena, SpanUtil.startBuilder(""));
                break;
            case 15:
                text = ViewHelpers.appendResourceString(res, R.string.DOMINATION, SpanUtil.startBuilder(""));
                privacySet = true;
                break;
            case 16:
                text = ViewHelpers.appendResourceString(res, R.string.Team_Arena, SpanUtil.startBuilder(""));
                break;
            case 17:
                text = ViewHelpers.appendResourceString(res, R.string.FFA_ULTRA, SpanUtil.startBuilder(""));
                privacySet = true;
                break;
            case 18:
                text = ViewHelpers.appendResourceString(res, R.string.ZOMBIE_APOCALYPSE, SpanUtil.startBuilder(""));
                privacySet = true;
                break;
            case 19:
                text = ViewHelpers.appendResourceString(res, R.string.Tournament, SpanUtil.startBuilder(""));
                break;
            case 20:
                text = ViewHelpers.appendResourceString(res, R.string.PAINT, SpanUtil.startBuilder(""));
                privacySet = true;
                break;
            case 21:
                text = ViewHelpers.appendResourceString(res, R.string.TEAM_DEATHMATCH, SpanUtil.startBuilder(""));
                privacySet = true;
                break;
            case 22:
                // States 22 to 29, 32 and 34 to 47 that use appendFormatted take their label from
                // a GameMode constant rather than a string resource.
                text = ViewHelpers.appendFormatted(GameMode.X, res, SpanUtil.startBuilder(""));
                privacySet = true;
                break;
            case 23:
                text = ViewHelpers.appendFormatted(GameMode.X2, res, SpanUtil.startBuilder(""));
                privacySet = true;
                break;
            case 24:
                text = ViewHelpers.appendFormatted(GameMode.X3, res, SpanUtil.startBuilder(""));
                privacySet = true;
                break;
            case 25:
                text = ViewHelpers.appendFormatted(GameMode.X4, res, SpanUtil.startBuilder(""));
                privacySet = true;
                break;
            case 26:
                text = ViewHelpers.appendFormatted(GameMode.X5, res, SpanUtil.startBuilder(""));
                privacySet = true;
                break;
            case 27:
                text = ViewHelpers.appendResourceString(res, R.string.SPLIT_16X, SpanUtil.startBuilder(""));
                privacySet = true;
                break;
            case 28:
                text = ViewHelpers.appendFormatted(GameMode.X6, res, SpanUtil.startBuilder(""));
                privacySet = true;
                break;
            case 29:
                text = ViewHelpers.appendFormatted(GameMode.X7, res, SpanUtil.startBuilder(""));
                privacySet = true;
                break;
            case 30:
                text = ViewHelpers.appendResourceString(res, R.string.CAMPAIGN, SpanUtil.startBuilder(""));
                privacySet = true;
                break;
            case 31:
                text = ViewHelpers.appendResourceString(res, R.string.ROYALE_DUO, SpanUtil.startBuilder(""));
                privacySet = true;
                break;
            case 32:
                text = ViewHelpers.appendFormatted(GameMode.X8, res, SpanUtil.startBuilder(""));
                privacySet = true;
                break;
            case 33:
                text = ViewHelpers.appendResourceString(res, R.string.TRICK_MODE, SpanUtil.startBuilder(""));
                privacySet = true;
                break;
            case 34:
                text = ViewHelpers.appendFormatted(GameMode.X10, res, SpanUtil.startBuilder(""));
                privacySet = true;
                break;
            case 35:
                text = ViewHelpers.appendFormatted(GameMode.X11, res, SpanUtil.startBuilder(""));
                privacySet = true;
                break;
            case 36:
                text = ViewHelpers.appendFormatted(GameMode.X12, res, SpanUtil.startBuilder(""));
                privacySet = true;
                break;
            case 37:
                text = ViewHelpers.appendFormatted(GameMode.X13, res, SpanUtil.startBuilder(""));
                privacySet = true;
                break;
            case 38:
                text = ViewHelpers.appendFormatted(GameMode.X14, res, SpanUtil.startBuilder(""));
                privacySet = true;
                break;
            case 39:
                text = ViewHelpers.appendFormatted(GameMode.X15, res, SpanUtil.startBuilder(""));
                privacySet = true;
                break;
            case 40:
                text = ViewHelpers.appendFormatted(GameMode.X16, res, SpanUtil.startBuilder(""));
                privacySet = true;
                break;
            case 41:
                text = ViewHelpers.appendFormatted(GameMode.X17, res, SpanUtil.startBuilder(""));
                privacySet = true;
                break;
            case 42:
                text = ViewHelpers.appendFormatted(GameMode.X18, res, SpanUtil.startBuilder(""));
                privacySet = true;
                break;
            case 43:
                text = ViewHelpers.appendFormatted(GameMode.X19, res, SpanUtil.startBuilder(""));
                privacySet = true;
                break;
            case 44:
                text = ViewHelpers.appendResourceString(res, R.string.CRAZY_SPLIT, SpanUtil.startBuilder(""));
                privacySet = true;
                break;
            case 45:
                text = ViewHelpers.appendResourceString(res, R.string.BATTLE_ROYALE, SpanUtil.startBuilder(""));
                privacySet = true;
                break;
            case 46:
                text = ViewHelpers.appendFormatted(GameMode.X20, res, SpanUtil.startBuilder(""));
                privacySet = true;
                break;
            case 47:
                text = ViewHelpers.appendFormatted(GameMode.X21, res, SpanUtil.startBuilder(""));
                privacySet = true;
                break;
            case 48:
                text = ViewHelpers.appendResourceString(res, R.string.MEGA_SPLIT, SpanUtil.startBuilder(""));
                privacySet = true;
                break;
            case 49:
                text = ViewHelpers.appendResourceString(res, R.string.CAMPAIGN_2, SpanUtil.startBuilder(""));
                privacySet = true;
                break;
            // Codes outside the listed ones, including 1, show Unknown in red with no privacy
            // suffix.
            default:
                gameInfo.setTextColor(Color.rgb(255, 0, 0));
                text = ViewHelpers.appendResourceString(res, R.string.Unknown, new StringBuilder());
        }

        // modeHidden takes precedence over the privacy byte; otherwise 0 means Public, 1 Private
        // and any other value Unknown. Example: state 4, privacy 1, not hidden gives the FFA label
        // followed by " (", the Private string and ")".
        if (privacySet)
            text = ViewHelpers.appendStrings(DialogHelper.joinToBuilder(text, " ("), modeHidden ? res.getString(R.string.Hidden) : privacy == 0 ? res.getString(R.string.Public) : privacy == 1 ? res.getString(R.string.Private) : res.getString(R.string.Unknown), ")");

        gameInfo.setText(text);
    }

    /**
     * Creates a streaming track for 16-bit mono PCM at 8000 Hz; bufferSize is in bytes. The caller
     * still has to call play and write samples, since MODE_STREAM expects data pushed over time.
     */
    public static AudioTrack createAudioTrack(int bufferSize)
    {
        AudioTrack audioTrack;
        // API 23 and later use the builder with a speech content type; older releases fall back to
        // the legacy constructor with STREAM_MUSIC, so the audio routing hint differs between the
        // two paths.
        if (Build.VERSION.SDK_INT >= 23)
            audioTrack = new AudioTrack.Builder().setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build()).setTransferMode(AudioTrack.MODE_STREAM).setBufferSizeInBytes(bufferSize).setAudioFormat(new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT).setSampleRate(8000).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build()).build();
        else
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);

        return audioTrack;
    }

    /**
     * API 33 and later use the Charset overload, which declares no checked exception; older
     * releases need the charset-name overload and its UnsupportedEncodingException catch.
     */
    public static String urlEncode(@NonNull String string)
    {
        if (Build.VERSION.SDK_INT >= 33)
            return URLEncoder.encode(string, StandardCharsets.UTF_8);
        else
        {
            try
            {
                return URLEncoder.encode(string, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                // falls through to the "NULL" result
            }
        }

        // Reached only if the older overload throws; callers then receive the literal text NULL
        // rather than a Java null.
        return "NULL";
    }

    /**
     * A new Random seeded with Model.seed plus seed always yields the same sequence, so the same
     * pair of inputs always picks the same one of the first six entries of
     * BackgroundResources.seedValues. The int sum can wrap on overflow, which still gives a fixed
     * result.
     */
    public static int rollSeededValue(int seed)
    {
        return BackgroundResources.seedValues[new Random(Model.seed + seed).nextInt(6)];
    }

    /**
     * Throws NameNotFoundException when that package is not installed; API 33 and later need the
     * flags-object overload, while older releases take an int flag of 0.
     */
    public static ApplicationInfo getFacebookAppInfo(@NonNull PackageManager packageManager) throws PackageManager.NameNotFoundException
    {
        if (Build.VERSION.SDK_INT >= 33)
            return packageManager.getApplicationInfo("com.facebook.katana", PackageManager.ApplicationInfoFlags.of(0));
        else
            return packageManager.getApplicationInfo("com.facebook.katana", 0);
    }

    /**
     * Scans interfaces whose display name starts with wlan, eth or ap and returns an IPv4,
     * non-loopback address. Every match overwrites the previous one, so with several matches the
     * last one enumerated wins. Null means no match was found.
     */
    public static InetAddress getLocalIpAddress()
    {
        InetAddress result = null;
        try
        {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); )
            {
                NetworkInterface intf = en.nextElement();
                if (intf.getDisplayName().startsWith("wlan") || intf.getDisplayName().startsWith("eth") || intf.getDisplayName().startsWith("ap"))
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); )
                    {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        // IPv6 and loopback addresses are skipped, so an interface with only those
                        // contributes nothing.
                        if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress())
                            result = inetAddress;
                    }
            }
        }
        catch (SocketException e)
        {
            // keep whatever address was found so far
        }

        return result;
    }

    /**
     * getLongVersionCode exists from API 28; before that the int versionCode field is widened to
     * long. Both paths throw NameNotFoundException when the package is missing.
     */
    public static long getFacebookVersionCode(@NonNull PackageManager packageManager) throws PackageManager.NameNotFoundException
    {
        if (Build.VERSION.SDK_INT >= 28)
        {
            if (Build.VERSION.SDK_INT >= 33)
                return packageManager.getPackageInfo("com.facebook.katana", PackageManager.PackageInfoFlags.of(0)).getLongVersionCode();
            else
                //noinspection deprecation
                return packageManager.getPackageInfo("com.facebook.katana", 0).getLongVersionCode();
        }

        //noinspection deprecation
        return packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
    }

    /**
     * On API 33 and later the extra is type-checked against clazz; older releases ignore clazz and
     * return whatever Parcelable is stored under name.
     */
    public static Parcelable getParcelableExtraCompat(@NonNull Intent intent, String name, @NonNull Class<? extends Parcelable> clazz)
    {
        if (Build.VERSION.SDK_INT >= 33)
            return intent.getParcelableExtra(name, clazz);

        //noinspection deprecation
        return intent.getParcelableExtra(name);
    }

    /**
     * Both branches use the same settings: spacing multiplier 1.0, no extra spacing and no font
     * padding, so the layout should match across API levels; width is in pixels.
     */
    public static StaticLayout createStaticLayout(@NonNull CharSequence text, @NonNull TextPaint paint, int width, @NonNull Layout.Alignment alignment)
    {
        StaticLayout staticLayout;
        if (Build.VERSION.SDK_INT >= 23)
        {
            StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width).setAlignment(alignment).setLineSpacing(0, 1.0f).setIncludePad(false);
            staticLayout = builder.build();
        }
        else
            staticLayout = new StaticLayout(text, paint, width, alignment, 1.0f, 0, false);

        return staticLayout;
    }

    /**
     * Alpha is dropped by the shifts and masks. A color counts as light when the channel sum
     * exceeds 381 or every channel exceeds 127; e.g. rgb(200, 200, 0) sums to 400 and is light,
     * while pure red sums to 255 and is not.
     */
    public static boolean isLightColor(int color)
    {
        int red = color >> 16 & 0xFF;
        int green = color >> 8 & 0xFF;
        int blue = color & 0xFF;

        int sum = red + green + blue;
        return sum > 127 * 3 || (red > 127 && green > 127 && blue > 127);
    }

    /**
     * Packs a color into 3 bits of red, 3 of green and 2 of blue by rounding each channel to its
     * step count. Example: rgb(0, 128, 255) gives red 0, green round(3.51) = 4 and blue 3, i.e.
     * 0b00010011. decodePaletteColor reverses this only approximately.
     */
    public static byte encodeColor(int color)
    {
        //3 red / 3 green / 2 blue
        return (byte) ((Math.round(Color.red(color) / 255f * 7f) << 5) | (Math.round(Color.green(color) / 255f * 7f) << 2) | (Math.round(Color.blue(color) / 255f * 3f)));
    }

    /**
     * Switches on the ordinal of arena.GameMode, so ordinal 0, ordinals above 4 and any reordering
     * of that enum change or lose the label.
     */
    public static String getPlayModeName(@NonNull arena.GameMode mode, @NonNull Resources res)
    {
        switch (mode.ordinal())
        {
            case 1:
                return res.getString(R.string.FFA);
            case 2:
                return res.getString(R.string._1v1);
            case 3:
                return res.getString(R.string._1v1_Ultra);
            case 4:
                return res.getString(R.string._1v1_Pure);
        }

        return res.getString(R.string.NULL);
    }

    /**
     * Maps the Effect's code to a search status label; code 0 gives Unknown, while codes above 4
     * or negative give the NULL string.
     */
    public static String getSearchStateName(@NonNull Effect state, @NonNull Resources res)
    {
        switch (state.code)
        {
            case 0:
                return res.getString(R.string.Unknown);
            case 1:
                return res.getString(R.string.Searching);
            case 2:
                return res.getString(R.string.In_Progress);
            case 3:
                return res.getString(R.string.DONE);
            case 4:
                return res.getString(R.string.Validating);
        }
        return res.getString(R.string.NULL);
    }

    /**
     * Priority is isYou, then blocked, muted and friend; the first true flag returns a fixed
     * color. Otherwise the input is darkened with alpha kept. Red loses 50, green 70 and blue 40,
     * each floored at 0; e.g. rgb(255, 100, 30) becomes rgb(205, 30, 0).
     */
    public static int getPlayerColor(int color, boolean blocked, boolean muted, boolean friend, boolean isYou)
    {
        if (isYou)
            return GameUtils.colorGreen;
        else if (blocked)
            return GameUtils.colorRed;
        else if (muted)
            return GameUtils.colorYellow;
        else if (friend)
            return GameUtils.colorPink;

        int factor = 70;

        short a = (short) Color.alpha(color);
        short r = (short) Color.red(color);
        short g = (short) Color.green(color);
        short b = (short) Color.blue(color);

        r = (short) (r - 50 > 0 ? r - 50 : 0);
        g = (short) (g - factor > 0 ? g - factor : 0);
        b = (short) (b - factor + 30 > 0 ? b - factor + 30 : 0);

        return Color.argb(a, r, g, b);
    }

    /**
     * Only ids 0, 1, 4, 5, 6, 9 and 10 have labels; other ClanWarMode ids, such as 2, 3, 7 and 8,
     * yield the NULL string.
     */
    public static String getFilterLabel(@NonNull ClanWarMode filter, @NonNull Resources res)
    {
        switch (filter.id)
        {
            case 0:
                return res.getString(R.string.ALL);
            case 1:
                return res.getString(R.string.FFA_TIME);
            case 4:
                return res.getString(R.string.CTF);
            case 5:
                return res.getString(R.string.SURVIVAL);
            case 6:
                return res.getString(R.string.SOCCER);
            case 9:
                return res.getString(R.string.DOMINATION);
            case 10:
                return res.getString(R.string.FFA_ULTRA);
            default:
                return res.getString(R.string.NULL);
        }
    }

    /**
     * Rank ids 1 to 6 have distinct colors; id 0 and any other value fall to the default
     * yellow-green, which getLevelColor never reaches because it only passes ranks it names.
     */
    public static int getStarColor(@NonNull GuildRank rank)
    {
        switch (rank.id)
        {
            case 1:
                return Color.rgb(0, 225, 0);
            case 2:
                return Color.rgb(75, 150, 255);
            case 3:
                return Color.rgb(255, 210, 0);
            case 4:
                return Color.rgb(0, 255, 255);
            case 5:
                return Color.rgb(255, 140, 0);
            case 6:
                return Color.rgb(222, 112, 184);
            default:
                return Color.rgb(223, 255, 0);
        }
    }

    /**
     * Tier codes 0 to 7 pair a size with an optional MAYHEM word: the size index is code / 2 and
     * odd codes add MAYHEM. Example: code 5 gives sizes[2], " ", MAYHEM, " " and ROOM. The sizes
     * array therefore needs at least four entries.
     */
    public static CharSequence buildRoomLabel(@NonNull final MainActivity m, final SpannableString playModeLabel, @NonNull final Tier tier)
    {
        String[] sizes = m.getResources().getStringArray(R.array.sizes);
        // A non-null mode label goes on its own first line; TextUtils.concat keeps its spans in
        // the result.
        CharSequence text = (playModeLabel != null) ? TextUtils.concat(playModeLabel, "\n") : "";

        switch (tier.code)
        {
            case 0:
                return TextUtils.concat(text, sizes[0], " ", m.getResources().getString(R.string.ROOM));
            case 1:
                return TextUtils.concat(text, sizes[0], " ", m.getResources().getString(R.string.MAYHEM), " ", m.getResources().getString(R.string.ROOM));
            case 2:
                return TextUtils.concat(text, sizes[1], " ", m.getResources().getString(R.string.ROOM));
            case 3:
                return TextUtils.concat(text, sizes[1], " ", m.getResources().getString(R.string.MAYHEM), " ", m.getResources().getString(R.string.ROOM));
            case 4:
                return TextUtils.concat(text, sizes[2], " ", m.getResources().getString(R.string.ROOM));
            case 5:
                return TextUtils.concat(text, sizes[2], " ", m.getResources().getString(R.string.MAYHEM), " ", m.getResources().getString(R.string.ROOM));
            case 6:
                return TextUtils.concat(text, sizes[3], " ", m.getResources().getString(R.string.ROOM));
            case 7:
                return TextUtils.concat(text, sizes[3], " ", m.getResources().getString(R.string.MAYHEM), " ", m.getResources().getString(R.string.ROOM));
            // Unknown tier codes return the mode label alone, which is null when no label was
            // passed.
            default:
                return playModeLabel;
        }
    }

    /**
     * Gives every single-char code point a color span: index i reads encodedColors[i], and
     * characters past the array end get a default of green when thatsMe, red when thatsEnemy, or
     * gold otherwise. thatsMe wins if both flags are set. encodedColors must not be null.
     */
    public static SpannableString createColoredName(String string, final byte[] encodedColors, final boolean thatsMe, final boolean thatsEnemy)
    {
        if (string == null)
            string = "";

        SpannableString spannableString = new SpannableString(string);

        int charsLeft = 0;
        int codepointIdx = 0;

        // The default color is chosen once, before the loop, since it does not vary by character.
        final int defaultColor = thatsMe ? Color.rgb(0, 255, 0) : thatsEnemy ? Color.rgb(255, 0, 0) : Color.rgb(255, 215, 0);

        for (int i = 0; i < string.length(); i++)
        {
            boolean toColor = false;

            // only single-char code points get a span; surrogate pairs are skipped
            if (--charsLeft <= 0)
            {
                // Walks code points alongside char indices. Example "a😀b": index 0 starts a
                // one-char point and is colored; index 1 starts a two-char pair, so charsLeft
                // becomes 2 and it is skipped. Index 2 decrements charsLeft to 1 and is skipped.
                // Index 3 starts "b" and is colored with encodedColors[3], since colors are
                // indexed by char, not by code point.
                charsLeft = Character.charCount(string.codePointAt(codepointIdx));
                codepointIdx += charsLeft;
                toColor = charsLeft == 1;
            }

            if (toColor)
            {
                if (i < encodedColors.length)
                    spannableString.setSpan(new ForegroundColorSpan(decodePaletteColor(encodedColors[i])), i, i + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                else
                    spannableString.setSpan(new ForegroundColorSpan(defaultColor), i, i + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }

        return spannableString;
    }

    /**
     * Styles the full mode name by mode. The xModes check runs first, so membership there takes
     * precedence over the later cases; modes matching no branch return the unstyled text from
     * getModeFullName.
     */
    public static CharSequence getModeSpannable(@NonNull GameMode mode, @NonNull final MainActivity m)
    {
        CharSequence modeCS = GameUtils.getModeFullName(mode, m.getResources());
        SpannableString newSpannable;

        if (GameMode.xModes.contains(mode))
        {
            newSpannable = new SpannableString(modeCS);
            newSpannable.setSpan(new ForegroundColorSpan(Color.rgb(255, 165, 0)), 0, newSpannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            return newSpannable;
        }
        else if (mode == GameMode.CRAZY_SPLIT)
        {
            newSpannable = new SpannableString(modeCS);

            // Only the first word is styled; with no space indexOf gives -1 and the span covers
            // the whole name.
            int idx = newSpannable.toString().indexOf(" ");

            if (idx < 0)
                idx = newSpannable.length();

            newSpannable.setSpan(new ForegroundColorSpan(Color.rgb(255, 0, 0)), 0, idx, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // Flag 0 gives default span behavior; the typeface comes from getTypeface and may fall
            // back to Typeface.DEFAULT.
            newSpannable.setSpan(new CustomTypefaceSpan(GameUtils.getTypeface(ElementType.SHADOW, m)), 0, idx, 0);
            return newSpannable;
        }
        else if (mode == GameMode.MEGA_SPLIT)
        {
            newSpannable = new SpannableString(modeCS);
            int idx = newSpannable.toString().indexOf(" ");

            if (idx < 0)
                idx = newSpannable.length();

            newSpannable.setSpan(new ForegroundColorSpan(Color.rgb(255, 200, 50)), 0, idx, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            newSpannable.setSpan(new CustomTypefaceSpan(GameUtils.getTypeface(ElementType.STRIKE, m)), 0, idx, 0);
            return newSpannable;
        }
        else if (mode == GameMode.CAMPAIGN || mode == GameMode.CAMPAIGN_2)
        {
            newSpannable = new SpannableString(modeCS);
            newSpannable.setSpan(new ForegroundColorSpan(Color.rgb(255, 105, 180)), 0, newSpannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            return newSpannable;
        }
        else if (mode == GameMode.FFA_CLASSIC)
        {
            newSpannable = new SpannableString(modeCS);
            // Italic over the whole name, applied without color.
            newSpannable.setSpan(new StyleSpan(Typeface.ITALIC), 0, newSpannable.length(), 0);
            return newSpannable;
        }

        return modeCS;
    }

    /**
     * Applies per-character colors without leaderboard extension, then lays one typeface span over
     * the whole text, so the element font covers every character while colors stay per character.
     * A null string becomes empty and the span covers nothing.
     */
    public static SpannableString createTypefaceSpannable(String string, final byte[] encodedColors, @NonNull ElementType elementType, @NonNull Context context)
    {
        SpannableString spannableString = new SpannableString(applyPerCharStyles(string, encodedColors, new ElementType[]{}, context, false));
        spannableString.setSpan(new CustomTypefaceSpan(getTypeface(elementType, context)), 0, spannableString.length(), 0);
        return spannableString;
    }

    /**
     * Passes a null context safely, since the element array is empty and getTypeface is never
     * reached; isLeader switches on repeating the last color for characters past the array.
     */
    public static CharSequence createColoredSpannable(String string, boolean isLeader, final byte[] encodedColors)
    {
        return applyPerCharStyles(string, encodedColors, new ElementType[]{}, null, isLeader);
    }

    /**
     * Adds a color span and a typeface span per single-char code point, indexed by char position.
     * encodedColors must not be null, while encodedElements may be. The SpannableString is created
     * only when the first span is needed, so input with nothing to style comes back as the
     * original String.
     */
    public static CharSequence applyPerCharStyles(final String string, final byte[] encodedColors, final ElementType[] encodedElements, final Context context, final boolean leaderboard)
    {
        if (string == null)
            return "";

        SpannableString spannableString = null;

        int charsLeft = 0;
        int codepointIdx = 0;

        for (int i = 0; i < string.length(); i++)
        {
            boolean toColor = false;

            // only single-char code points get a span; surrogate pairs are skipped
            if (--charsLeft <= 0)
            {
                charsLeft = Character.charCount(string.codePointAt(codepointIdx));
                codepointIdx += charsLeft;
                toColor = charsLeft == 1;
            }

            // past the end of the array the last entry is repeated when leaderboard is set
            if (encodedColors.length >= 1 && (i < encodedColors.length || leaderboard))
            {
                byte color = i < encodedColors.length ? encodedColors[i] : encodedColors[encodedColors.length - 1];

                // A byte of -1 means no color for that character, so it keeps the view's own color
                // instead of decoding to white.
                if (color != (byte) -1 && toColor)
                {
                    if (spannableString == null)
                        spannableString = new SpannableString(string);

                    spannableString.setSpan(new ForegroundColorSpan(GameUtils.decodePaletteColor(color)), i, i + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }

            if (encodedElements != null && encodedElements.length >= 1 && (i < encodedElements.length || leaderboard))
            {
                ElementType elementType = i < encodedElements.length ? encodedElements[i] : encodedElements[encodedElements.length - 1];

                // NONE entries add no span; getTypeface also maps a null element to
                // Typeface.DEFAULT. A null context ends in its catch block and yields DEFAULT as
                // well.
                if (elementType != ElementType.NONE && toColor)
                {
                    if (spannableString == null)
                        spannableString = new SpannableString(string);

                    spannableString.setSpan(new CustomTypefaceSpan(getTypeface(elementType, context)), i, i + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        }

        return spannableString != null ? spannableString : string;
    }

    /**
     * Negative input is clamped to zero. Hours are not capped, and %02d pads but never truncates,
     * so 360,000,000 ms gives 100:00:00. Example: 3,723,000 ms gives 1 h, leaving 123,000 ms, then
     * 2 min and 3 s, formatted as 01:02:03.
     */
    public static String formatDurationHms(long elapsed)
    {
        if (elapsed < 0)
            elapsed = 0;

        final long elapsedHours = TimeUnit.MILLISECONDS.toHours(elapsed);
        elapsed -= TimeUnit.HOURS.toMillis(elapsedHours);
        final long elapsedMinutes = TimeUnit.MILLISECONDS.toMinutes(elapsed);
        elapsed -= TimeUnit.MINUTES.toMillis(elapsedMinutes);
        final long elapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(elapsed);

        return String.format("%02d:%02d:%02d", elapsedHours, elapsedMinutes, elapsedSeconds);
    }

    /**
     * Dividing by 1000 gives whole seconds, so this prints whole hours and the minutes within the
     * hour; the seconds are dropped. Example: 3,723,000 ms is 3723 s, giving 1:02. The int cast
     * overflows for very large inputs.
     */
    public static String formatMinutesSeconds(long elapsed)
    {
        int hours = (int) (elapsed / 1000);
        int hour = hours / 3600;
        int minute = hours % 3600 / 60;
        return String.format("%d:%02d", hour, minute);
    }

    /**
     * Same seconds count as above; the seconds part uses modulo 60 directly, which works because
     * 3600 is a multiple of 60. Example: 3,723,000 ms gives 1:02:03.
     */
    public static String formatHoursMinutesSeconds(long elapsed)
    {
        int hours = (int) (elapsed / 1000);
        int hour = hours / 3600;
        int minute = hours % 3600 / 60;
        int second = hours % 60;
        return String.format("%d:%02d:%02d", hour, minute, second);
    }

    /**
     * Allocates a direct buffer of 4 bytes per float in native byte order. Position is reset to 0
     * after put so readers start from the first float instead of the end.
     */
    public static FloatBuffer toFloatBuffer(float[] array)
    {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(array.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
        floatBuffer.put(array);
        floatBuffer.position(0);
        return floatBuffer;
    }

    /**
     * Shared across threads and guarded by synchronizing on the map itself; entries are added only
     * by getTypeface.
     */
    public static final HashMap<ElementType, Typeface> typefaceCache = new HashMap<>();

    /**
     * Returns a cached font per element type, loading it on first use from
     * BackgroundResources.fontResIds at index code - 1, so code 1 uses the first entry. Any
     * exception while loading, such as a missing resource or an index out of range, skips the
     * cache and returns Typeface.DEFAULT.
     */
    public static Typeface getTypeface(ElementType elementType, @NonNull Context context)
    {
        if (elementType == ElementType.NONE || elementType == null)
            return Typeface.DEFAULT;

        try
        {
            synchronized (typefaceCache)
            {
                Typeface typeface = typefaceCache.get(elementType);

                if (typeface == null)
                {
                    // For a restricted context the result is null, which is stored and returned as
                    // is; since a stored null reads back as a miss, the next call tries to load it
                    // again.
                    typeface = context.isRestricted() ? null : ResourcesCompat.getFont(context, BackgroundResources.fontResIds[elementType.code - 1]);
                    typefaceCache.put(elementType, typeface);
                }

                return typeface;
            }
        }
        catch (Exception e)
        {
            // fall back to the default typeface
        }

        return Typeface.DEFAULT;
    }

    /**
     * Temperament codes 1 to 3 have names; any other code gives Unknown.
     */
    public static String getFactionName(@NonNull Temperament temperament, @NonNull Resources res)
    {
        switch (temperament.code)
        {
            case 1:
                return res.getString(R.string.Nebulous);
            case 2:
                return res.getString(R.string.Orborous);
            case 3:
                return res.getString(R.string.Rebellious);
        }

        return res.getString(R.string.Unknown);
    }

    /**
     * Uses the same id table as getModeName, except several ids wrap their name as the
     * EXPERIMENTAL string followed by the name in parentheses. Example: id 14 gives EXPERIMENTAL,
     * then " (", the shrink string and ")". Ids outside 0 to 40 give the NULL string.
     */
    public static String getModeFullName(@NonNull GameMode gameMode, @NonNull Resources res)
    {
        switch (gameMode.id)
        {
            case 0:
                return res.getString(R.string.FFA);
            case 1:
                return res.getString(R.string.FFA_TIME);
            case 2:
                return res.getString(R.string.TEAMS);
            case 3:
                return res.getString(R.string.TEAMS_TIME);
            case 4:
                return res.getString(R.string.CTF);
            case 5:
                return res.getString(R.string.SURVIVAL);
            case 6:
                return res.getString(R.string.SOCCER);
            case 7:
                return res.getString(R.string.FFA_CLASSIC);
            case 8:
                return res.getString(R.string.DOMINATION);
            case 9:
                return res.getString(R.string.FFA_ULTRA);
            case 10:
                return res.getString(R.string.ZOMBIE_APOCALYPSE);
            case 11:
                return res.getString(R.string.PAINT);
            case 12:
                return res.getString(R.string.TEAM_DEATHMATCH);
            case 13:
                return res.getString(R.string.EXPERIMENTAL) + " (" + res.getString(R.string.mother_cell) + ")";
            case 14:
                return res.getString(R.string.EXPERIMENTAL) + " (" + res.getString(R.string.shrink) + ")";
            case 15:
                return res.getString(R.string.EXPERIMENTAL) + " (" + res.getString(R.string.collect_all) + ")";
            case 16:
                return res.getString(R.string.EXPERIMENTAL) + " (" + res.getString(R.string.magic_blob) + ")";
            case 17:
                return res.getString(R.string.EXPERIMENTAL) + " (" + res.getString(R.string.ice_split) + ")";
            case 18:
                return res.getString(R.string.SPLIT_16X);
            case 19:
                return res.getString(R.string.circle);
            case 20:
                return res.getString(R.string.EXPERIMENTAL) + " (" + res.getString(R.string.mega_pop) + ")";
            case 21:
                return res.getString(R.string.CAMPAIGN);
            case 22:
                return res.getString(R.string.ROYALE_DUO);
            case 23:
                return res.getString(R.string.no_virus);
            case 24:
                return res.getString(R.string.TRICK_MODE);
            case 25:
                return res.getString(R.string.plasma_hunt);
            case 26:
                return res.getString(R.string.EXPERIMENTAL) + " (" + res.getString(R.string.speed) + ")";
            case 27:
                return res.getString(R.string.EXPERIMENTAL) + " (" + res.getString(R.string.ASTEROIDS) + ")";
            case 28:
                return res.getString(R.string.EXPERIMENTAL) + " (" + res.getString(R.string.DARK_MATTER) + ")";
            case 29:
                return res.getString(R.string.EXPERIMENTAL) + " (" + res.getString(R.string.INVISIBILITY) + ")";
            case 30:
                return res.getString(R.string.MULTIBLOB);
            case 31:
                return res.getString(R.string.EXPERIMENTAL) + " (" + res.getString(R.string.LIFE_STEAL) + ")";
            case 32:
                return res.getString(R.string.EXPERIMENTAL) + " (" + res.getString(R.string.MINIMAP) + ")";
            case 33:
                return res.getString(R.string.EXPERIMENTAL) + " (" + res.getString(R.string.DASH) + ")";
            case 34:
                return res.getString(R.string.EXPERIMENTAL) + " (" + res.getString(R.string.CHARGE_UP) + ")";
            case 35:
                return res.getString(R.string.CRAZY_SPLIT);
            case 36:
                return res.getString(R.string.BATTLE_ROYALE);
            case 37:
                return "◯△▢";
            case 38:
                return "◯▢△";
            case 39:
                return res.getString(R.string.MEGA_SPLIT);
            case 40:
                return res.getString(R.string.CAMPAIGN_2);
            default:
                return res.getString(R.string.NULL);
        }
    }

    /**
     * The byte is range-checked against the sizes array, so negative codes and codes past its end
     * yield Unknown instead of throwing.
     */
    public static String getSizeName(byte code, @NonNull Resources res)
    {
        final String[] sizes = res.getStringArray(R.array.sizes);
        return code < 0 || code >= sizes.length ? res.getString(R.string.Unknown) : sizes[code];
    }

    /**
     * Tries three sources in order: the network country from telephony, only for GSM or SIP phone
     * types; then the default locale's country; then the time zone's raw offset. Each step runs
     * only if the earlier one left no code or no match, and failures in the first two are
     * swallowed.
     */
    public static Region detectRegion(@NonNull Context context)
    {
        String isoCountryCode = null;
        try
        {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (tm != null && (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_SIP || tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM))
                isoCountryCode = tm.getNetworkCountryIso().toUpperCase(Locale.US);
        }
        catch (Exception e)
        {
            // fall back to the locale below
        }

        try
        {
            // An empty telephony result also triggers the locale fallback; the locale may itself
            // return an empty country, which matches no case below and leads on to the offset
            // check.
            if (isoCountryCode == null || isoCountryCode.isEmpty())
                isoCountryCode = Locale.getDefault().getCountry().toUpperCase(Locale.US);
        }
        catch (Exception e)
        {
            // fall back to the time zone below
        }

        if (isoCountryCode != null)
        {
            // Only the first two letters are compared, so longer codes are cut before the switch.
            if (isoCountryCode.length() > 2)
                isoCountryCode = isoCountryCode.substring(0, 2);

            switch (isoCountryCode)
            {
                case "AR":
                case "BO":
                case "BR":
                case "CL":
                case "PE":
                case "PY":
                case "UY":
                    return Region.SOUTH_AMERICA;
                case "AT":
                case "BE":
                case "BY":
                case "CZ":
                case "DE":
                case "ES":
                case "FI":
                case "FR":
                case "GB":
                case "HU":
                case "IT":
                case "KG":
                case "LT":
                case "LV":
                case "NL":
                case "PL":
                case "RO":
                case "RU":
                case "SE":
                case "SK":
                case "UA":
                    return Region.EU;
                case "AU":
                case "NZ":
                    return Region.AUSTRALIA;
                case "AZ":
                case "EG":
                case "IQ":
                case "JO":
                case "KZ":
                case "SA":
                case "TR":
                    return Region.MIDDLE_EAST;
                case "BW":
                case "LS":
                case "MG":
                case "MZ":
                case "NA":
                case "SZ":
                case "TZ":
                case "ZA":
                case "ZU":
                case "ZW":
                    return Region.SOUTH_AFRICA;
                case "BZ":
                case "CA":
                case "CO":
                case "CR":
                case "CU":
                case "DO":
                case "EC":
                case "GF":
                case "GT":
                case "GY":
                case "HN":
                case "MX":
                case "NI":
                case "PA":
                case "SR":
                case "SV":
                case "US":
                case "VE":
                    return Region.US_EAST;
                case "CN":
                case "JP":
                case "TW":
                    return Region.JAPAN;
                case "HK":
                case "ID":
                case "MO":
                case "MY":
                case "PH":
                case "TH":
                case "VN":
                    return Region.SOUTH_ASIA;
                case "IN":
                case "LK":
                case "MV":
                    return Region.INDIA;
                case "KR":
                    return Region.EAST_ASIA;
            }
        }

        // getRawOffset ignores daylight saving, and toHours truncates toward zero, e.g. -3:30
        // becomes -3 and maps to US_EAST, while +5:30 becomes 5 and maps to INDIA.
        final int offset = (int) TimeUnit.MILLISECONDS.toHours(TimeZone.getDefault().getRawOffset());

        if (offset >= -6 && offset <= -3)
            return Region.US_EAST;
        else if (offset >= -12 && offset <= -7)
            return Region.US_WEST;
        else if (offset >= 9 && offset <= 12)
            return Region.EAST_ASIA;
        else if (offset >= 7 && offset <= 8)
            return Region.SOUTH_ASIA;
        else if (offset >= 5 && offset <= 6)
            return Region.INDIA;
        else if (offset >= -2 && offset <= 4)
            return Region.EU;

        // Offsets outside every range, such as +13 or -13, and any unmatched case end here.
        return Region.US_EAST;
    }

    /**
     * Counts calendar months in UTC from a fixed start timestamp to now. The +1 makes the start
     * month count as 1, e.g. now in the same month gives 1 and the next month gives 2. The result
     * is clamped to the range 0 to 120.
     */
    public static int getMonthsSince2015()
    {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date now = new Date();

        // Starts as the current date so a parse failure leaves both calendars at now, which makes
        // the result 1.
        Date gameInfoBuildDate = new Date();
        try
        {
            gameInfoBuildDate = Objects.requireNonNull(formatter.parse("2015-10-01T00:00:00"));
        }
        catch (ParseException e)
        {
            // keep the current date as the start
        }

        Calendar startCalendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        startCalendar.setTime(gameInfoBuildDate);
        Calendar endCalendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        endCalendar.setTime(now);

        int diff = endCalendar.get(Calendar.YEAR) - startCalendar.get(Calendar.YEAR);
        int diffMonth = (diff * 12) + (endCalendar.get(Calendar.MONTH) - startCalendar.get(Calendar.MONTH)) + 1;

        if (diffMonth < 0)
            diffMonth = 0;

        if (diffMonth > 120)
            diffMonth = 120;
        return diffMonth;
    }

    /**
     * Effect codes 1 to 4 map to objective labels; other codes give Unknown.
     */
    public static String getObjectiveName(@NonNull Effect objectiveTag, @NonNull Resources res)
    {
        switch (objectiveTag.code)
        {
            case 1:
                return res.getString(R.string.WIN);
            case 2:
                return res.getString(R.string.Kill_All_Bots);
            case 3:
                return res.getString(R.string.Survive);
            case 4:
                return res.getString(R.string.Score);
        }

        return res.getString(R.string.Unknown);
    }

    /**
     * Switches on sortKey minus one: sortKey 1 gives the daily reward label, 2 and 3 a plain
     * reward, 4 the clan reward, and 5 the special label only when gameMode is BATTLE_ROYALE. Any
     * other key gives Unknown.
     */
    public static String getRewardName(@NonNull FilterSpec reward, @NonNull Resources res, @NonNull GameMode gameMode)
    {
        switch (reward.sortKey - 1)
        {
            case 0:
                return res.getString(R.string.Daily_Reward);
            case 1:
            case 2:
                return res.getString(R.string.Reward);
            case 3:
                return res.getString(R.string.Clan) + " " + res.getString(R.string.Reward);
            case 4:
            {
                if (gameMode == GameMode.BATTLE_ROYALE)
                    return res.getString(R.string.Winner_Winner_Chicken_Dinner);
                return res.getString(R.string.Reward);
            }
            default:
                return res.getString(R.string.Unknown);
        }
    }

    /**
     * Only 0 and 2 have labels; 1 and any other value give the NULL string.
     */
    public static String getPlayerModeName(final byte playerMode, @NonNull Resources res)
    {
        switch (playerMode)
        {
            case 0:
                return res.getString(R.string.SINGLE_PLAYER);
            case 2:
                return res.getString(R.string.MULTIPLAYER);
            default:
                return res.getString(R.string.NULL);
        }
    }

    /**
     * region is dereferenced, so it must not be null. Ids 11 and 12 return fixed, untranslated
     * text, and unknown ids return an empty string.
     */
    public static String getRegionName(Region region, Resources res)
    {
        switch (region.id)
        {
            case 0:
                return res.getString(R.string.US_East);
            case 1:
                return res.getString(R.string.US_West);
            case 2:
                return res.getString(R.string.Europe);
            case 3:
                return res.getString(R.string.South_Korea);
            case 4:
                return res.getString(R.string.Asia);
            case 5:
                return res.getString(R.string.South_America);
            case 6:
                return res.getString(R.string.Australia);
            case 7:
                return res.getString(R.string.Japan);
            case 8:
                return res.getString(R.string.Middle_East);
            case 9:
                return res.getString(R.string.South_Africa);
            case 10:
                return res.getString(R.string.India);
            case 11:
                return "DEBUG";
            case 12:
                return "DEBUG_GLOBAL";
            default:
                return "";
        }
    }

    /**
     * Reverses encodeColor by scaling each field back to 0 to 255 and truncating. Example:
     * 0b00010011 gives red 0, green 4 × 255 / 7 = 145 and blue 255. The masks keep only the low 8
     * bits, so the sign of the byte does not matter, and -1 decodes to white.
     */
    public static int decodePaletteColor(final byte color)
    {
        int r = (int) ((((color & 0b11100000) >> 5) * 255f) / 7f);
        int g = (int) ((((color & 0b00011100) >> 2) * 255f) / 7f);
        int b = (int) (((color & 0b00000011) * 255f) / 3f);
        return Color.rgb(r, g, b);
    }
}
