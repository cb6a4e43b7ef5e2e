/*
 * Exercises AbNormalAdManager against a local backend run under Robolectric. Each test starts the
 * SDK with an SDK config that caps records at two per creative, stores records built by ad(), and
 * checks what fetchBatch returns, using display times as labels. Records tagged with the current
 * run's puuid don't appear in the checked batches, so the comparisons cover only the earlier run.
 * The database is closed and the backend stopped after each test.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.appharbr.sdk.engine.AHSdkConfiguration;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.features.abnormalads.AbNormalAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Abnormal-ad records in the SDK's database once the SDK has started, at most two per creative
 * (the SDK config's cap).
 */
@RunWith(RobolectricTestRunner.class)
public class AbNormalAdManagerTest {

    private static final String EARLIER_RUN = "earlier-run";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendRun run;
    private AbNormalAdManager manager;

    @Before
    public void setUp() throws Exception {
        // Clears the singleton so that getInstance below builds a fresh manager after this test's
        // initialize.
        AbNormalAdManager.instance = null;
        run = new BackendRun(folder.getRoot());
        // The SDK config sits URL-encoded inside a json field of the app key's config file; mna at
        // 2 gives the per-creative cap the assertions rely on.
        BackendRun.write(folder.getRoot(), BackendRun.APP_KEY + "/config.json",
                "{\"json\":\"" + URLEncoder.encode("{\"f\":{\"ana\":{\"mna\":2}}}", "utf-8") + "\"}");
        List<PollStatus> results = new CopyOnWriteArrayList<>();
        AppHarbr.initialize(RuntimeEnvironment.getApplication(), new AHSdkConfiguration(BackendRun.APP_KEY), results::add);
        // Waits for the first PollStatus from initialize, so the SDK has finished starting before
        // any record is stored; the test fails if none arrives.
        assertTrue(BackendRun.await(() -> !results.isEmpty()));
        manager = AbNormalAdManager.getInstance();
    }

    @After
    public void tearDown() {
        Prefs.getDatabase().close();
        run.stop();
    }

    /**
     * Builds a minimal record with a fresh random impression id and a fixed unit id; the display
     * time identifies the record in the assertions.
     */
    private static AbNormalAd ad(String run, String creativeId, long displayTime) {
        AbNormalAd ad = new AbNormalAd();
        ad.setPimp_id(run);
        ad.setImp_id(UUID.randomUUID().toString());
        ad.setCreative_id(creativeId);
        ad.setUnit_id("/6499/interstitial");
        ad.setDisplay_time(displayTime);
        return ad;
    }

    /**
     * The display times of a fresh batch, in the order fetchBatch returns them.
     */
    private List<Long> earlierRunDisplayTimes() {
        List<Long> times = new ArrayList<>();
        for (AbNormalAd ad : manager.fetchBatch().second) {
            times.add(ad.getDisplay_time());
        }
        return times;
    }

    @Test
    public void recordsAreCappedPerCreativeFetchedInBatchesDeletedAndMarkedKilled() {
        manager.store(ad(EARLIER_RUN, "cr-1", 100));
        manager.store(ad(EARLIER_RUN, "cr-1", 200));
        manager.store(ad(EARLIER_RUN, "cr-1", 300));
        manager.store(ad(EARLIER_RUN, "cr-2", 400));
        manager.store(ad(AppInfo.INSTANCE.getPuuid().toString(), "cr-3", 500));

        // Of the five stores, the third cr-1 record goes over the cap of two and the current run's
        // cr-3 is left out, which leaves 100, 200 and 400.
        Pair<Boolean, List<AbNormalAd>> batch = manager.fetchBatch();
        assertFalse(batch.first);
        assertEquals(List.of(100L, 200L, 400L), earlierRunDisplayTimes());

        // Only cr-2 at 400, the newest record of the earlier run and index 2 in the batch, is
        // marked killed with return time 900; the record at 200 stays unmarked.
        manager.markKilled(900);
        AbNormalAd killed = manager.fetchBatch().second.get(2);
        assertTrue(killed.getKilled());
        assertEquals(900, killed.getReturn_time());
        assertFalse(manager.fetchBatch().second.get(1).getKilled());

        // The batch was read before markKilled updated one of its rows, yet deleting it still
        // removes all three.
        manager.deleteBatch(batch.second);
        assertEquals(List.of(), earlierRunDisplayTimes());
    }

