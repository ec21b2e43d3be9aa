/*
 * Lays out every view of a BaseAdapter side by side in one horizontal LinearLayout inside the
 * scroll view, without recycling views that are off screen. setAdapter registers an observer, and
 * each change or invalidation rebuilds the children through updateChildViews, passing the existing
 * child at each index as the convertView so the adapter can rebind it in place. scrollToChild
 * scrolls smoothly to a child's x offset.
 */
package com.galdetix.android.datasync.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class HorizontalListView extends HorizontalScrollView {

    private final LinearLayout container;
    private BaseAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateChildViews();
        }

        @Override
        public void onInvalidated() {
            updateChildViews();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        container = new LinearLayout(getContext());
        container.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT));
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container);
    }

    /**
     * Trims surplus children from the end first, then asks the adapter for each index; a view
     * returned unchanged stays where it is. Example: 5 children and a count of 3 removes children
     * 3 and 4.
     */
    private void updateChildViews() {
        int oldChildCount = container.getChildCount();
        int newChildCount = adapter.getCount();
        if (newChildCount < oldChildCount) {
            container.removeViews(newChildCount, oldChildCount - newChildCount);
        }
        for (int i = 0; i < newChildCount; i++) {
            View oldView = container.getChildAt(i);
            View newView = adapter.getView(i, oldView, this);
            if (newView != oldView) {
                if (oldView != null) {
                    container.removeView(oldView);
                }
                // The replacement is inserted at index i so it keeps its place.
                container.addView(newView, i);
            }
        }
    }

    public void scrollToChild(int index) {
        int childCount = container.getChildCount();
        // Out-of-range indexes, including any before the first rebuild, are ignored.
        if (index >= 0 && index < childCount) {
            View child = container.getChildAt(index);
            smoothScrollTo((int) child.getX(), 0);
        }
    }

    /**
     * Setting the adapter builds no children; they appear on the adapter's next change
     * notification.
     */
    public void setAdapter(BaseAdapter newAdapter) {
        if (adapter != newAdapter) {
            if (adapter != null) adapter.unregisterDataSetObserver(observer);
            adapter = newAdapter;
            if (adapter != null) adapter.registerDataSetObserver(observer);
        }
    }
}
