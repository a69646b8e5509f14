package com.raldaro.spotlightexpress.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {

	private int touchSlop;
	private float downX;
	private boolean declined;

	public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			declined = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float curX = ev.getX();
			// Once sideways travel exceeds the slop plus 80 px, the gesture is left to the
			// children until the next down. A horizontal swipe is then never taken as
			// pull-to-refresh.
			if (declined || Math.abs(curX - downX) > touchSlop + 80) {
				declined = true;
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
