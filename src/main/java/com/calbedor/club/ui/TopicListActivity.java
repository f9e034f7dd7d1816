/*
 * Shows one club's topics in a paged AFListView and lets the user re-sort them, open one, publish
 * a new one or toggle the club as a favourite. The club arrives in the "clubinfo" extra read in
 * onCreate, and FillStaticUIData binds views and listeners to the layout set there. LoadData
 * writes a type "1" history row, and FillUI sets the favourite icon and sends analytics events.
 * The list view, registered through setRefeshListListener, fetches pages via refeshListData and
 * reloadListData, which both send orderBy; the sort options change orderBy before starting a fresh
 * LoadDataTask.
 */
package com.calbedor.club.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.calbedor.club.CommCtrls.AFListView;
import com.calbedor.club.CommCtrls.BaseListActivity;
import com.calbedor.club.ListAdapter.TopicListAdapter;
import com.calbedor.club.R;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.api.entity.ListDataResult;
import com.calbedor.club.data.DataCache;
import com.calbedor.club.data.MgrException;
import com.calbedor.club.db.HistoryDb;
import com.calbedor.club.model.ClubEntity;
import com.calbedor.club.model.HistoryEntity;
import com.calbedor.club.model.TopicEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TopicListActivity extends BaseListActivity<TopicEntity> implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private RelativeLayout alertpop;
	private AFListView topicView;
	/**
	 * Backing list handed to the adapter; the ArrayList cast in FillStaticUIData relies on this
	 * field being created as an ArrayList.
	 */
	private List<TopicEntity> topicList = new ArrayList<TopicEntity>();
	private TextView orderByReply, orderByPublish, orderBySelection;
	private TopicListAdapter adapter;
	private ViewFlipper mainflipper;
	public Button back, btnAddTopic, orderby, btn_go_addstore;
	public TextView txtclubName;
	private TextView lstInfoText;
	private ImageView orderby_icon;
	/**
	 * Sort key sent with every page request. It starts as "replyDate" to match the reply option,
	 * and the other two options set it to "postDate" or "refine".
	 */
	private String orderBy = "replyDate";
	/**
	 * Kept from onCreate and reused by publish and onActivityResult, so the extras the activity
	 * was started with still ride along to the next screen.
	 */
	private Intent intent;
	private ClubEntity clubinfo;
	/**
	 * Only used as the value of the "ClubListFrom" analytics event; getStringExtra replaces the
	 * empty default with null when the extra is absent.
	 */
	private String refferClubListKey="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = this.getIntent();
		// May be null; some methods check it, while the list loaders and reloadComplete use it
		// directly and so need the extra to be present.
		clubinfo = (ClubEntity) intent.getSerializableExtra("clubinfo");
		refferClubListKey=intent.getStringExtra("refferClubListKey");
		this.setContentView(R.layout.topiclist);
	}

	@Override
	public void FillStaticUIData() {
		alertpop = (RelativeLayout) this.findViewById(R.id.alertpop);
		orderByReply = (TextView) this.findViewById(R.id.orderby_reply);
		orderByPublish = (TextView) this.findViewById(R.id.orderby_publish);
		orderBySelection = (TextView) this
				.findViewById(R.id.orderby_selection);
		// Each sort option highlights itself, turns the other two white, relabels the button, sets
		// orderBy, hides the popup and reloads. orderBy is assigned before execute so the new task
		// requests the chosen order.
		orderByReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderByReply.setTextColor(getResources().getColor(
						R.color.bluecoco));
				orderByPublish.setTextColor(Color.WHITE);
				orderBySelection.setTextColor(Color.WHITE);
				orderby.setText("最后回复");
				orderBy = "replyDate";
				alertpop.setVisibility(LinearLayout.INVISIBLE);
				topicView.new LoadDataTask().execute("");
			}
		});

		orderByPublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderByReply.setTextColor(Color.WHITE);
				orderByPublish.setTextColor(getResources().getColor(
						R.color.bluecoco));
				orderBySelection.setTextColor(Color.WHITE);
				orderby.setText("最新发布");
				orderBy = "postDate";
				alertpop.setVisibility(LinearLayout.INVISIBLE);
				topicView.new LoadDataTask().execute("");
			}
		});

		orderBySelection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderByReply.setTextColor(Color.WHITE);
				orderByPublish.setTextColor(Color.WHITE);
				orderBySelection.setTextColor(getResources().getColor(
						R.color.bluecoco));
				orderby.setText("精 华 帖");
				orderBy = "refine";
				alertpop.setVisibility(LinearLayout.INVISIBLE);
				topicView.new LoadDataTask().execute("");
			}
		});

		mainflipper = (ViewFlipper) this.findViewById(R.id.mainflipper);
		mainflipper.setDisplayedChild(0);
		back = (Button) this.findViewById(R.id.btntopicListback);
		btnAddTopic = (Button) this.findViewById(R.id.btn_go_Publish);
		btn_go_addstore = (Button) this.findViewById(R.id.btn_go_addstore);
		txtclubName = (TextView) this.findViewById(R.id.clubName);
		topicView = (AFListView) this.findViewById(R.id.topicView);
		orderby_icon = (ImageView) this.findViewById(R.id.orderby_icon);
		orderby = (Button) this.findViewById(R.id.orderby);

		topicView.setOnItemClickListener(this);
		back.setOnClickListener(this);
		btnAddTopic.setOnClickListener(this);
		orderby.setOnClickListener(this);
		btn_go_addstore.setOnClickListener(this);
		adapter = new TopicListAdapter(this);
		adapter.setList((ArrayList<TopicEntity>) topicList);
		topicView.setAdapter(adapter);
		// Registers this activity as the object the list view calls back for refreshing and
		// paging.
		topicView.setRefeshListListener(this, 0);// 设置刷新回调对象
		topicView.setNoDataWords("暂无数据");

	}

	@Override
	public void LoadData() throws MgrException {

		// Without a club there is nothing to record, so no history row is written.
		if (clubinfo != null) {
			HistoryDb db = new HistoryDb(this);
			db.add(new HistoryEntity(clubinfo.getBbsId(), clubinfo.getBbsName(), 
					clubinfo.getBbsId(), clubinfo.getBbsType(), "1"));
		}
	}

	@Override
	public void FillUI() {
		HistoryDb db = new HistoryDb(this);
		if (clubinfo != null) {
			// The icon shows save1 only when a type "3" row exists for this club; with no club it
			// always shows save0.
			if (db.isExist("3", clubinfo.getBbsId())) {
				this.btn_go_addstore.setBackgroundResource(R.drawable.save1);
			} else {
				this.btn_go_addstore.setBackgroundResource(R.drawable.save0);
			}
		} else {
			this.btn_go_addstore.setBackgroundResource(R.drawable.save0);
		}

		if(clubinfo!=null){
			MobclickAgent.onEvent(this, "ClubListSelectNum", clubinfo.getBbsName());
			MobclickAgent.onEvent(this, "ClubListFrom", refferClubListKey);
		}
	
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent();
		switch (arg0.getId()) {
		case R.id.topicView:
			// arg3 is the row id. It must fall in 0..count-1 before being used as a position, so
			// other ids such as -1 are ignored.
			if (arg3 < adapter.getCount() && adapter.getCount() > 0
					&& arg3 > -1) {
				// The long id is narrowed to an int through a string; the bounds check above keeps
				// it below the adapter count, so it fits.
				TopicEntity t = (TopicEntity) adapter.getItem(Integer
						.parseInt(String.valueOf(arg3)));
				intent.setClass(this, TopicActivity.class);
				intent.putExtra("topicinfo", t);
				intent.putExtra("refferTopicKey", "帖子列表");
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When login under request 1237 succeeds, the stored intent gets the club attached and
		// goes on to the publish screen.
		if (requestCode == 1237) {
			// 登陆
			if (resultCode == Activity.RESULT_OK) {
				intent.putExtra("club", clubinfo);
				intent.setClass(this, NewPublishTabActivity.class);
				startActivityForResult(intent, 1237);
			}
		}
	}

	/***
	 * 发表帖子
	 */
	private void publish() {
		// A logged-out user goes to login under request 1237, which onActivityResult continues to
		// publishing. Otherwise the publish screen opens directly under 1238.
		if (DataCache.isLogin == false) {
			// 跳到登陆页面
			intent.setClass(this, LoginTabActivity.class);
			startActivityForResult(intent, 1237);
		} else {
			// 跳到发表帖子页面
			intent.putExtra("club", clubinfo);
			intent.setClass(this, NewPublishTabActivity.class);
			startActivityForResult(intent, 1238);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.orderby:
			showpopwindow(v);
			break;
		case R.id.btntopicListback:
			this.finish();
			break;
		case R.id.btn_go_Publish:
			DataCache.refferCountKey = "FromClubListNum";
			publish();
			break;
		case R.id.btn_go_addstore:
			if (clubinfo != null) {
				HistoryDb db = new HistoryDb(this);
				// Toggles the favourite. Without a type "3" row it adds one and shows save1;
				// otherwise it deletes the row by club id and shows save0. Each branch sends its
				// own analytics event and toast.
				if (!db.isExist("3", clubinfo.getBbsId())) {
					MobclickAgent.onEvent(this, "CollectionClubNum");
					db.add(new HistoryEntity(clubinfo.getBbsId(), clubinfo
							.getBbsName(), clubinfo.getBbsId(), clubinfo
							.getBbsType(), "3"));
					this.btn_go_addstore.setBackgroundResource(R.drawable.save1);
					Toast.makeText(this, "添加收藏成功", Toast.LENGTH_SHORT).show();
				} else {
					MobclickAgent.onEvent(this, "CancelCollectionNum");
					db.delete(clubinfo.getBbsId() + "", "3");
					this.btn_go_addstore.setBackgroundResource(R.drawable.save0);
					Toast.makeText(this, "取消收藏成功", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}

	/***
	 * 排序
	 * 
	 * @param view
	 */
	public void showpopwindow(View view) {
		// Any visibility other than INVISIBLE, GONE included, takes the else branch and hides the
		// popup.
		if (alertpop.getVisibility() == LinearLayout.INVISIBLE) {
			orderby_icon.setBackgroundResource(R.drawable.xiala1);
			alertpop.setVisibility(LinearLayout.VISIBLE);
		} else {
			orderby_icon.setBackgroundResource(R.drawable.xiala2);
			alertpop.setVisibility(LinearLayout.INVISIBLE);
		}
	}

	/**
	 * Asks for the page after topicView.page, with the same page size and sort key; for example,
	 * with page at 2 it sends "3".
	 */
	@Override
	public ListDataResult<TopicEntity> refeshListData() throws MgrException {
		// 刷新
		return SystemFramework
				.getInstance()
				.getClubDataMgr()
				.getTopicList(clubinfo.getBbsType(), clubinfo.getBbsId() + "",
						(topicView.page + 1) + "", topicView.PAGE_SIZE + "",
						orderBy, false, true);
	}

	/**
	 * Asks for topicView.page itself and copies the server's Total into totalNum, which
	 * reloadComplete then shows in the title.
	 */
	@Override
	public ListDataResult<TopicEntity> reloadListData() throws MgrException {
		// 瀑布式加载数据
		ListDataResult<TopicEntity> ret = SystemFramework
				.getInstance()
				.getClubDataMgr()
				.getTopicList(clubinfo.getBbsType(), clubinfo.getBbsId() + "",
						(topicView.page) + "", topicView.PAGE_SIZE + "",
						orderBy, false, true);
		topicView.totalNum=ret.Total;
		return ret;
	}

	@Override
	public void reloadComplete(AFListView lv) {
		super.reloadComplete(lv);
		// For a club reporting 42 topics the title reads the club name followed by "(共42帖)".
		txtclubName.setText(clubinfo.getBbsName() + "(共" + lv.totalNum + "帖)");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When screenIndex is 1 or 2, any key press calls popWindow(0) and returns false instead
		// of reaching the base handler. Other screens get default handling.
		if (screenIndex == 2 || screenIndex == 1) {
			// 更多 删除
			popWindow(0);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
