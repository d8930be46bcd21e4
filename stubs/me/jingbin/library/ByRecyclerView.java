// Stand-in for ByRecyclerView (me.jingbin.library), which no registry here serves: a RecyclerView
// whose pull down at the top refreshes, whose scroll to the end loads more, and whose items click.
package me.jingbin.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ByRecyclerView extends RecyclerView {
    private static final int PULL_DISTANCE = 150;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private long mLoadMoreDelay;
    private boolean mLoading, mLoadMoreEnd, mRefreshing;
    private float mDownY;

    public ByRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        if (!refreshing) loadMoreComplete();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) mDownY = e.getY();
        // Refresh fires on a plain 150-pixel drag from down to up while at the top, with no header
        // view, unlike ByRecyclerView's pull-to-refresh header.
        if (e.getAction() == MotionEvent.ACTION_UP && mRefreshListener != null && !mRefreshing
                && !canScrollVertically(-1) && e.getY() - mDownY > PULL_DISTANCE) {
            mRefreshing = true;
            mRefreshListener.onRefresh();
        }
        return super.dispatchTouchEvent(e);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener, long delayMillis) {
        mLoadMoreListener = listener;
        mLoadMoreDelay = delayMillis;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (mLoadMoreListener != null && !mLoading && !mLoadMoreEnd && !canScrollVertically(1)
                && getAdapter() != null && getAdapter().getItemCount() > 0) {
            mLoading = true;
            postDelayed(mLoadMoreListener::onLoadMore, mLoadMoreDelay);
        }
    }

    public void loadMoreComplete() {
        mLoading = false;
        mLoadMoreEnd = false;
    }

    public void loadMoreFail() {
        mLoading = false;
    }

    /**
     * No footer is shown in this stub, so ending or failing a load changes only these flags,
     * unlike ByRecyclerView's load-more footer.
     */
    public void loadMoreEnd() {
        mLoading = false;
        mLoadMoreEnd = true;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(v -> listener.onClick(v, getChildAdapterPosition(v)));
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {}
        });
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnItemClickListener {
        void onClick(View v, int position);
    }
}
