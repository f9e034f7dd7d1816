/*
 * A panel that shows the user's collected clubs and recently visited clubs in two-column grids,
 * backed by ClubDbHelper. refresh chooses between SyncTask, which uploads local changes, downloads
 * from the server and then starts LoadTask, and LoadTask alone, which reads both lists from the
 * database and rebuilds both grids. Tapping an item opens the club's topic list; the star and
 * long-press listeners run StoreTask, which changes the database in the background and then
 * updates the grids, lists and view maps one item at a time. collectList, historyList and their
 * view maps are shared state kept in step by fillGrid, addItem and removeItem. onFinishInflate
 * binds the grids and must have run before refresh.
 */
package com.calbedor.club.widget;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.R;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.config.ApiClient;
import com.calbedor.club.api.ApiException;
import com.calbedor.club.config.PageConfig;
import com.calbedor.club.config.PrefsUtil;
import com.calbedor.club.db.ClubDbHelper;
import com.calbedor.club.model.ClubHistory;
import com.calbedor.club.model.ClubEntity;
import com.calbedor.club.ui.NewTopicListActivity;
import com.calbedor.club.util.Logger;
import com.calbedor.club.Service.SystemHelper;
import com.calbedor.club.util.TimeFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CategoryStoreView extends RelativeLayout {
    private static final String TAG = "CategoryStoreView";

    /**
     * Row limits for the two lists; LoadTask and findNextHistoryItem pass the literals 1000 and 6,
     * which equal these values.
     */
    private static final int MAX_HISTORY_SIZE = 6;
    private static final int MAX_COLLECT_SIZE = 1000;
    /**
     * Store type codes passed to the database; TYPE_HISTORY_SYNC is used only to build the upload
     * list in SyncTask.
     */
    private static final String TYPE_HISTORY = "1";
    private static final String TYPE_COLLECT = "3";
    private static final String TYPE_HISTORY_SYNC = "4";

    private MyGridLayout collectGrid;
    private TextView noneCollectText;
    private MyGridLayout historyGrid;

    Context context;
    private int itemWidth = 0;
    /**
     * True until the first online, logged-in refresh, which forces a server sync.
     */
    private boolean firstLoad = true;
    private String userId;
    private RelativeLayout topCollectLayout ;
    private RelativeLayout bottomHistoryLayout ;

    private ClubDbHelper database;
    private ArrayList<ClubHistory> collectList;
    private ArrayList<ClubHistory> historyList;
    /**
     * Maps each listed entry to the item view built for it, so removeItem and applyThemeToList can
     * reach a view from its entry.
     */
    private HashMap<ClubHistory, View> collectViewMap;
    HashMap<ClubHistory, View> historyViewMap;

    /**
     * One listener of each kind is shared by all item views; each finds its entry through the tag
     * of the clicked view.
     */
    private android.view.View.OnClickListener itemClickListener = new ItemClickListener(this);
    private android.view.View.OnClickListener historyItemClickListener = new HistoryItemClickListener(this);
    private android.view.View.OnLongClickListener itemLongClickListener = new ItemLongClickListener(this);
    private android.view.View.OnClickListener collectStarClickListener = new CollectStarClickListener(this);
    private android.view.View.OnClickListener historyStarClickListener = new HistoryStarClickListener(this);

    public CategoryStoreView(Context context, AttributeSet att) {
        super(context, att);
        this.context = context;
        collectList = new ArrayList<>();
        historyList = new ArrayList<>();
        collectViewMap = new HashMap<>();
        historyViewMap = new HashMap<>();
        database = ClubDbHelper.getInstance(this.context);
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Each item takes half the screen width minus 60 px; for example 1080 px wide gives 480
        // px, leaving room for the 10 px side margins set in createItemView.
        itemWidth = metric.widthPixels / 2 - 60;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        noneCollectText = (TextView) findViewById(R.id.none_collect);
        topCollectLayout = (RelativeLayout)findViewById(R.id.top_collect_layout);
        collectGrid = (MyGridLayout) findViewById(R.id.collect_content);
        // Both grids lay their items out in two columns.
        collectGrid.setColumnNum(2);
        bottomHistoryLayout = (RelativeLayout)findViewById(R.id.bottom_history_layout);
        historyGrid = (MyGridLayout) findViewById(R.id.history_content);
        historyGrid.setColumnNum(2);
    }

    public void refresh() {
        // Read on each refresh; "0" when no user is stored.
        userId = PrefsUtil.getString("user_id_key", "0");
        boolean isNetworkAvaible = SystemHelper.CheckNetState();
        // The login flag is read only when the network is up.
        boolean isLoginKey = isNetworkAvaible && PrefsUtil.getBoolean(context, "autohomeclub", "isLogin", false);
        // Offline or logged out, only local data is loaded; firstLoad and needSync are left
        // unchanged, so a later online refresh still syncs.
        if (!isNetworkAvaible || !isLoginKey) {
            new LoadTask().execute();
            return;
        }

        // The first load after creation always syncs with the server.
        if (firstLoad) {
            PageConfig.needSync = true;
            firstLoad = false;
        }
        // needSync is a shared static flag, cleared right after the task starts, so later
        // refreshes only reload locally until it is set true again.
        if (PageConfig.needSync) {
            new SyncTask().execute();
            PageConfig.needSync = false;
            return;
        }
        new LoadTask().execute();
    }

    private void updateHistoryVisibility() {
        boolean isHistoryEmpty = historyList.isEmpty();
        // The whole history section is hidden when there is no history.
        bottomHistoryLayout.setVisibility(isHistoryEmpty ? GONE : VISIBLE);
    }

    private void updateCollectVisibility() {
        boolean isCollectEmpty = collectList.isEmpty();
        // The placeholder appears only when there are no collected clubs, and its text depends on
        // the login flag.
        noneCollectText.setVisibility(isCollectEmpty ? VISIBLE : GONE);
        noneCollectText.setText(PrefsUtil.getBoolean(context, "autohomeclub", "isLogin", false)?R.string.none_collect:R.string.none_login_collect);
    }

    private void fillGrid(MyGridLayout grid, ArrayList<ClubHistory> list, HashMap<ClubHistory, View> viewMap, boolean isCollection) {
        // Transitions are off while the grid is rebuilt so the bulk add is not animated, and
        // turned on afterwards for later single adds and removes; an empty list leaves the grid
        // empty with transitions off.
        setAnimateLayout(grid, false);
        grid.removeAllViews();
        viewMap.clear();
        if (!list.isEmpty()) {
            Iterator<ClubHistory> iterator = list.iterator();
            while (iterator.hasNext()) {
                ClubHistory club = iterator.next();
                View view = createAndMapView(club, viewMap, isCollection);
                grid.addView(view, grid.getChildCount());
            }

            String tag = isCollection ? "收藏 end" : "历史：end";
            Logger.d(CategoryStoreView.class, tag);
            setAnimateLayout(grid, true);
            return;
        }
    }

    private View createItemView(ClubHistory clubHistory, boolean isCollection) {
        View view = LayoutInflater.from(context).inflate(R.layout.category_store_grid_item, null);
        // Fixed width itemWidth with wrapped height, placed in a support GridLayout cell with 10
        // px side and 5 px vertical margins.
        android.support.v7.widget.GridLayout.LayoutParams lp = new android.support.v7.widget.GridLayout.LayoutParams(new MarginLayoutParams(itemWidth, LayoutParams.WRAP_CONTENT));
        lp.setMargins(10, 5, 10, 5);
        view.setLayoutParams(lp);
        view.setOnClickListener(isCollection ? itemClickListener : historyItemClickListener);
        // Only history items react to a long press.
        view.setOnLongClickListener(isCollection ? null : itemLongClickListener);
        view.setTag(clubHistory);
        ImageButton star = (ImageButton) view.findViewById(R.id.store_star);
        star.setOnClickListener(isCollection ? collectStarClickListener : historyStarClickListener);
        star.setImageResource(isCollection ? R.drawable.category_store_star : R.drawable.category_unstore_star);
        // The star shares the item's tag, so the star listeners get the same entry as the item
        // listeners.
        star.setTag(view.getTag());
        ((TextView) view.findViewById(R.id.store_clubname)).setText(clubHistory.getClubName());
        applyTheme(view);
        return view;
    }

    private void applyTheme(View view) {
        // Mode 0 and mode 1 pick different drawables and text colors; any other mode leaves the
        // view unchanged.
        if(BaseActivity.themeMode == 0){
            view.setBackgroundResource(R.drawable.category_store_bg);
            ((View) view.findViewById(R.id.store_ver_cutpffline)).setBackgroundResource(R.drawable.category_store_vver_cutoffline);
            ((TextView) view.findViewById(R.id.store_clubname)).setTextColor(getResources().getColor(R.color.color_666666));
        } else if(BaseActivity.themeMode == 1) {
            view.setBackgroundResource(R.drawable.night_category_store_bg);
            ((View) view.findViewById(R.id.store_ver_cutpffline)).setBackgroundResource(R.drawable.night_category_store_vver_cutoffline);
            ((TextView) view.findViewById(R.id.store_clubname)).setTextColor(getResources().getColor(R.color.color_C8C9CA));
        }
    }

    private View createAndMapView(ClubHistory clubHistory, HashMap<ClubHistory, View> viewMap, boolean isCollection) {
        View view = createItemView(clubHistory, isCollection);
        viewMap.put(clubHistory, view);
        return view;
    }

    /**
     * Copies the entry's type, id, label and name into a ClubEntity sent as the "clubinfo" extra;
     * the second argument goes into the "refferClubListKey" extra.
     */
    private void openClub(ClubHistory club, String emptyString) {
        ClubEntity clubInfo = new ClubEntity();
        clubInfo.setBbsType(club.getClubType());
        clubInfo.setBbsId(club.getClubId());
        clubInfo.setClubLabel(club.getClubLabel());
        clubInfo.setBbsName(club.getClubName());
        Intent intent = new Intent(context, NewTopicListActivity.class);
        intent.putExtra("clubinfo", clubInfo);
        intent.putExtra("refferClubListKey", emptyString);
        context.startActivity(intent);
    }

    // Saves the club with the collect type and returns a copy of its previous state.
    private ClubHistory collect(ClubHistory club) {
        // The copy is taken before the fields are changed, so it keeps the previous visit count,
        // sort index and store type; StoreTask adds this copy to the collect grid.
        ClubHistory clubHistory = new ClubHistory(club);
        club.setVisitCount(0);
        club.setSortIndex(0);
        club.setStoreType(TYPE_COLLECT);
        // The changed entry is saved with the collect type, a visit count of 0 and a sort index of
        // 0.
        database.saveClub(club, TYPE_COLLECT, "0");
        return clubHistory;
    }

    private void removeItem(MyGridLayout grid, HashMap<ClubHistory, View> viewMap, ArrayList<ClubHistory> list, ClubHistory clubHistory) {
        // The view is removed through the map before the map and list entries go, since the map is
        // the only link from entry to view.
        grid.removeView(viewMap.get(clubHistory));
        viewMap.remove(clubHistory);
        list.remove(clubHistory);
        grid.invalidate();
    }

    private void addItem(MyGridLayout grid, HashMap<ClubHistory, View> viewMap, ArrayList<ClubHistory> list, ClubHistory clubHistory, boolean isCollection) {
        View view = createAndMapView(clubHistory, viewMap, isCollection);
        // Appended at the end of both grid and list, so their order stays matched.
        grid.addView(view, grid.getChildCount());
        list.add(clubHistory);
    }

    private void setAnimateLayout(MyGridLayout grid, boolean isAnimate) {
        // LayoutTransition needs API level 14; on older versions the grid is left as is.
        if (Build.VERSION.SDK_INT >= 14) {
            if (isAnimate) {
                grid.setLayoutTransition(new LayoutTransition());
            } else {
                grid.setLayoutTransition(null);
            }
        }
    }

    private boolean containsClub(ArrayList<ClubHistory> list, ClubHistory club) {
        boolean flag = false;
        for (ClubHistory c : list) {
            // Matches on club id rather than object identity, so a copy of an entry counts as
            // present.
            if (c.getClubId() == club.getClubId()) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    class SyncTask extends AsyncTask<Void, Void, Void> {

        private ApiClient api;
        private String userAuthentication;

        public SyncTask() {
            // The API client and the stored authentication value are read when the task is
            // created, on the calling thread.
            api = SystemFramework.getInstance().getApiClient();
            userAuthentication = PrefsUtil.getString("user_authentication_key", "");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This dialog is dismissed in LoadTask.onPostExecute, which runs after the sync.
            LoadingDialog.getInstance(context).show("正在获取数据,请稍后...");
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The list built from the collect type goes to uploadClubs as its second argument and
            // the history-sync list as its third.
            String saveHistoryList = TimeFormatter.buildSyncList(userId, TYPE_COLLECT);
            String saveFavList = TimeFormatter.buildSyncList(userId, TYPE_HISTORY_SYNC);
            try {
                // Upload happens only when either list has content; local sync data is cleared
                // only when the upload reports success, so a failed upload leaves it for the next
                // sync.
                if (!TextUtils.isEmpty(saveHistoryList) || !TextUtils.isEmpty(saveFavList)) {
                    boolean sync = api.uploadClubs(userAuthentication, saveHistoryList, saveFavList);
                    if (sync) {
                        database.clearSyncData(userId);
                    }
                }
                // Download runs even if the upload was skipped or failed; an ApiException from
                // either call is printed and the task still goes on to reload local data.
                api.downloadClubs(userAuthentication);
            } catch (ApiException e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void value) {
            super.onPostExecute(value);
            new LoadTask().execute();
        }
    }

    class LoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // The shared lists are cleared and refilled on the background thread; the grids are
            // rebuilt from them in onPostExecute on the main thread.
            collectList.clear();
            historyList.clear();
            collectList.addAll(database.queryClubs(TYPE_COLLECT, userId, 1000));
            historyList.addAll(database.queryClubs(TYPE_HISTORY, userId, 6));
            return null;
        }

        @Override
        protected void onPostExecute(Void value) {
            super.onPostExecute(value);
            // Also dismisses the dialog when LoadTask runs without a preceding sync.
            LoadingDialog.getInstance(context).dismiss();
            // The grids are rebuilt before the visibility updates, which read the refilled lists.
            fillGrid(collectGrid, collectList, collectViewMap, true);
            fillGrid(historyGrid, historyList, historyViewMap, false);
            updateCollectVisibility();
            updateHistoryVisibility();
        }
    }

    /**
     * Runs one of three changes: with the flag true it removes a collected club; with the flag
     * false it moves a history club into the collection; with the flag false and delete mode on it
     * drops a history club.
     */
    class StoreTask extends AsyncTask<Void, Void, ClubHistory> {

        private ClubHistory club;
        private boolean removeFromCollect;
        private ClubHistory replacement;
        private boolean deleteMode;

        public StoreTask(ClubHistory c, boolean flag) {
            super();
            replacement = null;
            deleteMode = false;
            removeFromCollect = flag;
            club = c;
        }

        @Override
        protected ClubHistory doInBackground(Void... paramArrayOfVoid) {
            if (removeFromCollect) {
                // Removal of a collected club touches only the collect records.
                database.removeUserClub(userId, String.valueOf(club.getClubId()), TYPE_COLLECT);
            } else {
                // An existing collect entry is removed before collect saves the club under the
                // collect type again.
                if (!deleteMode && database.isClubStored(TYPE_COLLECT, club.getClubId(), userId)) {
                    database.removeUserClub(userId, String.valueOf(club.getClubId()), TYPE_COLLECT);
                }
                // In both history modes the club's history record is deleted, and the entry that
                // moves into view is computed.
                replacement = findNextHistoryItem(club);
            }
            // Null in remove and delete modes; otherwise the pre-save copy returned by collect.
            return (removeFromCollect || deleteMode) ? null : collect(club);
        }

        @Override
        protected void onPostExecute(ClubHistory result) {
            super.onPostExecute(result);
            if (removeFromCollect) {
                // Only the collect grid changes when a collected club is removed.
                removeItem(collectGrid, collectViewMap, collectList, club);
                updateCollectVisibility();
            } else {
                // The copy is added to the collection unless a club with the same id is already
                // listed; delete mode adds nothing.
                if (!deleteMode && !containsClub(collectList, result)) {
                    addItem(collectGrid, collectViewMap, collectList, result, true);
                }
                removeItem(historyGrid, historyViewMap, historyList, club);
                // The replacement fills the freed history slot only if its id is not already
                // shown.
                if (replacement != null && !containsClub(historyList, replacement)) {
                    addItem(historyGrid, historyViewMap, historyList, replacement, false);
                }
                updateHistoryVisibility();
                updateCollectVisibility();
                if (deleteMode) {
                    Toast.makeText(context, R.string.history_delete, Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Must be called before execute, since doInBackground reads this flag.
         */
        public void setDeleteMode(boolean flag) {
            deleteMode = flag;
        }
    }

    // Removes the club from history and returns the entry that moves into the last visible slot, if any.
    private ClubHistory findNextHistoryItem(ClubHistory club) {
        // After the record is deleted, the first six history rows are queried again; the last row
        // is the candidate for the freed slot.
        database.deleteClubRecord(String.valueOf(club.getClubId()), TYPE_HISTORY, userId);
        ArrayList<ClubHistory> list = database.queryClubs(TYPE_HISTORY, userId, 6);
        if (!list.isEmpty()) {
            ClubHistory clubHistory = list.get(list.size() - 1);
            // A candidate with the same id as the last shown entry means nothing new moved up.
            // Example: shown A to F, C removed, the query returns A, B, D, E, F, G, and G is
            // returned; with only five entries the query ends with the same last club and null is
            // returned.
            if (clubHistory.getClubId() != historyList.get(historyList.size() - 1).getClubId()) {
                return clubHistory;
            }
        }
        return null;
    }

    public void refreshTheme() {
         // Mode 0 and mode 1 set different panel backgrounds; then existing item views are
         // re-themed, while items built later get the theme in createItemView.
         if(BaseActivity.themeMode == 0){
             setBackgroundResource(R.drawable.drawable_F0F3F5);
         } else if(BaseActivity.themeMode == 1) {
             setBackgroundResource(R.drawable.drawable_262626);
         }
        applyThemeToList(collectList,collectViewMap);
        applyThemeToList(historyList,historyViewMap);
    }

    private void applyThemeToList(ArrayList<ClubHistory> arrayList, HashMap<ClubHistory, View> viewMap) {
        Iterator<ClubHistory> iterator = arrayList.iterator();
        while (iterator.hasNext()) {
            ClubHistory c = iterator.next();
            View view = viewMap.get(c);
            // Entries without a built view are skipped.
            if (view != null) {
                applyTheme(view);
            }
        }
    }

    /** A tap on a collected club opens its topics. */
    static class ItemClickListener implements OnClickListener {
        /**
         * Static nested listeners keep an explicit reference to the panel instead of an implicit
         * outer one.
         */
        final CategoryStoreView view;

        ItemClickListener(CategoryStoreView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            view.openClub((ClubHistory) v.getTag(), "");
        }
    }

    /** The same for a visited club. */
    static class HistoryItemClickListener extends ItemClickListener {
        HistoryItemClickListener(CategoryStoreView view) {
            super(view);
        }
    }

    /** A long press on a visited club drops it from the history. */
    static class ItemLongClickListener implements OnLongClickListener {
        private final CategoryStoreView view;

        ItemLongClickListener(CategoryStoreView view) {
            this.view = view;
        }

        @Override
        public boolean onLongClick(View v) {
            // Delete mode is set before execute, so the task removes the history entry without
            // collecting it.
            StoreTask task = view.new StoreTask((ClubHistory) v.getTag(), false);
            task.setDeleteMode(true);
            task.execute();
            // Returns true so the long press is consumed and no click follows.
            return true;
        }
    }

    /** The star of a collected club drops it from the collection. */
    static class CollectStarClickListener implements OnClickListener {
        private final CategoryStoreView view;

        CollectStarClickListener(CategoryStoreView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            // The flag true selects removal from the collection.
            view.new StoreTask((ClubHistory) v.getTag(), true).execute();
        }
    }

    /** The star of a visited club moves it into the collection. */
    static class HistoryStarClickListener implements OnClickListener {
        private final CategoryStoreView view;

        HistoryStarClickListener(CategoryStoreView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            // The flag false with delete mode off moves the club from history into the collection.
            view.new StoreTask((ClubHistory) v.getTag(), false).execute();
        }
    }
}
