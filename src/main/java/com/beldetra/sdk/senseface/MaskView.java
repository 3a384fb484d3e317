/*
 * Darkens everything outside the central box using four non-overlapping rectangles, so the shade
 * is even; for example, a 500 by 1000 view leaves 100..400 by 200..800 clear.
 */
package com.beldetra.sdk.senseface;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 在预览上加一层半透明遮罩，中间留出人脸框（横竖各占中间五分之三）。
 */
public class MaskView extends View {

	private Paint paint = new Paint();

	public MaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Black at alpha 150 of 255, so the preview stays visible through the mask.
		paint.setColor(Color.argb(150, 0, 0, 0));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		int left = w / 5, right = w * 4 / 5, top = h / 5, bottom = h * 4 / 5;
		canvas.drawRect(0, 0, w, top, paint);
		canvas.drawRect(0, bottom, w, h, paint);
		canvas.drawRect(0, top, left, bottom, paint);
		canvas.drawRect(right, top, w, bottom, paint);
	}
}
