/*
 * Runs a forum search screen with three panels that replace one another: saved keywords, club
 * suggestions for the text being typed, and paged search results. Each edit of the keyword box
 * stores the trimmed text in the static searchKeyword and starts a background fetch of
 * suggestions. That fetch reaches the UI thread as handler message 3 and is shown only while no
 * search is running. A search (button, keyboard search key or history tap) calls resetSearch then
 * doSearch, whose thread stores a page in latestResult and posts message 1 or 0; message 1 merges
 * the page into topicResults, rebuilds the result adapters and records the keyword. Keywords
 * persist as one comma-joined preference string, oldest first, capped at six.
 */
package com.calbedor.club.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.widget.LoadingDialog;
import com.calbedor.club.CommCtrls.ToastHelper;
import com.calbedor.club.ListAdapter.SearchSuggestAdapter;
import com.calbedor.club.ListAdapter.SearchTopicHistoryAdapter;
import com.calbedor.club.R;
import com.calbedor.club.adapter.ResultListAdapter;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.config.ApiClient;
import com.calbedor.club.api.ApiException;
import com.calbedor.club.common.AppState;
import com.calbedor.club.config.PrefsUtil;
import com.calbedor.club.data.ListDataSource2;
import com.calbedor.club.model.ClubEntity;
import com.calbedor.club.model.ResultItem;
import com.calbedor.club.model.SearchResult;
import com.calbedor.club.model.TopicEntity;
import com.calbedor.club.util.Logger;
import com.calbedor.club.Service.SystemHelper;
import com.calbedor.club.widget.SearchResultListView;
import com.calbedor.club.widget.SearchResultPullView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click listener, result-list data source and result-row listener. The list view
 * calls back onLoadFinished and onLoadMore, and the result adapter calls back showTopicResults,
 * openClub and openTopic.
 */
