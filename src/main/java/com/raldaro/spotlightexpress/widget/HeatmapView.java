/*
 * Draws a treemap of servers as colored rectangles, each with a title line and a value line, and
 * reports which rectangle was tapped. updateServers keeps its own copy of the server list and runs
 * TreemapLayout over the view's current size. Each layout item becomes a LabeledShapeDrawable
 * holding bounds, fill color, text size (kept as rank), a contrasting text color, caption, tooltip
 * and label. onSizeChanged reruns updateServers so rectangles follow the view size. onDraw fits
 * the caption and tooltip into each rectangle before drawing them, and onTouchEvent hit-tests the
 * same drawables when the finger lifts.
 */
package com.raldaro.spotlightexpress.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.raldaro.spotlightexpress.fragment.model.HeatmapLayoutItem;
import com.raldaro.spotlightexpress.fragment.model.LabeledShapeDrawable;
import com.raldaro.spotlightexpress.fragment.model.TreemapLayout;
import com.raldaro.spotlightexpress.interfaces.OnHeatMapStateChangedListener;
import com.raldaro.spotlightexpress.model.DataEngineModel;
import com.raldaro.spotlightexpress.model.Server;
import com.raldaro.spotlightexpress.util.DensityUtils;
import com.raldaro.spotlightexpress.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class HeatmapView extends View {
    /**
     * Rebuilt from scratch by each updateServers call, then read by both onDraw and onTouchEvent.
     */
    private ArrayList<LabeledShapeDrawable> items = new ArrayList<>();
    /**
     * Private copy of the last list passed in, so onSizeChanged can lay it out again at the new
     * size.
     */
    private List<Server> servers = new ArrayList<>();
    private Paint titlePaint, valuePaint;
    private DataEngineModel model;
    private int lineSpacing = 20;
    /**
     * Pixels used both as the left text inset and as slack added to every measured text width.
     */
    private int padding = 20;
    private OnHeatMapStateChangedListener stateListener;

    public HeatmapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);

        titlePaint = createTextPaint();
        valuePaint = createTextPaint();

        valuePaint.setTextSize(DensityUtils.dpToPx(getContext(), 8.0F));
    }

    /**
     * This method will fit the provided text to the bounds it is provided. If the text is too wide or there is no
     * room for both lines, an empty String will be returned; otherwise the text may be shortened with "..."
     *
     * @param valueText
     *            the text to be drawn within the bounds
     * @param bounds
     *            the bounds that are to contain the text
     * @return the text or an empty string if text can not be drawn
     */
    private String fitValueText(String valueText, Rect bounds) {
        // The padding counts as part of the text width, so a value only fits if it leaves that
        // much room spare.
        int valueTextWidth = (int) valuePaint.measureText(valueText) + padding;

        // For text with parentheses, only the part before "(" plus "(..." is measured for the
        // width test. For example, "Linux (64 bit)" is measured as "Linux(...", so it can pass a
        // width check that the full text would fail.
        if (valueText.contains("(") && valueText.contains(")")) {
            String shortText = valueText.substring(0, valueText.indexOf("(")).trim();

            valueTextWidth = (int) valuePaint.measureText(shortText + "(...") + padding;
        }

        if (valueTextWidth > bounds.width()) {
            return "";
        }

        // Both lines must fit strictly inside the height, or no value is drawn.
        if (StringUtils.getTextHeight(titlePaint) + StringUtils.getTextHeight(valuePaint) >= bounds.height()) {
            return "";
        }

        // breakText counts with titlePaint how many characters fit in the full width; the last
        // three are swapped for "...". When three or fewer fit, the text comes back uncut.
        if ((int) valuePaint.measureText(valueText) + padding > bounds.width()) {
            final int charsThatFit = titlePaint.breakText(valueText, true, bounds.width(), null);
            if (charsThatFit > 3) {
                return valueText.substring(0, charsThatFit - 3) + "...";
            }
        }

        return valueText;
    }

    /**
     * This method will fit the provided text to the bounds it is provided. If the text does not fit in the bounds
     * provided, null will be returned
     *
     * @param titleText
     *            the text to be drawn within the bounds
     * @param bounds
     *            the bounds that are to contain the text
     * @return the text, shortened if needed, or null if text can not be drawn
     */
    private String fitTitleText(String titleText, Rect bounds) {
        String fitsInBounds = titleText;
        // A title that fits the width is returned unchanged, whatever the height.
        if ((int) titlePaint.measureText(titleText) + padding > bounds.width()) {
            final int charsThatFit = titlePaint.breakText(titleText, true, bounds.width(), null);
            int titleHeight = StringUtils.getTextHeight(titlePaint);
            int valueHeight = StringUtils.getTextHeight(valuePaint);

            // When 12 characters fit, the first 9 are kept and "..." is added. Fewer than 4
            // fitting characters, or too little height for two lines, yields null.
            if (charsThatFit > 3 && titleHeight + valueHeight < bounds.height()) {
                fitsInBounds = titleText.substring(0, charsThatFit - 3) + "...";
            } else {
                // not enough room for two lines of text
                fitsInBounds = null;
            }
        }

        return fitsInBounds;
    }

    /**
     * Picks black or white text from the perceived brightness of the fill, using weights
     * 0.299/0.587/0.114. Pure red gives a luma of 76.2 and a of about 0.70, so the text is white.
     * Yellow gives a luma of 225.9 and a of about 0.11, so the text is black.
     */
    private int contrastColor(int color) {
        double a =
                1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color))
                        / 255;
        int d = 0; // bright colors - black font
        if (a >= 0.5) {
            d = 255; // dark colors - white font
        }
        return Color.rgb(d, d, d);
    }

    /**
     * Half the width left over beside the title. The result is negative when the text is wider
     * than the rectangle.
     */
    private int centerOffset(String text, Rect boundingRect) {
        int textWidth = (int) titlePaint.measureText(text);
        return (boundingRect.width() - textWidth) / 2;
    }

    /**
     * Buckets the rectangle width divided by 10 into a text size in pixels. A width of 450 gives
     * 45, which falls in the 40 bucket and gives 16dp. Any width under 160 keeps 8dp.
     */
    private int textSizeFor(Rect boundingRect) {
        int size = DensityUtils.dpToPx(getContext(), 8.0F);

        int rectWidth10 = boundingRect.width() / 10;

        if (rectWidth10 >= 64) size = DensityUtils.dpToPx(getContext(), 20.0F);
        else if (rectWidth10 >= 50) size = DensityUtils.dpToPx(getContext(), 18.0F);
        else if (rectWidth10 >= 40) size = DensityUtils.dpToPx(getContext(), 16.0F);
        else if (rectWidth10 >= 32) size = DensityUtils.dpToPx(getContext(), 14.0F);
        else if (rectWidth10 >= 16) size = DensityUtils.dpToPx(getContext(), 10.0F);

        return size;
    }

    /**
     * Both paints start bold, sans-serif and white; onDraw overwrites the color for each item.
     */
    private Paint createTextPaint() {
        Typeface tf = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTypeface(tf);
        paint.setColor(Color.WHITE);

        return paint;
    }

    public DataEngineModel getModel() {
        return model;
    }

    public void clearItems() {
        items.clear();
    }

    public void updateServers(List<Server> servers) {

        // Skipping the copy when the lists are equal also covers onSizeChanged passing
        // this.servers itself, which clear() would otherwise empty before addAll.
        if (!this.servers.equals(servers)) {
            this.servers.clear();
            this.servers.addAll(servers);
        }

        // Cleared every time, so with no size yet the view draws nothing until onSizeChanged lays
        // it out.
        items.clear();

        if (servers != null && servers.size() > 0 && getWidth() > 0 && getHeight() > 0) {
            TreemapLayout layout = new TreemapLayout(servers, getWidth(), getHeight(), "");
            List<HeatmapLayoutItem> newItems = layout.computeLayout();

            for (HeatmapLayoutItem heatMapItem : newItems) {
                LabeledShapeDrawable rsd = new LabeledShapeDrawable(new RectShape());
                rsd.getPaint().setColor(heatMapItem.getColor());
                // Insetting each side by 2 px leaves a 4 px gap between neighbouring rectangles.
                rsd.setBounds(
                        (int) Math.round(heatMapItem.getLeft()) + 2,
                        (int) Math.round(heatMapItem.getTop()) + 2,
                        (int) Math.round(heatMapItem.getRight()) - 2,
                        (int) Math.round(heatMapItem.getBottom()) - 2);

                // The text size is chosen from the inset width and stored as the drawable's rank.
                int rank = textSizeFor(rsd.getBounds());
                int textColor = contrastColor(heatMapItem.getColor());

                rsd.setRank(rank);
                rsd.setColor(textColor);
                rsd.setCaption(heatMapItem.getDisplayName());
                rsd.setTooltip(heatMapItem.getServerType());
                rsd.setLabel(heatMapItem.getConnectionId());

                items.add(rsd);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (LabeledShapeDrawable item : items) {
            int startX = padding;

            // The two paints are shared by all items, so size and color must be reset before each
            // one.
            titlePaint.setTextSize(item.getRank());
            titlePaint.setColor(item.getColor());
            valuePaint.setColor(item.getColor());

            // The rectangle is drawn before its text so the fill does not cover the labels.
            item.draw(canvas);
            String title = fitTitleText(item.getCaption(), item.getBounds());
            String value = fitValueText(item.getTooltip(), item.getBounds());

            // fitValueText never returns null, so an empty value is what suppresses both lines.
            if (title != null && value != null && !"".equals(value)) {

                // A truncated title is centered, and the value line reuses the same x offset.
                if (title.endsWith("...")) {
                    startX = centerOffset(title, item.getBounds());
                }

                // The baseline sits one text size below the top, so the title's ascent stays
                // inside the rectangle.
                canvas.drawText(title, item.getBounds().left + startX,
                        item.getBounds().top + item.getRank(), titlePaint);

                // The value baseline is the title height plus lineSpacing below the rectangle top.
                int y = lineSpacing + StringUtils.getTextHeight(titlePaint);

                canvas.drawText(value, item.getBounds().left + startX,
                        item.getBounds().top + y, valuePaint);
            }
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        updateServers(servers);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first rectangle in list order that contains the lift point is reported, because
        // of the break.
        if (!SpotlightViewGroup.menuOpen && event.getAction() == MotionEvent.ACTION_UP) {
            for (LabeledShapeDrawable shape : this.items) {
                if (shape.getBounds().contains((int) event.getX(), (int) event.getY())) {
                    if (this.stateListener != null) {
                        this.stateListener.OnClickInHeatMap(shape.getCaption(), shape.getLabel(), shape.getTooltip());
                    }
                    break;
                }
            }
        }

        // Returning true whenever the menu is closed consumes ACTION_DOWN, which Android needs
        // before it delivers the matching ACTION_UP.
        if (SpotlightViewGroup.menuOpen) {
            return super.onTouchEvent(event);
        }

        return true;
    }

    /**
     * A single listener; setting another replaces it. It may be null, since every use checks for
     * that.
     */
    public void setHeatMapStateChangedListener(OnHeatMapStateChangedListener listener) {
        this.stateListener = listener;
    }
}
