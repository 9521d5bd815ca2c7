package com.ixtanex.hz.selfportrait.frame;

/** What the user did in the frame tool, reported by its confirm stat. */
public class FrameState {
    /** The fill ("crop") frame is chosen. */
    public static boolean isCrop;
    /** Mirrored left-right and top-bottom, in the photo's own axes. */
    public static boolean isXTurn;
    public static boolean isYTurn;
    /** Clockwise degrees: 0, 90, 180 or 270. */
    public static int rotate;
    /** English name of the chosen blur frame, null when none is chosen. */
    public static String blurNameString;

    public static void reset() {
        isCrop = false;
        isXTurn = false;
        isYTurn = false;
        rotate = 0;
        blurNameString = null;
    }
}
