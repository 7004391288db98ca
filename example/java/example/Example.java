/*
 * Runs one Robolectric test that builds a resumed Activity, initializes utilcode and the UTS
 * runtime with it, then calls uni-app modules, UTS plug-ins and libraries in turn, printing each
 * input with what came back. Answers that arrive later print through the UniJSCallback objects
 * made by answer. Work posted to the main looper runs only when idle drains it, so the test idles
 * before it reads a dialog's state or the loader's eCPM. The last block wires a Loader, a cached
 * TemplateAdapter and a registered placement together, so one request runs the load path to its
 * failure callback. main lets the same test run as a plain program.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.Utils;
import com.briretor.compat.ApiCompat;
import com.fl.saas.base.adapter.MixNativeHandler;
import com.fl.saas.base.base.AdapterAPI;
import com.fl.saas.base.cache.AdCacheManager;
import com.fl.saas.base.inner.template.InnerNativeTemplateAdapter;
import com.fl.saas.base.manager.api.ManagerLoader;
import com.fl.saas.base.manager.loader.BaseLoader;
import com.fl.saas.base.rest.ConfigHelper;
import com.fl.saas.common.pojo.InnerNativePoJo;
import com.fl.saas.common.saas.bean.AdPlace;
import com.fl.saas.common.saas.bean.AdSource;
import com.fl.saas.common.util.ReflectUtils;
import com.fl.saas.common.util.feature.Optional;
import com.fl.saas.config.exception.YdError;
import com.obronix.plugin.request.RequestModule;
import com.sylelix.uni.audio.AudioModule;
import com.sylelix.uni.audio.RecordModule;
import com.ta.utdid2.prefs.DualPreferences;
import com.wang.dialoganim.DialogHelper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.uniplugin.TestModule;
import io.dcloud.uts.UTSAndroid;
import kotlin.Unit;
import uts.sdk.modules.XFAudioFocusUTS.AudioFoucusOptions;
import uts.sdk.modules.XFAudioFocusUTS.IndexKt;
import uts.sdk.modules.androidLoadingdialoig.AppLoadingDialogByJs;
import uts.sdk.modules.wrsUtsCommonutils.UTSDeviceUtilsByJs;

/**
 * Plays the hosts' part under Robolectric: uni-app creates each module with an Activity context
 * and calls it, the UTS runtime calls one function or class of each plug-in, and each library gets
 * one call. Every call prints its input and the answer that came back.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * Runs the test class through JUnitCore and prints each failure's stack trace. It exits with 0
     * when every test passed and 1 otherwise, so a calling script can read the outcome.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Example.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Prints one line, the call and then its answer; string concatenation prints a null answer as
     * null instead of throwing.
     */
    private static void print(String call, Object answer) {
        System.out.println(call + " -> " + answer);
    }

    /**
     * Both entry points print the same way, so a callback reached through invokeAndKeepAlive
     * prints one line for each call it gets, however many there are.
     */
    private static UniJSCallback answer(String call) {
        return new UniJSCallback() {
            public void invoke(Object data) {
                print(call, data);
            }

            public void invokeAndKeepAlive(Object data) {
                print(call, data);
            }
        };
    }

    /**
     * Sets the module's UniSDKInstance before any of its methods is called, and returns the same
     * module so the call can be chained.
     */
    private static <T extends UniModule> T module(T module, Activity activity) {
        module.mUniSDKInstance = new UniSDKInstance(activity);
        return module;
    }

    /**
     * Runs every task queued on the main looper until the queue is empty, so work a call posted
     * there has happened before its result is printed.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume before anything uses it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The app's start-up: utilcode's init, and the UTS runtime's current activity.
        Utils.init(activity.getApplication());
        UTSAndroid.INSTANCE.init(activity);

        // uni-app modules
        module(new AudioModule(), activity).getPlayStatus(answer("AudioModule.getPlayStatus()"));
        JSONObject record = new JSONObject();
        // The record options carry only saveDir, a subdirectory of the cache directory; the JSON
        // is also printed as part of the call's label.
        record.put("saveDir", activity.getCacheDir() + "/record");
        module(new RecordModule(), activity).start(record, answer("RecordModule.start(" + record + ")"));
        RequestModule request = module(new RequestModule(), activity);
        // The download options name the file and place it in the cache directory; startDownload
        // gets two callbacks, the first for progress and the second for the outcome.
        JSONObject download = new JSONObject();
        download.put("fileName", "a.txt");
        download.put("filePath", activity.getCacheDir().getPath());
        request.startDownload(download, answer("RequestModule.startDownload progress"),
                answer("RequestModule.startDownload(" + download + ")"));
        print("RequestModule.getDownloadTasker()", request.getDownloadTasker());
        print("TestModule.testSyncFunc()", module(new TestModule(), activity).testSyncFunc());

        // UTS plug-ins
        IndexKt.addAudioFoucus(new AudioFoucusOptions(
                res -> { print("addAudioFoucus success", ReflectUtils.getFieldValue(res, "focusName")); return Unit.INSTANCE; },
                res -> { print("addAudioFoucus fail", res); return Unit.INSTANCE; },
                null));
        print("UTSDeviceUtilsByJs.getDeviceIDByJs()", UTSDeviceUtilsByJs.Companion.getDeviceIDByJs());
        AppLoadingDialogByJs loading = new AppLoadingDialogByJs(true, false);
        loading.showByJs();
        // isShowing is read only after idle, so the answer includes any showing work that showByJs
        // posted to the main looper.
        idle();
        print("AppLoadingDialogByJs(true, false).showByJs(); isShowing", loading.getDialog().isShowing());
        print("AppLoadingDialogByJs.convertHtmlPxToAndroidPxByJs(20)", loading.convertHtmlPxToAndroidPxByJs(20));

        // libraries
        print("DialogHelper.MyDialog.convertHtmlPxToAndroidPx(50)",
                new DialogHelper.MyDialog(activity).convertHtmlPxToAndroidPx(50));
        print("ApiCompat.areAnimatorsEnabled()", ApiCompat.areAnimatorsEnabled());
        print("ReflectUtils.getFieldRecursionValue(activity, mApplication, mBase)",
                ReflectUtils.getFieldRecursionValue(activity, "mApplication", "mBase"));
        DualPreferences prefs = new DualPreferences(activity, "example", "prefs", false, false);
        prefs.putString("name", "value");
        prefs.commit();
        print("DualPreferences putString(name, value), commit, getString(name)", prefs.getString("name"));
        // The class is loaded by name and the method is found by its signature; invoking it with a
        // null receiver only works because getVideoCacheDir is static.
        Method videoCacheDir = Class.forName("com.dalrilor.ad.internal.cache.VideoCacheDirs")
                .getMethod("getVideoCacheDir", Context.class);
        // setAccessible lets the call go through even when the method is not public.
        videoCacheDir.setAccessible(true);
        print("VideoCacheDirs.getVideoCacheDir(activity)", videoCacheDir.invoke(null, activity));
        NativeAd nativeAd = new NativeAd();
        // vg starts as a child of a LinearLayout while container is detached, so the output shows
        // whether handleBindView put container in vg's place and moved vg into it; indexOfChild
        // gives -1 when container is not a child of parent.
        LinearLayout parent = new LinearLayout(activity);
        FrameLayout vg = new FrameLayout(activity);
        parent.addView(vg);
        FrameLayout container = new FrameLayout(activity);
        nativeAd.bind(activity, vg, container);
        print("InnerNativePoJo.handleBindView(vg in a LinearLayout); container's index, vg's parent is container",
                parent.indexOfChild(container) + ", " + (vg.getParent() == container));
        // The quotes make an empty material string visible in the output.
        print("InnerNativePoJo.getMaterialJson()", "\"" + nativeAd.getMaterialJson() + "\"");

        // The loader serves a placement from the template adapter cached for it; the ad network's
        // handler (the example's own) answers that it has no ad.
        AdPlace place = new AdPlace();
        // The config is registered under the same key that is pushed to the cache and then
        // requested below.
        ConfigHelper.getInstance().setAdPlace("example-place", place);
        Loader loader = new Loader(activity);
        AdSource source = new AdSource();
        source.mTagid = "example-tag";
        TemplateAdapter adapter = new TemplateAdapter();
        adapter.setAdSource(source);
        // Long.MAX_VALUE as the valid-until time is not before any start time a request could use,
        // so the cached adapter cannot count as expired.
        loader.pushCacheAdapter(AdCacheManager.CacheType.PLACE_CACHE, "example-place", Long.MAX_VALUE,
                Collections.<AdapterAPI>singletonList(adapter));
        loader.request("example-place");
        // Idle first, so any callbacks the request posted to the main looper have run before the
        // eCPM is read.
        idle();
        print("BaseLoader.getEcpm()", loader.getEcpm());
    }

    /**
     * Exposes the inherited handleBindView through bind. The other view methods do nothing and
     * getAdView gives null, because only view binding and the material are exercised.
     */
    static class NativeAd extends InnerNativePoJo {
        void bind(Context context, ViewGroup vg, ViewGroup container) {
            handleBindView(context, vg, container);
        }

        public android.view.View getAdView() {
            return null;
        }

        public void render() {
        }

        public void bindClickViews(List<android.view.View> views) {
        }

        public void bindViewGroup(ViewGroup vg) {
        }
    }

    /**
     * Its manager supplies the activity as the context and prints both kinds of failure with their
     * code and message.
     */
    static class Loader extends BaseLoader<AdapterAPI> {
        Loader(Activity activity) {
            super(new ManagerLoader<AdapterAPI>() {
                public Optional<Context> getContextOpt() {
                    return Optional.ofNullable(activity);
                }

                // The adapter comes back as it is, so the loader works with the cached
                // TemplateAdapter itself.
                public AdapterAPI bindAdapter(AdapterAPI adapterAPI) {
                    return adapterAPI;
                }

                public boolean isFailedCallBack() {
                    return false;
                }

                public void onAdFailed(YdError ydError) {
                    print("ManagerLoader.onAdFailed", ydError.getCode() + " " + ydError.getMsg());
                }

                public void onLoadFailed(YdError ydError) {
                    print("BaseLoader.request(example-place) -> ManagerLoader.onLoadFailed",
                            ydError.getCode() + " " + ydError.getMsg());
                }
            }, 5);
        }

        /**
         * Left empty, so any SDK bid handler passed here is ignored.
         */
        protected void handleSDKBidAd(AdSource adSource, Object handler) {
        }
    }

    /**
     * The handler it hands out ignores every setting except the listener, and fails every load
     * with code 40000.
     */
    static class TemplateAdapter extends InnerNativeTemplateAdapter {
        public MixNativeHandler loadNativeHandler() {
            return new MixNativeHandler() {
                private com.fl.saas.api.mixNative.NativeLoadListener listener;

                public MixNativeHandler setContext(Context context) {
                    return this;
                }

                public MixNativeHandler setAdId(String appId, String posId) {
                    return this;
                }

                public MixNativeHandler setAdSource(AdSource adSource) {
                    return this;
                }

                public MixNativeHandler setAdParams(com.fl.saas.api.AdParams adParams) {
                    return this;
                }

                public MixNativeHandler setLoadListener(com.fl.saas.api.mixNative.NativeLoadListener listener) {
                    // Kept for load, which calls it; calling load before setLoadListener would
                    // throw NullPointerException.
                    this.listener = listener;
                    return this;
                }

                public void setAdStyle(com.fl.saas.base.innterNative.NativeStyle style) {
                }

                public void init() {
                }

                public void load(Activity activity) {
                    // The failure is reported right away on the calling thread, not posted.
                    listener.onAdFailed(new YdError(40000, "the example's ad network has no ad"));
                }

                public void destroy() {
                }
            };
        }
    }
}
