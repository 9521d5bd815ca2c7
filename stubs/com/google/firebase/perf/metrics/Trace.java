package com.google.firebase.perf.metrics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for a Firebase Performance trace: keeps its counters and logs them when stopped. */
public class Trace {
    private final String name;
    private final Map<String, Long> counters = new HashMap<>();

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        Log.v("Trace", "start " + name);
    }

    public void stop() {
        Log.v("Trace", "stop " + name + " " + counters);
    }

    public void incrementCounter(String counter) {
        incrementMetric(counter, 1);
    }

    /**
     * Counts whether or not the trace is running, whereas the SDK ignores increments before start
     * or after stop.
     */
    public void incrementMetric(String counter, long by) {
        Long value = counters.get(counter);
        counters.put(counter, value == null ? by : value + by);
    }

    public long getLongMetric(String counter) {
        Long value = counters.get(counter);
        return value == null ? 0 : value;
    }
}
