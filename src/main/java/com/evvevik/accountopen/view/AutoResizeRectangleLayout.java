/*
 * Sizes the layout to the largest rectangle of the width-to-height ratio given to setAspectRatio
 * that fits in the size the parent offers, and measures normally until a ratio is set.
 */
package com.evvevik.accountopen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AutoResizeRectangleLayout extends RelativeLayout {

	public AutoResizeRectangleLayout(Context context) {
		super(context);
	}

	public AutoResizeRectangleLayout(Context context, AttributeSet attrs) {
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
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		float widthScale = (float) width / (float) ratioWidth;
		float heightScale = (float) height / (float) ratioHeight;
		// The smaller scale keeps both sides inside the offered size: offered 1080x1920 with ratio
		// 3:4 gives scales 360 and 480, so 360 wins and the layout becomes 1080x1440, pinned with
		// EXACTLY specs.
		float scale = (widthScale > heightScale) ? heightScale : widthScale;
		int newWidth = (int) (ratioWidth * scale);
		int newHeight = (int) (ratioHeight * scale);
		super.onMeasure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
	}
	private int ratioWidth = -1;
	private int ratioHeight = -1;
}
