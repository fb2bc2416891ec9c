/*
 * Stand-in for the support library's SwipeRefreshLayout (the served support-v4 r7 lacks it): a
 * layout that calls its listener when its content is pulled down and shows a spinner while
 * refreshing.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {

    public static final int LARGE = 0;
    public static final int DEFAULT = 1;

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY = -1;
    private int endTarget = 64;

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing in this stub, unlike the support library, which colors the progress spinner
     * with these resources.
     */
    public void setColorSchemeResources(int... colorResIds) {
    }

    public void setSize(int size) {
    }

    public void setProgressBackgroundColor(int colorRes) {
    }

    public void setProgressViewEndTarget(boolean scale, int end) {
        endTarget = end;
    }

    /**
     * Only stores the flag here, whereas the support library also starts or stops the spinner.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && downY >= 0
                && event.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            boolean pulled = downY >= 0 && event.getY() - downY >= endTarget / 2f;
            downY = -1;
            if (pulled && !refreshing && listener != null) {
                refreshing = true;
                listener.onRefresh();
            }
        }
        return true;
    }
}
