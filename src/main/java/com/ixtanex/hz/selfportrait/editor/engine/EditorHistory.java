package com.ixtanex.hz.selfportrait.editor.engine;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * The editor's undo history: copies of the photo after each confirmed edit, the newest last. The
 * host adds the photo as opened first. At most MAX_COUNT states are kept; the oldest go first.
 */
public class EditorHistory {

    public static final int MAX_COUNT = 5;

    private static EditorHistory sInstance;

    private final ArrayList<Bitmap> mStates = new ArrayList<>();
    private int mCurrent = -1;

    public static synchronized EditorHistory getInstance() {
        if (sInstance == null) {
            sInstance = new EditorHistory();
        }
        return sInstance;
    }

    /** Adds a copy of bmp as the current state; the states that redo would have reached are dropped. */
    public synchronized void addHistory(Bitmap bmp) {
        while (mStates.size() > mCurrent + 1) {
            mStates.remove(mStates.size() - 1);
        }
        mStates.add(bmp.copy(Bitmap.Config.ARGB_8888, false));
        if (mStates.size() > MAX_COUNT) {
            mStates.remove(0);
        }
        mCurrent = mStates.size() - 1;
    }

    public synchronized boolean canUndo() {
        return mCurrent > 0;
    }

    public synchronized boolean canRedo() {
        return mCurrent < mStates.size() - 1;
    }

    /** Steps back and returns the state now current (load a copy of it), or null if there is none. */
    public synchronized Bitmap undo() {
        return canUndo() ? mStates.get(--mCurrent) : null;
    }

    /** Steps forward again and returns the state now current, or null if there is none. */
    public synchronized Bitmap redo() {
        return canRedo() ? mStates.get(++mCurrent) : null;
    }

    public synchronized void clear() {
        mStates.clear();
        mCurrent = -1;
    }
}
