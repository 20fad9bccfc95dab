/*
 * Copies the stats and achievements SQLite files between the app's private databases folder and a
 * folder on external storage, and reads a total from a backed-up stats file. backupToExternal and
 * restoreFromExternal report failure by logging and returning false rather than throwing.
 * restoreFromExternal moves the current files aside first so they can be put back if copying
 * fails. importStats opens the external stats copy directly, upgrades its schema in place through
 * StatsDatabase when needed, and returns -1 when there is nothing to read.
 */
package app.achievements;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.logging.Level;

import app.game.MatchStats;
import app.model.FileUtils;
import logging.Logger;

public class StatsMigration {

	public static boolean backupToExternal(Context context) {
		// Backing up needs write access, while restoring and importing only check that external
		// storage is available.
		if (!FileUtils.isExternalStorageWritable())
			return false;
		
		try {
			File sd = Environment.getExternalStorageDirectory();
		    File data = Environment.getDataDirectory();
	
		    File statsBackup = new File(sd, "//Nebulous//stats.db");
		    File statsOriginal = new File(data, "//data//com.example.nebulous//databases//stats.db");
	
		    File achievementsBackup = new File(sd, "//Nebulous//achievements.db");
		    File achievementsOriginal = new File(data, "//data//com.example.nebulous//databases//achievements.db");
	
		    File backupFolder = new File(sd + "//Nebulous//");
		    // The result of mkdir is not checked; when the folder already exists, the copies go
		    // ahead.
		    backupFolder.mkdir();
	
		    // The copy goes to a temporary file, which then replaces the earlier copy.
		    File statsTemp = new File(sd, "//Nebulous//stats.db.tmp");
		    FileUtils.copyFile(statsOriginal, statsTemp);
		    statsTemp.renameTo(statsBackup);
	
		    // The achievements copy is replaced by delete-then-copy rather than through a
		    // temporary file like the stats copy.
		    achievementsBackup.delete();
		    achievementsBackup.createNewFile();
		    FileUtils.copyFile(achievementsOriginal, achievementsBackup);
	    } 
		catch (Exception e) {
			Logger.d(Level.SEVERE, e.getMessage(), e);
			return false;
		}
	    
	    return true;
	}
	
	public static boolean restoreFromExternal(Context context) {
		if (!FileUtils.isExternalStorageAvailable())
            return false;

	    try {
		    File sd = Environment.getExternalStorageDirectory();
		    File data = Environment.getDataDirectory();
	
		    File statsBackup = new File(sd, "//Nebulous//stats.db");
		    File statsOriginal = new File(data, "//data//com.example.nebulous//databases//stats.db");
		    File statsOriginalTemp = new File(data, "//data//com.example.nebulous//databases//stats_temp.db");
	
		    File achievementsBackup = new File(sd, "//Nebulous//achievements.db");
		    File achievementsOriginal = new File(data, "//data//com.example.nebulous//databases//achievements.db");
		    File achievementsOriginalTemp = new File(data, "//data//com.example.nebulous//databases//achievements_temp.db");
	
		    
		    statsOriginalTemp.delete();
		    achievementsOriginalTemp.delete();
		    
		    // The live files are moved aside rather than deleted, so the catch block below can put
		    // them back.
		    statsOriginal.renameTo(statsOriginalTemp);
		    achievementsOriginal.renameTo(achievementsOriginalTemp);
		    
		    try {
			    FileUtils.copyFile(statsBackup, statsOriginal);
			    FileUtils.copyFile(achievementsBackup, achievementsOriginal);
		    }
		    catch (Exception copyError) {
			    // A file is restored only if its earlier rename succeeded; any partly copied file
			    // is deleted first so the rename has a free target.
			    if (statsOriginalTemp.exists()) {
				    statsOriginal.delete();
				    statsOriginalTemp.renameTo(statsOriginal);
			    }
			    if (achievementsOriginalTemp.exists()) {
				    achievementsOriginal.delete();
				    achievementsOriginalTemp.renameTo(achievementsOriginal);
			    }
			    // Rethrown so the outer handler logs it and returns false.
			    throw copyError;
		    }
	    }
	    catch (Exception e) {
            Logger.d(Level.SEVERE, e.getMessage(), e);
	    	return false;
	    }
	    
	    return true;
	}

    private static void deleteDatabaseFile(File database) {
        // From API 16, SQLiteDatabase.deleteDatabase also removes the journal and other files
        // SQLite keeps beside the database; below that, only the main file is deleted.
        if (Build.VERSION.SDK_INT >= 16) {
            SQLiteDatabase.deleteDatabase(database);
        }
        else {
            database.delete();
        }
    }

    /**
     * Returns the stored total damage, or -1 when storage is unavailable, no backup exists, or the
     * backup has no schema version. Exceptions from opening or reading are not caught here and
     * reach the caller, but the finally block still closes both handles.
     */
    public static long importStats(Context context) {
        if (!FileUtils.isExternalStorageAvailable())
            return -1;

        StatsDatabase oldStats = null;
        SQLiteDatabase statsDb = null;
        try {
            File sd = Environment.getExternalStorageDirectory();
            final File baseFolder = new File(sd, "//Nebulous//");
            baseFolder.mkdirs();
            final File statsBackup = new File(sd, "//Nebulous//stats.db");
            if (!statsBackup.exists())//No data, so don't bother with the rest.
                return -1;

            oldStats = new StatsDatabase(context);
            // The file is opened read-only first just to check its version; if SQLite reports
            // corruption, the backup file is removed.
            statsDb = SQLiteDatabase.openDatabase(statsBackup.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY, new DatabaseErrorHandler() {
                @Override
                public void onCorruption(SQLiteDatabase dbObj) {
                    deleteDatabaseFile(statsBackup);
                }
            });

            // A version of 0 means the file was never stamped with a schema version, so it is
            // treated as unusable and deleted.
            if (statsDb.getVersion() == 0) {
                deleteDatabaseFile(statsBackup);
                return -1;
            }
            // Older files are reopened writable because onUpgrade alters the schema. For example,
            // a file at version 60 gets onUpgrade(db, 60, 63) and is then stamped 63, so the next
            // import skips the upgrade.
            if (statsDb.getVersion() < 63) {
                statsDb.close();
                // Not closed a second time if reopening fails
                statsDb = null;
                statsDb = SQLiteDatabase.openDatabase(statsBackup.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);

                oldStats.onUpgrade(statsDb, statsDb.getVersion(), 63);
                statsDb.setVersion(63);
            }

            MatchStats stats = oldStats.readStats(null, statsDb);
            return stats.totalDamage;
        } finally {
            if (oldStats != null)
                oldStats.close();
            if (statsDb != null)
                statsDb.close();
        }
    }
}
