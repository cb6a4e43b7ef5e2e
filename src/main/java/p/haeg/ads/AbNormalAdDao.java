/*
 * Maps an AbNormalAd record to and from a database row. toContentValues writes each field under a
 * short column key and stores the blocked-trigger set as a JSON string. fromCursor rebuilds the
 * record by fixed column index, and the shared Gson instance turns that JSON back into a set of
 * integers. The indexes in fromCursor must match the table's column order.
 */
package p.haeg.ads;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.features.abnormalads.AbNormalAd;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Set;

public class AbNormalAdDao extends BaseDaoMapper<AbNormalAd> {
	/**
	 * Shared by both directions, so a trigger set written by toJson is read back by the same
	 * converter.
	 */
	public final Gson gson;

	public AbNormalAdDao() {
		GsonBuilder builder = new GsonBuilder();
		this.gson = builder.create();
	}

	@NonNull
	public ContentValues toContentValues(AbNormalAd abn_ad) {
		ContentValues values = new ContentValues();

		if (abn_ad == null) return values;

		values.put("puuid", abn_ad.getPimp_id());
		values.put("iuuid", abn_ad.getImp_id());
		values.put("cid", abn_ad.getCreative_id());
		values.put("uid", abn_ad.getUnit_id());

		values.put("adt", abn_ad.getAd_type());
		values.put("adf", abn_ad.getAd_format());
		values.put("adfc", abn_ad.getAd_format_class());
		values.put("ab", abn_ad.getAd_network());
		values.put("anv", abn_ad.getAd_network_ver());

		values.put("clicked", abn_ad.getClicked());
		values.put("closed", abn_ad.getClosed());
		values.put("killed", abn_ad.getKilled());
		values.put("blocked", abn_ad.getBlocked());

		values.put("clicks", abn_ad.getClicks());
		values.put("duration", abn_ad.getVideo_duration());

		values.put("dt", abn_ad.getDisplay_time());
		values.put("et", abn_ad.getEnd_time());
		values.put("rt", abn_ad.getReturn_time());
		values.put("bt", abn_ad.getBlock_time());
		// A set such as {3, 7} is stored as the text [3,7].
		values.put("blocked_triggers", gson.toJson(abn_ad.getBlocked_triggers()));

		return values;
	}

	@Nullable
	@Override
	public AbNormalAd fromCursor(Cursor cursor) {
		AbNormalAd abn_ad = null;
		if (cursor != null && cursor.getCount() >= 1) {
			abn_ad = new AbNormalAd();

			// Column 0 is not read; the record's fields start at index 1.
			abn_ad.setPimp_id(cursor.getString(1));
			abn_ad.setImp_id(cursor.getString(2));
			abn_ad.setCreative_id(cursor.getString(3));
			abn_ad.setUnit_id(cursor.getString(4));

			abn_ad.setAd_type(cursor.getInt(5));
			abn_ad.setAd_format(cursor.getInt(6));
			abn_ad.setAd_format_class(cursor.getInt(7));
			abn_ad.setAd_network(cursor.getInt(8));
			abn_ad.setAd_network_ver(cursor.getString(9));

			// Only a stored 1 reads as true; any other number becomes false.
			abn_ad.setClicked(cursor.getInt(10) == 1);
			abn_ad.setClosed(cursor.getInt(11) == 1);
			abn_ad.setKilled(cursor.getInt(12) == 1);
			abn_ad.setBlocked(cursor.getInt(13) == 1);

			// Clicks sit at 15, after the trigger JSON at 14, so this order differs from the one
			// in toContentValues.
			abn_ad.setClicks(cursor.getInt(15));
			abn_ad.setVideo_duration(cursor.getLong(16));

			abn_ad.setDisplay_time(cursor.getLong(17));
			abn_ad.setEnd_time(cursor.getLong(18));
			abn_ad.setReturn_time(cursor.getLong(19));
			abn_ad.setBlock_time(cursor.getLong(20));
			// A TypeToken keeps the generic Set<Integer> type, which a plain class literal would
			// lose to erasure.
			Type listType = new TypeToken<Set<Integer>>() {}.getType();
			abn_ad.setBlocked_triggers(gson.fromJson(cursor.getString(14), listType));
		}

		return abn_ad;
	}
}
