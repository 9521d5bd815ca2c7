package com.melnetor.util;

import android.content.Context;

/**
 * Runs the first-run move of bundled resources into app storage on a worker thread, and lets
 * screens that read those resources wait until it is done.
 */
public class MoveResHelper {

    private static MoveResHelper sInstance;

    private final Object mLock = new Object();
    private boolean mRunning = false;

    private MoveResHelper(Context context) {
    }

    public static synchronized MoveResHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MoveResHelper(context);
        }
        return sInstance;
    }

    /** Runs the move work on a new thread; waiters are released when it ends. */
    public void startMoveTask(final Runnable work) {
        synchronized (mLock) {
            mRunning = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    work.run();
                } finally {
                    synchronized (mLock) {
                        mRunning = false;
                        mLock.notifyAll();
                    }
                }
            }
        }, "MoveRes").start();
    }

    public boolean isMoveTaskRunnig() {
        synchronized (mLock) {
            return mRunning;
        }
    }

    public void waitForMoveWorkDone() throws InterruptedException {
        synchronized (mLock) {
            while (mRunning) {
                mLock.wait();
            }
        }
    }
}
