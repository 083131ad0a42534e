/*
 * Turns vertical drags into pull-to-refresh and load-more gestures while still passing every event
 * to ListView for scrolling. The header row opens and closes by changing the height of its time
 * text, and releasing past the full height starts a refresh. Releasing after an upward drag with
 * the footer in view, or tapping the footer, starts a load. mPullRefreshing and mPullLoading block
 * repeated triggers until the owner calls stopRefresh or stopLoadMore.
 */
package com.zalnolia.todayprice.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnolia.todayprice.R;

/**
 * 带下拉刷新头和加载更多脚的 ListView. 刷新头始终是第 0 行 (收起时高度为 0), 加载更多脚是最后一行,
 * 所以数据行的位置要减 1.
 */
public class XListView extends ListView {

    /** 刷新头完全展开的高度 (dp), 下拉超过它再松开就刷新. */
    private static final int HEADER_HEIGHT_DP = 60;
    /** 在底部上拉超过这个距离 (px) 松开就加载更多. */
    private static final int PULL_LOAD_MORE_DELTA = 50;

    private IXListViewListener mListener;

    private View mHeaderView;
    private TextView mHeaderTimeView;
    /**
     * 60 dp in pixels, rounded: at density 2.625 that is 157.5 + 0.5, cut to 158.
     */
    private int mHeaderFullHeight;

    private View mFooterView;
    private TextView mFooterHintView;

    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad;
    private boolean mPullRefreshing;
    private boolean mPullLoading;

    /**
     * -1 means no touch is being tracked; both are reset on release or cancel.
     */
    private float mLastY = -1;
    private float mDownY = -1;

    public XListView(Context context) {
        super(context);
        initView(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        mHeaderFullHeight = (int) (HEADER_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);

        // 刷新头要在设置适配器之前加上, 这样它总在第 0 行
        mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
        mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
        // Added with no data and not selectable, so it never produces an item click or highlight.
        addHeaderView(mHeaderView, null, false);

        mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
        mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(mFooterView, null, false);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // A header held open by an active refresh is left for stopRefresh to close.
        if (!enable && !mPullRefreshing) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            mFooterHintView.setText(mPullLoading ? "正在加载..." : "查看更多");
            mFooterHintView.setVisibility(View.VISIBLE);
        } else {
            // The footer row stays as the last row; only its hint text is hidden, and taps on it
            // are ignored by startLoadMore.
            mFooterHintView.setVisibility(View.GONE);
        }
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    /** 刷新结束, 收起刷新头. */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderTimeView.setText("下拉刷新");
        }
        // Collapses even when no refresh was running.
        setHeaderHeight(0);
    }

    /** 加载结束, 加载更多脚回到可点击状态. */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterHintView.setText("查看更多");
        }
    }

    /** 在刷新头上显示的时间或结果提示, 例如 "刷新成功". */
    public void setRefreshTime(String time) {
        mHeaderTimeView.setText(time);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            // 按下可能被子 View (比如加载更多脚) 处理了, 这时从第一个收到的事件算起
            mLastY = ev.getRawY();
            mDownY = mLastY;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mDownY = mLastY;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                int height = getHeaderHeight();
                // Only at the top of the list, and only when the header is already open or the
                // finger moves down, so normal upward scrolling is untouched.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
                    // Half the finger distance: a 100 px drag grows the header by 50 px; negative
                    // results become 0 in setHeaderHeight.
                    setHeaderHeight((int) (height + deltaY / 2));
                    // Keeps the header row pinned to the top while it grows.
                    setSelection(0);
                }
                break;
            default:
                // 松开或取消
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    // At density 2 the full height is 120 px, so more than 240 px of downward drag
                    // is needed.
                    if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > mHeaderFullHeight) {
                        mPullRefreshing = true;
                        mHeaderTimeView.setText("正在刷新...");
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else if (getLastVisiblePosition() == getCount() - 1
                            && mDownY - ev.getRawY() > PULL_LOAD_MORE_DELTA) {
                        startLoadMore();
                    }
                }
                // Runs for cancel and other actions too: the header stays at full height while
                // refreshing and otherwise collapses.
                setHeaderHeight(mPullRefreshing ? mHeaderFullHeight : 0);
                mLastY = -1;
                mDownY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startLoadMore() {
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterHintView.setText("正在加载...");
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private int getHeaderHeight() {
        // Reads the text's height setting, so it gives the last value set rather than a measured
        // height.
        return mHeaderTimeView.getLayoutParams().height;
    }

    /** 刷新头的高度落在文字上: 外层 LinearLayout 包住文字, 文字高 0 时整行也是 0. */
    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderTimeView.getLayoutParams();
        lp.height = Math.max(height, 0);
        mHeaderTimeView.setLayoutParams(lp);
    }

    /** 下拉刷新和加载更多的回调. */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
