/*
 * Turns a touch outside the layout, or a release of the Back key, into one onBackPressed call on
 * the listener that was set.
 */
package com.pridetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class LauncherLayout extends LinearLayout {
	public interface BackPressListener {
		public void onBackPressed();
	}
	private BackPressListener mBackPressListener;

	/**
	 * A constructor.
	 * 
	 * @param context
	 * @param attrs
	 */
	public LauncherLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_OUTSIDE arrives only when the window watches outside touches. The event is still
		// passed to super either way.
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE &&
				mBackPressListener != null) {
			mBackPressListener.onBackPressed();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A Back key release is consumed here and never reaches child views. Its key-down event,
		// and any Back press when no listener is set, go through super as normal.
		boolean result = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
				event.getAction() == KeyEvent.ACTION_UP &&
				mBackPressListener != null) {
			mBackPressListener.onBackPressed();
				
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	public void setOnBackPressListener(BackPressListener listener) {
		mBackPressListener = listener;
	}
}
