/*
 * Helpers for Room database cursors: dropping Room's FTS content sync triggers from a connection,
 * and running a query whose cursor may be copied into memory.
 */
package app.room;

import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.os.Build;

import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.ArrayList;
import java.util.List;

public class RoomCursorUtil {
    public static void dropFtsSyncTriggers(SupportSQLiteDatabase connection) {
        List<String> triggers = new ArrayList<>();
        // Names are collected and the cursor closed before any DROP runs, so no statement executes
        // while the trigger query is still open.
        Cursor cursor = connection.query("SELECT name FROM sqlite_master WHERE type = 'trigger'");
        try {
            while (cursor.moveToNext()) {
                triggers.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        for (String trigger : triggers) {
            if (trigger.startsWith("room_fts_content_sync_")) {
                connection.execSQL("DROP TRIGGER IF EXISTS " + trigger);
            }
        }
    }

    public static Cursor wrapCursor(RoomDatabase db, SupportSQLiteQuery sqLiteQuery, boolean maybeCopy) {
        Cursor cursor = db.query(sqLiteQuery);
        if (!maybeCopy || !(cursor instanceof AbstractWindowedCursor)) {
            return cursor;
        }
        AbstractWindowedCursor windowed_cursor = (AbstractWindowedCursor) cursor;
        int rowCount = windowed_cursor.getCount();
        int rowsAvailable = rowCount;
        // Without a window, rowsAvailable stays equal to rowCount, so only the SDK check can force
        // a copy; 500 rows with 200 in the window, for example, are copied.
        if (windowed_cursor.hasWindow()) {
            rowsAvailable = windowed_cursor.getWindow().getNumRows();
        }
        // copy the rows when the window does not hold all of them
        if (Build.VERSION.SDK_INT < 23 || rowsAvailable < rowCount) {
            return CursorUtil.copyAndClose(windowed_cursor);
        }
        return cursor;
    }
}
