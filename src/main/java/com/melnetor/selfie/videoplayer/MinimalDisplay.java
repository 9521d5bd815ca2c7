/*
 * Holds the current player and gives it the view's surface whenever one exists: at once in attach
 * if the surface is valid, otherwise in surfaceCreated; surfaceDestroyed takes it back.
 */
package com.melnetor.selfie.videoplayer;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/** Shows an MPlayer's video on a SurfaceView, following the surface as it comes and goes. */
public class MinimalDisplay implements SurfaceHolder.Callback {
    private final SurfaceView mView;
    private MediaPlayer mPlayer;

    public MinimalDisplay(SurfaceView view) {
        mView = view;
        view.getHolder().addCallback(this);
    }

    /** Null detaches. */
    void attach(MediaPlayer player) {
        mPlayer = player;
        // An invalid surface is skipped here; surfaceCreated sets it when it arrives.
        if (player != null && mView.getHolder().getSurface().isValid()) {
            player.setDisplay(mView.getHolder());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mPlayer != null) {
            mPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mPlayer != null) {
            // Unbinds the player so it does not keep rendering to a surface that is gone.
            mPlayer.setDisplay(null);
        }
    }
}
