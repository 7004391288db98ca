/*
 * Checks how InnerNativePoJo.handleBindView wraps an ad view group in a container box, and the
 * default values of its media-info members, using a minimal subclass under Robolectric. When the
 * group has a parent, the box takes the group's slot and layout params, and the group moves inside
 * the box. When the group has no parent, its children move into a fresh view of the group's own
 * class inside the box, and the box becomes the group's only child.
 */
package com.fl.saas.common.pojo;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InnerNativePoJoTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Concrete subclass whose four view methods do nothing, so only the base class's own logic
     * runs.
     */
    static class Ad extends InnerNativePoJo {
        public View getAdView() { return null; }
        public void render() {}
        public void bindClickViews(List<View> views) {}
        public void bindViewGroup(ViewGroup vg) {}
    }

    @Test
    public void containerTakesVgsPlaceInItsParent() {
        LinearLayout parent = new LinearLayout(ctx);
        FrameLayout vg = new FrameLayout(ctx), box = new FrameLayout(ctx);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 20);
        // Siblings on both sides put vg at index 1, so the box must land in that exact slot. A
        // child count still at 3 shows that vg left the parent rather than staying beside the box.
        parent.addView(new View(ctx));
        parent.addView(vg, lp);
        parent.addView(new View(ctx));
        new Ad().handleBindView(ctx, vg, box);
        assertEquals(3, parent.getChildCount());
        assertSame(box, parent.getChildAt(1));
        assertSame(lp, box.getLayoutParams());
        assertSame(box, vg.getParent());
    }

    @Test
    public void withoutParentChildrenMoveIntoNewViewOfVgsClass() {
        LinearLayout vg = new LinearLayout(ctx);
        // Orientation and gravity are set here so the rebuilt inner layout can be checked for
        // carrying them over.
        vg.setOrientation(LinearLayout.VERTICAL);
        vg.setGravity(Gravity.CENTER);
        FrameLayout box = new FrameLayout(ctx);
        View a = new View(ctx), b = new View(ctx);
        vg.addView(a);
        vg.addView(b);
        new Ad().handleBindView(ctx, vg, box);
        assertEquals(1, vg.getChildCount());
        assertSame(box, vg.getChildAt(0));
        ViewGroup inner = (ViewGroup) box.getChildAt(0);
        assertEquals(LinearLayout.class, inner.getClass());
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) inner).getOrientation());
        assertEquals(Gravity.CENTER, ((LinearLayout) inner).getGravity());
        assertSame(a, inner.getChildAt(0));
        assertSame(b, inner.getChildAt(1));
    }

    @Test
    public void mediaExtraInfoDefaults() {
        Ad ad = new Ad();
        assertEquals("", ad.getMaterialJson());
        assertEquals("", ad.getAdInfo().advId);
        ad.biddingResultUpload(true, 120, 2);
        // ShadowLog captures android.util.Log output; the first entry under this tag must contain
        // the 120 passed above.
        assertTrue(ShadowLog.getLogsForTag("YdSDK-MediaExtraInfo").get(0).msg.contains("winEcpm:120"));
    }
}
