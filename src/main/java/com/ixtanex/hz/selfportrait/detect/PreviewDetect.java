/*
 * Interface for finding rectangles in raw preview frame bytes, bracketed by initialize and
 * uninitialize calls.
 */
package com.ixtanex.hz.selfportrait.detect;

import android.graphics.Rect;

public interface PreviewDetect {
	public void initialize();
	public void uninitialize();
	public Rect[] detect(byte[] data, int width, int height);
}
