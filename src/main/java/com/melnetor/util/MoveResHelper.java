package com.melnetor.util;

import android.content.Context;

/**
 * Lets screens that read bundled resources wait for a first-run move of them into app storage.
 * This app reads its bundled resources from the assets in place, so no move is ever running.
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
