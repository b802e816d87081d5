package com.pridetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A list whose rows the user reorders: a long press picks a row up, and each time the finger
 * moves onto another row the two rows swap. Swapping is done by the OnSwapListener on the
 * adapter's data; the list then redraws its rows.
 */
public class SortingListView extends ListView {
	public interface OnSwapListener {
		public void onSwap(int startIndex, int endIndex);
	}
	private OnSwapListener mOnSwapListener;
	private boolean mSwapingState = false;
	// Position of the row being dragged, or INVALID_POSITION while no drag is on.
	private int mDragPosition = INVALID_POSITION;

	/**
	 * A constructor.
	 * 
	 * @param context
	 * @param attrs
	 */
	public SortingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Without swapping the long press is not consumed, so it ends as a plain tap.
				if (!mSwapingState) {
					return false;
				}
				mDragPosition = position;
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDragPosition == INVALID_POSITION) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				int position = pointToPosition((int)event.getX(), (int)event.getY());
				if (position != INVALID_POSITION && position != mDragPosition) {
					if (mOnSwapListener != null) {
						mOnSwapListener.onSwap(mDragPosition, position);
					}
					mDragPosition = position;
					invalidateViews();
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDragPosition = INVALID_POSITION;
				break;
		}
		return super.onTouchEvent(event);
	}

	public void setOnSwapListener(OnSwapListener listener) {
		mOnSwapListener = listener;
	}

	/**
	 * Turns reordering on or off; turning it off ends a drag that is on.
	 */
	public void setSwapingState(boolean state) {
		mSwapingState = state;
		if (!state) {
			mDragPosition = INVALID_POSITION;
		}
	}
}
