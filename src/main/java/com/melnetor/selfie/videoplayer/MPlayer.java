/*
 * Keeps three flags: mPrepared set by the background prepare, mPlayWanted set by play(), and
 * mPaused set by the screen; playback starts when all three allow it, whichever arrives last.
 * setSource releases any earlier player first, and onDestroy clears the first two flags but keeps
 * mPaused, so a source set while paused waits for onResume.
 */
package com.melnetor.selfie.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Plays one looping video (a path, a URL or a content/resource Uri) on a MinimalDisplay. The
 * video is prepared in the background and starts once play() was asked for; onPause/onResume
 * follow the screen, and onDestroy releases it (again and again if called so).
 */
public class MPlayer implements MediaPlayer.OnPreparedListener {
    private final Context mContext;
    private MinimalDisplay mDisplay;
    private MediaPlayer mPlayer;
    private boolean mPrepared;
    private boolean mPlayWanted;
    private boolean mPaused;

    public MPlayer(Context context) {
        // The application context outlives the screen, so the player does not hold the activity.
        mContext = context.getApplicationContext();
    }

    public void setDisplay(MinimalDisplay display) {
        mDisplay = display;
        display.attach(mPlayer);
    }

    public void setSource(String source) throws MPlayerException {
        // Drops any current player and its flags before opening another.
        onDestroy();
        if (TextUtils.isEmpty(source)) {
            throw new MPlayerException("no video source", null);
        }
        MediaPlayer player = new MediaPlayer();
        try {
            if (source.contains("://")) {
                player.setDataSource(mContext, Uri.parse(source));
            } else {
                player.setDataSource(source);
            }
            player.setLooping(true);
            player.setOnPreparedListener(this);
            player.prepareAsync();
        } catch (Exception e) {
            // On failure the new player is released and mPlayer stays null, so play() throws until
            // a good source is set.
            player.release();
            throw new MPlayerException("cannot open " + source, e);
        }
        mPlayer = player;
        if (mDisplay != null) {
            mDisplay.attach(player);
        }
    }

    public void play() throws MPlayerException {
        if (mPlayer == null) {
            throw new MPlayerException("no video set", null);
        }
        mPlayWanted = true;
        // Before prepare finishes only the wish is stored; onPrepared then starts playback.
        if (mPrepared && !mPaused) {
            mPlayer.start();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        if (mPlayWanted && !mPaused) {
            mp.start();
        }
    }

    public void onPause() {
        mPaused = true;
        if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void onResume() {
        mPaused = false;
        // Restarts only a video that play() asked for; one never played stays stopped.
        if (mPlayer != null && mPrepared && mPlayWanted) {
            mPlayer.start();
        }
    }

    public void onDestroy() {
        if (mPlayer != null) {
            if (mDisplay != null) {
                // Detached first so the display does not hand a released player to setDisplay on
                // its next surface callback.
                mDisplay.attach(null);
            }
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
        mPlayWanted = false;
    }
}
