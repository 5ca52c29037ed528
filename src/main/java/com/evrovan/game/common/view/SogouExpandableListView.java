package com.evrovan.game.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that keeps the vertical distance of the current drag, so a scroll
 * listener can tell how far and which way the finger has moved.
 */
public class SogouExpandableListView extends ExpandableListView {

	private float mDownY;
	private int mDxY;

	public SogouExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Recorded before the list handles the event, so the value is current when the list reports
	 * its scroll state.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				mDxY = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				mDxY = (int) (ev.getY() - mDownY);
				break;
			default:
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Vertical distance of the current drag in pixels: positive when the finger moved down.
	 */
	public int getDxY() {
		return mDxY;
	}
}
