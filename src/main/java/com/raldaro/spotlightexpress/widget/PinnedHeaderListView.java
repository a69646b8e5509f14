package com.raldaro.spotlightexpress.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.raldaro.listview.menu.SwipeMenuListView;
import com.raldaro.spotlightexpress.R;

/**
 * Swipe-menu list that draws a header view pinned over the first visible item and handles taps on
 * that header.
 */
public class PinnedHeaderListView extends SwipeMenuListView {
    /**
     * A tap is an up event within 25 px vertically of its down event.
     */
    private int tapSlop = 25;
    private float downY;

    public View pinnedHeaderView;
    private PinnedHeaderListView.PinnedHeaderAdapter pinnedHeaderAdapter;
    private boolean headerShown;
    private int headerWidth;
    private int headerHeight;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public PinnedHeaderListView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    private boolean viewVisible = false;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (viewVisible && headerShown) {
            // The header is drawn after the children so it overlays the list. It shows only when
            // both the visible flag and the adapter state allow it.
            drawChild(canvas, pinnedHeaderView, getDrawingTime());
        }
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downY = event.getY();
            break;
        case MotionEvent.ACTION_UP:
            if (Math.abs(event.getY() - downY) < tapSlop) {
                final float y = event.getY();
                final float x = event.getX();

                // The hit test uses the header's height from the top of the list, not its current
                // top, even while it is pushed up. Only a header that is drawn takes the tap.
                if (pinnedHeaderView != null && viewVisible && headerShown && y <= pinnedHeaderView.getHeight()) {
                    // The remove target is a square at the right end, as wide as the header is
                    // high.
                    if (x > pinnedHeaderView.getWidth() - pinnedHeaderView.getHeight()) {
                        TextView removeHeader = (TextView)pinnedHeaderView.findViewById(R.id.header_remove);
                        if (removeHeader != null && !removeHeader.getText().toString().equals("")) {
                            pinnedHeaderAdapter.onHeaderAction(removeHeader.getText().toString());
                            // Returning false ends dispatch so the list does not also handle this
                            // tap.
                            return false;
                        }
                    }

                    TextView moreInfoView = (TextView)pinnedHeaderView.findViewById(R.id.header_more_info);
                    View signButtonView = pinnedHeaderView.findViewById(R.id.header_panel_sign_button);
                    // Any other tap in the header sends the more-info text as the command when the
                    // sign button view exists.
                    if (signButtonView != null && moreInfoView != null && !moreInfoView.getText().toString().equals("")) {
                        pinnedHeaderAdapter.onHeaderAction(moreInfoView.getText().toString());
                        return false;
                    }
                }
            }
            break;
        default:
            break;
        }

        return super.dispatchTouchEvent(event);
    }

    public void updatePinnedHeader(int firstVisibleItem) {
        if (pinnedHeaderView == null) {
            return;
        }

        // Requires an adapter set through setAdapter that implements PinnedHeaderAdapter.
        int state = pinnedHeaderAdapter.getHeaderState(firstVisibleItem);
        switch (state) {
        case 0: // no header
            headerShown = false;
            break;

        case 1: // header pinned at the top
            pinnedHeaderAdapter.configureHeader(pinnedHeaderView, firstVisibleItem, 255);
            // The header is re-laid out only when it moved, avoiding layout work on every scroll
            // step.
            if (pinnedHeaderView.getTop() != 0) {
                pinnedHeaderView.layout(0, 0, headerWidth, headerHeight);
            }
            headerShown = true;
            break;

        case 2: // header pushed up by the next item
            View headerView = getChildAt(0);
            // If the first child's bottom is 30 and the header is 50 high, y = -20, so the header
            // spans -20 to 30 and slides up with the item.
            int headerBottom = headerView.getBottom();
            int shownHeight = pinnedHeaderView.getHeight();
            int y;
            if (headerBottom < shownHeight) {
                y = (headerBottom - shownHeight);
            } else {
                y = 0;
            }
            pinnedHeaderAdapter.configureHeader(pinnedHeaderView, firstVisibleItem, 255);
            if (pinnedHeaderView.getTop() != y) {
                pinnedHeaderView.layout(0, y, headerWidth, headerHeight + y);
            }
            headerShown = true;
            break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (null != pinnedHeaderView) {
            // Every layout pass resets the header to the top; updatePinnedHeader moves it again on
            // the next scroll update.
            pinnedHeaderView.layout(0, 0, headerWidth, headerHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (null != pinnedHeaderView) {
            // The header is not a child of the list, so it is measured here with the list's specs
            // to get the size used in layout.
            measureChild(pinnedHeaderView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = pinnedHeaderView.getMeasuredWidth();
            headerHeight = pinnedHeaderView.getMeasuredHeight();
        }
    }

    public void setPinnedHeaderView(View headerView) {
        pinnedHeaderView = headerView;
        // Requests layout so onMeasure sizes the new header.
        requestLayout();
    }

    public void setViewVisible(boolean visible) {
        viewVisible = visible;
    }

    /**
     * Adapter interface. The list adapter must implement this interface.
     */
    public interface PinnedHeaderAdapter {
        /**
         * Configures the pinned header view to match the first visible list
         * item.
         * 
         * @param header pinned header view.
         * @param position position of the first visible list item.
         * @param alpha fading of the header view, between 0 and 255.
         */
        void configureHeader(View header, int position, int alpha);

        /**
         * Computes the desired state of the pinned header for the given
         * position of the first visible list item. Allowed return values are
         * 0 (no header), 1 (header pinned at the top) or 2 (header pushed up).
         */
        int getHeaderState(int position);

        void onHeaderAction(String cmd);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Throws ClassCastException if the adapter does not implement PinnedHeaderAdapter.
        pinnedHeaderAdapter = (PinnedHeaderListView.PinnedHeaderAdapter)adapter;
    }
}
