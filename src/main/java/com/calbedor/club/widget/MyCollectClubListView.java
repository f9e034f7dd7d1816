/*
 * Shows a paged list that fetches pages through a ListDataSource loader and keeps a footer that
 * reports the load state. Reaching the end by scrolling, overscrolling, or tapping the footer
 * starts a LoadMoreThread; a release in the pull view or refreshData starts a RefreshThread. Both
 * threads call the loader off the UI thread and post message codes to UiHandler, which clears
 * isLoading, rebuilds the footer through onLoadFinished and, after a refresh, saves the time and
 * hands it to the pull view. setLoader has to come before any load, since the threads do nothing
 * without a loader and the handler uses pullView.
 */
package com.calbedor.club.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.R;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.config.PageConfig;
import com.calbedor.club.data.ListDataSource;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyCollectClubListView extends ListView implements AbsListView.OnScrollListener, MyCollectClubPullView.RefreshListener {
    private final int STATE_IDLE = 0;
    private final int STATE_LOADING_MORE = 1;
    private final int STATE_DONE = 2;
    private final int STATE_ERROR = 3;
    /**
     * currentPage, totalCount and totalItems are read by onLoadFinished to shape the footer;
     * nothing in this class changes them after initialization, and totalCount is compared with
     * currentPage as a page count.
     */
    public int currentPage = 1;
    /**
     * Half of this, 10, is the fewest rows, footer included, a list must hold before reaching its
     * end loads more on its own.
     */
    public int itemsPerPage = 20;
    public MyCollectClubPullView pullView;
    public BaseAdapter adapter;
    public int startPage;
    public int totalCount;
    public int totalItems;
    Handler uiHandler;
    Context context;
    ProgressBar footerProgress;
    TextView footerText;
    ListDataSource<MyCollectClubListView> loader;
    String lastUpdateTime;
    /**
     * True from the moment a load-more starts until UiHandler gets message 1 or 2; each load-more
     * trigger checks it, so only one such thread runs at a time.
     */
    boolean isLoading;
    /**
     * 没有数据的时候展示的提示
     */
    private String emptyHint = "您还没有收藏的论坛，下拉可以同步您PC端的收藏";
    private boolean loadMoreEnabled = true;
    private int firstVisibleItem;
    /**
     * Set by onLoadFinished once the last page is reached; it blocks the scroll and overscroll
     * triggers.
     */
    private boolean hasNoMore;
    private RelativeLayout footerContainer;
    private RelativeLayout footerInner;

    public MyCollectClubListView(Context context) {
        super(context);
        // The handler is created on the constructing thread and bound to that thread's looper; the
        // load threads reach the views only through it.
        uiHandler = new UiHandler(this);
        this.context = context;
        init();
    }

    public MyCollectClubListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        uiHandler = new UiHandler(this);
        this.context = context;
        init();
    }

    public MyCollectClubListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        uiHandler = new UiHandler(this);
        this.context = context;
        init();
    }

    private void init() {
        setOnScrollListener(this);
        footerContainer = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.f_item_list, null);
        footerInner = (RelativeLayout) footerContainer.findViewById(R.id.layout);
        footerProgress = (ProgressBar) footerContainer.findViewById(R.id.floading);
        footerText = (TextView) footerContainer.findViewById(R.id.loadstate);
        footerProgress.setVisibility(View.INVISIBLE);
        footerText.setVisibility(View.VISIBLE);
        addFooterView(footerContainer);
        // Restores the last refresh time under a key made of a fixed prefix and this view's id,
        // the same key UiHandler writes after a refresh; "刚刚" is the fallback when none was saved.
        lastUpdateTime = SystemFramework.getInstance().getContext().getSharedPreferences("autohome", 0).getString("AFListView" + getId(), "刚刚");
        // Both the footer and its text load the next page when clicked.
        footerContainer.setOnClickListener(new FooterClickListener(this));
        footerText.setOnClickListener(new TextClickListener(this));
        updateTheme();
    }

    public void updateTheme() {
        if (BaseActivity.themeMode == 0) {
            footerInner.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_F0F3F5));
        } else if (BaseActivity.themeMode == 1) {
            footerInner.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_262626));
        }
    }

    /**
     * 设置加载器和下拉刷新控件
     *
     * @param loader    加载器
     * @param startPage 起始页数
     * @param pullView  自定义下拉刷新
     */
    public void setLoader(ListDataSource<MyCollectClubListView> loader, int startPage, MyCollectClubPullView pullView) {
        this.loader = loader;
        this.startPage = startPage;
        this.pullView = pullView;
        // This list becomes the pull view's refresh listener, so a release there calls onRefresh
        // here.
        this.pullView.setRefreshListener(this);
    }

    public void setFooterText(String text) {
        this.footerText.setText(text);
    }

    public void setEmptyHint(String text) {
        this.emptyHint = text;
        this.footerText.setText(emptyHint);
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    /**
     * Runs on the UI thread after each load or refresh. Example: currentPage 3 with totalCount 3
     * ends paging; totalCount 0 shows the empty hint; a finished list with totalItems at most
     * PageConfig.PAGE_SIZE hides the footer instead of showing the all-loaded text.
     */
    public synchronized void onLoadFinished() {
        // 隐藏底端的加载中动画
        footerProgress.setVisibility(View.INVISIBLE);
        // 这个地方更新footerView 里加载的值
        if (totalCount == 0 || currentPage >= totalCount) {
            hasNoMore = true;
            // Disabled views deliver no clicks, so the footer listeners stop starting loads once
            // no pages are left.
            footerContainer.setEnabled(false);
            footerText.setEnabled(false);
            footerContainer.setVisibility(View.VISIBLE);
            footerText.setVisibility(View.VISIBLE);
            if (totalCount == 0) {
                footerText.setText(emptyHint);
            } else if (totalItems <= PageConfig.PAGE_SIZE) {
                // 隐藏这个脚标
                footerContainer.setVisibility(View.GONE);
            } else {// 加载完全部数据了
                footerText.setText(context.getResources().getString(R.string.pub_data_all));
            }
        } else {
            hasNoMore = false;
            footerContainer.setVisibility(View.VISIBLE);
            footerContainer.setEnabled(true);
            footerText.setEnabled(true);
            footerText.setText("点击查看更多");
        }
    }

    /**
     * 移除脚标
     */
    public void removeFooter() {
        // Removes the footer added in init only while it is the list's one footer.
        if (footerContainer != null && getFooterViewsCount() == 1) {
            removeFooterView(footerContainer);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The adapter must be a BaseAdapter, or this cast throws after the list has already taken
        // it.
        this.adapter = (BaseAdapter) adapter;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        // True when the last row, the footer, is in view. Example: 5 rows plus the footer give a
        // total of 6, below 10, so such a list never loads on its own.
        if (loadMoreEnabled && firstVisibleItem + visibleItemCount == totalItemCount) {
            if (totalItemCount >= itemsPerPage / 2 && !isLoading && !hasNoMore) {
                footerText.setText(context.getResources().getString(R.string.pub_data_loading));
                footerProgress.setVisibility(View.VISIBLE);
                isLoading = true;
                new LoadMoreThread().start();
            }
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (loadMoreEnabled && clampedY) {
            // Overscroll at either end sets clampedY. firstVisibleItem > 0 keeps a pull at the top
            // from loading more. isLoading blocks a second thread while one runs.
            if (!hasNoMore && !isLoading && firstVisibleItem > 0) {
                isLoading = true;
                new LoadMoreThread().start();
            }
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Called by the pull view; the refresh runs on a new thread without checking or setting
     * isLoading.
     */
    @Override
    public void onRefresh() {
        new RefreshThread().start();
    }

    /**
     * 刷新
     */
    public void refreshData() {
        // Jumps to the first row and shows the pull view's refreshing header before starting the
        // same refresh thread a pull release would.
        setSelection(0);
        pullView.showRefreshingHeader();
        onRefresh();
    }

    class LoadMoreThread extends Thread {
        @Override
        public void run() {
            if (loader != null) {
                // Message 0 asks the UI thread to show the spinner, loadMore runs here off the UI
                // thread, and message 1 then lets the handler clear isLoading and redraw the
                // footer.
                uiHandler.sendEmptyMessage(0);
                loader.loadMore(MyCollectClubListView.this);
                uiHandler.sendEmptyMessage(1);
            }
        }
    }

    class RefreshThread extends Thread {
        @Override
        public void run() {
            super.run();
            if (loader != null) {
                // The refresh runs on this background thread; message 2 makes the handler save the
                // time and close the pull header.
                loader.refresh(MyCollectClubListView.this);
                uiHandler.sendEmptyMessage(2);
            }
        }
    }

    /** Footer click: loads the next page. */
    static class FooterClickListener implements View.OnClickListener {
        final MyCollectClubListView view;

        FooterClickListener(MyCollectClubListView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            // Starts a load even before the list has scrolled to its end, but not while one is
            // already running.
            if (!view.isLoading) {
                view.isLoading = true;
                view.new LoadMoreThread().start();
            }
        }
    }

    /** Click on the footer's text: the same as on the footer. */
    static class TextClickListener extends FooterClickListener {
        TextClickListener(MyCollectClubListView view) {
            super(view);
        }
    }

    /** Back on the UI thread: 0 a page is loading, 1 it was loaded, 2 a refresh finished. */
    static class UiHandler extends Handler {
        final MyCollectClubListView view;

        UiHandler(MyCollectClubListView view) {
            this.view = view;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                view.footerText.setText(R.string.pub_data_loading);
                view.footerProgress.setVisibility(View.VISIBLE);
                return;
            }
            // Messages 1 and 2 both clear isLoading and rebuild the footer from the current page
            // counts.
            view.isLoading = false;
            view.onLoadFinished();
            if (msg.what == 2) {
                // The time has a two-digit month, an unpadded day and a 24-hour clock; commit
                // writes it at once under the key init reads, and the pull view gets it for its
                // header.
                view.lastUpdateTime = new SimpleDateFormat("MM/d/HH:mm").format(new Date());
                view.context.getSharedPreferences("autohome", 0).edit().putString("AFListView" + view.getId(), view.lastUpdateTime).commit();
                view.pullView.finishRefresh(view.lastUpdateTime);
            }
        }
    }
}
