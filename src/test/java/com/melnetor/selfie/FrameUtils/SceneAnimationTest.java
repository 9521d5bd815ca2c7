/*
 * Checks that stopping a frame animation and starting it again at once leaves exactly one playback
 * thread. The check counts live threads named "SceneAnimationThread", and the count returns to
 * zero after a final stop.
 */
package com.melnetor.selfie.FrameUtils;

import android.content.Context;
import android.widget.ImageView;

import com.melnetor.selfie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class SceneAnimationTest {

    @Test
    public void aStartRightAfterAStopLeavesOnePlaybackThread() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ImageView view = new ImageView(context);
        // The animation gets two frames, shown 300 ms apart, on a plain ImageView.
        SceneAnimation animation = new SceneAnimation(context, view,
                new int[]{R.drawable.watermark_1, R.drawable.watermark_2}, 300);
        animation.setIsStop(false);
        // The wait for the first drawable shows the first thread is running before it is stopped.
        LocalServer.await(() -> view.getDrawable() != null);   // the first frame is up
        animation.setIsStop(true);
        animation.setIsStop(false);   // within the first thread's frame pause

        // Only one thread may remain. Both the restart's thread and the stopped one still alive
        // would make the count 2.
        LocalServer.await(() -> playbackThreads() == 1);
        animation.setIsStop(true);
        LocalServer.await(() -> playbackThreads() == 0);
    }

    private static int playbackThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && "SceneAnimationThread".equals(t.getName())) n++;
        }
        return n;
    }
}
