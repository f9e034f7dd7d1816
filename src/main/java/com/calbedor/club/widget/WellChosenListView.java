/*
 * Drives a paged list whose footer row shows the load state. Reaching the end of the list,
 * overscrolling at the bottom edge or tapping the footer starts a LoadMoreTask thread, which calls
 * the bound ListDataSource's loadMore. A pull on the WellChosenPullView calls onRefresh, which
 * runs the source's refresh on a RefreshTask thread. Both threads report through ListHandler on
 * the thread that built the view; it clears the loading flag and redraws the footer from
 * currentPage and totalPages. bindDataSource must run before any load, and refresh() also needs
 * the pull view set there.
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
import com.calbedor.club.data.ListDataSource;

import java.util.List;

/**
 * List that loads further pages through a ListDataSource as the user reaches the end, and reloads
 * through a WellChosenPullView pull-to-refresh. The footer row shows load state and also acts as a
 * tap target for the next page.
 */
public class WellChosenListView extends ListView implements AbsListView.OnScrollListener, WellChosenPullView.OnRefreshListener {
  Context context;
  private RelativeLayout footerLayout;
  private RelativeLayout footerContainer;
  ProgressBar loadingBar;
  TextView stateText;

  /**
   * Read once in init from shared preferences and handed to the pull view when a refresh finishes.
   */
  String lastUpdateText;

  public BaseAdapter adapter;
  public int loadedCount;
  /**
   * Compared with currentPage in updateFooterState: 0 means no results and shows the empty text,
   * and a currentPage at or above it means no more pages.
   */
  public int totalPages;
  /**
   * Set on the UI thread before a load thread starts, so later triggers are ignored until
   * ListHandler clears it on message 1 or 2.
   */
  boolean loading;
  public WellChosenPullView pullView;
  ListDataSource<WellChosenListView> dataSource;
  public int sourceId;

  /**
   * Kept from onScroll so that onOverScrolled can tell an overscroll at the top (position 0) from
   * one at the bottom.
   */
  private int firstVisible;
  /**
   * Set by updateFooterState once the last page is in. It blocks the scroll and overscroll
   * triggers, while taps are stopped by disabling the footer views.
   */
  private boolean noMore;

  private final int STATE_IDLE = 0;
  private final int STATE_LOADING = 1;
  private final int STATE_DONE = 2;
  public int currentPage = 1;
  /**
   * Used here only for the end-of-list threshold in onScroll: a load starts only when at least
   * pageSize / 2 rows exist (10 by default), and that count includes the footer row.
   */
  public int pageSize = 20;

  public List items = null;

  private String emptyText = "未找到符合条件的信息";
  private boolean loadMoreEnabled = true;

  public WellChosenListView(Context context) {
    super(context);
    this.context = context;
    init();
  }

