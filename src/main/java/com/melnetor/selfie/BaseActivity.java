package com.melnetor.selfie;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens: the shared AppConfig, a main-thread handler whose messages arrive in
 * handleMessage, and starting or finishing without the window animation.
 */
public class BaseActivity extends FragmentActivity {
    protected AppConfig mConfig = AppConfig.getInstance();

    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BaseActivity.this.handleMessage(msg);
        }
    };

    /** Messages sent to mHandler; subclasses override and call super. */
    protected void handleMessage(Message msg) {
    }

    /** Started for a result (request 0), so that the share page's follow-ups come back here. */
    public void startActivityWithoutAnim(Intent intent) {
        startActivityForResult(intent, 0);
        overridePendingTransition(0, 0);
    }

    public void finishWithoutAnim() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // Delayed posts must not reach a destroyed screen.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
