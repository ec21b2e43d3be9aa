/*
 * Draws a caption under the seek bar's thumb, taken from the TextSeekBar text and textSize
 * attributes or set later. The text is centred on the thumb, clamped to stay within the view's
 * width, and drawn white and anti-aliased with its baseline one text size below the thumb's bottom
 * edge.
 */
package com.galdetix.android.datasync.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.galdetix.android.datasync.plugin.R;

public class TextSeekBar extends SeekBar {

    private final Paint textPaint;
    private String text;
    private int textSize;

    public TextSeekBar(Context context) {
        this(context, null);
    }

    public TextSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextSeekBar, 0, 0);

        text = a.getString(R.styleable.TextSeekBar_text);
        // Defaults to 0 when the attribute is absent.
        textSize = a.getDimensionPixelSize(R.styleable.TextSeekBar_textSize, 0);

        a.recycle();

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setColor(0xFFFFFFFF);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (text == null) {
            return;
        }
        Rect b = getThumb().getBounds();

        float width = textPaint.measureText(text);

        // Example: thumb left 50, thumb width 20 and text width 60 give x 30, centring the text on
        // the thumb; a negative result is clamped to 0.
        float x = b.left - (width - b.width()) / 2;

        if (x < 0) {
            x = 0;
        } else if (x + width > getWidth()) {
            x = getWidth() - width;
        }

        canvas.drawText(text, x, b.bottom + textSize, textPaint);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    /**
     * Unlike setText, this does not invalidate, so the new size shows on the next redraw.
     */
    public void setTextSize(int pixels) {
        textSize = pixels;

        textPaint.setTextSize(textSize);
    }
}
