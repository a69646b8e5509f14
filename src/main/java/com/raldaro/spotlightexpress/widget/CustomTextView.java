/*
 * A text view that draws its own text one character at a time and wraps when the next character
 * would not fit the width left on the line. After drawing, it sets its height from the number of
 * lines used. Colour, size and paddings come from the customView styleable and go into a private
 * Paint, and the line height comes from that Paint's font metrics. The text read from attrs in the
 * constructor is replaced by getText() at the start of every draw.
 */
package com.raldaro.spotlightexpress.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.raldaro.spotlightexpress.R;

public class CustomTextView extends AppCompatTextView {

    private float textSize; // 字体大小
    private int lineHeight; // 行高
    private Paint paint = new Paint(); // 画笔
    private int textColor; // 字体颜色

    private String text; // 内容
    private float availableWidth; // 每行可用空间(用总空间减去padding)
    private float startPadding; // 左padding
    private float endPadding;  // 右padding
    private float topPadding;  // 上padding
    private float bottomPadding;  // 下padding

    private float extraSpacing = 0.0f; // 间距
    private float lineSpacingMultiplier = 1.0f; // 行距倍数

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android/", "text");

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.customView);
        textColor = typedArray.getColor(R.styleable.customView_textColor, 0xFFFFFFFF);
        // getDimension returns pixels, so the fallback is 13 px.
        textSize = typedArray.getDimension(R.styleable.customView_textSize, 13);

        startPadding = typedArray.getDimension(R.styleable.customView_startPadding, 0);
        endPadding = typedArray.getDimension(R.styleable.customView_endPadding, 0);
        topPadding = typedArray.getDimension(R.styleable.customView_topPadding, 0);
        bottomPadding = typedArray.getDimension(R.styleable.customView_bottomPadding, 0);
        typedArray.recycle();

        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setAntiAlias(true);

        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so this is the full glyph height rounded up. For example, ascent
        // -12.1 and descent 3.2 give 16.
        lineHeight = (int) Math.ceil(fm.descent - fm.ascent);
    }

    @Override
    protected void onDraw(Canvas canvas) { // 逐字绘制并自动换行
        // The width comes from the parent's measured width, less all four paddings. For example, a
        // 400 px parent with 10 px on each side leaves 360.
        availableWidth = ((View) getParent()).getMeasuredWidth() - startPadding - endPadding - topPadding - bottomPadding;

        text = getText().toString();
        if (text == null)
            return;

        char[] textArray = text.toCharArray();

        int lines = 0;
        float currentLineWidth = 0;
        for (int i = 0; i < textArray.length; i++) {
            float wordWidth = paint.measureText(textArray, i, 1);
            // A newline starts a new line and is not drawn.
            if (textArray[i] == '\n') {
                lines += 1;
                currentLineWidth = 0;
                continue;
            }

            // Wraps before drawing when the character would cross the available width, so a
            // character never starts on one line and ends on the next.
            if (availableWidth - currentLineWidth < wordWidth) {
                lines += 1;
                currentLineWidth = 0;
            }

            // The baseline of line n (counting from 0) is at (n + 1) line heights, for example 16,
            // 32, 48 for a line height of 16. Only startPadding shifts the x position.
            canvas.drawText(textArray, i, 1, startPadding + currentLineWidth, (lines + 1) * lineHeight * lineSpacingMultiplier, paint);

            // Non-ASCII characters other than the five listed code points get extraSpacing added
            // to their advance. extraSpacing stays 0.0 in this class, so the added amount is zero.
            if (textArray[i] > 0x7F && textArray[i] != 0x3001 && textArray[i] != 0xFF0C &&
                textArray[i] != 0x3002 && textArray[i] != 0xFF1A && textArray[i] != 0xFF01)
                wordWidth += extraSpacing;
            currentLineWidth += wordWidth;
        }

        // The height is one line height per line plus 10 px, for example two wraps at 16 give 58.
        // setHeight requests a new layout, so a changed line count leads to another measure and
        // draw.
        setHeight((int) ((lines + 1) * lineHeight * lineSpacingMultiplier + 10));
    }
}
