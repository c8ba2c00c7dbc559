/*
 * Draws a white rule-of-thirds grid, two vertical and two horizontal lines across the whole view,
 * placed from the spec sizes that onMeasure saves.
 */
package com.evvevik.accountopen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CameraGridView extends View {

	public CameraGridView(Context context) {
		super(context);
	}
	
	public CameraGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		
		// Both sizes are -1 until the first measure; drawing is skipped only when both sides are
		// zero or less.
		if (viewWidth <= 0 && viewHeight <= 0) {
			return;
		}
		
		// Integer division puts the lines on whole pixels: a width of 1000 gives vertical lines at
		// 333 and 666.
		int thirdWidth = viewWidth/3;
		int thirdHeight = viewHeight/3;
		gridPaint.setColor(Color.WHITE);
		canvas.drawLine(thirdWidth, 0, thirdWidth, viewHeight, gridPaint);
		canvas.drawLine(thirdWidth*2, 0, thirdWidth*2, viewHeight, gridPaint);
		canvas.drawLine(0, thirdHeight, viewWidth, thirdHeight, gridPaint);
		canvas.drawLine(0, thirdHeight*2, viewWidth, thirdHeight*2, gridPaint);
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
	
	private Paint gridPaint = new Paint();
	private int viewWidth = -1;
	private int viewHeight = -1;
}
