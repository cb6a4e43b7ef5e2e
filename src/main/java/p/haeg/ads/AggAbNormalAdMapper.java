/*
 * Converts AggAbNormalAd records to database rows and back. toContentValues writes eight named
 * columns. fromCursor reads the same fields back by position from columns 1 to 8 of the cursor's
 * current row.
 */
package p.haeg.ads;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.features.abnormalads.AggAbNormalAd;

public class AggAbNormalAdMapper extends BaseDaoMapper<AggAbNormalAd> {

    @Override
    public @NonNull
    ContentValues toContentValues(AggAbNormalAd aggAbNormalAd) {
        ContentValues contentValues = new ContentValues();
        // A null record gives an empty ContentValues rather than null.
        if (aggAbNormalAd == null) {
            return contentValues;
        }

        contentValues.put("guuid",aggAbNormalAd.getGUuid());
        contentValues.put("cid",aggAbNormalAd.getCid());
        contentValues.put("uid",aggAbNormalAd.getUid());
        contentValues.put("adt",aggAbNormalAd.getAdt());
        contentValues.put("adf",aggAbNormalAd.getAdf());
        contentValues.put("adfc",aggAbNormalAd.getAdfc());
        contentValues.put("ads",aggAbNormalAd.getNumberOfAds());
        contentValues.put("last_seen",aggAbNormalAd.getLastSeen());

        return contentValues;
    }

    @Nullable
    @Override
    public AggAbNormalAd fromCursor(Cursor cursor) {
        // A null or empty cursor gives null. The cursor must already sit on a row, because this
        // method never moves it.
        if(cursor == null || cursor.getCount() < 1) {
            return null;
        }
        AggAbNormalAd aggAbNormalAd;

        aggAbNormalAd = new AggAbNormalAd();
        // Index 0 is skipped. Columns 1 to 8 must follow the same order as the keys in
        // toContentValues, from guuid to last_seen, or fields land in the wrong setters.
        aggAbNormalAd.setGUuid(cursor.getString(1));
        aggAbNormalAd.setCid(cursor.getString(2));
        aggAbNormalAd.setUid(cursor.getString(3));
        aggAbNormalAd.setAdt(cursor.getInt(4));
        aggAbNormalAd.setAdf(cursor.getInt(5));
        aggAbNormalAd.setAdfc(cursor.getInt(6));
        aggAbNormalAd.setNumberOfAds(cursor.getInt(7));
        aggAbNormalAd.setLastSeen(cursor.getLong(8));

        return aggAbNormalAd;
    }
}
