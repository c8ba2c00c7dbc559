package com.evvevik.accountopen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * Records finger strokes into a single Path and draws them as a black signature.
 */
public class SignatureCaptureAreaView extends View {
	
	public SignatureCaptureAreaView(Context context) {
		super(context);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		// The stroke width is 5 density-independent pixels, scaled to the screen's density.
		paint.setStrokeWidth(5.0f * context.getResources().getDisplayMetrics().density);
	}
	
	public SignatureCaptureAreaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(5.0f * context.getResources().getDisplayMetrics().density);
	}

	public SignatureCaptureAreaView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(5.0f * context.getResources().getDisplayMetrics().density);
	}
	
	/**
	 * Resets the dirty rectangle to the segment between the last point and the given point.
	 *
	 * @param x The X coordinate of the new point.
	 * @param y The Y coordinate of the new point.
	 */
	private void includeSegment(float x, float y) {
	    // This replaces the previous dirty area instead of growing it, so each event repaints only
	    // its own segment.
	    dirtyRect.left = Math.min(lastX, x);
	    dirtyRect.right = Math.max(lastX, x);
	    dirtyRect.top = Math.min(lastY, y);
	    dirtyRect.bottom = Math.max(lastY, y);
	}
	
	/**
	 * Grows the dirty rectangle so that it contains the given point.
	 */
	private void includePoint(float x, float y) {
		// An else-if is enough for each axis because left is never greater than right, so a point
		// can pass at most one edge.
		if (x < dirtyRect.left) {
	    	dirtyRect.left = x;
	    } else if (x > dirtyRect.right) {
	    	dirtyRect.right = x;
	    }
	    if (y < dirtyRect.top) {
	    	dirtyRect.top = y;
	    } else if (y > dirtyRect.bottom) {
	    	dirtyRect.bottom = y;
	    }
	}
	
	public Bitmap getSignatureBitMap() {
		Bitmap bitMap = null;
		try {
			// The cache is drawn on white, so unpainted areas come out white instead of
			// transparent.
			setDrawingCacheEnabled(true);
			setDrawingCacheBackgroundColor(Color.WHITE);
			// The copy is made before the cache is disabled, so the returned bitmap does not
			// depend on the cache bitmap.
			bitMap = Bitmap.createBitmap(getDrawingCache());
			setDrawingCacheEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitMap;
	}
	
	public byte[] getSignatureByteArray() {
		// This stays null if capturing or compressing fails.
		byte[] signatureByteArray = null;
		try {
			setDrawingCacheEnabled(true);
			setDrawingCacheBackgroundColor(Color.WHITE);
			Bitmap bitMap = Bitmap.createBitmap(getDrawingCache());
			setDrawingCacheEnabled(false);
			ByteArrayOutputStream b = new ByteArrayOutputStream();  
			// Saved as JPEG at quality 100; JPEG has no alpha channel, which is why the white
			// background is needed.
			bitMap.compress(Bitmap.CompressFormat.JPEG, 100, b);  
			signatureByteArray = b.toByteArray();  
		} catch (Exception e) {
			e.printStackTrace();
		}
		return signatureByteArray;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
	    // The whole accumulated path is redrawn each time. Invalidation only limits which area is
	    // refreshed.
	    canvas.drawPath(path, paint);
	}
	
	/**
	 * Starter function of drawing. The rendering of a stroke
	 * starts with a {@link MotionEvent#ACTION_DOWN} event.
	 * @param event The motion event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    float eventX = event.getX();
	    float eventY = event.getY();

	    switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	            // Each ACTION_DOWN starts a new subpath, so separate strokes are not joined.
	            path.moveTo(eventX, eventY);
	            lastX = eventX;
	            lastY = eventY;
	            // Returning true for ACTION_DOWN is what makes the view receive the MOVE and UP
	            // events of the same gesture.
	            return true;

	        case MotionEvent.ACTION_MOVE:
	        case MotionEvent.ACTION_UP:
	            // The rectangle starts as the segment from the last point, before the batched
	            // points are added.
	            includeSegment(eventX, eventY);

	            // Add the batched historical points of this event to the path.
	            final int historySize = event.getHistorySize();
	            for (int i = 0; i < historySize; i++) {
	              float historicalX = event.getHistoricalX(i);
	              float historicalY = event.getHistoricalY(i);
	              includePoint(historicalX, historicalY);
	              path.lineTo(historicalX, historicalY);
	            }
	            // Walk lines until eventX, eventY.
	            path.lineTo(eventX, eventY);
	            // Invalidate only the area touched by this event.
	            // The pad is scaled to the screen's density, as the stroke width is.
	            float halfStrokeWidth = HALF_STROKE_WIDTH * getResources().getDisplayMetrics().density;
	            invalidate(
	                    (int) (dirtyRect.left - halfStrokeWidth),
	                    (int) (dirtyRect.top - halfStrokeWidth),
	                    (int) (dirtyRect.right + halfStrokeWidth),
	                    (int) (dirtyRect.bottom + halfStrokeWidth));
	            // Update the last explicit coordinates.
	            lastX = eventX;
	            // The next event's segment then starts from this point.
	            lastY = eventY;
	            return true;
	    }
	    // Other actions, such as cancel, are not consumed.
	    return false;
	}
	
	private float lastX;
	private float lastY;
	/**
	 * This half width is in density-independent pixels, half the 5 dp stroke, and is used to pad
	 * the invalidated area so the stroke's edges are repainted.
	 */
	private final static float HALF_STROKE_WIDTH = 2.5f;
	private Paint paint = new Paint();
	private Path path = new Path();

	/**
	 * Optimizes painting by invalidating the smallest possible area.
	 */
	private final RectF dirtyRect = new RectF();
}
