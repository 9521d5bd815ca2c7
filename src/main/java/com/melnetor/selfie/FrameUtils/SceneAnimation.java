/*
 * Plays a looping frame animation on an ImageView. A background thread walks the frame resource
 * ids, decodes each frame on first use into a cache list, posts it to a Handler that sets it on
 * the view, then sleeps for the frame duration. setIsStop(false) starts playback and
 * setIsStop(true) halts it, clears the view and recycles the cache. The playback thread and the
 * stop path share the cache list's lock, which also guards the frame counter.
 */
package com.melnetor.selfie.FrameUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.melnetor.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class SceneAnimation {
    private Context mContext = null;
    private ImageView mImageView = null;

    /**
     * Volatile so that a stop set on the caller's thread is seen by the playback thread.
     */
    private volatile boolean mIsStop = false;
    /** The playback thread of the latest start; an older one ends at its next frame. */
    private volatile Thread mThread = null;
    /**
     * Frame cache indexed by frame number and filled during the first pass; reads and writes
     * happen only while holding its own lock.
     */
    private List<Bitmap> mListBmps = new ArrayList<Bitmap>();
    /**
     * Delay between frames in milliseconds, passed to Thread.sleep.
     */
    private int mDuration = 0;
    private int[] mFrameRess = null;
    private int mFrameNo = 0;
    /**
     * A no-argument Handler binds to the looper of the thread that builds this object, so the
     * bitmap is set on the view from that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bitmap bmp = (Bitmap) msg.obj;
            // A frame posted just before a stop can arrive after its bitmap was recycled, so it is
            // dropped.
            if( bmp != null && !bmp.isRecycled() && mImageView != null )
                mImageView.setImageBitmap(bmp);
        }
    };

    public SceneAnimation(Context context, ImageView imageView, int[] frameRess, int duration) {
        mContext = context;
        mImageView = imageView;
        mFrameRess = frameRess;
        mDuration = duration;
    }

    private void playConstant() {
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap;
                while (!mIsStop) {
                    synchronized (mListBmps) {
                        // A stop, or a later start's thread, ends this one.
                        if( mIsStop || mThread != Thread.currentThread() )
                            break;
                        bitmap = null;
                        // With three frames, the first pass finds an empty or shorter cache and
                        // decodes each frame; after that, frame 0 is read from the cache.
                        if( mFrameNo < mListBmps.size() )
                            bitmap = mListBmps.get(mFrameNo);
                        if( bitmap == null ) {
                            // Decoding runs here on the playback thread, not on the view's thread.
                            bitmap = BitmapUtil.decodeResourceUse565(mContext.getResources(), mFrameRess[mFrameNo]);
                            mListBmps.add(mFrameNo, bitmap);
                        }

                        Message msg = new Message();
                        msg.obj = bitmap;
                        mHandler.sendMessage(msg);

                        // Wraps around: with three frames, frame 2 is followed by (2 + 1) % 3 = 0.
                        mFrameNo = ( mFrameNo + 1 ) % mFrameRess.length;
                    }
                    try {
                        // The sleep is outside the lock, so a stop can take the lock and recycle
                        // the cache during the wait.
                        Thread.sleep(mDuration);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "SceneAnimationThread");
        mThread.start();
    }

    /**
     * Stopping clears the view, resets to frame 0 and recycles every cached bitmap; each false
     * call starts another playback thread, which replaces any earlier one.
     */
    public void setIsStop(boolean isStop) {
        // Set before recycling, so the playback thread exits at its next check under the lock.
        mIsStop = isStop;
        if( mIsStop ) {
            // The view is cleared first so that it never draws a bitmap recycled below.
            mImageView.setImageBitmap(null);
            synchronized (mListBmps) {
                mFrameNo = 0;
                for( int i = 0;  i < mListBmps.size(); i++) {
                    Bitmap bitmap = mListBmps.get(i);
                    if( bitmap != null && !bitmap.isRecycled() )
                        bitmap.recycle();
                }
                mListBmps.clear();
            }
        } else {
            playConstant();
        }
    }
}
