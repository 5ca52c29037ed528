package com.evrovan.game.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stacks its children as screens of its own size, one under the other, and shows one at a time.
 * A list inside hands it the drag distance of a drag that starts at its top (switchScreen): a drag
 * down shows the screen above, a drag up the screen below.
 */
public class SogouViewGroup extends ViewGroup {

	private boolean mScroll = true;
	private int mCurrentScreen;

	public SogouViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(0, i * height, width, (i + 1) * height);
		}
		scrollTo(0, mCurrentScreen * height);
	}

	/**
	 * Moves one screen up when dxY is positive and one screen down when it is negative, within the
	 * children, unless switching has been turned off with isScroll(false).
	 */
	public void switchScreen(int dxY) {
		if (!mScroll || dxY == 0) {
			return;
		}
		int screen = dxY > 0 ? mCurrentScreen - 1 : mCurrentScreen + 1;
		if (screen >= 0 && screen < getChildCount()) {
			mCurrentScreen = screen;
			scrollTo(0, screen * getHeight());
		}
	}

	/**
	 * Whether switchScreen may change the screen.
	 */
	public void isScroll(boolean scroll) {
		mScroll = scroll;
	}
}
