/*
 * Shows the signed-in user's profile header and three paged lists: the user's clubs, topics and
 * replies, on a ViewFlipper switched by three tab buttons. FillStaticUIData binds the views,
 * listeners and adapters. LoadData fetches the first page of topics and replies and refreshes the
 * cached user and its club list. FillUI pushes those results into the adapters and computes page
 * counts, and onResume refills from DataCache when the user and both lists are cached there. Each
 * AFListView calls back through IRefeshListData: refeshListData and refeshListUI append the next
 * page, reloadListData and reloadComplete replace page one, and rows pass between them through the
 * list's temp field.
 */
package com.calbedor.club.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calbedor.club.CommCtrls.AFListView;
import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.CommCtrls.RemoteImageView;
import com.calbedor.club.Interface.IRefeshListData;
import com.calbedor.club.ListAdapter.ArrayListAdapter;
import com.calbedor.club.ListAdapter.ClubAdapter;
import com.calbedor.club.ListAdapter.TopicListAdapter;
import com.calbedor.club.R;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.api.entity.ListDataResult;
import com.calbedor.club.data.ClubDataMgr;
import com.calbedor.club.data.DataCache;
import com.calbedor.club.data.MgrException;
import com.calbedor.club.db.UserDb;
import com.calbedor.club.model.ClubEntity;
import com.calbedor.club.model.MUserEntity;
import com.calbedor.club.model.TopicEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的页面
 * */
public class MineTabActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, IRefeshListData {
    // 用户头像图片
    private RemoteImageView userPic;
    // 用户名
    private TextView userName;
    // 显示等级
    private TextView grade;
    // 显示威望数
    private TextView weiWang;
    /** 我的话题列表 */
    private AFListView myAllTopicView;
    /** 我的回复列表 */
    private AFListView myAllReplyView; 
    // 我的论坛View
    private AFListView myAllClubView;
    // 我的论坛适配器
    private ClubAdapter clubAdapter;
    // 回复列表适配器
    private TopicListAdapter replyAdapter;
    // 话题列表适配器
    private TopicListAdapter topicAdapter;
    // 我的车系
    private Button btnmySeries;
    // 我的地区
    private Button btnmyArea;
    // 我的话题
    private Button btnTopic;
    // 显示浏览历史界面
    private Button history;
    // 数据仓库
    ClubDataMgr dataHelper;
    /**
     * Its children 0, 1 and 2 are selected by the series, area and topic buttons in onClick.
     */
    private ViewFlipper mFlipper;
    // 标识话题
    private ImageView topicImg;
    // 标识车系
    private ImageView sereisImg;
    // 标识地区
    private ImageView areaImg;

