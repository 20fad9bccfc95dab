/*
 * Stores unlocked achievement IDs in a one-column SQLite table and turns them back into ShopItem
 * objects. loadAchievements opens the database and reads each row's AchieveID. It matches each ID
 * against ShopItem.allItems through findAchievement, then closes the cursor and the database
 * before returning the list.
 */
package app.achievements;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import app.game.ShopItem;

public class AchievementDbHelper extends SQLiteOpenHelper {

    public AchievementDbHelper(Context context) {
        // Version 1 of the file named achievements.db; raising this number would make onUpgrade
        // run the next time the database is opened.
        super(context, "achievements.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE single_player_stats (AchieveID INT PRIMARY KEY )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overriding this keeps SQLiteOpenHelper's default downgrade handling, which throws, from
        // running when the stored version is newer than 1.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Linear search over every item; it returns null for an ID with no matching item code, and the
     * caller skips such rows.
     */
    private ShopItem findAchievement(int achieveId) {
        for (ShopItem item : ShopItem.allItems)
            if (item.code == achieveId)
                return item;
        return null;
    }

    public List<ShopItem> loadAchievements() {
        List<ShopItem> achievements = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM single_player_stats", null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    int achieveID = cursor.getInt( cursor.getColumnIndex("AchieveID"));
                    ShopItem achievement = findAchievement(achieveID);
                    if (achievement != null)
                        achievements.add(achievement);
                }
                while (cursor.moveToNext());

            }
        }
        finally {
            if (cursor != null)
                cursor.close();
            // The database is closed on every path, so each call to loadAchievements opens it
            // again.
            db.close();
        }
        return achievements;
    }
}
