package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

/** Stand-in for Firebase Performance Monitoring (not served): traces only log. */
public class FirebasePerformance {
    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public Trace newTrace(String name) {
        return new Trace(name);
    }
}
