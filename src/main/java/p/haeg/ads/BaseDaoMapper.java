package p.haeg.ads;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Maps an entity to the values of a table row, and back from the row a cursor points at.
 */
public abstract class BaseDaoMapper<T> {

    @NonNull
    public abstract ContentValues toContentValues(T entity);

    /**
     * May return null, so every row read needs a null check.
     */
    @Nullable
    public abstract T fromCursor(Cursor cursor);
}
