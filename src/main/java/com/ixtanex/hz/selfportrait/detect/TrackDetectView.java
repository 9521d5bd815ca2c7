/*
 * A view that holds the latest face rectangles together with a nine-patch frame bitmap meant for
 * outlining them. setFaces swaps in a new array and requests a redraw, and setFaceRectResource
 * changes the frame image.
 */
package com.ixtanex.hz.selfportrait.detect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

import com.melnetor.faceeditor.R;

public class TrackDetectView extends View {

	private Handler mHandler = null;
	
	public void setHandler(Handler handler) {
		mHandler = handler;
	}
	
	private Rect[] mRectFaces = null;
	private Bitmap mDrawFace = null;
	private NinePatch mNpFace = null;
	
	public TrackDetectView(Context context) {
		super(context);
	}

	/**
	 * Loads the default face-frame drawable and wraps it as a nine-patch, using the chunk carried
	 * by the decoded bitmap itself.
	 */
	private void initialize() {
		mDrawFace = BitmapFactory.decodeResource(getResources(), R.drawable.camera_face_rect_normal);
		mNpFace = new NinePatch(mDrawFace, mDrawFace.getNinePatchChunk(), "");
	}


	/**
	 * The chunk is read from the decoded bitmap, so the resource is expected to carry nine-patch
	 * data.
	 */
	public void setFaceRectResource(int resId) {
		mDrawFace = BitmapFactory.decodeResource(getResources(), resId);
		mNpFace = new NinePatch(mDrawFace, mDrawFace.getNinePatchChunk(), "");
	}
	
	/**
	 * postInvalidate rather than invalidate lets detection results be delivered from a thread
	 * other than the UI thread.
	 */
	public void setFaces(Rect[] faces) {
		mRectFaces = faces;
		postInvalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

}
