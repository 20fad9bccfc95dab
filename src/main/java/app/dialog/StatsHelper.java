/*
 * Static helpers for this app: reading and writing the stats database backup in the Nebulous
 * folder on external storage, building localized goal text for a game preset, parsing timestamps,
 * showing alert dialogs, and small math, index and Bundle utilities. readBackupStats reads the
 * stats.db backup at the same path that restoreStatsDatabases writes, upgrading it in place before
 * reading a total. showDialog uses the shared static dialog field so that a second dialog is not
 * opened while one is still showing. The remaining methods keep no state and do not depend on each
 * other.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.achievements.StatsDatabase;

import app.tasks2.AchievementText;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;

import org.jetbrains.annotations.Contract;

import android.content.DialogInterface;


import app.game.Preset;

import storage.StatsErrorHandler;

import software.torrozo.nebulous.R;
import software.torrozo.nebulous.application.MainActivity;

public abstract class StatsHelper
{

    public static final byte[] lookupTable = {0, 3, 6, 1, 7, 8, 9, 10, 11, 12, 13, 14};

    /**
     * The dialog last created by showDialog. While it is still showing, further showDialog calls
     * return without building a new one.
     */
    public static AlertDialog dialog = null;


    /**
     * Returns totalDamage from the backup stats.db, or -1 in three cases: storage is not mounted
     * (a read-only mount still counts as mounted), the file is missing, or the file's version is
     * 0, in which case the file is deleted first. The helper and the database are closed in
     * finally on every path. Exceptions from opening or reading are passed on to the caller.
     */
    public static long readBackupStats(MainActivity activity)
    {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) && !Environment.MEDIA_MOUNTED.equals(state))
            return -1;

        SQLiteOpenHelper helper = null;
        SQLiteDatabase database = null;
        try
        {
            File sd = Environment.getExternalStorageDirectory();
            // Creates the folder if it is missing. A freshly created folder has no stats.db, so
            // the exists check below then returns -1.
            new File(sd, "//Nebulous//").mkdirs();
            File statsFile = new File(sd, "//Nebulous//stats.db");
            if (!statsFile.exists())
                return -1;

            helper = new StatsDatabase(activity);
            // Opened read-only at first, so the version can be checked without writing to the
            // file.
            database = SQLiteDatabase.openDatabase(statsFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY, new StatsErrorHandler(statsFile));

            // An unversioned file is deleted.
            if (database.getVersion() == 0)
            {
                SQLiteDatabase.deleteDatabase(statsFile);
                return -1;
            }

            // Older databases are reopened writable and upgraded to version 65.
            if (database.getVersion() < 65)
            {
                database.close();
                // Cleared before reopening, so that if the writable open throws, finally does not
                // close a handle that is already closed.
                database = null;
                database = SQLiteDatabase.openDatabase(statsFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
                // onUpgrade is given the file's real old version, for example 60, and the target
                // 65. setVersion then stores 65, so a later call skips this branch.
                helper.onUpgrade(database, database.getVersion(), 65);
                database.setVersion(65);
            }

            // The cast holds because helper is always created as a StatsDatabase above.
            return ((StatsDatabase) helper).readStats(null, database).totalDamage;
        }
        finally
        {
            if (helper != null)
                helper.close();
            if (database != null)
                database.close();
        }
    }

    /**
     * Computed in double and narrowed to float, so 180 gives about 3.1415927f.
     */
    public static float degreesToRadians(float n)
    {
        return (float) Math.toRadians(n);
    }

    /**
     * Compares the preset against each known type in turn and returns its localized goal text. For
     * score, dot, absorb and split goals the preset's size is placed between two string resources;
     * for example TYPE_8 with size 50 gives Collect_ + "50" + _dots. The campaign goal adds the
     * size after a space. A preset that matches no type gets the Unknown string.
     */
    @NonNull
    @Contract(pure = true)
    public static String describeGameType(@NonNull Preset m, @NonNull Resources s)
    {
        if (m.equals(Preset.TYPE_1))
            return s.getString(R.string.Win_a_FFA_Time_Game);
        else if (m.equals(Preset.TYPE_3))
            return s.getString(R.string.Win_a_CTF_Game);
        else if (m.equals(Preset.TYPE_11))
            return s.getString(R.string.Win_a_Domination_Game);
        else if (m.equals(Preset.TYPE_15))
            return s.getString(R.string.Win_a_Paint_Game);
        else if (m.equals(Preset.TYPE_5))
            return s.getString(R.string.Win_a_Soccer_Game);
        else if (m.equals(Preset.TYPE_4))
            return s.getString(R.string.Win_a_Survival_Game);
        else if (m.equals(Preset.TYPE_2))
            return s.getString(R.string.Win_a_Teams_Time_Game);
        else if (m.equals(Preset.TYPE_16))
            return s.getString(R.string.Win_a_Team_Deathmatch_Game);
        else if (m.equals(Preset.TYPE_14))
            return s.getString(R.string.Survive_a_Zombie_Apocalypse);
        else if (m.equals(Preset.TYPE_6))
            return s.getString(R.string.Reach_a_score_of_) + m.size + s.getString(R.string._in_a_FFA_Game);
        else if (m.equals(Preset.TYPE_13))
            return s.getString(R.string.Reach_a_score_of_) + m.size + s.getString(R.string._in_a_FFAU_Game);
        else if (m.equals(Preset.TYPE_7))
            return s.getString(R.string.Reach_a_score_of_) + m.size + s.getString(R.string._in_a_Teams_Game);
        else if (m.equals(Preset.TYPE_8))
            return s.getString(R.string.Collect_) + m.size + s.getString(R.string._dots);
        else if (m.equals(Preset.TYPE_9))
            return s.getString(R.string.Absorb_) + m.size + s.getString(R.string._player_blobs);
        else if (m.equals(Preset.TYPE_12))
            return s.getString(R.string.Win_1_1v1_Arenas_);
        else if (m.equals(Preset.TYPE_17))
            return s.getString(R.string.Reach_a_score_of_) + m.size + s.getString(R.string._in_a_16x_Split_Game);
        else if (m.equals(Preset.TYPE_18))
            return s.getString(R.string.Complete_campaign_mission_) + " " + m.size;
        else
            return s.getString(R.string.Unknown);
    }

    /**
     * Returns null for null, empty text, or text that starts with "0". Otherwise it tries a UTC
     * pattern with milliseconds, then the same pattern without them, and returns null if both
     * fail. For example, text with no fractional seconds fails the first pattern and is parsed by
     * the second.
     */
    @Contract("null -> null")
    public static Date parseDate(@Nullable String text)
    {
        if (text == null || text.isEmpty() || text.startsWith("0"))
            return null;

        try
        {
            // Locale.ROOT keeps parsing independent of the device locale, and UTC makes the
            // resulting instant independent of the device time zone.
            SimpleDateFormat s = new SimpleDateFormat("yyy-MM-dd'T'HH:mm:ss.SSS", Locale.ROOT);
            s.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date d = s.parse(text);

            if (d != null)
                return d;

            // Sends a null parse result down the same fallback path as a parse failure.
            throw new ParseException("no", 0);
        }
        catch (ParseException s)
        {
            try
            {
                SimpleDateFormat d = new SimpleDateFormat("yyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
                d.setTimeZone(TimeZone.getTimeZone("UTC"));
                return d.parse(text);
            }
            catch (ParseException ignored)
            {
                return null;
            }
        }
    }

    /**
     * Copies the app's live stats and achievements databases from the data directory to the
     * Nebulous folder on external storage. It does nothing unless storage is mounted writable, and
     * nothing if the live stats database is missing. Any exception is caught and discarded, so the
     * caller learns nothing about a failure.
     */
    public static void restoreStatsDatabases()
    {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            return;

        try
        {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            File statsBackup = new File(sd, "//Nebulous//stats.db");
            File statsLive = new File(data, "//data//software.torrozo.nebulous//databases//stats.db");
            File achievementsBackup = new File(sd, "//Nebulous//achievements.db");
            File achievementsLive = new File(data, "//data//software.torrozo.nebulous//databases//achievements.db");

            File backupDir = new File(sd + "//Nebulous//");
            backupDir.mkdir();

            // Only the stats database is checked. Achievements are copied whenever the stats
            // database exists.
            if (!statsLive.exists())
                return;

            // The copy goes to an emptied temporary file, which then replaces the earlier copy.
            File statsTemp = new File(sd, "//Nebulous//stats.db.tmp");
            statsTemp.delete();
            statsTemp.createNewFile();

            AchievementText.copyFile(statsLive, statsTemp);
            statsTemp.renameTo(statsBackup);

            // The same steps for achievements. They run only if the stats copy above did not
            // throw.
            File achievementsTemp = new File(sd, "//Nebulous//achievements.db.tmp");
            achievementsTemp.delete();
            achievementsTemp.createNewFile();

            AchievementText.copyFile(achievementsLive, achievementsTemp);
            achievementsTemp.renameTo(achievementsBackup);
        }
        catch (Exception ignore)
        {
            Level level = Level.SEVERE;
            ignore.getMessage();
        }
    }

    /**
     * Shows an alert with a title, a message and one neutral button that calls okClick, and keeps
     * it in dialog. It returns at once if an earlier dialog is still showing. An exception while
     * building or showing is caught and dropped, so the caller gets no signal that it failed.
     */
    public static void showDialog(@NonNull Context context, @NonNull String title, @NonNull String body, @NonNull CharSequence buttonTitle, @NonNull DialogInterface.OnClickListener okClick)
    {
        if (dialog != null && dialog.isShowing())
            return;

        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(body);
            builder.setNeutralButton(buttonTitle, okClick);
            // Back presses and taps outside the dialog do not dismiss it.
            builder.setCancelable(false);
            dialog = builder.create();
            dialog.show();
        }
        catch (Exception ignore2)
        {
            Level level = Level.SEVERE;
            ignore2.getMessage();
        }
    }

    /**
     * Creates a dialog from the caller's builder and shows it. When an EditText is given, the soft
     * keyboard is requested before showing and focus moves to the field afterwards. If the created
     * dialog has no window in that case, the method returns without showing anything.
     */
    public static void showDialogWithInput(@NonNull AlertDialog.Builder builder, @Nullable EditText editTextToFocus)
    {
        Dialog d = builder.create();
        if (editTextToFocus != null)
        {
            Window window = d.getWindow();
            if (window == null)
                return;

            // Set before show() so the keyboard mode is in place when the window first appears.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            d.show();
            editTextToFocus.requestFocus();
        }
        else
            d.show();
    }

    /**
     * Closes closeable. With no pending cause, a failure to close is thrown as usual. With a
     * cause, any Throwable from close is attached to cause through AchievementText.addSuppressed
     * and not thrown, so cause remains for the caller to report.
     */
    public static final void closeSuppressing(Closeable closeable, Throwable cause) throws IOException
    {
        if (cause == null)
            closeable.close();
        else
        {
            try
            {
                closeable.close();
            }
            catch (Throwable closeFailure)
            {
                AchievementText.addSuppressed(cause, closeFailure);
            }
        }
    }

    public static byte sanitizeFiveIndex(byte i)
    {
        // Any value outside 0..4, negatives included, becomes 0: 5 gives 0 and 4 gives 4.
        return (i < 0 || i >= 5) ? 0 : i;
    }

    public static byte sanitizeSevenIndex(byte i)
    {
        // Any value outside 0..6 becomes 0: 7 gives 0 and 6 gives 6.
        return (i < 0 || i >= 7) ? 0 : i;
    }

    /**
     * Zero and negative input return 0 instead of NaN: -4 gives 0 and 9 gives 3.
     */
    public static float safeSqrt(float f)
    {
        if (f <= 0)
        {
            if (f < 0)
            {
                Level level = Level.SEVERE;
            }
            return 0;
        }

        return (float) Math.sqrt(f);
    }

    @NonNull
    public static final Map singletonFirstEntry(@NonNull AbstractMap mapEntries)
    {
        AchievementText.checkParameterNotNull(mapEntries, "<this>");
        Map.Entry entry = (Map.Entry) mapEntries.entrySet().iterator().next();
        Map result = Collections.singletonMap(entry.getKey(), entry.getValue());
        AchievementText.checkExpressionNotNull(result, "with(entries.iterator().\u2026ingletonMap(key, value) }");
        return result;
    }

    /**
     * Any base of 0 or below returns 0 whatever the exponent, so (0, 0) gives 0 rather than
     * Math.pow's 1. (2, 3) gives 8.
     */
    public static float safePow(float b, float p)
    {
        if (b <= 0)
        {
            if (b < 0)
            {
                Level level = Level.SEVERE;
            }
            return 0;
        }

        return (float) Math.pow(b, p);
    }

    public static float atan2Angle(float y, float x)
    {
        // Angle of the point (x, y) from the positive x axis, in radians within [-π, π]. Note that
        // y is the first argument.
        return (float) Math.atan2(y, x);
    }

    /**
     * Steps 0 through 8 up by one. Every other value, including 9 and negatives, becomes 0, which
     * makes a ten-step cycle 0..9.
     */
    public static int incrementIndex(int index)
    {
        switch (index)
        {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            case 4:
                return 5;
            case 5:
                return 6;
            case 6:
                return 7;
            case 7:
                return 8;
            case 8:
                return 9;
            default:
                return 0;
        }
    }

    public static float cosineOf(float f)
    {
        return (float) Math.cos(f);
    }

    /**
     * Below 3, adds 1. From 3 up to 2^30, divides by 0.75 and adds 1, so 12 gives 17. Above that,
     * returns Integer.MAX_VALUE. Negative input is returned unchanged.
     */
    public static final int growCapacity(int oldCapacity)
    {
        int newCapacity = oldCapacity;
        if (oldCapacity >= 0)
        {
            if (oldCapacity < 3)
                newCapacity = oldCapacity + 1;
            else if (oldCapacity < 1073741824)
            {
                newCapacity = (int) ((float) oldCapacity / 0.75f + 1.0f);
            }
            else
            {
                newCapacity = Integer.MAX_VALUE;
            }
        }
        return newCapacity;
    }

    /**
     * Shifts 0 through 3 up by one. Every other code, including 4 and negatives, becomes 0.
     */
    public static int remapCode(int code)
    {
        switch (code)
        {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            default:
                return 0;
        }
    }

    public static float sineOf(float f)
    {
        return (float) Math.sin(f);
    }

    public static float clampMaxOne(float v, float n)
    {
        // Raises v to at least n, then caps the result at 1. (0.2, 0.5) gives 0.5 and (3, 0) gives
        // 1. If n is above 1 the result is always 1.
        return Math.min(Math.max(v, n), 1);
    }

    public static boolean equalsNullSafe(@Nullable String a, @Nullable Object b)
    {
        // True when both are null or the same reference, or when a.equals(b). A null a with a
        // non-null b gives false.
        return ((a == b) || (a != null && a.equals(b)));
    }

    @Nullable
    public static Object getTypedBundleValue(@NonNull Bundle bundle, String key, Class<?> valueType, Object defaultValue)
    {
        Object bundleValue = bundle.get(key);
        if (bundleValue == null)
            return defaultValue;
        if (!valueType.isAssignableFrom(bundleValue.getClass()))
            throw new IllegalStateException(String.format("Invalid conditional user property field type. '%s' expected [%s] but was [%s]",
                    key, valueType.getCanonicalName(), bundleValue.getClass().getCanonicalName()));
        return bundleValue;
    }

    /**
     * Stores value under the fixed key "value". Double and Long keep their types; anything else,
     * Integer and Float included, is stored as its toString text.
     */
    public static void putBundleValue(@NonNull Bundle bundle, @NonNull Object value)
    {
        if (value instanceof Double)
            bundle.putDouble("value", (Double) value);
        else if (value instanceof Long)
            bundle.putLong("value", (Long) value);
        else
            bundle.putString("value", value.toString());
    }
}
