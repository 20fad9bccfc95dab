package storage;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/** Deletes a corrupt stats backup file, so that the next import finds none. */
public class StatsErrorHandler implements DatabaseErrorHandler {
    private final File file;

    public StatsErrorHandler(File file) {
        this.file = file;
    }

    @Override
    public void onCorruption(SQLiteDatabase db) {
        SQLiteDatabase.deleteDatabase(file);
    }
}
