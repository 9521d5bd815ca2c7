package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Stand-in for Facebook Audience Network's AdChoicesView (the served AAR does not pass the test
 * JVM's verifier, see AdSettings): an empty RelativeLayout.
 */
public class AdChoicesView extends RelativeLayout {

    public AdChoicesView(Context context) {
        super(context);
    }
}
