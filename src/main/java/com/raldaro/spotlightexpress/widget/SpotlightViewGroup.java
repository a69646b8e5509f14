/*
 * Sliding-menu container: child 0 is a menu placed off-screen to the left, child 1 is the
 * full-size content, and the view scrolls horizontally to reveal the menu. Interception decides
 * when a horizontal drag belongs here, onTouchEvent follows the finger, and settle starts a
 * Scroller animation to fully open or closed that computeScroll plays frame by frame. setDistance
 * must be called before layout, because the menu is placed only when the distance is non-zero.
 */
package com.raldaro.spotlightexpress.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Scroller;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.util.DebugLog;

public class SpotlightViewGroup extends FrameLayout {

	private Context context;
	private int scrollDuration = 500; // 滚动动画持续时间
	private Scroller scroller; // 滚动过程管理对象
	/**
	 * Static, so one flag is shared by all instances; settle sets it when an animation starts, not
	 * when it ends.
	 */
	public static boolean menuOpen; // 记录菜单打开状态
	private View menuView; // 菜单视图
	private View contentView; // 内容视图
	private int distance; // 菜单与内容视图显示的距离
	private static String tag = "TouchEvent";
	/**
	 * Shared with onTouchEvent, which resets it on up or cancel so the next gesture starts
	 * unclaimed.
	 */
	private int touchState = 0; // 0: 无操作, 1: 正在滑动
	private float downX = 0;
	private float downY = 0;
	private int touchSlop = 0; // 能够识别为滑动的最小距离

	public SpotlightViewGroup(Context context) {
		super(context, null);
		this.context = context;
		init();
	}

	public SpotlightViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	private void init() {
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	/**
	 * 设置移动过程的结束位置，也能说成是起点与终点的相对距离
	 */ 
	public void settle() {
		// Open positions have negative scroll. With width 1080 and distance 800, scrollX -400 is
		// past -540, so it animates +400 back to 0. Scrollx -600 animates -200 to -800, fully
		// open.
		if (getScrollX() > -this.getWidth() / 2) {
			scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, scrollDuration);
			menuOpen = false;
		} else if (getScrollX() <= -this.getWidth() / 2) {
			scroller.startScroll(getScrollX(), 0, -(distance + getScrollX()), 0, scrollDuration);
			menuOpen = true;
		}
		invalidate();
	}

	/**
	 * 该函数并不是由用户直接调用，而是通过invalidate()函数的调用生命周期中被调用
	 */
	@Override
	public void computeScroll() {
		// 判断滚是否在执行滚动动画
		if (scroller.computeScrollOffset()) {
			// 移动函数刷新界面，此处是相对与本身在父容器的原始位置移动
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			// 若不进行重绘界面不会移动
			postInvalidate();
		}
	}

	/**
	 * 触摸点落在列表区域内时不拦截，水平滑动超过阈值或滚动动画未结束时拦截
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Once a drag is claimed, later moves are taken without the list checks below.
		if (action == MotionEvent.ACTION_MOVE && touchState != 0) {
			return true;
		}
		Rect outRect = new Rect();
		if (menuOpen) {
			View listView = menuView.findViewById(R.id.imPointList);
			listView.getGlobalVisibleRect(outRect);
			// Touches inside the visible list area are left to the list so it can scroll or take
			// taps.
			if (outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
				DebugLog.logInfo("TouchEvent", "onInterceptTouchEvent menuView returb =false");
				return false;
			}
		} else {
			ListView listView = (ListView) contentView.findViewById(R.id.service_list);
			if (listView.isShown()) {
				listView.getGlobalVisibleRect(outRect);
				if (outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
					DebugLog.logInfo("TouchEvent", "onInterceptTouchEvent menuView returb =false");
					return false;
				}
			}
		}

		float x = event.getX();
		float y = event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			// A down during an unfinished animation is claimed at once so the moving panes can be
			// caught.
			touchState = scroller.isFinished() ? 0 : 1;
			DebugLog.logInfo("TouchEvent", "onInterceptTouchEvent down " + touchState);
			break;
		case MotionEvent.ACTION_MOVE:
			int disX = (int) Math.abs(downX - x);
			int disY = (int) Math.abs(downY - y);
			// A drag is claimed only when horizontal travel exceeds both the slop and the vertical
			// travel, leaving vertical scrolls to children.
			if (disX > touchSlop && disX > disY) {
				touchState = 1;
			}
			DebugLog.logInfo("TouchEvent", "onInterceptTouchEvent move" + touchState);
			break;
		case MotionEvent.ACTION_UP:
			touchState = 0;
			break;
		case MotionEvent.ACTION_CANCEL:
			touchState = 0;
			break;
		}
		return touchState != 0;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		menuView = getChildAt(0);
		contentView = getChildAt(1);
		contentView.layout(0, 0, getWidth(), getHeight());
		if (distance != 0) {
			menuView.layout(-distance, 0, 0, getHeight());
		}
	}

	/**
	 * 触摸事件处理：跟随手指的移动而滚动
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		DebugLog.logInfo(tag, "--- onTouchEvent--> " + event.getAction());
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (scroller != null) {
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}
			}
			downX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Dis_x is positive when the finger moves left. Scrolling goes only left while open
			// and only right while closed. DownX advances only after a scroll, so a move the other
			// way is measured from the last anchor.
			int dis_x = (int) (downX - x);
			if ((menuOpen && dis_x > 0) || (!menuOpen && dis_x < 0)) {
				scrollBy(dis_x, 0); // 会触发执行computeScroll函数
				downX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
			settle();
			touchState = 0;
			break;
		case MotionEvent.ACTION_CANCEL:
			touchState = 0;
			break;
		}
		return true;
	}

	/**
	 * 设置菜单宽度，即打开与关闭状态之间的滚动距离
	 */
	public void setDistance(int dis) {
		this.distance = dis;
	}
}
