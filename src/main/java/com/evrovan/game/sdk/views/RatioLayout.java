/*
 * Overrides only the height measure; with a ratio of 0, the default, it measures like a plain
 * FrameLayout.
 */
package com.evrovan.game.sdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Keeps its height at width / ratio once a ratio is set.
 */
public class RatioLayout extends FrameLayout {

	private float mRatio;

	public RatioLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRatio(float ratio) {
		mRatio = ratio;
		// Re-measures so the new ratio takes effect.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mRatio > 0) {
			// Example: a width of 600 and a ratio of 1.5 give a height of 400; the cast drops any
			// fraction.
			int height = (int) (MeasureSpec.getSize(widthMeasureSpec) / mRatio);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
