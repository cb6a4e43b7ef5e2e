/*
 * Stores abnormal-ad events in a local database and limits how many are kept per creative. store
 * checks an event, then calls checkLimit to load or create the aggregate row for its creative id,
 * unit id, ad type, format and format class. It copies that aggregate's count and last-seen time
 * onto the event, inserts it, and on success calls updateAggregate to raise the count. These steps
 * share two in-memory maps, so checkLimit must run for an impression before anything looks it up
 * by id. fetchBatch, deleteBatch and markKilled work on the stored events separately.
 */
package p.haeg.ads;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.features.abnormalads.AbNormalAd;
import com.appharbr.sdk.engine.features.abnormalads.AggAbNormalAd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AbNormalAdManager {
    public static volatile AbNormalAdManager instance;
    public final int limit = 1000;
    public final AbNormalAdDao dao;
    public final AggAbNormalAdMapper aggMapper;
    /**
     * Aggregates in memory, keyed by the generated guuid. updateAggregate replaces an entry with a
     * new object after each counted insert, and resetCount zeroes the count in place.
     */
    public final Map<String, AggAbNormalAd> aggregatesByUuid  = new HashMap<>();
    /**
     * Filled only by checkLimit; an impression id missing here means its aggregate has not been
     * loaded yet.
     */
    public final Map<String, String> uuidByImpId  = new HashMap<>();

    public AbNormalAdManager() {
        this.dao = new AbNormalAdDao();
        this.aggMapper = new AggAbNormalAdMapper();
    }

    public static AbNormalAdManager getInstance() {
        if (instance == null) {
            synchronized (AbNormalAdManager.class) {
                if (instance == null) {
                    instance = new AbNormalAdManager();
                }
            }
        }
        return instance;
    }


    public void store(@NonNull AbNormalAd ad) {
        //store only events where display_time is set (not -1) and creative id and impression id are present
        if (ad.getDisplay_time() == -1 || TextUtils.isEmpty(ad.getCreative_id()) || TextUtils.isEmpty(ad.getImp_id())) {
            Logger2.logWarning("Cannot store AbNormalAd when display time -1, or missing CreativeId, or missing impression uuid", true);
            return;
        }

        // Besides checking the limit, this call fills both maps for the impression, and the
        // lookups just below depend on that.
        if (!checkLimit(ad)) {
            Logger2.logWarning("Number of Ads with this creativeId exceeded the limit - do not store", true);
            return;
        }

        String uuid = uuidByImpId.get(ad.getImp_id());
        // These are read before updateAggregate runs, so the stored event carries the previous
        // sighting time and the count before this event. For a new aggregate they are its creation
        // time and 0.
        ad.setLast_seen(aggregatesByUuid.get(uuid).getLastSeen());
        ad.setNumber_of_seen(aggregatesByUuid.get(uuid).getNumberOfAds());

        DbQuery query = new DbQuery("abnormal_table", new String[]{"dt"}, new String[]{String.valueOf(ad.getDisplay_time())}, dao.toContentValues(ad));
        InsertResult insertResult = Prefs.getDatabase().insert(query);
        updateAggregate(ad, insertResult);
    }

    //fetch at most 1000 abnormal ads from db
    @NonNull
    public Pair<Boolean, List<AbNormalAd>> fetchBatch() {
        DbQuery query = new DbQuery(
                "abnormal_table",
                new String[]{"puuid"},
                new String[]{AppInfo.INSTANCE.getPuuid().toString()},
                DbQuery.Operator.NOT_EQUAL,
                DbQuery.Order.ASCENDING,
                "dt",
                limit);
        List<AbNormalAd> batch = Prefs.getDatabase().query(query, dao);


        // Example: 1000 rows returned gives true, and the caller may fetch again; 999 or 0 rows
        // gives false.
        boolean canSendMore = batch.size() == limit;

        return new Pair<>(canSendMore, batch);
    }

    public void deleteBatch(@Nullable List<AbNormalAd> batch) {
        if (batch == null || batch.isEmpty()) {
            return;
        }

        // The first and last display times are passed as the two dt selection values, which relies
        // on the batch being in fetchBatch's ascending dt order.
        long fromId = batch.get(0).getDisplay_time();
        long toId = batch.get(batch.size() - 1).getDisplay_time();

        DbQuery query = new DbQuery(
                "abnormal_table",
                new String[]{"dt", "dt"},
                new String[]{Long.toString(fromId), Long.toString(toId)});
        //delete in db
        Prefs.getDatabase().delete(query);

    }

    public void markKilled(long latestReleaseChecked) {
        //set rt and the killed flag where et = -1, blocked = 0, rt = -1 and puuid differs from the current one

        StringBuilder selection = new StringBuilder();
        selection.append("et").append(" =? AND ").append("blocked")
                .append(" =? AND ").append("rt").append(" =? AND ").append("puuid")
                .append(" !=?");

        ContentValues values = new ContentValues();
        values.put("rt", latestReleaseChecked);
        values.put("killed", Boolean.TRUE);

        // The four values bind to et, blocked, rt and puuid in the order the selection was built.
        // The query also carries a descending dt order and a limit of 1.
        DbQuery query = new DbQuery("abnormal_table", selection, new String[]{"-1", "0", "-1", AppInfo.INSTANCE.getPuuid().toString()}, values, DbQuery.Order.DESCENDING, "dt", 1);
        Prefs.getDatabase().update(query);
    }

    //load or create the aggregation of the ad and check its limit
    public final boolean checkLimit(@NonNull AbNormalAd ad) {
        String imp_id = ad.getImp_id();
        // Only the first event of an impression reaches the database; later events of the same
        // impression reuse the cached aggregate uuid.
        if (!uuidByImpId.containsKey(imp_id)) {
            DbQuery query = new DbQuery("abnormal_agg_table", new String[]{"cid",
                    "uid", "adt", "adf", "adfc"},
                    new String[]{ad.getCreative_id(), ad.getUnit_id(), String.valueOf(ad.getAd_type()), String.valueOf(ad.getAd_format()), String.valueOf(ad.getAd_format_class())},
                    DbQuery.Operator.EQUAL,
                    DbQuery.Order.ASCENDING,
                    "_id",
                    1);
            AggAbNormalAd aggAd = Prefs.getDatabase().queryFirst(query, aggMapper);
            // With no row yet, a new aggregate is built with a random guuid, a count of 0 and
            // last-seen set to now. It is inserted through the same query object once its values
            // are set.
            if (aggAd == null) {
                aggAd = new AggAbNormalAd();
                aggAd.setGUuid(UUID.randomUUID().toString());
                aggAd.setCid(ad.getCreative_id());
                aggAd.setUid(ad.getUnit_id());

                aggAd.setAdt(ad.getAd_type());
                aggAd.setAdf(ad.getAd_format());
                aggAd.setAdfc(ad.getAd_format_class());

                aggAd.setNumberOfAds(0);
                aggAd.setLastSeen(System.currentTimeMillis());

                query.setValues(aggMapper.toContentValues(aggAd));
                Prefs.getDatabase().insert(query);
            }
            aggregatesByUuid.put(aggAd.getGUuid(), aggAd);
            uuidByImpId.put(imp_id, aggAd.getGUuid());
        }

        return isWithinLimit(uuidByImpId.get(imp_id));
    }

    public final boolean isWithinLimit(String uuid) {
        //no aggregation in memory for this uuid - do not store
        AggAbNormalAd aggAd = aggregatesByUuid.get(uuid);
        if (aggAd == null) {
            return false;
        }

        //if creativeId is in an agg under the limit - means under limit
        if (aggAd.getNumberOfAds() < AdapterRegistry.getInstance().getMaxAdsPerCreative()) {
            return true;
        }

        //get current time
        long currTimestamp = System.currentTimeMillis();
        //if the reset interval passed since last seen
        if (currTimestamp - aggAd.getLastSeen() > AdapterRegistry.getInstance().getResetIntervalMs()) {
            //reset the count and allow storing
            resetCount(uuid);
            return true;
        }
        return false;
    }


    public final void updateAggregate(@NonNull AbNormalAd ad, InsertResult insertResult) {
        //if the insert into abnormal ads table failed, do nothing
        if (insertResult != InsertResult.INSERTED) {
            return;
        }

        String uuid = uuidByImpId.get(ad.getImp_id());

        //increase the count of ads(+1) and update timestamp to now
        int numberOfAds = aggregatesByUuid.get(uuid).getNumberOfAds();
        // A new aggregate object is built and written instead of editing the cached one. The row
        // is matched by the five key columns, not by guuid.
        AggAbNormalAd aggAd = new AggAbNormalAd();
        aggAd.setGUuid(uuid);
        aggAd.setCid(ad.getCreative_id());
        aggAd.setUid(ad.getUnit_id());
        aggAd.setAdt(ad.getAd_type());
        aggAd.setAdf(ad.getAd_format());
        aggAd.setAdfc(ad.getAd_format_class());
        aggAd.setNumberOfAds(numberOfAds + 1);
        aggAd.setLastSeen(System.currentTimeMillis());

        DbQuery query = new DbQuery("abnormal_agg_table", new String[]{"cid",
                "uid", "adt", "adf",
                "adfc"}, new String[]{ad.getCreative_id(),
                ad.getUnit_id(), String.valueOf(ad.getAd_type()), String.valueOf(ad.getAd_format()),
                String.valueOf(ad.getAd_format_class())}, aggMapper.toContentValues(aggAd));
        Prefs.getDatabase().update(query);

        // Keeps memory in line with the row just written, so the next isWithinLimit sees the count
        // plus one and last-seen set to now.
        aggregatesByUuid.put(uuid, aggAd);

    }

    //reset the count to 0
    public final void resetCount(String uuid) {
        //update the count to 0 in the aggregation table
        ContentValues values = new ContentValues();
        // Only the count column changes. Last-seen keeps its old value until the next counted
        // insert refreshes it.
        values.put("ads", 0);

        DbQuery query = new DbQuery("abnormal_agg_table", new String[]{"guuid"},
                new String[]{uuid}, values);
        Prefs.getDatabase().update(query);

        //Update in memory
        aggregatesByUuid.get(uuid).setNumberOfAds(0);
    }
}