    @Test
    public void aFullCreativeIsRefusedUntilTheResetIntervalHasPassed() throws Exception {
        // With ri at 1000 and the sleep of 1100 ms below, the third cr-1 record is refused while
        // the creative is full.
        AdapterRegistryTest.storeSdkConfig("{\"f\":{\"ana\":{\"mna\":2,\"ri\":1000}}}");
        manager.store(ad(EARLIER_RUN, "cr-1", 100));
        manager.store(ad(EARLIER_RUN, "cr-1", 200));
        manager.store(ad(EARLIER_RUN, "cr-1", 300));
        assertEquals(List.of(100L, 200L), earlierRunDisplayTimes());

        // Once the interval has passed, cr-1 takes two more records, 400 and 500, and refuses 600;
        // the first two stay stored, giving four in all.
        Thread.sleep(1100);
        manager.store(ad(EARLIER_RUN, "cr-1", 400));
        manager.store(ad(EARLIER_RUN, "cr-1", 500));
        manager.store(ad(EARLIER_RUN, "cr-1", 600));
        assertEquals(List.of(100L, 200L, 400L, 500L), earlierRunDisplayTimes());
    }

    @Test
    public void aBatchIsOrderedByDisplayTimeAndItsDeleteKeepsTheRowsAfterIt() {
        // Stored out of display-time order, yet fetchBatch returns 100, 200, 300.
        manager.store(ad(EARLIER_RUN, "cr-1", 300));
        manager.store(ad(EARLIER_RUN, "cr-2", 100));
        manager.store(ad(EARLIER_RUN, "cr-3", 200));
        List<AbNormalAd> batch = manager.fetchBatch().second;
        assertEquals(List.of(100L, 200L, 300L), earlierRunDisplayTimes());

        // Deleting the first two entries of the batch leaves only the record at 300.
        manager.deleteBatch(batch.subList(0, 2));
        assertEquals(List.of(300L), earlierRunDisplayTimes());
    }

    @Test
    public void onlyTheNewestUnendedUnblockedRecordOfAnEarlierRunIsMarkedKilled() {
        AbNormalAd ended = ad(EARLIER_RUN, "cr-1", 500);
        ended.setEnd_time(550);
        AbNormalAd blocked = ad(EARLIER_RUN, "cr-2", 600);
        blocked.setBlocked(true);
        manager.store(ad(EARLIER_RUN, "cr-3", 100));
        manager.store(ad(EARLIER_RUN, "cr-4", 200));
        manager.store(ended);
        manager.store(blocked);
        manager.store(ad(AppInfo.INSTANCE.getPuuid().toString(), "cr-5", 700));

        // The first call marks cr-4 at 200, the newest earlier-run record that has no end time and
        // isn't blocked. The second call finds it already killed and marks cr-3 at 100 with return
        // time 950. The ended record at 500 and the blocked one at 600 stay unmarked.
        manager.markKilled(900);
        manager.markKilled(950);

        List<Boolean> killed = new ArrayList<>();
        for (AbNormalAd ad : manager.fetchBatch().second) {
            killed.add(ad.getKilled());
        }
        assertEquals(List.of(true, true, false, false), killed);
        assertEquals(950, manager.fetchBatch().second.get(0).getReturn_time());
    }

    @Test
    public void aRecordReadsBackAsItWasWritten() {
        AbNormalAd ad = ad(EARLIER_RUN, "cr-1", 100);
        ad.setAd_type(7);
        ad.setAd_format(2);
        ad.setAd_format_class(3);
        ad.setAd_network(12);
        ad.setAd_network_ver("6.12.1");
        ad.setClicked(true);
        ad.setClosed(true);
        ad.setClicks(4);
        ad.setVideo_duration(30000);
        ad.setEnd_time(150);
        ad.setReturn_time(160);
        ad.setBlock_time(140);
        ad.setBlocked(true);
        ad.setBlocked_triggers(Set.of(3, 9));
        manager.store(ad);

        AbNormalAd read = manager.fetchBatch().second.get(0);
        // Every field that was written comes back equal, including the blocked-trigger set; killed
        // reads false because it was never set.
        assertEquals(List.of(EARLIER_RUN, ad.getImp_id(), "cr-1", "/6499/interstitial", 7, 2, 3, 12, "6.12.1",
                        true, true, false, true, 4, 30000L, 100L, 150L, 160L, 140L, Set.of(3, 9)),
                List.of(read.getPimp_id(), read.getImp_id(), read.getCreative_id(), read.getUnit_id(), read.getAd_type(),
                        read.getAd_format(), read.getAd_format_class(), read.getAd_network(), read.getAd_network_ver(),
                        read.getClicked(), read.getClosed(), read.getKilled(), read.getBlocked(), read.getClicks(),
                        read.getVideo_duration(), read.getDisplay_time(), read.getEnd_time(), read.getReturn_time(),
                        read.getBlock_time(), read.getBlocked_triggers()));
    }
}
