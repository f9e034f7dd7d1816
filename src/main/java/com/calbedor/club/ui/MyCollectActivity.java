/*
 * Shows the user's collections in two swipeable tabs, a club list and a topic list, each backed by
 * its own fragment in a ViewPager. onCreate measures the cursor and screen, binds the views and
 * builds the pager in that order, and onResume reapplies the day or night theme. Tab label taps
 * only change the pager's current page; the page-change listener then slides the underline cursor
 * and recolours the labels, so both input paths share one update. The edit button flips a static
 * flag and tells both fragments to refresh, and onDestroy clears the flag.
 */
package com.calbedor.club.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.R;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.config.ApiClient;
import com.calbedor.club.common.AppState;
import com.calbedor.club.data.ClubDataMgr;
import com.calbedor.club.fragment.ClubCollectFragment;
import com.calbedor.club.fragment.TopicCollectFragment;
import com.calbedor.club.util.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 我的收藏界面
 */
public class MyCollectActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = "MyCollectActivity";
    private int textColorGray, textColorBlue, textColorDark, textColorNavy;
    private ClubDataMgr dataModel;
    private ApiClient currentUser;
    private Resources resources;
    private Context context;
    /**
     * Index of the page last handled by onPageSelected; it decides whether the cursor animates and
     * which label is greyed.
     */
    private int currentPage = 0;
    /**
     * Start X of the left-to-right cursor slide; nothing in this class changes it from 0.
     */
    private int startOffset = 0;
    /**
     * Half the screen width in pixels, which is the X offset of the second tab's cursor position.
     */
    private int screenHalfWidth;
    private ImageView topicLayout, topicCursor, line, line5;
    private LinearLayout line2, line3;
    private LinearLayout contentLayout;
    private RelativeLayout topBar;
    private TextView club, topic, title;
    private int cursorWidth;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private Button edit;
    private ImageButton mycollect_btn_back;
    /**
     * Static, so it outlives any one activity instance; onDestroy resets it to false so a later
     * instance starts outside edit mode.
     */
    public static boolean editMode = false;
    TopicCollectFragment topicFragment;
    ClubCollectFragment clubFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycollect);
        context = this;
        resources = getResources();
        currentUser = SystemFramework.getInstance().getApiClient();
        // Runs before initViews and initViewPager, so screenHalfWidth is set before any page
        // change can be handled.
        initCursor();                                               // 初始化游标
        initViews();                                                 // 初始化控件
        initViewPager();                                          // 初始化ViewPager
        textColorGray = resources.getColor(R.color.color_666666);
        textColorBlue = resources.getColor(R.color.color_117ACB);   //蓝色
        textColorDark = resources.getColor(R.color.color_4D4D4D);
        textColorNavy = resources.getColor(R.color.color_0A4D80);
    }

    private void initViews() {

        contentLayout = (LinearLayout) findViewById(R.id.linearlayout);
        title = (TextView) findViewById(R.id.title);
        edit = (Button) findViewById(R.id.edit);
        edit.setOnClickListener(this);
        topBar = (RelativeLayout) findViewById(R.id.home_llayout_top);
        topicLayout = (ImageView) findViewById(R.id.iv_bottom_line);
        line = (ImageView) findViewById(R.id.line1);
        club = (TextView) findViewById(R.id.mycollect_tv_club);//俱乐部
        topic = (TextView) findViewById(R.id.mycollect_tv_topic);//话题
        mycollect_btn_back = (ImageButton) findViewById(R.id.mycollect_btn_back);//返回按钮
        mycollect_btn_back.setOnClickListener(this);
        club.setOnClickListener(new TabClickListener(0));
        topic.setOnClickListener(new TabClickListener(1));

        line2 = (LinearLayout) findViewById(R.id.linearlayout);
        line3 = (LinearLayout) findViewById(R.id.linearlayout1);
        line5 = (ImageView) findViewById(R.id.cutoffline1);
    }

    /**
     * Handles only themeMode 0 (day) and 1 (night); any other value leaves every view as it is.
     * Night mode sets no text colour on the tab labels.
     */
    public void applyTheme() {
        if (BaseActivity.themeMode == 0) {
            topBar.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.public_bg_blue_day));
            mycollect_btn_back.setImageDrawable(getResources().getDrawable(R.drawable.day_public_btn_back));
            contentLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_F0F3F5));
            title.setTextColor(getResources().getColor(R.color.color_FFFFFF));
            edit.setTextColor(getResources().getColor(R.color.color_FFFFFF));
            topicLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_117ACB));
            line2.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_FFFFFF));
            line3.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_FFFFFF));
            line5.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_CCCCCC));
            line.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_999999));
        } else if (BaseActivity.themeMode == 1) {
            topBar.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_0A4D80));
            mycollect_btn_back.setImageDrawable(getResources().getDrawable(R.drawable.night_public_btn_back));
            title.setTextColor(getResources().getColor(R.color.color_C8C9CA));
            edit.setTextColor(getResources().getColor(R.color.color_999999));
            topicLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_0A4D80));
            line2.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_1A1A1A));
            line3.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_1A1A1A));
            contentLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_1A1A1A));
            line5.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_303030));
            line.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_5B5B5B));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplying on every resume means a theme switch made on another screen shows up when the
        // user returns here.
        applyTheme();
        // AppState.lifecycleState is set to 1 here, 2 in onStop and 3 in finish.
        AppState.lifecycleState=1;
        MobclickAgent.onResume(context);
        // Counts one page view for this screen on each resume, including returns from other
        // screens.
        MobclickAgent.onEvent(context, "shouchang_pv");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }

    @Override
    public void onStop() {
        AppState.lifecycleState=2;
        super.onStop();
    }

    @Override
    public void finish() {
        AppState.lifecycleState=3;
        super.finish();
    }

    /* 初始化ViewPager */
    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.mycollect_vpager);
        fragments = new ArrayList<Fragment>();
        clubFragment = new ClubCollectFragment();
        topicFragment = new TopicCollectFragment();
        fragments.add(clubFragment);
        fragments.add(topicFragment);
        // The adapter is given the list built above, so the pager shows these same two instances,
        // club at index 0 and topic at index 1, which the edit button later calls directly.
        viewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), fragments));
        // Setting the page before the listener is attached means this call does not run
        // onPageSelected, so the cursor keeps its layout position under the first tab.
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    /**
     * Serves fragments from a list held in memory rather than creating them in getItem; the
     * two-argument constructor is the one this activity uses.
     */
    public class FragmentListAdapter extends FragmentStatePagerAdapter {

        private ArrayList<Fragment> fragments;

        public FragmentListAdapter(FragmentManager fm) {
            super(fm);
        }

        public FragmentListAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance, so the fragment at a given position is always the same
            // object.
            return fragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }

    /**
     * 初始化游标
     */
    private void initCursor() {
        topicCursor = (ImageView) findViewById(R.id.iv_bottom_line);
        // Reads the width declared in the layout params, since the view has not been measured
        // during onCreate; the value is only logged.
        cursorWidth = topicCursor.getLayoutParams().width;
        Logger.log(MyCollectActivity.class, "cursor imageview width=" + cursorWidth);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example: a 1080-pixel-wide display gives 540, so the cursor under the topic tab sits 540
        // pixels right of its start.
        screenHalfWidth = (int) (dm.widthPixels / 2.0);
    }

    /**
     * 自定义OnPageChangeListener
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Called for swipes and for tab taps alike, because TabClickListener only calls
         * setCurrentItem.
         */
        @Override
        public void onPageSelected(int index) {
            Animation animation = null;
            switch (index) {
                case 0:
                    // The cursor only animates back when leaving page 1; the club label is set to
                    // the selected colour in either case.
                    if (currentPage == 1) {
                        animation = new TranslateAnimation(screenHalfWidth, 0, 0, 0);
                        topic.setTextColor(resources.getColor(R.color.home_text_unselect));
                    }
                    club.setTextColor(resources.getColor(R.color.home_text_select));
                    break;
                case 1:
                    if (currentPage == 0) {
                        // Moves the cursor from startOffset (0) to screenHalfWidth, e.g. from 0 to
                        // 540 on a 1080-pixel screen.
                        animation = new TranslateAnimation(startOffset, screenHalfWidth, 0, 0);
                        club.setTextColor(resources.getColor(R.color.home_text_unselect));
                    }

                    topic.setTextColor(resources.getColor(R.color.home_text_select));
                    break;
            }
            // Updated before the animation starts so the next selection compares against the page
            // just shown.
            currentPage = index;
            // A TranslateAnimation only moves the drawing, not the view's layout position;
            // fill-after keeps the cursor drawn at the end point for the 200 ms slide.
            animation.setFillAfter(true);
            animation.setDuration(200);
            topicCursor.startAnimation(animation);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mycollect_btn_back:
                MyCollectActivity.this.finish();
                // overridePendingTransition is called right after finish so the exit uses these
                // animations instead of the default transition.
                MyCollectActivity.this.overridePendingTransition(R.anim.activity_nomove, R.anim.activity_exit_left_right);
                break;
            case R.id.edit:
                // The button text shows the action the next tap will take: "关闭编辑" while editing,
                // "打开编辑" otherwise.
                editMode = !editMode;
                if (editMode) {
                    edit.setText("关闭编辑");
                } else {
                    edit.setText("打开编辑");
                }
                // Both fragments are told, not only the visible one, so each tab shows the same
                // mode when the user switches to it.
                topicFragment.updateEditMode();
                clubFragment.updateEditMode();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy so that the shared static flag does not carry edit mode into
        // the next time this screen opens.
        editMode = false;
    }

    /**
     * Each label gets its own listener holding its page index, 0 for the club tab and 1 for the
     * topic tab.
     */
    public class TabClickListener implements View.OnClickListener {

        private int tabIndex = 0;

        public TabClickListener(int i) {
            tabIndex = i;
        }

        @Override
        public void onClick(View view) {
            // Tapping the tab that is already showing leaves the page unchanged, so no cursor
            // animation or recolouring runs.
            viewPager.setCurrentItem(tabIndex);
            Log.d("", "" + tabIndex);
        }
    }
}
