/*
 * Reports each activity's resume and pause to StatApi and times every resumed-to-paused span with
 * a Firebase Performance trace named after the activity's simple class name. On resume it starts a
 * trace and adds the activity to a FrameMetricsAggregator. On pause it removes the activity's
 * frame histogram, adds its counts to the trace, stops the trace and drops it. The two callbacks
 * share activityTraces, keyed by simple class name, so a trace is stopped only if a resume for
 * that name came before the pause.
 */
package com.melnetor.selfie;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FrameMetricsAggregator;
import android.util.Log;
import android.util.SparseIntArray;

import com.melnetor.onevent.OnEventChangedOnCreate2OnResume;
import com.melnetor.stat.StatApi;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.HashMap;
import java.util.Map;

public class ActivityLifecycleCallbacksImpl implements Application.ActivityLifecycleCallbacks {
    /**
     * Holds only traces started on resume and not yet stopped on pause. A second resume under the
     * same class name replaces the stored entry.
     */
    Map<String, Trace> activityTraces = new HashMap<>();
    /**
     * Records frame durations for each activity from add on resume until remove on pause.
     */
    FrameMetricsAggregator frameMetrics = new FrameMetricsAggregator();
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        StatApi.onResume(activity);
        if(activity!=null) {
            OnEventChangedOnCreate2OnResume.onResume(activity.getApplicationContext());
        }
        Log.v("FirebasePerformance","startTrace:"+activity.getClass().getSimpleName());
        Trace trace = FirebasePerformance.getInstance().newTrace(activity.getClass().getSimpleName());
        trace.start();
        activityTraces.put(activity.getClass().getSimpleName(),trace);
        frameMetrics.add(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        StatApi.onPause(activity);
        // A pause with no started trace for this class name does nothing beyond StatApi.
        if(activityTraces.containsKey(activity.getClass().getSimpleName())) {
            Log.v("FirebasePerformance","stopTrace:"+activity.getClass().getSimpleName());
            Trace trace = activityTraces.get(activity.getClass().getSimpleName());
            // remove also ends recording for this activity. It returns one slot per metric type,
            // and slots not being tracked are null.
            SparseIntArray[] array = frameMetrics.remove(activity);
            if(array!=null) {
                for (SparseIntArray s :
                        array) {
                    if(s!=null) {
                        for (int i = 0; i < s.size(); i++) {
                            // Each entry is a duration in ms (key) and its frame count (value).
                            // Frames over 700 ms count as frozen, 17 to 700 ms as slow; all of
                            // them add to total_frames.
                            if (s.keyAt(i) > 700) {
                                trace.incrementMetric("frozen_frames", s.valueAt(i));
                            } else if (s.keyAt(i) > 16) {
                                trace.incrementMetric("slow_frames", s.valueAt(i));
                            }
                            // For example, (800, 2) adds 2 to frozen_frames, (20, 3) adds 3 to
                            // slow_frames, and (10, 5) adds only to total_frames; each of them
                            // also adds its count to total_frames.
                            trace.incrementMetric("total_frames", s.valueAt(i));
                        }
                    }
                }
            }
            trace.stop();
            // Every resume creates a new trace, so the stopped trace is removed rather than kept.
            activityTraces.remove(activity.getClass().getSimpleName());
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
