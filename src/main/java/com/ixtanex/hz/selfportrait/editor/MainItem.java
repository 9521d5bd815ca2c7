package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A tab of the frame tool's bottom bar: a label with an icon above it. The tool marks the open tab
 * with setSelected, which the icon's state list shows.
 */
public class MainItem extends TextView {

    public MainItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }
}