  public WellChosenListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    init();
  }

  public WellChosenListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    init();
  }

  /**
   * Theme mode 0 or 1 picks one of two backgrounds for both footer layouts; any other value leaves
   * them unchanged.
   */
  public void applyTheme() {
    if (BaseActivity.themeMode == 0) {
      footerContainer.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_F0F3F5));
      footerLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_F0F3F5));
    } else if (BaseActivity.themeMode == 1) {
      footerContainer.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_262626));
      footerLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_262626));
    }
  }

  private void init() {
    setOnScrollListener(this);
    LayoutInflater inflater = LayoutInflater.from(context);
    footerLayout = (RelativeLayout) inflater.inflate(R.layout.f_item_list, null);
    footerContainer = (RelativeLayout) footerLayout.findViewById(R.id.layout);
    loadingBar = (ProgressBar) footerLayout.findViewById(R.id.floading);
    stateText = (TextView) footerLayout.findViewById(R.id.loadstate);
    loadingBar.setVisibility(View.INVISIBLE);
    stateText.setVisibility(View.VISIBLE);
    // Added from the constructor, so the footer is in place before any adapter is set.
    addFooterView(footerLayout);

    // The key includes the view id, so each list in a layout keeps its own value; the default text
    // is used when nothing is stored.
    SharedPreferences autoSp = SystemFramework.getInstance().getContext().getSharedPreferences("autohome", 0);
    lastUpdateText = autoSp.getString("AFListView" + getId(), "刚刚");

    footerLayout.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View arg0) {
        // Tapping sets loading on the UI thread before the task starts, so a second tap does not
        // start another load.
        if (!loading) {
          stateText.setText(context.getResources().getString(R.string.pub_data_loading));
          loadingBar.setVisibility(View.VISIBLE);
          loading = true;
          new LoadMoreTask().start();
        }
      }
    });

    // Same start as a footer tap, for taps that land on the state text.
    stateText.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View arg0) {
        if (!loading) {
          stateText.setText(context.getResources().getString(R.string.pub_data_loading));
          loadingBar.setVisibility(View.VISIBLE);
          loading = true;
          new LoadMoreTask().start();
        }
      }
    });
  }

  public void bindDataSource(ListDataSource<WellChosenListView> dataSource, int sourceId, WellChosenPullView pullView) {
    this.dataSource = dataSource;
    this.sourceId = sourceId;
    this.pullView = pullView;
    // Makes this list receive the pull view's onRefresh callbacks.
    this.pullView.setOnRefreshListener(this);
  }

  @Override
  public void setAdapter(ListAdapter adapter) {
    super.setAdapter(adapter);
    // The adapter must be a BaseAdapter, or the cast throws ClassCastException.
    this.adapter = (BaseAdapter) adapter;
  }

  public void setStateText(String text) {
    stateText.setText(text);
  }

  public void setEmptyText(String text) {
    // Stored for updateFooterState's totalPages == 0 case and shown at once.
    this.emptyText = text;
    stateText.setText(emptyText);
  }

  public void setLoadMoreEnabled(boolean enabled) {
    this.loadMoreEnabled = enabled;
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    firstVisible = firstVisibleItem;

    // Fires when the last row is visible. Example: first visible 5, 6 visible, 11 total with
    // pageSize 20 gives 5 + 6 == 11 and 11 >= 10, so a page is requested.
    if (loadMoreEnabled && firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount >= pageSize / 2) {
      if (!loading && !this.noMore) {
        stateText.setText(context.getResources().getString(R.string.pub_data_loading));
        loadingBar.setVisibility(View.VISIBLE);
        loading = true;
        new LoadMoreTask().start();
      }
    }
  }

  /**
   * Created during field initialisation, so it posts to the looper of the thread that constructs
   * the view.
   */
  Handler handler = new ListHandler(this);

  class LoadMoreTask extends Thread {
    public void run() {
      if (dataSource != null) {
        // Message 0 is ignored by ListHandler.
        handler.sendEmptyMessage(0);
        // Runs on the worker thread. If loadMore throws, message 1 is not sent and loading stays
        // set.
        dataSource.loadMore(WellChosenListView.this);
        handler.sendEmptyMessage(1);
      }
    }
  }

  @Override
  protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
    if (loadMoreEnabled && clampedY) {
      // firstVisible > 0 keeps an overscroll at the top from loading. Unlike the other triggers,
      // this one starts without changing the footer text.
      if (!noMore && !loading && firstVisible > 0) {
        loading = true;
        new LoadMoreTask().start();
      }
    }
    super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
  }

  @Override
  public void onScrollStateChanged(AbsListView arg0, int arg1) {

  }

  /**
   * Example: totalPages 3 with currentPage 3 gives the all-loaded text and disables the footer;
   * currentPage 1 of 3 enables it with the tap prompt; totalPages 0 shows emptyText.
   */
  synchronized public void updateFooterState() {
    loadingBar.setVisibility(View.INVISIBLE);
    if (totalPages == 0 || currentPage >= totalPages) {
      noMore = true;
      footerLayout.setEnabled(false);
      stateText.setEnabled(false);
      stateText.setVisibility(View.VISIBLE);
      if (totalPages == 0) {
        stateText.setText(emptyText);
      } else {
        stateText.setText(context.getResources().getString(R.string.pub_data_all));
      }
    } else {
      noMore = false;
      footerLayout.setEnabled(true);
      stateText.setEnabled(true);
      stateText.setText("点击查看更多");
    }
  }

  public void removeFooter() {
    // Removes the footer only when the list has exactly one footer view.
    if (footerLayout != null && getFooterViewsCount() == 1) {
      removeFooterView(footerLayout);
    }
  }

  class RefreshTask extends Thread {
    public void run() {
      super.run();
      if (dataSource != null) {
        // RefreshTask does not set loading itself; message 2 still clears it and refreshes the
        // footer.
        dataSource.refresh(WellChosenListView.this);
        handler.sendEmptyMessage(2);
      }
    }
  }

  @Override
  public void onRefresh() {
    new RefreshTask().start();
  }

  /**
   * Jumps to the top and opens the pull header fully, then starts the refresh thread at once
   * instead of waiting for a pull.
   */
  public void refresh() {
    this.setSelection(0);
    this.pullView.startRefreshing();
    onRefresh();
  }

  /**
   * The load threads' reports on the UI thread: 1 a page came, 2 a refresh ended (the pull header
   * closes with the last refresh time).
   */
  static class ListHandler extends Handler {
    private final WellChosenListView list;

    ListHandler(WellChosenListView list) {
      this.list = list;
    }

    @Override
    public void handleMessage(Message msg) {
      if (msg.what == 0)
        return;
      // Any message other than 0 ends a load, so the footer is rebuilt from the new page counts.
      list.loading = false;
      list.updateFooterState();
      if (msg.what == 2)
        list.pullView.setLastUpdateAndHide(list.lastUpdateText);
    }
  }
}
