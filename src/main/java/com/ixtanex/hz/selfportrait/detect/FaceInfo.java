package com.ixtanex.hz.selfportrait.detect;

import android.graphics.PointF;
import android.graphics.Rect;

/**
 * One face's landmarks in image pixels: the face box and the points the makeup effects work
 * around. Left and right are as seen in the photo.
 */
public class FaceInfo {
    public Rect face = new Rect();
    public PointF leftEye = new PointF();
    public PointF rightEye = new PointF();
    public PointF leftNoseWing = new PointF();
    public PointF rightNoseWing = new PointF();
    public PointF mouth = new PointF();
    public PointF leftCheek = new PointF();
    public PointF rightCheek = new PointF();
}
