// Stand-in for the AndroidX swipe-refresh layout (published only as an AAR): a pull down on the content, when it cannot scroll up, starts a refresh.
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnChildScrollUpCallback {
        boolean canChildScrollUp(SwipeRefreshLayout parent, View child);
    }

    private OnRefreshListener refreshListener;
    private OnChildScrollUpCallback scrollUpCallback;
    private boolean refreshing;
    private float downY = Float.NaN;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnChildScrollUpCallback(OnChildScrollUpCallback callback) {
        scrollUpCallback = callback;
    }

    public void setRefreshing(boolean refreshing) {
        // Only the flag is stored, unlike AndroidX, which also shows or hides its progress
        // spinner.
        this.refreshing = refreshing;
    }

    private boolean canChildScrollUp() {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (scrollUpCallback != null)
            return scrollUpCallback.canChildScrollUp(this, child);
        return child != null && child.canScrollVertically(-1);
    }

    /** Pull distance that starts a refresh. */
    private float trigger() {
        return 64 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || canChildScrollUp())
            return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
            downY = ev.getY();
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && !Float.isNaN(downY)
                && ev.getY() - downY > 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP && !Float.isNaN(downY)) {
            boolean pulled = ev.getY() - downY > trigger();
            downY = Float.NaN;
            if (pulled && !refreshing) {
                refreshing = true;
                if (refreshListener != null)
                    refreshListener.onRefresh();
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            downY = Float.NaN;
        }
        return true;
    }
}