    // 我的论坛列表
    private List<ClubEntity> ClubList = new ArrayList<ClubEntity>();
    /**
     * Reassigned by LoadData, onResume and each topic fetch in refeshListData and reloadListData,
     * so after paging it holds only the last fetched page, not every row the list shows.
     */
    private ListDataResult<TopicEntity> topicList;
    private ListDataResult<TopicEntity> replyList;

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        super.setContentView(R.layout.mine);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fields are replaced only when the user and both lists are all in DataCache;
        // otherwise they keep what LoadData set and FillUI is not called from here.
        if (DataCache.user != null && DataCache.topicList != null && DataCache.replyList != null) {
            if (DataCache.topicList != null) {
                topicList = DataCache.topicList;
            }
            if (DataCache.replyList != null) {
                replyList = DataCache.replyList;
            }
            ClubList = DataCache.user.getClubList();
            // 填动态数据
            FillUI();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void FillStaticUIData() {

        dataHelper = SystemFramework.getInstance().getClubDataMgr();

        sereisImg = (ImageView) findViewById(R.id.seriesimg);
        areaImg = (ImageView) findViewById(R.id.areaimg);
        topicImg = (ImageView) findViewById(R.id.topicimg);
        userPic = (RemoteImageView) findViewById(R.id.userPic);
        userName = (TextView) findViewById(R.id.userName);
        grade = (TextView) findViewById(R.id.grade);
        weiWang = (TextView) findViewById(R.id.weiWang);

        btnmySeries = (Button) findViewById(R.id.btnmySeries);
        btnmyArea = (Button) findViewById(R.id.btnmyArea);
        btnTopic = (Button) findViewById(R.id.btnmyTopic);
        history = (Button) findViewById(R.id.history);
        this.mFlipper = ((ViewFlipper) this.findViewById(R.id.myclub_flipper));
        myAllClubView = (AFListView) findViewById(R.id.myAllClubList);
        myAllTopicView = (AFListView) findViewById(R.id.myAllTopicList);
        myAllReplyView = (AFListView) findViewById(R.id.myAllReplyList);

        btnmySeries.setOnClickListener(this);
        btnmyArea.setOnClickListener(this);
        btnTopic.setOnClickListener(this);
        history.setOnClickListener(this);
        myAllClubView.setOnItemClickListener(this);
        myAllTopicView.setOnItemClickListener(this);
        myAllReplyView.setOnItemClickListener(this);
        // Auto-loading is turned on and the end flag cleared for all three lists; FillUI and the
        // reload callbacks set the end flag again once page counts are known.
        myAllClubView.setAutoLoadData(true);
        myAllTopicView.setAutoLoadData(true);
        myAllReplyView.setAutoLoadData(true);
        myAllClubView.setRefeshListListener(this, myAllClubView.getId());// 设置listview需要刷新的监听器
        myAllTopicView.setRefeshListListener(this, myAllTopicView.getId());
        myAllReplyView.setRefeshListListener(this, myAllReplyView.getId());
        myAllClubView.setIsEnd(false);
        myAllTopicView.setIsEnd(false);
        myAllReplyView.setIsEnd(false);
        myAllTopicView.setNoDataWords("您还没有发表帖子");
        myAllReplyView.setNoDataWords("您还没有发表回复");

        clubAdapter = new ClubAdapter(this);
        myAllClubView.setAdapter(clubAdapter);

        topicAdapter = new TopicListAdapter(this);
        myAllTopicView.setAdapter(topicAdapter);

        replyAdapter = new TopicListAdapter(this);
        myAllReplyView.setAdapter(replyAdapter);
    }

    @Override
    public void FillUI() {
        // topicList and replyList are dereferenced, so LoadData or onResume must have assigned
        // them before this runs.
        topicAdapter.setList(topicList.resourceList);
        replyAdapter.setList(replyList.resourceList);
        // The page count is Total divided by PAGE_SIZE, rounded up: with a page size of 20, Total
        // 45 gives 45 % 20 = 5, so 45 / 20 + 1 = 3 pages; Total 40 gives exactly 2, and Total 0
        // gives 0.
        myAllTopicView.totalPage = topicList.Total % myAllTopicView.PAGE_SIZE == 0 ? topicList.Total
                / myAllTopicView.PAGE_SIZE : topicList.Total / myAllTopicView.PAGE_SIZE + 1;

        myAllTopicView.totalNum = topicList.Total;
        myAllReplyView.totalPage = replyList.Total % myAllReplyView.PAGE_SIZE == 0 ? replyList.Total
                / myAllReplyView.PAGE_SIZE : replyList.Total / myAllReplyView.PAGE_SIZE + 1;
        myAllReplyView.totalNum = replyList.Total;
        // 设置是否需要加载第二页的数据
        if (myAllTopicView.totalPage > 1)
        {
            myAllTopicView.setIsEnd(false);
        } else {
            // With one page or none there is nothing more to fetch, so the list stops asking for
            // more.
            myAllTopicView.setIsEnd(true);
        }

        if (myAllReplyView.totalPage > 1) {
            myAllReplyView.setIsEnd(false);
        } else {
            myAllReplyView.setIsEnd(true);
        }
        // The cast needs the list from getClubList to be an ArrayList at runtime.
        clubAdapter.setList((ArrayList) ClubList);
        setUserInfo();
    }

    @Override
    public void LoadData() throws MgrException {
        // 检测登陆状态，如果是登陆状态，装入用户信息
        if (DataCache.user != null) {
            // Both queries ask for page 1 sorted by postDate, each sized by its own list's
            // PAGE_SIZE.
            topicList = dataHelper.getUserTopicList(DataCache.user.getKey(), 1, myAllTopicView.PAGE_SIZE, "postDate",
                    false, false);
            replyList = dataHelper.getUserReplyList(DataCache.user.getKey(), 1, myAllReplyView.PAGE_SIZE, "postDate",
                    false, false);
            // Logging in again with the stored key replaces the cached user, so the club list and
            // header come from the fresh server copy.
            DataCache.user = dataHelper.LoginByKey(DataCache.user.getKey(), 1, false);
            ClubList = DataCache.user.getClubList();
        } else {
            // Without a user the fields get empty results, so FillUI still has objects to read.
            topicList = new ListDataResult<TopicEntity>();
            replyList = new ListDataResult<TopicEntity>();
            ClubList = new ArrayList<ClubEntity>();
        }
    }

    /*
     * 设置用户信息
     */
    private void setUserInfo() {
        // 用户信息
        if (DataCache.user != null) {
            // Reached only with a cached user; otherwise the header keeps whatever it showed
            // before.
            userPic.setImageUrl(DataCache.user.getUserPic());
            userName.setText(DataCache.user.getUserName());
            grade.setText(DataCache.user.getGrade());
            // The prestige count is shown with the 威望 suffix, so 12 is displayed as 12威望.
            weiWang.setText(DataCache.user.getWeiWang() + "威望");
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is reported as unhandled and the superclass is not called, so this activity
        // does no key handling of its own.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The row id is used as the adapter index, so it must lie between 0 and count - 1; an id
        // outside that range, such as -1, starts nothing.
        if (parent.getId() == myAllClubView.getId() && id < clubAdapter.getCount() && clubAdapter.getCount() > 0
                && id > -1) {
            // Integer.parseInt(id + "") narrows the long id to an int through its decimal text.
            ClubEntity club = (ClubEntity) clubAdapter.getItem(Integer.parseInt(id + ""));
            intent.putExtra("clubinfo", (ClubEntity) club);
            intent.putExtra("refferClubListKey", "我的论坛列表");
            intent.setClass(this, TopicListActivity.class);
            startActivity(intent);
        } else if (parent.getId() == myAllTopicView.getId() && id < topicAdapter.getCount() && topicAdapter.getCount() > 0
                && id > -1) {
            // Topic and reply rows both open TopicActivity with the entity under topicinfo; only
            // the refferTopicKey label differs.
            TopicEntity topic = (TopicEntity) topicAdapter.getItem(Integer.parseInt(id + ""));
            intent.putExtra("topicinfo", (TopicEntity) topic);
            intent.putExtra("refferTopicKey", "我的帖子列表");
            intent.setClass(this, TopicActivity.class);
            startActivity(intent);
        } else if (parent.getId() == myAllReplyView.getId() && id < replyAdapter.getCount() && replyAdapter.getCount() > 0
                && id > -1) {
            TopicEntity reply = (TopicEntity) replyAdapter.getItem(Integer.parseInt(id + ""));
            intent.putExtra("topicinfo", (TopicEntity) reply);
            intent.putExtra("refferTopicKey", "我的回复列表");
            intent.setClass(this, TopicActivity.class);
            startActivity(intent);
        }

    }

    @Override
        public void onClick(View view) {
            switch (view.getId()) {
            // 我的历史
            case R.id.history:
                Intent history = new Intent();
                history.putExtra("isfullscreen", true);
                history.setClass(this, HistoryActivity.class);
                startActivity(history);
                break;
            case R.id.btnmySeries:
                // Each tab shows its own flipper child and makes only its own indicator image
                // visible, hiding the other two.
                mFlipper.setDisplayedChild(0);
                sereisImg.setVisibility(View.VISIBLE);
                areaImg.setVisibility(View.GONE);
                topicImg.setVisibility(View.GONE);
                break;
            case R.id.btnmyArea:
                mFlipper.setDisplayedChild(1);
                sereisImg.setVisibility(View.GONE);
                areaImg.setVisibility(View.VISIBLE);
                topicImg.setVisibility(View.GONE);
                break;
            case R.id.btnmyTopic:
                mFlipper.setDisplayedChild(2);
                sereisImg.setVisibility(View.GONE);
                areaImg.setVisibility(View.GONE);
                topicImg.setVisibility(View.VISIBLE);
                break;
        }
    }
    @Override
        public void refeshListData(AFListView lv) {
            // Only the topic and reply lists fetch here; for the club list lv.temp is left as it
            // was.
            if (lv != null && lv.adapter != null) {
                try {
                    if (lv.getId() == R.id.myAllTopicList) {
                        // This requests the page after lv.page, and the field is overwritten with
                        // that page alone.
                        topicList = dataHelper.getUserTopicList(DataCache.user.getKey(), lv.page + 1, lv.PAGE_SIZE, "postDate",
                                true, true);
                        lv.temp = topicList.resourceList;
                    } else if (lv.getId() == R.id.myAllReplyList) {
                        replyList = dataHelper.getUserReplyList(DataCache.user.getKey(), lv.page + 1, lv.PAGE_SIZE, "postDate",
                                true, true);
                        lv.temp = replyList.resourceList;
                    }
                } catch (MgrException e) {
                    // On a fetch failure the error is shown and lv.temp keeps its previous value.
                    showException(e);
                }
            }
        }

    @Override
    public void refeshListUI(AFListView lv) {
        // The fetched page is appended to the adapter's existing rows, and once lv.page reaches
        // totalPage (for example page 3 of 3) the list is marked finished; an empty page also ends
        // it.
        if (lv.temp.size() > 0) {
            ArrayListAdapter adp = (ArrayListAdapter) lv.adapter;
            adp.mList.addAll(lv.temp);
            lv.adapter.notifyDataSetChanged();
            if (lv.page >= lv.totalPage) {
                lv.setIsEnd(true);}
            } else {
                lv.setIsEnd(true);
            }

    }
    @Override
        public void reloadListData(AFListView lv) {
            if (lv != null && lv.adapter != null) {
                // Reloading starts again from page 1, which reloadComplete compares with
                // totalPage.
                lv.page = 1;
                try {
                    // 登陆状态,传key重新获取数据
                    if (DataCache.user == null) {
                        // With no cached user, a saved auto-login user is restored into DataCache;
                        // without auto-login the method returns and nothing is loaded.
                        UserDb db = new UserDb(this);
                        // 非自动登陆
                        if (!db.isAutoLogin()) {
                            return;
                        } else {
                            // 是自动登陆状态
                            MUserEntity user = db.getAutoLoginUser();
                            DataCache.user = user;
                            DataCache.isLogin = true;
                        }
                    }

                    // 加载论坛列表
                    if (lv.getId() == myAllClubView.getId()) {
                        // The club list is reloaded by logging in again with the user key; the
                        // refreshed user replaces the cached one and its club list is kept in
                        // ClubList for reloadComplete, while lv.temp is not set.
                        DataCache.user = dataHelper.LoginByKey(DataCache.user.getKey(), lv.page, true);
                        ClubList = DataCache.user.getClubList();
                    }
                    // 加载帖子列表
                    if (lv.getId() == R.id.myAllTopicList) {
                        topicList = dataHelper.getUserTopicList(DataCache.user.getKey(), 1, lv.PAGE_SIZE, "postDate", true,
                                true);
                        // This uses the same round-up page count as FillUI.
                        lv.totalPage = topicList.Total % lv.PAGE_SIZE == 0 ? topicList.Total / lv.PAGE_SIZE
                                : topicList.Total / lv.PAGE_SIZE + 1;
                        lv.totalNum = topicList.Total;
                        lv.temp = topicList.resourceList;
                        // 加载回复列表
                    } else if (lv.getId() == R.id.myAllReplyList) {
                        replyList = dataHelper.getUserReplyList(DataCache.user.getKey(), 1, lv.PAGE_SIZE, "postDate", true,
                                true);
                        lv.temp = replyList.resourceList;
                        lv.totalPage = replyList.Total % lv.PAGE_SIZE == 0 ? replyList.Total / lv.PAGE_SIZE
                                : replyList.Total / lv.PAGE_SIZE + 1;
                        lv.totalNum = replyList.Total;
                    }
                } catch (MgrException e) {
                    showException(e);
                }
            }
        }

        @Override
        public void reloadComplete(AFListView lv) {
            // lv.temp holds the rows set by reloadListData; when it is null nothing was set, and
            // the list is marked finished.
            if (lv.temp != null) {
                // 这是从远程获得数据的情况
                ArrayListAdapter adp = (ArrayListAdapter) lv.adapter;
                // An adapter with no list yet takes the fetched list itself; otherwise its rows
                // are cleared and refilled in place.
                if (adp.mList == null) {
                    adp.setList((ArrayList) lv.temp);
                } else {
                    adp.mList.clear();
                    adp.mList.addAll(lv.temp);
                    lv.adapter.notifyDataSetChanged();
                }
                // The end flag is cleared, then set again if page 1 already covers every page, as
                // when totalPage is 1 or 0.
                lv.setIsEnd(false);
                if (lv.page >= lv.totalPage) {
                    lv.setIsEnd(true);
                }
            } else {
                // 没有数据刷新出来而已,也可能是失败了或者其他的特殊情况,总之就是默认数据完全
                lv.setIsEnd(true);
            }
            // A TAG of 1 forces the list to stop loading, whatever the page count.
            if (lv.TAG == 1) {
                lv.setIsEnd(true);
            }
            // The club list is rebound from ClubList rather than lv.temp, and the header is
            // refreshed from the user that reloadListData cached.
            if (lv.getId() == myAllClubView.getId()) {
                clubAdapter.setList((ArrayList) ClubList);
                setUserInfo();
            }

        }
    }
