/*
 * List of collected topics with a footer that pages in more rows and a pull view that triggers
 * full refreshes. Loading runs on new threads that call the bound ListDataSource and then post
 * message codes to UpdateHandler. That handler clears loading and recomputes the footer on the UI
 * thread, and after a refresh it also stores the time and closes the pull header. For loading
 * more, the loading flag is set before each thread starts and cleared only by those messages, so
 * scroll, overscroll and footer clicks do not start a second load while one runs. bindLoader has
 * to be called first; until then the threads do nothing.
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
import java.util.List;

public class MyCollectTopicListView extends ListView implements AbsListView.OnScrollListener, MyCollectTopicPullView.RefreshListener {
    /**
     * Named message codes; the threads and UpdateHandler use the same values as the literals 0, 1
     * and 2.
     */
    private final int msgLoadStart = 0;
    private final int msgLoadDone = 1;
    private final int msgRefreshDone = 2;
    /**
     * Current page, and the count it is compared with in updateFooter; neither pageNo nor total is
     * changed in this class.
     */
    public int pageNo = 1;
    public int pageSize = 20;
    public int total;
    public int sourceType;
    public BaseAdapter adapter;
    public MyCollectTopicPullView pullView;
    public List items = null;
    public int itemCount;
    ProgressBar footerProgress;
    TextView footerText;
    String lastUpdateText;
    /**
     * True from the moment a load-more thread is started until UpdateHandler gets its done
     * message.
     */
    boolean loading;
    ListDataSource<MyCollectTopicListView> loader;
    private String emptyText = "您还没有收藏的帖子";
    private boolean loadMoreEnabled = true;
    private RelativeLayout footerView;
    private RelativeLayout footerContent;
    private int firstVisible;
    /**
     * Set by updateFooter when no further page remains; stops loading from scroll and overscroll.
     */
    private boolean allLoaded;
    /**
     * Created with the view, so it is bound to the looper of the thread that constructs it,
     * normally the UI thread.
     */
    Handler handler = new UpdateHandler(this);
    Context context;

    public MyCollectTopicListView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public MyCollectTopicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public MyCollectTopicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        setOnScrollListener(this);
        footerView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.f_item_list, null);
        footerContent = (RelativeLayout) footerView.findViewById(R.id.layout);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.floading);
        footerText = (TextView) footerView.findViewById(R.id.loadstate);

        // Set the footer Visibility
        footerProgress.setVisibility(View.INVISIBLE);
        footerText.setVisibility(View.VISIBLE);
        addFooterView(footerView);

        // last refresh time, stored per list id
        lastUpdateText = SystemFramework.getInstance().getContext().getSharedPreferences("autohome", Context.MODE_PRIVATE).getString("AFListView"
                + getId(), "刚刚");

        footerView.setOnClickListener(new FooterClickListener(this));
        footerText.setOnClickListener(new LoadMoreClickListener(this));
        applyTheme();
    }

    public void applyTheme() {
        if (BaseActivity.themeMode == 0) {
            footerContent.setBackgroundDrawable(context.getResources().getDrawable(
                    R.drawable.drawable_F0F3F5));
        } else if (BaseActivity.themeMode == 1) {
            footerContent.setBackgroundDrawable(context.getResources().getDrawable(
                    R.drawable.drawable_262626));
        }
    }

    /**
     * Also registers this list as the pull view's refresh listener. Since the threads need loader,
     * a load can only finish after this call, which also means pullView is set whenever
     * UpdateHandler uses it.
     */
    public void bindLoader(ListDataSource<MyCollectTopicListView> loader, int i, MyCollectTopicPullView topic_pull_view) {
        this.loader = loader;
        this.sourceType = i;
        this.pullView = topic_pull_view;
        pullView.setRefreshListener(this);
    }

    public void setFooterText(String text) {
        footerText.setText(text);
    }

    public void setEmptyText(String txt) {
        this.emptyText = txt;
        footerText.setText(this.emptyText);
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    /**
     * Example: pageNo 2 with total 5 leaves a clickable load-more footer; total 0 shows the empty
     * text; pageNo equal to a nonzero total disables the footer and hides it when itemCount fits
     * in one PageConfig.PAGE_SIZE. A disabled footer ignores taps, so the click listeners stop
     * loading once everything is loaded.
     */
    public synchronized void updateFooter() {
        footerProgress.setVisibility(View.INVISIBLE);
        if (total != 0 && pageNo < total) {
            allLoaded = false;
            footerView.setVisibility(View.VISIBLE);
            footerView.setEnabled(true);
            footerText.setEnabled(true);
            footerText.setText("点击查看更多");
        } else {
            allLoaded = true;
            footerView.setEnabled(false);
            footerText.setEnabled(false);
            footerView.setVisibility(View.VISIBLE);
            footerText.setVisibility(View.VISIBLE);
            if (total == 0) {
                footerText.setText(emptyText);
            } else if (itemCount <= PageConfig.PAGE_SIZE) {
                footerView.setVisibility(View.GONE);
            } else {
                footerText.setText(context.getResources().getString(R.string.pub_data_all));
            }
        }
    }

    public void removeFooter() {
        if (footerView != null) {
            // Removes the footer only when it is the only footer.
            if (getFooterViewsCount() == 1) {
                removeFooterView(footerView);
            }
        }
    }

    /**
     * The adapter has to be a BaseAdapter, since it is cast and kept in the public field.
     */
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = (BaseAdapter) adapter;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        firstVisible = firstVisibleItem;
        // Loads automatically when the last entry, footer included, is on screen and the list
        // holds at least half a page; with pageSize 20 that is 10 entries, so 8 rows plus the
        // footer make 9 and do not load.
        if (loadMoreEnabled && firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount >= pageSize / 2) {
            if (!loading && !allLoaded) {
                footerText.setText(context.getResources().getString(R.string.pub_data_loading));
                footerProgress.setVisibility(View.VISIBLE);
                loading = true;
                new LoadMoreThread().start();
            }
        }
    }

    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (loadMoreEnabled) {
            if (clampedY) {
                // An overscroll at the list edge also loads, but only when not at the first row,
                // so an overscroll at the top never does. This path sets loading as well, so a
                // second thread does not start.
                if (!allLoaded && !loading && firstVisible > 0) {
                    loading = true;
                    new LoadMoreThread().start();
                }
            }
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public void onRefresh() {
        new RefreshThread().start();
    }

    /**
     * Jumps to the first row, has the pull view start its refresh, then starts the same refresh
     * thread the pull view's callback would.
     */
    public void reload() {
        this.setSelection(0);
        this.pullView.startRefresh();
        this.onRefresh();
    }

    class RefreshThread extends Thread {
        @Override
        public void run() {
            super.run();
            if (loader != null) {
                loader.refresh(MyCollectTopicListView.this);
                // Message 2 is sent only after refresh returns, so finishRefresh runs only once
                // the data has been reloaded.
                handler.sendEmptyMessage(2);
            }
        }
    }

    class LoadMoreThread extends Thread {
        @Override
        public void run() {
            if (loader != null) {
                // Message 0 puts the footer into its loading look first, which the overscroll and
                // click paths do not do themselves.
                handler.sendEmptyMessage(0);
                loader.loadMore(MyCollectTopicListView.this);
                handler.sendEmptyMessage(1);

            }
        }
    }

    /** Footer click: loads the next page. */
    static class FooterClickListener implements View.OnClickListener {
        final MyCollectTopicListView view;

        FooterClickListener(MyCollectTopicListView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            // Unlike the scroll paths, this does not check allLoaded; once everything is loaded,
            // updateFooter disables the footer and its text instead.
            if (!view.loading) {
                view.loading = true;
                view.new LoadMoreThread().start();
            }
        }
    }

    /** Click on the footer's text: the same as on the footer. */
    static class LoadMoreClickListener extends FooterClickListener {
        LoadMoreClickListener(MyCollectTopicListView view) {
            super(view);
        }
    }

    /** Back on the UI thread: 0 a page is loading, 1 it was loaded, 2 a refresh finished. */
    static class UpdateHandler extends Handler {
        final MyCollectTopicListView view;

        UpdateHandler(MyCollectTopicListView view) {
            this.view = view;
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 0 only shows progress and leaves loading set.
            if (msg.what == 0) {
                view.footerText.setText(R.string.pub_data_loading);
                view.footerProgress.setVisibility(View.VISIBLE);
                return;
            }
            view.loading = false;
            view.updateFooter();
            if (msg.what == 2) {
                // Uses the same preference key as init, so the next view with this id starts from
                // this time; commit writes it before finishRefresh closes the header.
                view.lastUpdateText = new SimpleDateFormat("MM/d/HH:mm").format(new Date());
                view.context.getSharedPreferences("autohome", Context.MODE_PRIVATE).edit().putString("AFListView" + view.getId(), view.lastUpdateText).commit();
                view.pullView.finishRefresh(view.lastUpdateText);
            }
        }
    }
}
