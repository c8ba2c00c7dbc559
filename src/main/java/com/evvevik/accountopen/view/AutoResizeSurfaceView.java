/*
 * Measures the surface view to the largest rectangle of the ratio given to setAspectRatio that
 * fits the parent's offered size, and uses default measuring before a ratio is set or while either
 * offered side is zero or less.
 */
package com.evvevik.accountopen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class AutoResizeSurfaceView extends SurfaceView {

	public AutoResizeSurfaceView(Context context) {
		super(context);
	}

	public AutoResizeSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAspectRatio(int width, int height) {
		ratioWidth = width;
		ratioHeight = height;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (ratioWidth < 0 || ratioHeight < 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);

		// An offered side of 0 would scale the view down to nothing, so default measuring is used
		// instead.
		if (viewWidth <= 0 || viewHeight <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		
		float widthScale = (float) viewWidth / (float) ratioWidth;
		float heightScale = (float) viewHeight / (float) ratioHeight;
		float scale = (widthScale > heightScale) ? heightScale : widthScale;
		// Both sides are cut to whole pixels, so the result can be one pixel short of the offered
		// size on the side that decided the scale.
		int newWidth = (int) (ratioWidth * scale);
		int newHeight = (int) (ratioHeight * scale);
		super.onMeasure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
	}
	private int ratioWidth = -1;
	private int ratioHeight = -1;
	
	private int viewWidth = -1;
	private int viewHeight = -1;
}
