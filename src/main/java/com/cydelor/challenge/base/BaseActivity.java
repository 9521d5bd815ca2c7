package com.cydelor.challenge.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the challenge screens. onCreate runs the hooks in this order: setupWindow, reading the
 * launch parameters (bundleInfo), checkLaunchData (false finishes the screen), initContentView,
 * initViews, initPage, refreshTitleAndMenu. isForeground holds between onResume and onPause.
 */
public class BaseActivity<T extends BaseActivityInfo> extends FragmentActivity {
    protected T bundleInfo;
    protected boolean isForeground;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        bundleInfo = (T) getIntent().getSerializableExtra(ActivityManager.KEY_BUNDLE_INFO);
        if (!checkLaunchData()) {
            finish();
            return;
        }
        initContentView();
        initViews();
        initPage();
        refreshTitleAndMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    protected void setupWindow() {
    }

    /** False when the screen cannot run with what it was started with: it is then finished. */
    protected boolean checkLaunchData() {
        return true;
    }

    protected void initContentView() {
    }

    protected void initViews() {
    }

    protected void initPage() {
    }

    protected void refreshTitleAndMenu() {
    }

    protected void refreshMessageState() {
    }
}
