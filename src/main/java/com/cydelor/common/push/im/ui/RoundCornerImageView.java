/*
 * Shows an image whose drawing is clipped to a rectangle with 5 dp rounded corners. onSizeChanged
 * records the view bounds, and each onDraw rebuilds the rounded path from them and clips the
 * canvas before the parent class draws.
 */
package com.cydelor.common.push.im.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.cydelor.common.utils.UIUtils;
import com.cydelor.common.utils.glide.GlideImageView;

public class RoundCornerImageView extends GlideImageView {

  private Path mPath ;
  private RectF mRectF ;
  /**
   * Eight values, an x and a y radius for each of the four corners, as Path.addRoundRect expects.
   */
  private float[] rids = new float[8];
  private PaintFlagsDrawFilter paintFlagsDrawFilter ;

  public RoundCornerImageView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    float radius = UIUtils.dp2px(context,5);
    rids[0] = radius;
    rids[1] = radius;
    rids[2] = radius;
    rids[3] = radius;

    rids[4] = radius;
    rids[5] = radius;
    rids[6] = radius;
    rids[7] = radius;

    mPath = new Path();
    // Adds anti-aliasing and bitmap filtering to the canvas so the clipped edges and the scaled
    // image are drawn smoothly.
    paintFlagsDrawFilter = new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG |Paint.FILTER_BITMAP_FLAG);
    if (Build.VERSION.SDK_INT < 16) {
      setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    } else {
      setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (mRectF != null ) {
      mPath.reset();
      mPath.addRoundRect(mRectF,rids, Path.Direction.CW);
    }
    canvas.setDrawFilter(paintFlagsDrawFilter);
    // Saving and restoring the canvas limits the clip to this view's own drawing.
    canvas.save();
    try {
      // Some hardware-accelerated canvases throw this exception for clipPath; the image is then
      // drawn with square corners.
      canvas.clipPath(mPath);
    } catch (UnsupportedOperationException e) {
    }

    super.onDraw(canvas);
    canvas.restore();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    mRectF = new RectF(0, 0, w, h);
  }
}
