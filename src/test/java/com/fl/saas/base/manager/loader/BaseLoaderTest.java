/*
 * Tests BaseLoader through a subclass whose ManagerLoader stub records each failure in got. It
 * covers requests with no placement, with no fill and with bidding, which each end in a coded load
 * failure. It also checks that a cached adapter is popped, raised to its price, loaded on the main
 * looper and reported with elapsed time, and that preload runs its callback only when it has both
 * a place and a callback.
 */
package com.fl.saas.base.manager.loader;

import static com.fl.saas.base.cache.AdCacheManager.CacheType.*;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.fl.saas.base.adapter.AdViewTemplateAdapter;
import com.fl.saas.base.base.AdapterAPI;
import com.fl.saas.base.interfaces.AdMaterialJson;
import com.fl.saas.base.manager.api.ManagerLoader;
import com.fl.saas.base.rest.ConfigHelper;
import com.fl.saas.common.saas.bean.AdPlace;
import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.common.util.feature.Optional;
import com.fl.saas.config.exception.YdError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseLoaderTest {
    /**
     * Failure messages from the stub, checked in order.
     */
    private final List<String> got = new ArrayList<>();
    private final Activity act = Robolectric.buildActivity(Activity.class).get();

    /**
     * Gives the activity as context, passes adapters through unchanged and writes "code message"
     * for load failures.
     */
    private final ManagerLoader<AdapterAPI> ml = new ManagerLoader<AdapterAPI>() {
        public Optional<Context> getContextOpt() { return Optional.ofNullable(act); }
        public AdapterAPI bindAdapter(AdapterAPI a) { return a; }
        public boolean isFailedCallBack() { return false; }
        public void onAdFailed(YdError e) { got.add("ad " + e.getMsg()); }
        public void onLoadFailed(YdError e) { got.add(e.getCode() + " " + e.getMsg()); }
    };

    class Loader extends BaseLoader<AdapterAPI> {
        Loader() { super(ml, 9); }
        protected void handleSDKBidAd(AdSource s, Object h) {}
    }

    /**
     * Loading records the key and the activity's class, then reports success with an empty view
     * list. Its material JSON is the fixed value "{m}".
     */
    static class Ad extends AdViewTemplateAdapter implements AdMaterialJson {
        String loaded;
        protected void handle(Activity a) {
            loaded = getKey() + " " + a.getClass().getSimpleName();
            onLoadedEvent(new ArrayList<View>());
        }
        public String getMaterialJson() { return "{m}"; }
    }

    /**
     * Each ad has its own price, bid floor 10 and the cached flag set.
     */
    private Ad ad(int price) {
        Ad ad = new Ad();
        AdSource s = new AdSource();
        s.mAdv_id = "adv";
        s.mTagid = "tag";
        s.req_id = "r";
        s.price = price;
        s.bidfloor = 10;
        ad.setAdSource(s);
        ad.setCache(true);
        return ad;
    }

    private Loader request(String key, AdPlace place) {
        // Registers the placement under the key before requesting. Null leaves the key without a
        // placement.
        if (place != null) ConfigHelper.getInstance().setAdPlace(key, place);
        Loader l = new Loader();
        l.request(key);
        return l;
    }

    @Test
    public void requestWithoutPlacementFails() {
        request("none", null);
        // A key with no placement fails with 20400.
        assertEquals(asList("20400 no placement for key none"), got);
    }

    @Test
    public void requestReachesManagerAndBidStartsAndFails() {
        AdPlace place = new AdPlace();
        request("p", place);
        // The same AdPlace is changed after the first request, so only the request for "b" bids,
        // with a 3000 timeout.
        place.is_bidding = true;
        place.api_timeout = 3000;
        request("b", place);
        // Both requests fail with 20401. The bidding request adds the SDK bid failure to its
        // message.
        assertEquals(asList("20401 no ad for p", "20401 no ad for b, sdk bid: no bid for b"), got);
    }

    @Test
    public void cachedAdapterIsPoppedLoadedAndAnswers() throws Exception {
        Ad ad = ad(150);
        Loader l = new Loader();
        // Before any adapter is loaded, the getters return empty strings and 0.
        assertEquals("", l.getAdInfo().advId);
        assertEquals(0, l.getEcpm());
        assertEquals("", l.getReqId());
        assertEquals("", l.getMaterialJson());
        // Pushed through one Loader and popped by the new Loader in request, so the cache is not
        // tied to a single loader instance.
        l.pushCacheAdapter(PLACE_CACHE, "c", Long.MAX_VALUE, singletonList(ad));
        l = request("c", new AdPlace());
        AdSource s = ad.getAdSource();
        assertTrue(s.isPopCacheAd);
        // Popping raised the bid floor from 10 to the ad's price, 150.
        assertEquals(150, s.bidfloor);
        // A popped adapter is no longer marked cached.
        assertFalse(ad.isCache());
        // handle has not run yet, because loading is posted to the main looper.
        assertNull(ad.loaded);
        // Waits 20 ms so the reported elapsed time is at least 20.
        Thread.sleep(20);
        // Runs the posted load.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("c Activity", ad.loaded);
        assertSame(ad, l.getValidAdapterOrNull());
        assertEquals("tag", l.getAdInfo().tagId);
        assertEquals(150, l.getEcpm());
        assertEquals("r", l.getReqId());
        assertEquals("{m}", l.getMaterialJson());
        l.reportFullAd(s);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("YdSDK-Report");
        assertEquals(1, logs.size());
        // Elapsed milliseconds are read from the log text after "tkval:" and must be between 20
        // and 10000.
        long ms = Long.parseLong(logs.get(0).msg.replaceAll(".*tkval:", ""));
        assertTrue(ms >= 20 && ms < 10000);

        Ad free = ad(0);
        l.pushCacheAdapter(SHARE_CACHE, "c", Long.MAX_VALUE, singletonList(free));
        // Pushed under key "c" but popped under "x", which the test shows works for SHARE_CACHE.
        assertSame(free, l.popCacheAdapter(SHARE_CACHE, "x", 0));
        assertTrue(free.getAdSource().isPopCacheAd);
        // With price 0 the floor stays at 10, whereas price 150 raised it to 150.
        assertEquals(10, free.getAdSource().bidfloor);
    }

    @Test
    public void preloadWithoutPlaceOrCallbackDoesNothing() {
        Loader l = new Loader();
        AdPlace place = new AdPlace();
        place.is_bidding = true;
        l.preload(null, () -> got.add("done"));
        l.preload(place, null);
        // A null place or a null callback gives no callback at all.
        assertTrue(got.isEmpty());
        l.preload(place, () -> got.add("done"));
        // With both present, the callback has already run once by the time preload returns.
        assertEquals(asList("done"), got);
    }
}
