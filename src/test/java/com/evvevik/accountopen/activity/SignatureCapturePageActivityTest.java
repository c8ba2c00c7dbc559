/*
 * Tests the signature path from the form index to upload. A stroke drawn on the pad is captured
 * and handed to a preview screen with upload type 6, and the tick uploads it. The StandInServer
 * rule receives the upload, and the test reads back the bytes stored for the applicant's email and
 * phone. Native graphics mode is on so the stroke is really drawn into the JPEG and its pixels can
 * be decoded.
 */
package com.evvevik.accountopen.activity;

import static com.evvevik.accountopen.TestSupport.EMAIL;
import static com.evvevik.accountopen.TestSupport.PHONE;
import static com.evvevik.accountopen.TestSupport.click;
import static com.evvevik.accountopen.TestSupport.nextStarted;
import static com.evvevik.accountopen.TestSupport.openFormIndex;
import static com.evvevik.accountopen.TestSupport.start;
import static com.evvevik.accountopen.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.evvevik.accountopen.AppResources.IdRes;
import com.evvevik.accountopen.TestSupport.StandInServer;
import com.evvevik.accountopen.data.UploadUrls;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureCapturePageActivityTest {

	@Rule
	public final StandInServer standIn = new StandInServer();

	@Test
	public void strokesBecomeAJpegUploadedAsTheSignature() throws Exception {
		Activity index = openFormIndex();
		click(index, IdRes.activiy_form_index_webview, UploadUrls.BASE_URL + "signature-capture");
		Activity capture = start(nextStarted(index));

		View pad = capture.findViewById(IdRes.v_signature);
		// One stroke along y = 40, from x = 20 to 120.
		int[][] stroke = { { MotionEvent.ACTION_DOWN, 20 }, { MotionEvent.ACTION_MOVE, 70 }, { MotionEvent.ACTION_UP, 120 } };
		for (int[] point : stroke) {
			// MotionEvent.obtain takes down time, event time, action, x, y and meta state. Each
			// event therefore sits at y = 40, with x taken from the table.
			pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, point[0], point[1], 40, 0));
		}
		capture.findViewById(IdRes.activity_signature_capture_btn_capture).performClick();
		Intent next = nextStarted(capture);
		// The capture screen does not upload itself; it passes the image on with this upload type.
		assertEquals(6, next.getIntExtra("upload_type", -1));
		Activity preview = start(next);
		preview.findViewById(IdRes.layout_action_bar_confirm_btn_tick).performClick();

		// The preview finishes only once the upload is done, so the test polls instead of checking
		// at once.
		waitFor(preview::isFinishing);
		assertEquals(FormIndexPageActivity.class.getName(), nextStarted(preview).getComponent().getClassName());
		byte[] signature = standIn.server.signature(EMAIL, PHONE);
		assertEquals((byte) 0xFF, signature[0]); // a JPEG's start-of-image marker
		assertEquals((byte) 0xD8, signature[1]);
		Bitmap image = BitmapFactory.decodeByteArray(signature, 0, signature.length);
		// x = 70 lies mid-stroke between 20 and 120, and y = 10 is 30 pixels above the line. Red
		// below 64 means ink and above 192 means paper, leaving room for JPEG blur.
		assertTrue(Color.red(image.getPixel(70, 40)) < 64); // dark on the stroke, white beside it
		assertTrue(Color.red(image.getPixel(70, 10)) > 192);
	}
}
