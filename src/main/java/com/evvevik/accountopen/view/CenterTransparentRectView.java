/*
 * Darkens everything outside a centred clear rectangle of the ratio set by setAspectRatio, sized
 * to fit inside 95% of each measured side. onDraw works out the rectangle from the sizes saved in
 * onMeasure and records its scale and top-left corner. getScale, getStartPointX and getStartPointY
 * therefore return -1 until a draw has run with both a ratio and sizes set.
 */
package com.evvevik.accountopen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class CenterTransparentRectView extends View {

	public CenterTransparentRectView(Context context) {
		super(context);
	}

	public CenterTransparentRectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setAspectRatio(int width, int height) {
		ratioWidth = width;
		ratioHeight = height;
	}
	
	public float getScale() {
		return scale;
	}
	
	public int getStartPointX() {
		return startPointX;
	}
	
	public int getStartPointY() {
		return startPointY;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		
		// Without a ratio, a stack trace is logged and nothing is drawn.
		if (ratioWidth < 0 || ratioHeight < 0) {
			try {
				throw new Exception("CenterTransparentRectView ratio not set.");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		
		if (measuredWidth <= 0 || measuredHeight <= 0) {
			return;
		}
		
		// Worked case: 1000x800 with ratio 4:3 leaves 950 and 760, giving scales 237.5 and 253.3.
		// The smaller one gives a 950x712 rectangle that starts at 25, 44.
		float paddingScaleWidth = (float) (measuredWidth * 0.05);
		float paddingScaleHeight = (float) (measuredHeight * 0.05);
		
		float widthScale = (measuredWidth - paddingScaleWidth) / (float) ratioWidth;
		float heightScale = (measuredHeight - paddingScaleHeight) / (float) ratioHeight;
		scale = (widthScale > heightScale) ? heightScale : widthScale;
		int newWidth = (int) (ratioWidth * scale);
		int newHeight = (int) (ratioHeight * scale);
		int newPaddingX = measuredWidth - newWidth;
		int newPaddingY = measuredHeight - newHeight;
		startPointX = newPaddingX/2;
		startPointY = newPaddingY/2;
		
		Rect rectangle = new Rect(startPointX, startPointY, startPointX + newWidth, startPointY + newHeight);
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		paint.setColor(overlayColor);
		// Four bands cover the canvas around the rectangle: full-width strips above and below it,
		// and left and right pieces between them. The rectangle itself stays unpainted.
		canvas.drawRect(0, 0, width, rectangle.top, paint);
		canvas.drawRect(0, rectangle.top, rectangle.left, rectangle.bottom, paint);
		canvas.drawRect(rectangle.right, rectangle.top, width, rectangle.bottom, paint);
		canvas.drawRect(0, rectangle.bottom, width, height, paint);
	}
		
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
	
	public void setMargin(int marginInPercentage) {
	}

	private Paint paint = new Paint();
	private int overlayColor = 0x50000000;
	private int measuredWidth = -1;
	private int measuredHeight = -1;
	private int ratioWidth = -1;
	private int ratioHeight = -1;
	private float scale = -1;
	
	private int startPointX = -1;
	private int startPointY = -1;
}
