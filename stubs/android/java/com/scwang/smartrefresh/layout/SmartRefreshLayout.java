// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout): holds one scrolling child.
// Dragging down while the child is at its top, or up while it is at its end, moves the child with
// the finger; let go beyond the threshold and it stays moved and onRefresh / onLoadMore is called,
// until finishRefresh / finishLoadMore puts it back.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Unlike the library, this stub draws no refresh header or footer and does not animate: only the
 * child is shifted, by half the finger's travel, and finishRefresh / finishLoadMore snap it back
 * at once.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final int NONE = 0, REFRESHING = 1, LOADING = -1;

    private final int touchSlop;
    private final float threshold;
    private OnRefreshLoadMoreListener listener;
    private float downY;
    private int state = NONE;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = 60 * getResources().getDisplayMetrics().density;
    }

    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finish(REFRESHING);
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finish(LOADING);
    }

    private RefreshLayout finish(int which) {
        if (state == which) {
            state = NONE;
            getChildAt(0).setTranslationY(0);
        }
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && state == NONE) {
            float dy = ev.getY() - downY;
            View child = getChildAt(0);
            return dy > touchSlop && !child.canScrollVertically(-1)
                    || dy < -touchSlop && !child.canScrollVertically(1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (state != NONE) {
            return false;
        }
        View child = getChildAt(0);
        float dy = ev.getY() - downY;
        if (dy > 0 ? child.canScrollVertically(-1) : child.canScrollVertically(1)) {
            dy = 0;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                child.setTranslationY(dy / 2);
                return true;
            case MotionEvent.ACTION_UP:
                if (listener != null && Math.abs(dy) / 2 >= threshold) {
                    state = dy > 0 ? REFRESHING : LOADING;
                    child.setTranslationY(state * threshold);
                    if (state == REFRESHING) {
                        listener.onRefresh(this);
                    } else {
                        listener.onLoadMore(this);
                    }
                    return true;
                }
                child.setTranslationY(0);
                return true;
            case MotionEvent.ACTION_CANCEL:
                child.setTranslationY(0);
                return true;
        }
        return false;
    }
}
