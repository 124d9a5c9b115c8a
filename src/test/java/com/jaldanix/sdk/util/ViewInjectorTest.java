package com.jaldanix.sdk.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;

import com.jaldanix.sdk.annotation.Marked;
import com.jaldanix.sdk.annotation.Tag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewInjectorTest {

    static class Top {
        @Tag(name = "top_view", value = "id")
        private View topView;
    }

    @Marked
    static class Base extends Top {
        @Tag(name = "base_view", value = "id")
        private View baseView;
    }

    static class Middle extends Base {
        @Tag(name = "middle_view", value = "id")
        private View middleView;
    }

    static class Leaf extends Middle {
        @Tag(name = "leaf_view", value = "id")
        private View leafView;
    }

    private static final List<String> NAMES = Arrays.asList("top_view", "base_view", "middle_view", "leaf_view");

    private FrameLayout root;

    /** A root whose resources resolve the four names above to the ids of its four children. */
    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        Resources base = app.getResources();
        final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String defType, String defPackage) {
                return "id".equals(defType) ? NAMES.indexOf(name) + 1 : 0;
            }
        };
        Context context = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
        root = new FrameLayout(context);
        for (int i = 0; i < NAMES.size(); i++) {
            View child = new View(context);
            child.setId(i + 1);
            root.addView(child);
        }
    }

    @Test
    public void injectViewsFillsTheClassAndDepthCountsClassesUp() {
        Leaf leaf = new Leaf();
        ViewInjector.injectViews(leaf, root);
        assertSame(root.findViewById(4), leaf.leafView);
        assertNull(((Middle) leaf).middleView);

        Leaf deeper = new Leaf();
        ViewInjector.injectViewsToDepth(deeper, root, 2);
        assertNotNull(deeper.leafView);
        assertSame(root.findViewById(3), ((Middle) deeper).middleView);
        assertNull(((Base) deeper).baseView);
    }

    @Test
    public void injectViewsToBaseStopsAtTheMarkedClass() {
        Leaf leaf = new Leaf();
        ViewInjector.injectViewsToBase(leaf, root);
        assertNotNull(leaf.leafView);
        assertNotNull(((Middle) leaf).middleView);
        assertSame(root.findViewById(2), ((Base) leaf).baseView);
        assertNull(((Top) leaf).topView);
    }
}
