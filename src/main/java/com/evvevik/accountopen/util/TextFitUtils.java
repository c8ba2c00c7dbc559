package com.evvevik.accountopen.util;

import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * Helpers for picking a text size that keeps a string within a set number of lines at a fixed
 * width.
 */
public class TextFitUtils {
	
	/**
	 * Convert SP unit to PX type.
	 */
	public static int spToPx(Context context, float sp) {
		// The result is truncated to whole pixels, so a fractional size such as 10.5 px becomes
		// 10.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
	}
	
	/**
	 * Counts the number of lines the given string needs at the given text size and width.
	 */
	private static int countLines(Context context, String text, int textSize, int width) {
		int start = 0;
		int count = 0;
		int nextLine = 0;
		// textSize is in SP and is converted here; width is already in pixels.
		int heightText = TextFitUtils.spToPx(context, textSize);
		TextPaint paint = new TextPaint();
		paint.setTextSize(heightText);
		while (start < text.length()) {
			// Each pass measures forward from start and returns how many characters fit in width,
			// so each pass counts one line. A width that fits no character at all, such as that of a
			// view not yet laid out, fails the measuring.
			nextLine = paint.breakText(text, start, text.length(), true, width, null);
			if (nextLine == 0)
				throw new IllegalArgumentException("No character fits in width " + width);
			start += nextLine;            
			count++;
		}
		return count;
	}

	/**
	 * Scales the given starting text size down to fit a maximum number of lines within the given 
	 * boundaries, and returns the largest resultant integer text size. Returns the starting size
	 * if measuring fails.
	 */
	public static int fitTextSize(Context context, String text, int maxlines, int origSize, int width) {
		int result = origSize;
		int size = origSize;
		try {
			// Steps down one SP at a time; the first size whose line count is within maxlines is
			// returned.
			while (countLines(context, text, size, width) > maxlines) {
				// For example, starting at 20 with three lines needed and maxlines of 2, this
				// tries 19, 18 and so on until the text fits on two lines.
				size--;
			}
			result = size;
		} catch (Exception e) {}
		return result;
	}
}
