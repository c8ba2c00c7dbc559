/*
 * Forces the layout to a square whose side is the smaller of the two offered sizes, read whatever
 * each spec's mode is, and pinned with EXACTLY specs.
 */
package com.evvevik.accountopen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {

	public SquareLayout(Context context) {
		super(context);
		aspectRatio = 1.0;
	}

	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		aspectRatio = 1.0;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int newWidth = width;
		int newHeight = height;
		
		// Offered 1080x1700, the height becomes 1080; equal sizes take the else branch with the
		// same result.
		if (width > height) {
			newWidth = height;
		} else {
			newHeight = width;
		}
		
		super.onMeasure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
	}
	
	private final double aspectRatio;
}