public class SearchActivity extends Activity
        implements android.view.View.OnClickListener, android.widget.AdapterView.OnItemClickListener, ListDataSource2, ResultListAdapter.OnResultClickListener {
    /**
     * Loads suggestions for the current keyword off the UI thread into lenovoSuggestions, then
     * shows the suggestion panel when any came back.
     */
    class ClubSuggestTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object... aobj) {
            return loadSuggestions((Void[]) aobj);
        }

        @Override
        protected void onPostExecute(Object obj) {
            onSuggestionsLoaded((ArrayList) obj);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected ArrayList<ClubEntity> loadSuggestions(Void... avoid) {
            // Cleared before the call, so a failed request leaves the list empty rather than
            // holding the previous keyword's clubs.
            lenovoSuggestions.clear();
            try {
                lenovoSuggestions.addAll(searchService.getSuggestions(searchKeyword));
            } catch (ApiException e1) {
                e1.printStackTrace();
            }
            return lenovoSuggestions;
        }

        protected void onSuggestionsLoaded(ArrayList<ClubEntity> arraylist) {
            super.onPostExecute(arraylist);
            // An empty result leaves whichever panel is showing in place.
            if (lenovoSuggestions.size() != 0)
                showLenovoResults();
        }
    }

    /**
     * ArrayAdapter over the activity's resultItems, which the result adapters in this class are
     * built on.
     */
    public class ResultAdapter extends ArrayAdapter<ResultItem> {

        public ArrayList<ResultItem> getItems() {
            return resultItems;
        }

        // Always backed by the activity's own result list, whatever list is passed in.
        public ResultAdapter(Context context, int i, List<ResultItem> list) {
            super(context, i, resultItems);
        }
    }

    /**
     * Fetches suggestions for searchKeyword on a worker thread and hands them to the UI thread
     * through message 3. An empty keyword or a failed request posts nothing, so the panel keeps
     * showing what it had.
     */
    class LenovoFetchThread extends Thread {

        @Override
        public void run() {
            if (!searchKeyword.equals("")) {
                try {
                    // Replaces the list reference rather than filling it, so the list already
                    // copied into lenovoSuggestions is not touched while the UI reads it.
                    fetchedSuggestions = searchService.getSuggestions(searchKeyword);
                    handler.sendEmptyMessage(3);
                } catch (ApiException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Requests the page named by resultList.currentPage for the static searchKeyword, read when
     * the thread runs, not when it was started. Success posts message 1 and an ApiException posts
     * message 0, so the loading dialog shown by doSearch is dismissed either way.
     */
    private class SearchThread extends Thread {

        @Override
        public void run() {
            if (!searchKeyword.equals("")) {
                try {
                    // fromTopicList and bbsId come from the launching intent and go with every
                    // request.
                    latestResult = searchService.search(searchKeyword, resultList.currentPage, resultList.pageSize, fromTopicList, bbsId);
                    Logger.info(SearchActivity.class, "searchKey:" + searchKeyword);
                    // Both branches post message 1, so the handler treats every page the same way.
                    if (resultList.currentPage == 1)
                        handler.sendEmptyMessage(1);
                    else
                        handler.sendEmptyMessage(1);
                } catch (ApiException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        }

    }

    /**
     * Sets up the fields before any view exists. The listeners keep a reference to this activity
     * and read its fields only when they fire.
     */
    public SearchActivity() {
        tag = "SearchActivity";
        maxHistorySize = 6;
        historyKeywords = new ArrayList();
        lenovoSuggestions = new ArrayList();
        fetchedSuggestions = new ArrayList();
        resultItems = new ArrayList();
        topicResults = new SearchResult();
        latestResult = new SearchResult();
        stateIdle = 0;
        stateLoading = 1;
        stateLoaded = 2;
        stateFailed = 3;
        topicCount = 0;
        postCount = 0;
        fromTopicList = false;
        bbsId = "";
        historyItemListener = new HistoryItemClickListener(this);
        lenovoItemListener = new LenovoItemClickListener(this);
        lastTime = 0L;
        searching = false;
        textWatcher = new KeywordTextWatcher(this);
        // A Handler built with no looper binds to the constructing thread's looper, the main
        // thread for an activity, so SearchHandler runs on the UI thread.
        handler = new SearchHandler(this);
        clubTask = null;
    }

    /**
     * themeMode 0 is the day palette and 1 is the night palette. Any other value skips all colours,
     * but the divider heights and adapter invalidation below still run.
     */
    public void applyTheme() {
        if (BaseActivity.themeMode == 0) {
            rootLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_F0F3F5));
            groupLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_117ACB));
            keywordInput.setTextColor(resources.getColor(R.color.color_666666));
            keywordInput.setHintTextColor(resources.getColor(R.color.color_CCCCCC));
            contentLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.icon_search_input_bg));
            //btn
            clearButton.setImageDrawable(resources.getDrawable(R.drawable.day_public_btn_delete_selector));
            searchButton.setBackgroundDrawable(resources.getDrawable(R.drawable.day_search_btn_search_selector));
            backButton.setBackgroundDrawable(resources.getDrawable(R.drawable.day_search_btn_back_selector));
            //tittlebar
            topBar.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_E6E6E6));
            topBarSecond.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_E6E6E6));
            historyTitle.setTextColor(resources.getColor(R.color.color_666666));
            lenovoTitle.setTextColor(resources.getColor(R.color.color_666666));
            //depart
            topDivider.setBackgroundDrawable(resources.getDrawable(R.drawable.linecolor));
            bottomDivider.setBackgroundDrawable(resources.getDrawable(R.drawable.linecolor));
            historyList.setDivider(context.getResources().getDrawable(R.drawable.lv_divider_drawable_f0f0f0));
            lenovoList.setDivider(context.getResources().getDrawable(R.drawable.lv_divider_drawable_f0f0f0));
            resultList.setDivider(context.getResources().getDrawable(R.drawable.lv_divider_drawable_f0f0f0));
            //body
            historyLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_F0F3F5));
            lenovoLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_F0F3F5));
            resultLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_F0F3F5));
            //footer
            historyFooter.setBackgroundDrawable(resources.getDrawable(R.drawable.day_public_item_selector));
            clearAllText.setTextColor(resources.getColor(R.drawable.drawable_117ACB));
            footerDivider.setBackgroundDrawable(resources.getDrawable(R.drawable.lv_divider_drawable_f0f0f0));
            //bg
            historyPanel.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_F0F3F5));
            lenovoPanel.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_F0F3F5));
            resultPanel.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_F0F3F5));
            //list section
            sectionTitle.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_E1E4E6));
            sectionTitle.setTextColor(context.getResources().getColor(R.color.color_666666));
            sectionDivider.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.linecolor));
            //text
            noHistoryText.setTextColor(resources.getColor(R.color.color_999999));

        } else if (BaseActivity.themeMode == 1) {
            rootLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_262626));
            groupLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_0A4D80));
            keywordInput.setTextColor(resources.getColor(R.color.color_4D4D4D));
            keywordInput.setHintTextColor(resources.getColor(R.color.color_999999));
            contentLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.night_icon_search_input_bg));
            //btn
            clearButton.setImageDrawable(resources.getDrawable(R.drawable.night_public_btn_delete_selector));
            searchButton.setBackgroundDrawable(resources.getDrawable(R.drawable.night_search_btn_search_selector));
            backButton.setBackgroundDrawable(resources.getDrawable(R.drawable.night_search_btn_back_selector));
            //tittlebar
            topBar.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_1A1A1A));
            topBarSecond.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_1A1A1A));
            historyTitle.setTextColor(resources.getColor(R.color.color_5D5D5D));
            lenovoTitle.setTextColor(resources.getColor(R.color.color_5D5D5D));
            //depart
            topDivider.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_333333));
            bottomDivider.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_333333));
            historyList.setDivider(context.getResources().getDrawable(R.drawable.lv_divider_drawable_f0f0f0_night));
            lenovoList.setDivider(context.getResources().getDrawable(R.drawable.lv_divider_drawable_f0f0f0_night));
            resultList.setDivider(context.getResources().getDrawable(R.drawable.lv_divider_drawable_f0f0f0_night));
            //body
            historyLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_262626));
            lenovoLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_262626));
            resultLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_262626));
            //footer
            historyFooter.setBackgroundDrawable(resources.getDrawable(R.drawable.night_public_item_selector_2));
            clearAllText.setTextColor(resources.getColor(R.drawable.drawable_4071AC));
            footerDivider.setBackgroundDrawable(resources.getDrawable(R.drawable.lv_divider_drawable_f0f0f0_night));
            //bg
            historyPanel.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_262626));
            lenovoPanel.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_262626));
            resultPanel.setBackgroundDrawable(resources.getDrawable(R.drawable.drawable_262626));
            //list section
            sectionTitle.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_1A1A1A));
            sectionTitle.setTextColor(context.getResources().getColor(R.color.color_5D5D5D));
            sectionDivider.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_313131));
            //text
            noHistoryText.setTextColor(resources.getColor(R.color.color_4C4C4C));
        }
        // Runs for every themeMode, after the colour branches, so headers, footers and list
        // dividers are refreshed even when no palette matched.
        resultPullView.updateHeaderBackground();
        resultList.updateFooterBackground();
        resultList.setDividerHeight(1);
        historyList.setDividerHeight(1);
        lenovoList.setDividerHeight(1);
        // Invalidating makes each list drop and rebuild its rows, so rows drawn under the old
        // theme are redrawn. Since onResume calls this method, a theme change made elsewhere shows
        // on return.
        historyAdapter.notifyDataSetInvalidated();
        lenovoAdapter.notifyDataSetInvalidated();
        headerAdapter.notifyDataSetInvalidated();
        resultAdapter.notifyDataSetInvalidated();
    }

    /**
     * Empties both result holders and the row list, and returns to page 1 with the forum summary.
     * Every search entry point calls it before doSearch, because populateResults copies clubs only
     * on page 1 and appends topics to whatever topicResults already holds.
     */
    public void resetSearch() {
        resultItems.clear();
        topicResults.setClubCount(0);
        topicResults.getClubs().clear();
        topicResults.setTopicCount(0);
        topicResults.getTopics().clear();
        topicResults.setState(0);
        latestResult.setClubCount(0);
        latestResult.getClubs().clear();
        latestResult.setTopicCount(0);
        latestResult.getTopics().clear();
        latestResult.setState(0);
        topicCount = 0;
        postCount = 0;
        resultList.currentPage = 1;
        // topicMode is static, so clearing it here also clears it for any later instance.
        topicMode = false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // context is this activity, used across the class for preferences, dialogs and casts back
        // to Activity.
        context = this;
        inflater = LayoutInflater.from(context);
        // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
        inputMethodManager = (InputMethodManager) getSystemService("input_method");
        resources = context.getResources();
        setContentView(R.layout.new_search);
        searchService = SystemFramework.getInstance().getApiClient();
        launchIntent = getIntent();
        // getStringExtra returns null when the extra is absent, so bbsId can be null rather than
        // the constructor's "" when the screen starts without it.
        if (launchIntent != null) {
            fromTopicList = launchIntent.getBooleanExtra("FromTopicListFragment", false);
            bbsId = launchIntent.getStringExtra("bbsid");
        }
        // initViews must run before loadHistory, which uses historyList, topBar, noHistoryText and
        // historyFooter.
        initViews();
        loadHistory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both fields are static and outlive the instance; resetting them starts the next search
        // screen empty and in summary mode.
        topicMode = false;
        searchKeyword = "";
    }

    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.relativelayout);
        historyLayout = (LinearLayout) findViewById(R.id.search_history);
        lenovoLayout = (LinearLayout) findViewById(R.id.search_lenovo);
        noHistoryText = (TextView) findViewById(R.id.search_no_history);
        noResultText = (TextView) findViewById(R.id.search_no_result);
        searchButton = (Button) findViewById(R.id.search_btn_search);
        searchButton.setOnClickListener(this);
        backButton = (Button) findViewById(R.id.search_btn_back);
        backButton.setOnClickListener(this);
        clearButton = (ImageButton) findViewById(R.id.search_btn_clear);
        clearButton.setOnClickListener(this);
        historyTitle = (TextView) findViewById(R.id.search_tv_history_title);
        lenovoTitle = (TextView) findViewById(R.id.search_tv_lenovo_title);
        keywordInput = (EditText) findViewById(R.id.search_et_keyword);
        keywordInput.addTextChangedListener(textWatcher);
        keywordInput.setOnEditorActionListener(new KeywordEditorActionListener(this));
        // The footer has no parent here; loadHistory adds it to or removes it from the history
        // list as keywords appear or vanish.
        historyFooter = (LinearLayout) inflater.inflate(R.layout.new_search_history_footer, null);
        clearAllText = (TextView) historyFooter.findViewById(R.id.search_tv_delall);
        historyPanel = (LinearLayout) findViewById(R.id.linearlayout3);
        lenovoPanel = (LinearLayout) findViewById(R.id.linearlayout4);
        resultPanel = (RelativeLayout) findViewById(R.id.linearlayout5);
        footerDivider = (ImageView) historyFooter.findViewById(R.id.line2);
        clearAllText.setOnClickListener(this);
        historyList = (ListView) findViewById(R.id.search_history_list);
        historyAdapter = new SearchTopicHistoryAdapter((Activity) context);
        historyList.setOnItemClickListener(historyItemListener);
        lenovoList = (ListView) findViewById(R.id.search_lenovo_list);
        lenovoAdapter = new SearchSuggestAdapter((Activity) context);
        lenovoList.setOnItemClickListener(lenovoItemListener);
        resultLayout = (LinearLayout) findViewById(R.id.search_result);
        resultPullView = (SearchResultPullView) findViewById(R.id.search_result_pullview);
        resultList = (SearchResultListView) findViewById(R.id.search_result_list);
        loadingBar = (ProgressBar) findViewById(R.id.search_result_poploading);
        // The wrapper is rebuilt on every load in onLoadFinished and showTopicResults; this first
        // pair only serves the empty screen.
        headerAdapter = new ResultAdapter(this, R.id.header_text, resultItems);
        resultAdapter = new ResultListAdapter(getLayoutInflater(), headerAdapter, (Activity) context, false);
        // Registers this activity as the list's data source, so paging and load callbacks reach
        // onLoadMore and onLoadFinished.
        resultList.setupLoader(this, 0, resultPullView);
        resultList.setOnItemClickListener(this);
        resultList.setAdapter(resultAdapter);
        // Inflated against resultList without attaching, so the list's layout params apply to the
        // section header.
        View view = getLayoutInflater().inflate(R.layout.new_search_list_section, resultList, false);
        resultList.setHeaderView(view);
        sectionTitle = (TextView) view.findViewById(R.id.header_text);
        sectionDivider = (ImageView) view.findViewById(R.id.line5);
        groupLayout = (RelativeLayout) findViewById(R.id.search_group);
        contentLayout = (RelativeLayout) findViewById(R.id.search_rlayout_content);
        topBar = (RelativeLayout) findViewById(R.id.top);
        topBarSecond = (RelativeLayout) findViewById(R.id.top1);
        topDivider = (ImageView) findViewById(R.id.line1);
        bottomDivider = (ImageView) findViewById(R.id.line7);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Mirrors the back key in onKeyDown: from the history panel it leaves the screen, from
            // any other panel it returns to history.
            case R.id.search_btn_back:
                if (historyLayout.isShown()) {
                    inputMethodManager.hideSoftInputFromWindow(keywordInput.getWindowToken(), 0);
                    finish();
                    overridePendingTransition(R.anim.activity_nomove, R.anim.activity_vertical_exit);
                } else {
                    historyLayout.setVisibility(View.VISIBLE);
                    lenovoLayout.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.GONE);
                    noResultText.setVisibility(View.GONE);
                    noHistoryText.setVisibility(View.GONE);
                }
                break;
            case R.id.search_btn_search:
                resetSearch();
                doSearch();
                break;
            case R.id.search_btn_clear:
                // Setting empty text fires KeywordTextWatcher, which empties searchKeyword and
                // shows the history panel.
                keywordInput.setText("");
                break;
            case R.id.search_tv_delall:
                // Storing an empty string clears every saved keyword, and loadHistory then hides
                // the list and footer.
                PrefsUtil.putString(context, "search", "searchkeyword", "");
                loadHistory();
                break;
            default:
                break;
        }
    }

    /**
     * Starts a search for searchKeyword when the network is up; an empty keyword does nothing
     * beyond the analytics event.
     */
    public void doSearch() {
        MobclickAgent.onEvent(context, "sousuo_pv");
        if (SystemHelper.CheckNetState()) {
            if (!searchKeyword.equals("")) {
                LoadingDialog.getInstance(context).show("正在搜索...");
                (new SearchThread()).start();
                inputMethodManager.hideSoftInputFromWindow(keywordInput.getWindowToken(), 0);
                // Set after the thread starts; this runs on the UI thread, so no handler message
                // can be handled before it is set. It makes message 3 from a suggestion fetch
                // still running ignore its results.
                searching = true;
            }
        } else {
            ToastHelper.show(context, null, 0);
        }
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyevent) {
        boolean flag;
        // Key code 4 is KEYCODE_BACK. It is always consumed, so the system never finishes the
        // activity on its own.
        if (i == 4) {
            if (historyLayout.isShown()) {
                inputMethodManager.hideSoftInputFromWindow(keywordInput.getWindowToken(), 0);
                finish();
                overridePendingTransition(R.anim.activity_nomove, R.anim.activity_vertical_exit);
            } else {
                historyLayout.setVisibility(View.VISIBLE);
                lenovoLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
                noHistoryText.setVisibility(View.GONE);
                noResultText.setVisibility(View.GONE);
            }
            flag = true;
        } else {
            flag = super.onKeyDown(i, keyevent);
        }
        return flag;
    }

    final void loadHistory() {
        historyKeywords.clear();
        String prefscontent = PrefsUtil.getString(context, "search", "searchkeyword", "");
        // With no saved keywords, the list, its title bar and the footer go away and only the
        // no-history text shows.
        if (prefscontent == null || "".equals(prefscontent)) {
            historyList.setVisibility(View.GONE);
            noHistoryText.setVisibility(View.VISIBLE);
            topBar.setVisibility(View.GONE);
            historyList.getChildCount();
            int j = historyList.getFooterViewsCount();
            // Removed only when present, so repeated calls with empty history do nothing to the
            // list.
            if (j == 1)
                historyList.removeFooterView(historyFooter);
        } else {
            historyList.setVisibility(View.VISIBLE);
            topBar.setVisibility(View.VISIBLE);
            historyTitle.setText("历史记录");
            noHistoryText.setVisibility(View.GONE);
            // For example, a stored "a,b,c" lists as c, b, a.
            String keyItems[] = prefscontent.split(",");
            // Stored oldest first; list the newest first.
            for (int k = 0; k < keyItems.length; k++)
                historyKeywords.add(keyItems[keyItems.length - 1 - k]);

            int l = historyList.getFooterViewsCount();
            // Added only when absent, so reloading after each search never stacks a second footer.
            if (l == 0)
                historyList.addFooterView(historyFooter);
        }
        // The adapter is set again after the footer changes, so the list wraps it with the current
        // footer; older ListView versions accept footers only before setAdapter.
        if (historyAdapter != null) {
            historyList.setAdapter(historyAdapter);
            historyAdapter.setList(historyKeywords);
            historyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the suggestion panel with the latest fetchedSuggestions. They are copied into
     * lenovoSuggestions, the list the adapter and LenovoItemClickListener index, so the two stay
     * in step until the next call.
     */
    final void showLenovoResults() {
        lenovoLayout.setVisibility(View.VISIBLE);
        historyLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
        lenovoList.setAdapter(lenovoAdapter);
        lenovoSuggestions.clear();
        lenovoSuggestions.addAll(fetchedSuggestions);
        lenovoAdapter.setList(lenovoSuggestions);
        if (lenovoAdapter != null)
            lenovoAdapter.notifyDataSetChanged();
    }

    /**
     * Appends the raw input text, not the trimmed searchKeyword, to the stored comma list unless
     * an identical entry exists. A duplicate is neither stored twice nor moved to the end.
     */
    public void saveHistory() {
        String keyword = keywordInput.getText().toString();
        String prefscontent = PrefsUtil.getString(context, "search", "searchkeyword", "");
        if (prefscontent != null && !prefscontent.equals("")) {
            String keyItems[] = prefscontent.split(",");
            boolean flag = false;
            for (int i = 0; i < keyItems.length; i++) {
                String s1 = keyItems[i];
                if (!s1.equals(keyword))
                    continue;
                flag = true;
                break;
            }
            if (!flag) {
                // Keep at most six keywords: drop the oldest when full.
                if (keyItems.length >= 6) {
                    StringBuffer strb = new StringBuffer();
                    if (!keyword.equals(""))
                    {
                        for (int j = 0; j < keyItems.length - 1; j++)
                            strb.append(keyItems[j + 1] + ",");

                        strb.append(keyword);
                        PrefsUtil.putString(context, "search", "searchkeyword", strb.toString());
                    }
                } else {
                    StringBuffer strb1 = new StringBuffer();
                    if (!keyword.equals("")) {
                        // For example, "a,b" plus "c" becomes "a,b,c".
                        strb1.append((new StringBuilder(String.valueOf(prefscontent))).append(",").append(keyword).toString());
                        PrefsUtil.putString(context, "search", "searchkeyword", strb1.toString());
                    }
                }
            }
        } else {
            // With nothing stored yet, the keyword becomes the whole string; an empty keyword
            // leaves the store empty.
            PrefsUtil.putString(context, "search", "searchkeyword", keyword);
        }
    }

    @Override
    public void onListScrollChanged(AbsListView abslistview) {
    }

    @Override
    public void onLoadFinished(SearchResultListView searchresultlistview) {
        LoadingDialog.getInstance(context).dismiss();
        populateResults(latestResult);
        // Checks the merged topicResults, so a later page with no topics still shows the rows
        // already loaded.
        if (topicResults.getClubs().size() == 0 && topicResults.getTopics().size() == 0) {
            Toast.makeText(this, "无搜索结果", Toast.LENGTH_SHORT).show();
        } else {
            // A new adapter pair is made for each load, and applyTheme invalidates whichever pair
            // is current.
            headerAdapter = new ResultAdapter(this, R.id.topictitle, resultItems);
            resultAdapter = new ResultListAdapter(getLayoutInflater(), headerAdapter, (Activity) context, false);
            searchresultlistview.setAdapter(resultAdapter);
            headerAdapter.notifyDataSetChanged();
            resultAdapter.notifyDataSetChanged();
            historyLayout.setVisibility(View.GONE);
            lenovoLayout.setVisibility(View.GONE);
            if (searchresultlistview.currentPage > 1) {
                int i = resultItems.size();
                // On later pages the list scrolls near the newly appended rows; for example, 44
                // rows select position 25.
                searchresultlistview.setSelection(i - 20 + 1);
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
        MobclickAgent.onEvent(context, "sousuo_jieguo_click");
        // Position 0 is skipped and the rest are read from the adapter at position minus one,
        // matching the section header set in initViews.
        if (i == 0 || i > resultAdapter.getCount())
            return;
        try {
            TopicEntity tp = (TopicEntity) resultAdapter.getItem(i - 1);
            Intent intent = new Intent();
            intent.setClass((SearchActivity) context, TopicActivity.class);
            intent.putExtra("topicinfo", tp);
            ((SearchActivity) context).startActivity(intent);

        } catch (Exception ex) {
            // Any exception, including a failed cast when the row is not a topic, is printed and
            // the tap is ignored.
            ex.printStackTrace();
        }
    }

    // Forums come first (at most three plus a "more" entry unless all are shown), then the topics.
    private void populateResults(SearchResult searchresult) {
        resultItems.clear();
        // Clubs are taken only from the first page of a summary search; in full-forum mode or on
        // later pages the clubs already held are reused.
        if (resultList.currentPage == 1 && !topicMode && searchresult.getClubs().size() != 0) {
            topicResults.getClubs().clear();
            topicResults.getClubs().addAll(searchresult.getClubs());
            topicResults.setClubCount(searchresult.getClubCount());
        }
        int i = topicResults.getClubs().size();
        if (topicMode) {
            for (int k = 0; k < i; k++) {
                // Each club row carries the section label with the club count, for example "论坛
                // （5）" for five clubs.
                ResultItem item = new ResultItem(topicResults.getClubs().get(k), (new StringBuilder("论坛 （")).append(i).append("）").toString());
                resultItems.add(k, item);
            }
        } else if (i <= 3 && i > 0) {
            for (int l = 0; l < i; l++) {
                ResultItem item = new ResultItem(topicResults.getClubs().get(l), (new StringBuilder("论坛 （")).append(i).append("）").toString());
                resultItems.add(l, item);
            }

        } else if (i > 3) {
            // For example, with 5 clubs the rows are clubs 0 to 2, then a made-up club with id 0
            // and the "more" name at index 3.
            for (int i1 = 0; i1 < 4; i1++) {
                ResultItem item;
                if (i1 == 3) {
                    ClubEntity clubinfo = new ClubEntity();
                    clubinfo.setId(0);
                    clubinfo.setBbsName("更多相关论坛");
                    item = new ResultItem(clubinfo, (new StringBuilder("论坛 （")).append(i).append("）").toString());
                } else {
                    item = new ResultItem(topicResults.getClubs().get(i1), (new StringBuilder("论坛 （")).append(i).append("）").toString());
                }
                resultItems.add(i1, item);
            }
        }
        // Counts come from page 1 only, so every topic row keeps the total the first page
        // reported.
        if (resultList.currentPage == 1) {
            topicCount = i;
            postCount = searchresult.getTopicCount();
        }
        // Skipped when called from showTopicResults with topicResults itself, which would
        // otherwise append the topic list to itself and double every topic.
        if (searchresult != topicResults && searchresult.getTopics().size() != 0) {
            topicResults.getTopics().addAll(searchresult.getTopics());
            topicResults.setTopicCount(postCount);
        }
        // Topic rows follow the club rows; for example, 3 clubs and 40 topics give 43 rows.
        for (int j = 0; j < topicResults.getTopics().size(); j++) {
            ResultItem item = new ResultItem(topicResults.getTopics().get(j), (new StringBuilder("帖子 （")).append(postCount).append("）").toString());
            resultItems.add(item);
        }

    }

    @Override
    public void onLoadMore(SearchResultListView searchresultlistview) {
        try {
            // Requests the page after the list's current one. An ApiException leaves latestResult
            // as it was.
            latestResult = searchService.search(searchKeyword, searchresultlistview.currentPage + 1, searchresultlistview.pageSize, fromTopicList, bbsId);
        } catch (ApiException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onRefreshEnd(SearchResultListView s) {

    }

    @Override
    public void onRefreshStart(SearchResultListView s) {

    }

    @Override
    public void onResume() {
        // Applied on every resume, so the screen follows themeMode changes made while it was
        // hidden.
        applyTheme();
        // activityState is set to 1 here, 2 in onStop and 3 in finish.
        AppState.activityState = 1;
        Logger.debug(SearchActivity.class, "SearchActivity->OnResume()");
        super.onResume();
        MobclickAgent.onResume(context);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }

    @Override
    public void finish() {
        AppState.activityState = 3;
        Logger.debug(SearchActivity.class, "SearchActivity->finish()");
        super.finish();
    }

    @Override
    public void onStop() {
        AppState.activityState = 2;
        Logger.debug(SearchActivity.class, "SearchActivity->OnStop()");
        super.onStop();
    }

    @Override
    public void showTopicResults() {
        // Turns on full-forum mode and rebuilds from topicResults alone, so every club is listed
        // and the topics already loaded follow. The mode stays on until resetSearch or onDestroy.
        topicMode = true;
        populateResults(topicResults);
        headerAdapter = new ResultAdapter(this, R.id.topictitle, resultItems);
        // The true flag is the only difference from the adapter built in onLoadFinished.
        resultAdapter = new ResultListAdapter(getLayoutInflater(), headerAdapter, (Activity) context, true);
        resultList.setAdapter(resultAdapter);
        headerAdapter.notifyDataSetChanged();
        resultAdapter.notifyDataSetChanged();
        historyLayout.setVisibility(View.GONE);
        lenovoLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void openClub(ClubEntity clubinfo) {
        MobclickAgent.onEvent(context, "sousuo_jieguo_click");
        MobclickAgent.onEvent(context, "sousuo_jieguo_luntan_click");
        Intent intent = new Intent();
        intent.putExtra("clubinfo", clubinfo);
        intent.setClass(this, NewTopicListActivity.class);
        startActivity(intent);
    }

    @Override
    public void openTopic(TopicEntity topicinfo) {
        MobclickAgent.onEvent(context, "sousuo_jieguo_click");
        Intent intent = new Intent();
        intent.setClass(this, TopicActivity.class);
        intent.putExtra("topicinfo", topicinfo);
        startActivity(intent);
    }

    /**
     * Static and shared: written on the UI thread by KeywordTextWatcher and read by
     * LenovoFetchThread and SearchThread when they run.
     */
    public static String searchKeyword = "";
    /**
     * True after showTopicResults: populateResults lists every club instead of at most three plus
     * the "more" entry.
     */
    public static boolean topicMode = false;
    InputMethodManager inputMethodManager;
    public String tag;
    Context context;
    Resources resources;
    ApiClient searchService;

    private ListView historyList;
    private SearchTopicHistoryAdapter historyAdapter;
    private ListView lenovoList;
    private SearchSuggestAdapter lenovoAdapter;
    private SearchResultPullView resultPullView;
    SearchResultListView resultList;
    private ProgressBar loadingBar;
    ResultAdapter headerAdapter;
    ResultListAdapter resultAdapter;
    TextView noHistoryText;
    TextView noResultText;
    private Button searchButton;
    private Button backButton;
    ImageButton clearButton;
    private TextView historyTitle;
    private TextView lenovoTitle;
    EditText keywordInput;
    private TextView clearAllText;
    private RelativeLayout rootLayout;
    private LinearLayout historyFooter;
    private LayoutInflater inflater;
    private Intent launchIntent;
    private RelativeLayout groupLayout;
    private RelativeLayout topBar;
    private RelativeLayout topBarSecond;
    private RelativeLayout contentLayout;
    private ImageView topDivider;
    private ImageView bottomDivider;
    private LinearLayout historyPanel;
    private LinearLayout lenovoPanel;
    private RelativeLayout resultPanel;
    private ImageView footerDivider;
    private TextView sectionTitle;
    private ImageView sectionDivider;

    LinearLayout historyLayout;
    LinearLayout lenovoLayout;
    LinearLayout resultLayout;
    private final int maxHistorySize;
    ArrayList<String> historyKeywords;
    ArrayList<ClubEntity> lenovoSuggestions;
    ArrayList<ClubEntity> fetchedSuggestions;
    /**
     * Rows shown by the result list: club rows first, then topic rows; rebuilt from scratch by
     * populateResults.
     */
    public ArrayList<ResultItem> resultItems;
    /**
     * Holds everything merged for the current keyword: the clubs from page 1 and every topic page
     * loaded so far.
     */
    SearchResult topicResults;
    /**
     * The last page returned by a search request; written by SearchThread and onLoadMore, then
     * read on the UI thread by message 1.
     */
    SearchResult latestResult;

    private final int stateIdle;
    private final int stateLoading;
    private final int stateLoaded;
    private final int stateFailed;
    private int topicCount;
    /**
     * Total topic count reported by page 1, used in every topic row's label and stored into
     * topicResults.
     */
    private int postCount;

    boolean fromTopicList; //标志是否从帖子列表页面启动的SearchActivity
    /**
     * Sent with fromTopicList on every search request; it can be null, as noted in onCreate.
     */
    String bbsId;
    AdapterView.OnItemClickListener historyItemListener;
    AdapterView.OnItemClickListener lenovoItemListener;
    long lastTime;

    /**
     * True from doSearch until the next edit of the keyword box; while true, suggestion results
     * are not shown.
     */
    boolean searching;
    Timer timer;
    TimerTask timerTask;
    TextWatcher textWatcher;
    private Handler handler;
    private ClubSuggestTask clubTask;

    /** A tap on a kept keyword searches it again. */
    static class HistoryItemClickListener implements AdapterView.OnItemClickListener {
        private final SearchActivity activity;

        HistoryItemClickListener(SearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping the footer row, whose position equals the keyword count, falls outside this
            // check and does nothing here.
            if (position < activity.historyKeywords.size()) {
                // setText runs afterTextChanged at once, which updates searchKeyword before
                // doSearch reads it. The suggestion fetch it starts is then ignored because
                // doSearch sets searching.
                activity.keywordInput.setText(activity.historyKeywords.get(position));
                activity.resetSearch();
                activity.doSearch();
            }
        }
    }

    /** The keyboard's search key searches the typed keyword. */
    static class KeywordEditorActionListener implements TextView.OnEditorActionListener {
        private final SearchActivity activity;

        KeywordEditorActionListener(SearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Other editor actions return false and keep their default handling.
            if (actionId != EditorInfo.IME_ACTION_SEARCH)
                return false;
            activity.resetSearch();
            activity.doSearch();
            return true;
        }
    }

    /** Keeps the typed keyword and fetches the clubs it suggests; an empty keyword shows the history. */
    static class KeywordTextWatcher implements TextWatcher {
        private final SearchActivity activity;

        KeywordTextWatcher(SearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit ends the search state, so suggestions for the new text can show again.
            activity.searching = false;
            searchKeyword = s.toString().trim();
            if (searchKeyword.equals("")) {
                activity.historyLayout.setVisibility(View.VISIBLE);
                activity.lenovoLayout.setVisibility(View.GONE);
                activity.resultLayout.setVisibility(View.GONE);
            } else {
                // A new thread starts on each non-empty edit, and each overwrites
                // fetchedSuggestions. Each message 3 shows the value held at that moment, so the
                // panel ends up showing the fetch that finished last.
                activity.new LenovoFetchThread().start();
            }
        }
    }

    /** A tap on a suggested club keeps the keyword and opens the club's topics. */
    static class LenovoItemClickListener implements AdapterView.OnItemClickListener {
        private final SearchActivity activity;

        LenovoItemClickListener(SearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Saved before leaving, so the keyword appears in the history list from the next
            // loadHistory on.
            activity.saveHistory();
            // position indexes lenovoSuggestions, the same list showLenovoResults gave the
            // adapter.
            activity.startActivity(new Intent(activity, TopicListActivity.class).putExtra("clubinfo", activity.lenovoSuggestions.get(position)));
        }
    }

    /**
     * The search threads' reports on the UI thread: 0 the search failed, 1 its first page came (shown
     * with its page count, the keyword kept), 3 suggestions came (shown unless a search started).
     */
    static class SearchHandler extends Handler {
        private final SearchActivity activity;

        SearchHandler(SearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                LoadingDialog.getInstance(activity).dismiss();
                Toast.makeText(activity, "搜索失败，请稍后重试", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                // Ceiling division gives the page count: 45 topics with a page size of 20 give (45
                // + 19) / 20 = 3, and 0 topics give 0.
                activity.resultList.totalCount = (activity.latestResult.getTopicCount() + activity.resultList.pageSize - 1) / activity.resultList.pageSize;
                activity.onLoadFinished(activity.resultList);
                // Called after totalCount and the rows are set, so the footer reflects the new
                // page count.
                activity.resultList.updateFooterState();
                activity.resultLayout.setVisibility(View.VISIBLE);
                // Saved and then reloaded, so the new keyword appears at the top of the history
                // list.
                activity.saveHistory();
                activity.loadHistory();
                break;
            case 3:
                // Results of a fetch that finished after a search started are dropped, so the
                // suggestion panel does not cover the results.
                if (!activity.searching)
                    activity.showLenovoResults();
                break;
            }
        }
    }
}
