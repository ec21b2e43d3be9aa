/*
 * Makes the text view square by running the normal measure pass and then reporting the measured
 * width as the height as well, so the text is laid out against the original height spec.
 */
package com.galdetix.android.datasync.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that always occupies a square area determined by its width.
 */
public class FullTextView extends TextView {

  public FullTextView(Context context) {
    super(context);
  }

  public FullTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FullTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Example: a first pass measuring 90 by 30 is reported as 90 by 90.
    setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
  }
}
