/*
 * Makes the layout square by running the normal measure pass and then reporting the measured width
 * as the height too, so children are measured against the original height spec while the layout
 * itself reports width by width.
 */
package com.galdetix.android.datasync.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that always occupies a square area determined by its width.
 */
public class FullLinearLayout extends LinearLayout {

  public FullLinearLayout(Context context) {
    super(context);
  }

  public FullLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FullLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Example: a first pass measuring 120 by 40 is reported as 120 by 120.
    setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
  }
}
