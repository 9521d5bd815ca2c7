package com.melnetor.frame;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** The frames of the frame tool, built in code. */
public class FrameFactory {
    private static final int[] COLORS = {0xffffffff, 0xff000000, 0xfff8bbd0, 0xfffff59d,
            0xffb2dfdb, 0xff90caf9, 0xffce93d8, 0xff9e9e9e};
    private static final int[] BLUR_RADII = {2, 4, 6, 9};
    private static final float COLOR_BORDER = 0.06f;

    /** The photo fitted into the square over white, as it comes in. */
    public static Frame createEmptyFrame(Context context) {
        return new Frame("front", Frame.SCALE_FIT, Color.WHITE, 0, 0f);
    }

    /** The photo scaled to fill the square, its overhang cut off. */
    public static Frame createCropFrame(Context context) {
        return new Frame("front", Frame.SCALE_CROP, Color.WHITE, 0, 0f);
    }

    /** The photo fitted inside a colour border, one frame per swatch. */
    public static List<Frame> createColorFrameList(Context context) {
        List<Frame> frames = new ArrayList<Frame>();
        for (int color : COLORS) {
            frames.add(new Frame(String.format("color_%06x", color & 0xffffff), Frame.SCALE_FIT, color, 0,
                    COLOR_BORDER));
        }
        return frames;
    }

    /** The photo fitted over a blurred copy of itself, from light to strong blur. */
    public static List<Frame> createBlurFrameList(Context context) {
        List<Frame> frames = new ArrayList<Frame>();
        for (int i = 0; i < BLUR_RADII.length; i++) {
            frames.add(new Frame("blur_" + (i + 1), Frame.SCALE_FIT, Color.WHITE, BLUR_RADII[i], 0f));
        }
        return frames;
    }
}
