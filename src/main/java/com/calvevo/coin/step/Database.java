package com.calvevo.coin.step;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calvevo.coin.util.Util;

/**
 * The step store, one instance shared by the app and SensorListener. Each day is a row keyed by
 * its midnight (Util.getToday()). Today's row holds the offset, minus the since-boot count at the
 * start of the day, so offset + since_boot = today's steps; a past day's row holds its steps.
 * The row with date -1 holds the current since-boot count. close() (inherited) closes the
 * database; the next use reopens it, so the shared instance stays usable after a close.
 */
public class Database extends SQLiteOpenHelper {

    private static final String TABLE = "steps";
    private static final int CURRENT = -1;
    private static Database instance;

    private Database(Context context) {
        // Version 1 and onUpgrade does nothing, so raising the version leaves the old table as it
        // is.
        super(context, "steps", null, 1);
    }

    public static synchronized Database getInstance(Context context) {
        if (instance == null) {
            // The application context, so the app-wide instance keeps no activity alive.
            instance = new Database(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // date is the primary key, so a day has at most one row and saveCurrentSteps can replace
        // the -1 row.
        db.execSQL("CREATE TABLE " + TABLE + " (date INTEGER PRIMARY KEY, steps INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Starts the row of day with the offset -stepsSinceBoot and closes the latest earlier day to
     * its real count (its offset + stepsSinceBoot). Does nothing if day already has a row.
     */
    public void insertNewDay(long day, int stepsSinceBoot) {
        // MIN_VALUE means no row yet; a day that already has one keeps its offset.
        if (getSteps(day) != Integer.MIN_VALUE) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // date > 0 skips the -1 row. Example: yesterday holds -1000 and today's first reading
            // is 6000, so yesterday becomes 5000 and today starts at -6000.
            db.execSQL("UPDATE " + TABLE + " SET steps = steps + ? WHERE date = (SELECT MAX(date) FROM "
                    + TABLE + " WHERE date > 0 AND date < ?)", new Object[]{stepsSinceBoot, day});
            ContentValues values = new ContentValues();
            values.put("date", day);
            values.put("steps", -stepsSinceBoot);
            db.insert(TABLE, null, values);
            // Both writes commit together or neither does.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The stored value of day: the offset for today, the step count for a past day, or
     * Integer.MIN_VALUE when the day has no row.
     */
    public int getSteps(long day) {
        Cursor c = getReadableDatabase().rawQuery("SELECT steps FROM " + TABLE + " WHERE date = ?",
                new String[]{String.valueOf(day)});
        try {
            return c.moveToFirst() ? c.getInt(0) : Integer.MIN_VALUE;
        } finally {
            c.close();
        }
    }

    public void saveCurrentSteps(int steps) {
        ContentValues values = new ContentValues();
        values.put("date", CURRENT);
        values.put("steps", steps);
        // Replaces the single -1 row on each call.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The last saved since-boot count, 0 before any was saved.
     */
    public int getCurrentSteps() {
        int steps = getSteps(CURRENT);
        return steps == Integer.MIN_VALUE ? 0 : steps;
    }

    public int getTotalWithoutToday() {
        // date > 0 leaves out the -1 row, and date < today leaves out today's offset.
        return queryInt("SELECT SUM(steps) FROM " + TABLE + " WHERE date > 0 AND date < ?",
                String.valueOf(Util.getToday()));
    }

    public int getDays() {
        // Counts day rows, today's included; the -1 row is left out.
        return queryInt("SELECT COUNT(*) FROM " + TABLE + " WHERE date > ?", "0");
    }

    private int queryInt(String sql, String arg) {
        Cursor c = getReadableDatabase().rawQuery(sql, new String[]{arg});
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }
}
