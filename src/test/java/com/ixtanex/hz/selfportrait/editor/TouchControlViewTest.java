/*
 * Feeds TouchControlView a down, one move and an up event per swipe and records the step counts
 * its listener receives.
 */
package com.ixtanex.hz.selfportrait.editor;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TouchControlViewTest {

    /**
     * Holds each onChangeFilter argument in the order the calls arrive.
     */
    private final List<Integer> steps = new ArrayList<>();

    /**
     * Every swipe starts at y 100 and jumps to its end point in a single move 50 ms after the
     * down, then lifts at that same point 50 ms later.
     */
    private void swipe(TouchControlView view, float fromX, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** Left swipe = next filter, right swipe = previous; a short or mostly vertical move changes nothing. */
    @Test
    public void horizontalSwipesStepThroughFilters() {
        TouchControlView view = new TouchControlView(RuntimeEnvironment.getApplication());
        view.setTouchControlListener(new TouchControlView.TouchControlListener() {
            @Override public void onTouchCapture() { }
            @Override public void onTouchDown() { }
            @Override public void onChangeFilter(int switchSteps) { steps.add(switchSteps); }
        });
        // 200 px to the left with no vertical change gives a step of 1.
        swipe(view, 300, 100, 100);
        // 200 px to the right with 10 px of vertical drift still counts and gives -1.
        swipe(view, 100, 300, 110);
        // A 10 px move is too short and is ignored.
        swipe(view, 100, 110, 100);
        // 60 px across but 300 px down is mostly vertical and is ignored.
        swipe(view, 100, 160, 400);
        assertEquals(List.of(1, -1), steps);
    }
}
