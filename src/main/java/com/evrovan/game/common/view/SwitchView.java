package com.evrovan.game.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch. A click flips the state before the click listener runs, so the listener
 * reads the new state with isOpened().
 */
public class SwitchView extends View {

	private static final int COLOR_OPENED = Color.parseColor("#ff8a00");
	private static final int COLOR_CLOSED = Color.parseColor("#cccccc");

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mTrack = new RectF();
	private boolean mOpened;

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isOpened() {
		return mOpened;
	}

	public void setOpened(boolean opened) {
		mOpened = opened;
		invalidate();
	}

	@Override
	public boolean performClick() {
		setOpened(!mOpened);
		return super.performClick();
	}

	/**
	 * A rounded track, orange when on and grey when off, with a white knob at the right when on
	 * and at the left when off.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getHeight() / 2f;
		mTrack.set(0, 0, getWidth(), getHeight());
		mPaint.setColor(mOpened ? COLOR_OPENED : COLOR_CLOSED);
		canvas.drawRoundRect(mTrack, radius, radius, mPaint);
		mPaint.setColor(Color.WHITE);
		float knobX = mOpened ? getWidth() - radius : radius;
		canvas.drawCircle(knobX, radius, radius * 0.8f, mPaint);
	}
}
