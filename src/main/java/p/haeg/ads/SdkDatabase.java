/*
 * Opens the SDK's SQLite file at version 1 and creates its two tables on first open. Callers
 * insert, query, update and delete by passing a DbQuery that carries the table, selection,
 * arguments, values, order and limit. Reads go row by row through a BaseDaoMapper, and any row it
 * maps to null is dropped. A failed insert comes back as InsertResult.FAILED rather than as an
 * exception.
 */
package p.haeg.ads;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's SQLite database: the abnormal-ad records and their counts per creative.
 */
public class SdkDatabase extends SQLiteOpenHelper {

    private static final String NAME = "ah_sdk.db";
    private static final int VERSION = 1;

    public SdkDatabase(@NonNull Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns in the order AbNormalAdDao and AggAbNormalAdMapper read them.
        db.execSQL("CREATE TABLE abnormal_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, puuid TEXT, iuuid TEXT,"
                + " cid TEXT, uid TEXT, adt INTEGER, adf INTEGER, adfc INTEGER, ab INTEGER, anv TEXT,"
                + " clicked INTEGER, closed INTEGER, killed INTEGER, blocked INTEGER, blocked_triggers TEXT,"
                + " clicks INTEGER, duration INTEGER, dt INTEGER, et INTEGER, rt INTEGER, bt INTEGER)");
        db.execSQL("CREATE TABLE abnormal_agg_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, guuid TEXT, cid TEXT,"
                + " uid TEXT, adt INTEGER, adf INTEGER, adfc INTEGER, ads INTEGER, last_seen INTEGER)");
    }

    /**
     * With VERSION at 1 there is no upgrade step, so raising VERSION without adding one here would
     * leave the existing tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // One version so far.
    }

    @NonNull
    public InsertResult insert(@NonNull DbQuery query) {
        // SQLiteDatabase.insert returns -1 instead of throwing when the row can't be written, and
        // that maps to FAILED; any row id counts as INSERTED.
        return getWritableDatabase().insert(query.table, null, query.values) == -1 ? InsertResult.FAILED : InsertResult.INSERTED;
    }

    @NonNull
    public <T> List<T> query(@NonNull DbQuery query, @NonNull BaseDaoMapper<T> mapper) {
        List<T> rows = new ArrayList<>();
        // Selects every column. A limit of zero or less passes null, so no LIMIT is applied, and
        // try-with-resources closes the cursor even if the mapper throws.
        try (Cursor cursor = getReadableDatabase().query(query.table, null, query.selection, query.args, null, null,
                query.orderBy, query.limit > 0 ? String.valueOf(query.limit) : null)) {
            while (cursor.moveToNext()) {
                T row = mapper.fromCursor(cursor);
                if (row != null) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    @Nullable
    public <T> T queryFirst(@NonNull DbQuery query, @NonNull BaseDaoMapper<T> mapper) {
        // Runs the full query and keeps the first mapped row, so a DbQuery without a limit reads
        // every matching row; the result is null when no row maps.
        List<T> rows = query(query, mapper);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public int update(@NonNull DbQuery query) {
        // Writes take their WHERE clause from limitedSelection rather than the plain selection;
        // the result is the number of rows changed, and delete below works the same way.
        return getWritableDatabase().update(query.table, query.values, query.limitedSelection(), query.args);
    }

    public int delete(@NonNull DbQuery query) {
        return getWritableDatabase().delete(query.table, query.limitedSelection(), query.args);
    }
}
