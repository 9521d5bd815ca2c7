package com.melnetor.selfie.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The pre-editor's round icon buttons (beautify level, filter list). */
public class RotateImageView extends ImageView {
    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
