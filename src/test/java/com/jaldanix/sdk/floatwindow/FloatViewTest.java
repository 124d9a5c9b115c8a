/*
 * Drags the float logo from near the left edge to three quarters of the screen width and checks
 * that it docks at the right edge. Touches go to the root view of the logo's view group. The main
 * looper is advanced by hand so that the posted docking steps run. Each test builds a fresh view
 * and destroys it afterwards, so no window carries over.
 */
package com.jaldanix.sdk.floatwindow;

import com.jaldanix.sdk.SdkTestSupport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {

    private FloatView floatView;
    private long downTime;

    @Before
    public void setUp() throws Exception {
        // reset returns the context the view is built on; showFloatView must run before any touch,
        // since touches go to its view group.
        floatView = new FloatView(SdkTestSupport.reset(), AbstractFloatView.Direction.LEFT, 0.5f, true, null);
        floatView.showFloatView();
    }

    @After
    public void tearDown() {
        floatView.destroyView();
    }

    /**
     * downTime is kept across calls, so the move and up events carry the down event's time as one
     * gesture does.
     */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        floatView.getFloatViewGroup().getRootView().dispatchTouchEvent(MotionEvent.obtain(downTime, now, action, x, y, 0));
    }

    private void idle(long millis) {
        // Runs every main-looper task that falls due within the given time, which plays the
        // docking animation through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void logoDroppedPastTheMiddleDocksAtTheRightEdge() {
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // With a 1080-pixel-wide screen the finger moves to 10 + 810 = 820, well past the middle
        // at 540, so the right edge is the nearer one.
        touch(MotionEvent.ACTION_MOVE, 10 + floatView.mScreenWidth * 3 / 4, 10);
        touch(MotionEvent.ACTION_UP, 10 + floatView.mScreenWidth * 3 / 4, 10);
        idle(1000);

        assertEquals(AbstractFloatView.Direction.RIGHT, FloatWindowManager.getInstance().getDirection());
        // Docked on the right, the current x is at or past the screen width, and the window's
        // layout x must equal it.
        assertTrue(floatView.mCurrentX >= floatView.mScreenWidth);
        assertEquals(floatView.mCurrentX, floatView.getFloatViewGroup().getLayoutParams().x);
    }
}
