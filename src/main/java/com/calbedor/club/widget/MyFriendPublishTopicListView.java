/*
 * Pages topic rows into a ListView through a DataLoader2 and shows the loading state in a footer
 * row. A next page loads when the list is scrolled to its end, over-scrolled at the bottom, or the
 * footer is tapped. A full refresh starts from the paired MyFriendPublishTopicPullView. Loads run
 * on plain threads that call the loader and then report through PublishTopicListHandler, which
 * does the view work. isLoading keeps next-page loads to one at a time, and noMoreData, set by
 * updateFooter, stops further ones.
 */
package com.calbedor.club.widget;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.calbedor.club.listener.DataLoader2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyFriendPublishTopicListView extends ListView implements AbsListView.OnScrollListener, MyFriendPublishTopicPullView.RefreshListener {

    /**
     * Last first visible position from onScroll. onOverScrolled uses it to tell the bottom edge
     * from the top.
     */
    private int firstVisibleItem;

    boolean isLoading;
    private boolean noMoreData;

    public RelativeLayout footerView;
    ProgressBar loadingBar;
    TextView stateText;
    private RelativeLayout footerContent;

    private final int STATE_IDLE = 0;
    private final int STATE_LOADING = 1;
    private final int STATE_COMPLETE = 2;

    DataLoader2 dataLoader;

    /**
     * Last refresh time text, read from and written to shared preferences.
     */
    String lastUpdateText;

    public MyFriendPublishTopicPullView pullView;

    /** Header rows before the topics besides the first one (none). */
    public int startTopicIndex;
    /**
     * Page counter, starting at 1. updateFooter compares it with totalCount, and the handler
     * advances it after a page arrives with items.
     */
    public int currentPage = 1;
    public int pageSize = 20;
    public int tabIndex;
    /**
     * Compared with currentPage in updateFooter, so it works as a page count; 0 makes the footer
     * show emptyMessage.
     */
    public int totalCount;
    public int loadedCount;
    public BaseAdapter adapter;

    /**
     * Checked by the handler: currentPage advances only while this holds at least one entry.
     */
    public List items = null;

    Context context;

    private String emptyMessage = "未找到符合条件的信息";

    private boolean loadMoreEnabled = true;

    /**
     * Created with the view, so it runs messages on the looper of the thread that built it. The
     * load threads post to it instead of touching views themselves.
     */
    Handler handler = new PublishTopicListHandler(this);

    public MyFriendPublishTopicListView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public MyFriendPublishTopicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public MyFriendPublishTopicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    /**
     * 初始化
     */
    private void initView() {
        //判断 AbsListView 是否声明了 onOverScrolled 方法
        try {
            // Looks up AbsListView.onOverScrolled(int, int, boolean, boolean) by reflection. Only
            // when the method is missing is loadMoreEnabled set, to true.
            Class<?> absListViewClass = null;
            try {
                absListViewClass = Class.forName("android.widget.AbsListView");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            Class<?>[] paramTypes = new Class[4];
            paramTypes[0] = Integer.TYPE;
            paramTypes[1] = Integer.TYPE;
            paramTypes[2] = Boolean.TYPE;
            paramTypes[3] = Boolean.TYPE;
            absListViewClass.getDeclaredMethod("onOverScrolled", paramTypes);

        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            loadMoreEnabled = true;
        }

        setOnScrollListener(this);

        footerView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.f_item_list, null);

        footerContent = (RelativeLayout) footerView.findViewById(R.id.layout);
        loadingBar = (ProgressBar) footerView.findViewById(R.id.floading);
        stateText = (TextView) footerView.findViewById(R.id.loadstate);

        loadingBar.setVisibility(View.INVISIBLE);
        stateText.setVisibility(View.VISIBLE);

        // Added here, before any adapter is set.
        addFooterView(footerView);

        SharedPreferences prefs = SystemFramework.getInstance().getContext().getSharedPreferences("autohome", Context.MODE_PRIVATE);
        // Restores the last refresh text the handler saved under the same key, with a default when
        // none is stored.
        lastUpdateText = prefs.getString("AFListView" + getId(), "刚刚");

        footerView.setOnClickListener(new FooterClickListener(this));
        stateText.setOnClickListener(new FooterTextClickListener(this));

        //Theme
        applyTheme();
    }

    /**
     * 应用主题
     */
    public void applyTheme() {
        if (BaseActivity.themeMode == 0) {
            footerContent.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_FFFFFF));
        } else if (BaseActivity.themeMode == 1) {
            footerContent.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_262626));
        }
    }

    /**
     * 加载器设置
     *
     * @param dataLoader1 数据加载器
     * @param tabIndex1   当前选项卡索引
     * @param pullView1   下拉刷新视图
     */
    public void setDataLoader(DataLoader2 dataLoader1, int tabIndex1, MyFriendPublishTopicPullView pullView1) {
        this.dataLoader = dataLoader1;
        this.tabIndex = tabIndex1;
        this.pullView = pullView1;
        // Registers this list as the pull view's listener, so a pull calls onRefresh.
        this.pullView.setOnRefreshListener(this);
    }

    public void setFooterText(String s) {
        stateText.setText(s);
    }

    public void setEmptyMessage(String emptyMessage) {
        this.emptyMessage = emptyMessage;
        stateText.setText(emptyMessage);
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    public synchronized void updateFooter() {

        loadingBar.setVisibility(View.INVISIBLE);

        // All pages are loaded when totalCount is 0 or currentPage has reached it: with totalCount
        // 3, the footer turns disabled once currentPage is 3. Otherwise the footer is enabled for
        // a tap.
        if (totalCount == 0 || currentPage >= totalCount) {

            noMoreData = true;
            footerView.setEnabled(false);
            stateText.setEnabled(false);
            stateText.setVisibility(View.VISIBLE);
            if (totalCount == 0) {
                stateText.setText(emptyMessage);
            } else {
                stateText.setText(context.getResources().getString(R.string.pub_data_all));
            }
        } else {
            noMoreData = false;
            footerView.setEnabled(true);
            stateText.setEnabled(true);

            stateText.setText("点击查看更多");
        }
    }

    public void removeFooter() {
        // Removes the footer only when it is the one footer present.
        if (footerView != null && this.getFooterViewsCount() == 1) {
            this.removeFooterView(footerView);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The adapter must be a BaseAdapter, or this cast throws.
        this.adapter = (BaseAdapter) adapter;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;

        // With load more off, only firstVisibleItem is tracked.
        if (!loadMoreEnabled) return;

        // The last row, footer included, is on screen. Lists with fewer than pageSize / 2 rows,
        // which is 10 with pageSize 20, never load more this way.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            if (totalItemCount < pageSize / 2) {

            } else if (!isLoading && !noMoreData) {
                stateText.setText(context.getResources().getString(R.string.pub_data_loading));
                loadingBar.setVisibility(View.VISIBLE);
                // isLoading is set here and in onOverScrolled(), so no second load starts while
                // one is running.
                isLoading = true;
                new LoadMoreThread().start();
            }
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // clampedY means the list hit an edge. firstVisibleItem > 0 rules out the top, so only a
        // bottom over-scroll loads.
        if (loadMoreEnabled && clampedY && !noMoreData && !isLoading && firstVisibleItem > 0) {
            isLoading = true;
            new LoadMoreThread().start();
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onRefresh() {
        new RefreshThread().start();
    }

    /**
     * Jumps to the top, calls pullView.startRefreshing(), then runs the same refresh a pull would.
     */
    public void refresh() {
        setSelection(0);
        pullView.startRefreshing();
        onRefresh();
    }

    class LoadMoreThread extends Thread {
        @Override
        public void run() {
            // Message 0 is sent before loadMore runs on this thread and message 1 after it.
            // isLoading stays true until message 1 is handled.
            if (dataLoader != null) {
                handler.sendEmptyMessage(0);
                dataLoader.loadMore(MyFriendPublishTopicListView.this);
                handler.sendEmptyMessage(1);
            }

        }
    }

    class RefreshThread extends Thread {
        @Override
        public void run() {
            super.run();

            // Runs the loader's refresh off the UI thread, then message 2 finishes the pull on the
            // handler's thread. isLoading plays no part here.
            if (dataLoader != null) {

                dataLoader.refresh(MyFriendPublishTopicListView.this);
                handler.sendEmptyMessage(2);
            }
        }
    }

    /** Loads the next page when the footer is tapped, unless all is shown or a load is running. */
    static class FooterClickListener implements OnClickListener {
        final MyFriendPublishTopicListView list;

        FooterClickListener(MyFriendPublishTopicListView list) {
            this.list = list;
        }

        @Override
        public void onClick(View v) {
            // Same guard as onScroll, so a tap during a load, or after the last page, does
            // nothing.
            if (!list.noMoreData && !list.isLoading) {
                list.isLoading = true;
                list.loadingBar.setVisibility(View.VISIBLE);
                list.stateText.setText(R.string.pub_data_loading);
                list.new LoadMoreThread().start();
            }
        }
    }

    /** The same for a tap on the footer's text. */
    static class FooterTextClickListener extends FooterClickListener {
        FooterTextClickListener(MyFriendPublishTopicListView list) {
            super(list);
        }
    }

    /**
     * The load threads' reports on the UI thread: 0 a next page is being loaded, 1 it came (the
     * page count moves on when it has topics), 2 a refresh ended (the pull header closes with the
     * time, which is kept for the next start).
     */
    static class PublishTopicListHandler extends Handler {
        private final MyFriendPublishTopicListView list;

        PublishTopicListHandler(MyFriendPublishTopicListView list) {
            this.list = list;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                list.isLoading = true;
                list.loadingBar.setVisibility(View.VISIBLE);
                break;
            case 1:
                // The page count moves on before appendNextPage runs, so the loader sees the new
                // number if it reads currentPage.
                if (list.items != null && list.items.size() > 0)
                    list.currentPage++;
                list.dataLoader.appendNextPage(list);
                list.loadingBar.setVisibility(View.INVISIBLE);
                list.isLoading = false;
                break;
            case 2:
                list.dataLoader.onPageLoaded(list);
                // Saved with commit(), which writes synchronously on this thread, under the same
                // key that initView reads.
                list.lastUpdateText = new SimpleDateFormat("MM/d/HH:mm").format(new Date());
                SystemFramework.getInstance().getContext().getSharedPreferences("autohome", Context.MODE_PRIVATE).edit()
                        .putString("AFListView" + list.getId(), list.lastUpdateText).commit();
                list.pullView.setRefreshTimeAndFinish(list.lastUpdateText);
                break;
            }
        }
    }
}
