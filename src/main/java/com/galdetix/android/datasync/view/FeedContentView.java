package com.galdetix.android.datasync.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import talvator.datasync.ChangeData;
import talvator.datasync.TimeUtils;

import com.galdetix.android.datasync.plugin.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FeedContentView extends ImageView {

    private static final String TAG = "FeedContentView";

    public enum DisplayMode {
        STACK,
    }

    /**
     * Comparator for ordering content from newest to oldest.
     */
    private static final Comparator<ChangeData> newestFirst = new Comparator<ChangeData>() {
        @Override
        public int compare(ChangeData o1, ChangeData o2) {
            long t1 = TimeUtils.parseTime(((ChangeData) o1).p());
            long t2 = TimeUtils.parseTime(((ChangeData) o2).p());
            return Long.compare(t2, t1);
        }
    };

    private final List<ChangeData> contents = new ArrayList<>();
    private DisplayMode displayMode = DisplayMode.STACK;

    public FeedContentView(Context context) {
        super(context);
    }

    public FeedContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void drawIcon(Canvas canvas, ChangeData content, float size, float x, float y,
                          Matrix m) {
        if (m == null) {
            m = new Matrix();
        } else {
            m.reset();
        }

        Drawable icon = ((ChangeData) content).getIconDrawable();
        if (icon == null) {
            icon = getContext().getDrawable(R.drawable.ic_details);
        }
        if (icon == null) return;

        // The icon is mutated so the temporary bounds and filter below do not leak into other
        // users of the same drawable state.
        icon = icon.mutate();

        // Calculate appropriate bounds for the icon to fit within a square.
        float width = size;
        float height = size;
        // Letterboxes or pillarboxes the icon inside a size×size square, e.g. for a 2:1 icon at
        // size 40 it is drawn 40×20, offset 10 down.
        float iconAR = (float) icon.getIntrinsicWidth() / (float) icon.getIntrinsicHeight();
        if (iconAR > 1) {
            height = size / iconAR;
            float lettererd = (width - height) / 2;
            y += lettererd;
        } else if (iconAR < 1) {
            width = size * iconAR;
            float pillared = (height - width) / 2;
            x += pillared;
        }

        // Only save the state of the things that need to be restored

        Rect scratchBounds = icon.copyBounds();
        ColorFilter scratchFilter = icon.getColorFilter();

        // Save the state and apply the current color and bounds for the icon
        final int color = ((ChangeData) content).getIconColor();

        icon.setBounds(0, 0, (int) width, (int) height);

        int count = canvas.save();

        canvas.translate(x, y);

        icon.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));

        // Draw the icon
        icon.draw(canvas);

        // Put everything back!
        icon.setBounds(scratchBounds);
        icon.setColorFilter(scratchFilter);
        canvas.restoreToCount(count);
    }

    /**
     * Icons are stacked right-aligned. When they don't fit, each one advances by size plus its share
     * of extra (extra is negative), so they overlap; when they do fit they sit edge to edge, centred
     * horizontally.
     */
    private void drawStack(Canvas canvas) {
        List<ChangeData> draw = new ArrayList<>(contents);

        int width = getWidth();
        int height = getHeight();

        int paddingW = getPaddingLeft() + getPaddingRight();
        int paddingH = getPaddingTop() + getPaddingBottom();

        int usableW = width - paddingW;
        int usableH = height - paddingH;

        float size = usableH; // Number of pixels for the drawn item
        float stackSize = size * draw.size(); // Number of pixels the draw stack will need of space
        float extra = usableW - stackSize; // Number of pixels left over
        // For example, usableW 100, size 30 and 5 items give extra -50, so icons are 30px wide but
        // only 17.5px apart, spreading the stack across the usable width.
        float visible = size + Math.min(0, extra) / Math.max(1, draw.size() - 1); // Number of pixels between each item

        // Now we can determine how much space we have left to center the stack of icons
        float top = (height - size) / 2;
        float left = width - Math.max(0, extra) / 2 - getPaddingRight();

        float drawWidth = 0;

        // Use identity matrix for reusability
        Matrix m = new Matrix();

        // Iterate through the contents in reverse order so that the newest content is always on
        // top.
        for (int i = draw.size() - 1; i >= 0; i--) {
            drawIcon(canvas, draw.get(i), size, left - drawWidth - size, top, m);
            drawWidth += visible;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (contents.isEmpty()) {
            super.onDraw(canvas);
            return;
        }

        switch (displayMode) {
            case STACK:
                drawStack(canvas);
                break;
            default:
                break;
        }
    }

    public void setContent(List<ChangeData> content) {
        setContent(content, DisplayMode.STACK);
    }

    public void setContent(List<ChangeData> content, DisplayMode displayMode) {
        // Ensure that the content is ordered newest to oldest
        Collections.sort(content, newestFirst);
        contents.clear();
        contents.addAll(content);
        this.displayMode = displayMode;
        postInvalidate();
    }
}
