/*
 * Checks that the lifecycle callbacks record frame counts into an activity's performance trace
 * when it pauses. The test replaces the frame aggregator with one whose remove returns a fixed
 * table of frame durations. It registers the callbacks on the application and runs a plain
 * Activity through setup and pause.
 */
package com.melnetor.selfie;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.app.FrameMetricsAggregator;
import android.util.SparseIntArray;

import com.google.firebase.perf.metrics.Trace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleCallbacksImplTest {

    @Test
    public void pauseCountsFramesByTheirDuration() {
        // FrameMetricsAggregator hands back duration in ms -> number of frames.
        final SparseIntArray durations = new SparseIntArray();
        // The table holds 100 frames of 5 ms, 3 frames of 20 ms and 1 frame of 800 ms.
        durations.put(5, 100);
        durations.put(20, 3);
        durations.put(800, 1);
        ActivityLifecycleCallbacksImpl callbacks = new ActivityLifecycleCallbacksImpl();
        // The field is replaced before the callbacks are registered, so the pause sees this
        // aggregator. super.remove still runs before the fixed table is returned.
        callbacks.frameMetrics = new FrameMetricsAggregator() {
            @Override
            public SparseIntArray[] remove(Activity activity) {
                super.remove(activity);
                return new SparseIntArray[]{durations};
            }
        };
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(callbacks);

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // The trace is keyed by the activity's simple class name and exists after setup, before
        // pause.
        Trace trace = callbacks.activityTraces.get("Activity");
        controller.pause();

        // Only the 800 ms frame counts as frozen, and only the three 20 ms frames count as slow.
        // The total is 100+3+1=104.
        assertEquals(1, trace.getLongMetric("frozen_frames"));
        assertEquals(3, trace.getLongMetric("slow_frames"));
        assertEquals(104, trace.getLongMetric("total_frames"));
    }
}
