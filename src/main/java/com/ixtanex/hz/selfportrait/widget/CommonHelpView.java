package com.ixtanex.hz.selfportrait.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * An overlay that holds a tool's first-use help. The editor tools keep a field of this type but
 * never create one.
 */
public class CommonHelpView extends FrameLayout {

    public CommonHelpView(Context context) {
        super(context);
    }

    public CommonHelpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
