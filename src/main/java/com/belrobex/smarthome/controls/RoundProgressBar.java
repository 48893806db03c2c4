/*
 * Draws a progress ring with its percentage in the middle. setMax and setProgress store under the
 * view's lock and schedule a redraw, and onDraw holds the same lock, so one frame always uses a
 * matching pair of values.
 */
package com.belrobex.smarthome.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills with the progress, the percentage in its middle. setProgress may be called
 * from any thread.
 */
public class RoundProgressBar extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int max = 100;
	private int progress = 0;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public synchronized void setMax(int max) {
		this.max = max;
		postInvalidate();
	}

	public synchronized void setProgress(int progress) {
		this.progress = Math.min(progress, max);
		postInvalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = Math.min(getWidth(), getHeight()) / 10f;
		// The stroke is a tenth of the shorter side, and the radius leaves one stroke of margin: a
		// 200 by 300 view gets a stroke of 20 and a radius of 80.
		float radius = Math.min(getWidth(), getHeight()) / 2f - width;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.rgb(0x1E, 0x90, 0xFF));
		canvas.drawArc(oval, -90, max > 0 ? 360f * progress / max : 0, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		paint.setTextSize(radius / 2);
		paint.setTextAlign(Paint.Align.CENTER);
		// The guard keeps the integer division from throwing when max is zero. Truncation shows a
		// progress of 2 out of 3 as 66%.
		int percent = max > 0 ? 100 * progress / max : 0;
		canvas.drawText(percent + "%", cx, cy + radius / 6, paint);
	}
}
