/*
 * Tests InnerNativeTemplateAdapter with a fake handler H, a fake ad Ad and a subclass A that
 * writes each callback into the shared ev list. It covers three cases: an express ad placed in a
 * NativeAdView with its events forwarded, rejected ads and handler failure reported through
 * disposeError, and destroy being held back while the adapter is cached.
 */
package com.fl.saas.base.inner.template;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.fl.saas.api.AdParams;
import com.fl.saas.api.mixNative.*;
import com.fl.saas.base.adapter.MixNativeHandler;
import com.fl.saas.base.innterNative.NativeStyle;
import com.fl.saas.base.interfaces.AdChangeCacheData;
import com.fl.saas.base.manager.loader.AdViewManager;
import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.config.exception.YdError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InnerNativeTemplateAdapterTest {
    /**
     * Event log shared by H, Ad and A. Tests compare it in order.
     */
    private final List<String> ev = new ArrayList<>();
    /**
     * One handler serves every load in a test, so each load replaces h.l with that adapter's
     * listener.
     */
    private final H h = new H();
    private List<View> loaded;

    /**
     * Setters return the handler itself for chaining. calls records the style and whether load
     * received an activity.
     */
    class H implements MixNativeHandler {
        NativeLoadListener l;
        String calls = "";
        public MixNativeHandler setContext(Context c) { return this; }
        public MixNativeHandler setAdId(String a, String p) { return this; }
        public MixNativeHandler setAdSource(AdSource s) { return this; }
        public MixNativeHandler setAdParams(AdParams p) { return this; }
        public MixNativeHandler setLoadListener(NativeLoadListener l) { this.l = l; return this; }
        public void setAdStyle(NativeStyle s) { calls += s; }
        public void init() {}
        public void load(Activity a) { calls += " load " + (a != null); }
        public void destroy() { ev.add("handler destroy"); }
    }

    /**
     * The test controls express and media, and the captured listener lets it fire ad events
     * directly.
     */
    class Ad implements NativeAd, AdChangeCacheData {
        boolean express = true;
        View media;
        NativeEventListener l;
        public void setNativeEventListener(NativeEventListener l) { this.l = l; }
        public boolean isNativeExpress() { return express; }
        public NativeMaterial getAdMaterial() { return () -> media; }
        public void renderAdContainer(NativeAdView v, View c) {}
        public void prepare(NativePrepareInfo i) {}
        public int getECPM() { return 0; }
        public void destroy() { ev.add("ad destroy"); }
        public void setCacheData(String k, AdSource s) { ev.add("cache " + k); }
    }

    /**
     * Always hands back h. The event hooks record into ev, and onLoadedEvent stores the loaded
     * views.
     */
    class A extends InnerNativeTemplateAdapter {
        public MixNativeHandler loadNativeHandler() { return h; }
        protected void onLoadedEvent(List<View> v) { loaded = v; }
        protected void disposeError(YdError e) { ev.add(e.getCode() + " " + e.getMsg()); }
        protected void onAdFailed(YdError e) { ev.add("fail " + e.getMsg()); }
        protected void onShowEvent(int t) { ev.add("show"); }
        protected void onClickedEvent(int t) { ev.add("click"); }
        protected void onClosedEvent(View v) { ev.add("close"); }
    }

    private A load(Ad ad) {
        A a = new A();
        a.setAdSource(new AdSource());
        a.setContext(Robolectric.buildActivity(Activity.class).get()).setAdAdapter(new AdViewManager(null, 0));
        a.load();
        // Delivers the ad through the listener the adapter gave to h, just as a real handler
        // would.
        if (ad != null) h.l.onNativeAdLoaded(ad);
        return a;
    }

    private Ad ad(View media) {
        Ad ad = new Ad();
        ad.media = media;
        return ad;
    }

    @Test
    public void expressAdIsRenderedAndItsEventsForwarded() {
        Ad ad = ad(new View(RuntimeEnvironment.getApplication()));
        A a = load(ad);
        // The EXPRESS style is set before load, and load receives a non-null activity.
        assertEquals("EXPRESS load true", h.calls);
        assertEquals(1, loaded.size());
        NativeAdView box = (NativeAdView) loaded.get(0);
        // The ad's media view is placed inside the NativeAdView that is reported as loaded.
        assertSame(box, ad.media.getParent());
        assertSame(ad, a.getNativeAd());
        ad.l.onAdImpressed(box);
        // The second impression adds nothing, so ev holds a single "show".
        ad.l.onAdImpressed(box);
        ad.l.onAdClicked(box);
        ad.l.onAdClose(box);
        // An ad-level failure goes to onAdFailed, not to disposeError.
        ad.l.onAdFailed(box, YdError.create(1, "x"));
        assertEquals(asList("show", "click", "close", "fail x"), ev);
    }

    @Test
    public void rejectedAdsAndHandlerFailureEndInDisposeError() {
        Ad plain = ad(new View(RuntimeEnvironment.getApplication()));
        plain.express = false;
        load(plain);
        load(ad(null));
        // No ad is delivered here, so the handler failure below reaches the listener of this last
        // load.
        load(null);
        h.l.onAdFailed(YdError.create(3, "no fill"));
        // Both rejections use code 20405. The handler's own code 3 passes through unchanged.
        assertEquals(asList("20405 is not express ad", "20405 MediaView is empty", "3 no fill"), ev);
        // onLoadedEvent never ran in any of the three loads.
        assertNull(loaded);
    }

    @Test
    public void cacheDataAndDestroyUnlessCached() {
        A a = load(ad(null));
        // Cleared so only the events caused below are compared.
        ev.clear();
        a.setCacheData("k", null);
        a.setCache(true);
        // While cached, destroy records nothing. After setCache(false), the handler and then the
        // ad are destroyed.
        a.destroy();
        a.setCache(false);
        a.destroy();
        assertEquals(asList("cache k", "handler destroy", "ad destroy"), ev);
    }
}
