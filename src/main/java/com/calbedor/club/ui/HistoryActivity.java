/*
 * Shows the user's browsing history in two lists, forums (type "1", flipper page 0) and topics
 * (type "2", flipper page 1), both read from HistoryDb. typeId records which page is showing and
 * decides which list the select-all and delete buttons act on. The edit button flips isEdit, which
 * slides a bottom delete toolbar in or out and puts both adapters into check mode. In that mode a
 * row tap toggles the row's check; otherwise the tap opens the forum's topic list or the topic
 * itself. onResume reloads both lists from the database each time the screen comes back.
 */
package com.calbedor.club.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.ListAdapter.HistoryCheckAdapter;
import com.calbedor.club.R;
import com.calbedor.club.Service.MyApplication;
import com.calbedor.club.data.MgrException;
import com.calbedor.club.db.HistoryDb;
import com.calbedor.club.model.ClubEntity;
import com.calbedor.club.model.HistoryEntity;
import com.calbedor.club.model.TopicEntity;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends BaseActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener {
	private Button back;
	private ImageView btnTopic_select;
	private ImageView btnClub_select;
	private Button mybtnlogin;
	private ListView topicView;
	private ListView clubView;
	private ViewFlipper mFlipper;
	/**
	 * Both lists are handed to the adapters in FillUI and afterwards only cleared and refilled in
	 * place, never reassigned.
	 */
	private List<HistoryEntity> topicList = new ArrayList<HistoryEntity>();
	private List<HistoryEntity> clubList = new ArrayList<HistoryEntity>();
	private Button btnTopic;
	private Button btnClub;
	private HistoryCheckAdapter topicAdapter;
	private HistoryCheckAdapter clubAdapter;
	private Button btnDelAll;// 全选
	private Button btnDelItem;// 删除选中的
	private Button btnClear;// 编辑
	private boolean isEdit = false;// 是否编辑中
	private int typeId = 1;// 默认为论坛(1:论坛 2:帖子)
	private RelativeLayout delToolslayout;
	private TranslateAnimation showBottomAction;
	private TranslateAnimation hideBottomAction;
	/**
	 * Set from the "isfullscreen" intent extra. When true, the login button is hidden, the back
	 * button is shown, and the hardware back key finishes the screen.
	 */
	boolean isfullscreen=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isfullscreen = this.getIntent().getBooleanExtra("isfullscreen", false);
		setContentView(R.layout.history);
	}

	@Override
	public void FillStaticUIData() {
		
		mFlipper = (ViewFlipper)findViewById(R.id.history_flipper);
		topicView=(ListView)findViewById(R.id.historytopicList);
		clubView=(ListView)findViewById(R.id.historyclubList);
		mybtnlogin=(Button)findViewById(R.id.mybtnlogin);
		delToolslayout = (RelativeLayout) findViewById(R.id.delToolslayout);
		btnDelItem = (Button) findViewById(R.id.btnDelItem);
		btnDelAll = (Button) this.findViewById(R.id.btnDelAll);

		btnTopic = (Button) this.findViewById(R.id.btnTopic);
		btnClub = (Button) this.findViewById(R.id.btnClub);

		btnClear = (Button) this.findViewById(R.id.btnClear);
		back = (Button) this.findViewById(R.id.historyback);
		btnClub_select = (ImageView) this.findViewById(R.id.btnClubselect);
		btnTopic_select = (ImageView) this.findViewById(R.id.btnTopicselect);
		
		// The forum page is shown first (child 0 below), so its selection marker starts visible.
		btnClub_select.setVisibility(View.VISIBLE);
		
		btnTopic.setOnClickListener(this);
		btnClub.setOnClickListener(this);
		btnClear.setOnClickListener(this);

		back.setOnClickListener(this);
		btnDelItem.setOnClickListener(this);
		btnDelAll.setOnClickListener(this);
		mybtnlogin.setOnClickListener(this);
		if(isfullscreen)
		{
			mybtnlogin.setVisibility(View.GONE);
			back.setVisibility(View.VISIBLE);
		}
		// 底部弹出
		showBottomAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0);
		// Y moves from 1f (one own height below its place) to 0, which slides the toolbar up over
		// 500 ms. fillAfter keeps it at the end position once the animation stops.
		showBottomAction.setDuration(500);
		showBottomAction.setFillAfter(true);
		showBottomAction.setFillEnabled(true);
		// 底部消失
		hideBottomAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f);
		// The reverse move, from 0 down to one own height, also over 500 ms.
		hideBottomAction.setDuration(500);
		hideBottomAction.setFillAfter(true);
		hideBottomAction.setFillEnabled(true);

		mFlipper.setDisplayedChild(0);
		
		topicAdapter = new HistoryCheckAdapter(this);
		topicView.setAdapter(topicAdapter);
		clubAdapter = new HistoryCheckAdapter(this);
		clubView.setAdapter(clubAdapter);
		topicView.setOnItemClickListener(this);
		topicView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		clubView.setOnItemClickListener(this);
		clubView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
	}

	@Override
	public void LoadData() throws MgrException {
	}

	@Override
	public void FillUI() {
		// These casts succeed because both fields were created as ArrayList.
		topicAdapter.setList((ArrayList<HistoryEntity>) topicList);
		clubAdapter.setList((ArrayList<HistoryEntity>) clubList);
		// Both adapters start out of edit mode.
		loadDataBind(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forums are stored under type "1" and topics under "2". The same split drives typeId and
		// the type string given to deleteHistory.
		HistoryDb db = new HistoryDb(this);
		clubList.clear();
		topicList.clear();
		clubList.addAll(db.Search("1"));
		topicList.addAll(db.Search("2"));
		clubAdapter.notifyDataSetChanged();
		topicAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// LoginTabActivity reads Index 3 into its backScreen field.
		case R.id.mybtnlogin:
			Intent intent = new Intent();
			intent.setClass(this, LoginTabActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("Index", 3);
			
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.historyback:
			this.finish();
			break;
		// Forum tab: slides right back to page 0 and sets typeId to 1, so select-all and delete
		// act on clubList.
		case R.id.btnClub:
			Animation toin = AnimationUtils.loadAnimation(
					MyApplication.getInstance(), R.anim.push_right_in);
			Animation toout = AnimationUtils.loadAnimation(
					MyApplication.getInstance(), R.anim.push_right_out);
			mFlipper.setInAnimation(toin);
			mFlipper.setOutAnimation(toout);
			mFlipper.setDisplayedChild(0);
			btnClub_select.setVisibility(View.VISIBLE);
			btnTopic_select.setVisibility(View.GONE);
			typeId = 1;

			break;
		// Topic tab: slides left to page 1 and sets typeId to 2, so select-all and delete act on
		// topicList.
		case R.id.btnTopic:
			Animation totopicin = AnimationUtils.loadAnimation(
					MyApplication.getInstance(), R.anim.push_left_in);
			Animation totopicout = AnimationUtils.loadAnimation(
					MyApplication.getInstance(), R.anim.push_left_out);
			mFlipper.setInAnimation(totopicin);
			mFlipper.setOutAnimation(totopicout);
			mFlipper.setDisplayedChild(1);
			btnClub_select.setVisibility(View.GONE);
			btnTopic_select.setVisibility(View.VISIBLE);
			typeId = 2;

			break;
		case R.id.btnClear:
			// Each press flips edit mode. initToolbar then shows or hides the delete bar and
			// pushes the flag into both adapters.
			isEdit = !isEdit;
			initToolbar();

			break;
		case R.id.btnDelItem:
			// Only the checked ids of the page now showing are deleted.
			if (typeId == 1) {
				deleteHistory(clubAdapter, "1");
			}
			if (typeId == 2) {
				deleteHistory(topicAdapter, "2");
			}
			// Both lists are reloaded from the database after the delete so the views drop the
			// removed rows. Edit mode stays as it was.
			HistoryDb db = new HistoryDb(this);
			clubList.clear();
			topicList.clear();
			clubList.addAll(db.Search("1"));
			topicList.addAll(db.Search("2"));
			loadDataBind(isEdit);

			break;
		// Select-all alternates per page. While the flag is true, the checks are cleared, each id
		// is toggled once, and the flag turns false; the next press clears the checks and sets the
		// flag true again. For example, with 3 forums the first press toggles 3 ids and the second
		// leaves none checked.
		case R.id.btnDelAll:
			if (typeId == 1) {
				// An empty page shows a message and returns early, which also skips the background
				// reset at the end of onClick.
				if(clubList.size()==0)
				{
					Toast.makeText(this, "没有浏览过的论坛", 1000).show();
					return;
				}
				if (isSelectAllClub) {
					clubAdapter.checkList.clear();
					for (int i = 0; i < clubList.size(); i++) {
						clubAdapter.toggle(clubList.get(i).getId());
					}

					isSelectAllClub = false;
				} else {
					isSelectAllClub = true;
					clubAdapter.checkList.clear();
				}
				clubAdapter.notifyDataSetChanged();
			}
			if (typeId == 2) {
				
				if(topicList.size()==0)
				{
					Toast.makeText(this, "没有浏览过的帖子", 1000).show();
					return;
				}
				if (isSelectAllTopic) {
					topicAdapter.checkList.clear();
					for (int i = 0; i < topicList.size(); i++) {
						topicAdapter.toggle(topicList.get(i).getId());
					}

					isSelectAllTopic = false;
				} else {
					isSelectAllTopic = true;
					topicAdapter.checkList.clear();
				}
				topicAdapter.notifyDataSetChanged();
			}

			break;
		}
		// Runs after every handled click except the two early returns above.
		btnDelAll.setBackgroundResource(R.drawable.select_all);
	}

	/**
	 * True means the next select-all press toggles every row in. Each page keeps its own flag.
	 */
	private boolean isSelectAllClub = true;
	private boolean isSelectAllTopic = true;

	/**
	 * Leaves edit mode and hides the delete bar only when the current page's list is empty;
	 * otherwise it changes nothing.
	 */
	private void hiddenToolbar() {
		if ((typeId == 1 && clubList.size() == 0)
				|| (typeId == 2 && topicList.size() == 0)) {
			btnClear.setBackgroundResource(R.drawable.btnempty);
			delToolslayout.setVisibility(View.GONE);
			delToolslayout.startAnimation(hideBottomAction);
			isEdit = false;
		}
	}

	/**
	 * 初期化底部删除工具栏
	 */
	private void initToolbar() {
		// btnempty2 marks the edit button as active while editing.
		if (isEdit) {
			btnClear.setBackgroundResource(R.drawable.btnempty2);
			delToolslayout.setVisibility(View.VISIBLE);
			delToolslayout.startAnimation(showBottomAction);
		} else {
			btnClear.setBackgroundResource(R.drawable.btnempty);
			delToolslayout.setVisibility(View.GONE);
			delToolslayout.startAnimation(hideBottomAction);
		}
		// Passes the new mode to both adapters so rows redraw with or without checks.
		loadDataBind(isEdit);
	}

	private void deleteHistory(HistoryCheckAdapter adapter, String typeId) {
		HistoryDb db = new HistoryDb(this);
		// With no checked ids, a message is shown and nothing is deleted, but the caller still
		// reloads the lists afterwards.
		if(adapter.checkList.size()==0)
		{
			Toast.makeText(this, "请选择要删除的内容", 1000).show();
			return;
		}
		for (int i = 0; i < adapter.checkList.size(); i++) {
			// Each checked id is turned into a string and deleted under the given type string.
			db.delete(adapter.checkList.get(i).toString(), typeId);
		}

	}

	/**
	 * 绑定列表显示
	 * 
	 * @param isEdit
	 */
	private void loadDataBind(boolean isEdit) {
		// Both adapters always get the same edit flag, whichever page is showing.
		topicAdapter.isEdit = isEdit;
		topicAdapter.notifyDataSetChanged();
		clubAdapter.isEdit = isEdit;
		clubAdapter.notifyDataSetChanged();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		HistoryEntity history = null;
		Intent intent = new Intent();
		// Here id is used as the row position. It must lie within 0 to count-1 before getItem, and
		// it is narrowed to int through its string form.
		if (isEdit) {
			if (parent.getId() == topicView.getId()) {
				if (id < topicAdapter.getCount() && topicAdapter.getCount() > 0
						&& id > -1) {
					history = (HistoryEntity) topicAdapter.getItem(Integer
							.parseInt(new StringBuilder(String.valueOf(id))
									.toString()));
					// In edit mode a tap only toggles that history id's check and redraws the
					// list.
					topicAdapter.toggle(history.getId());
					topicAdapter.notifyDataSetChanged();
				}
			} else if (parent.getId() == clubView.getId()) {
				if (id < clubAdapter.getCount() && clubAdapter.getCount() > 0
						&& id > -1) {
					history = (HistoryEntity) clubAdapter.getItem(Integer
							.parseInt(new StringBuilder(String.valueOf(id))
									.toString()));
					clubAdapter.toggle(history.getId());
					clubAdapter.notifyDataSetChanged();
				}
			}
		} else {

			if (parent.getId() == topicView.getId()) {
				if (id < topicAdapter.getCount() && topicAdapter.getCount() > 0
						&& id > -1) {
					history = (HistoryEntity) topicAdapter.getItem(Integer
							.parseInt(new StringBuilder(String.valueOf(id))
									.toString()));
					// The topic screen is opened from saved fields: the history id becomes the
					// topic id, and fromHistory marks where the visit came from.
					TopicEntity topic = new TopicEntity();
					topic.setBbsId(history.getBbsId());
					topic.setBbsType(history.getBbsType());
					topic.setTopicId(history.getId());
					topic.setTitle(history.getTitle());
					intent.setClass(this, TopicActivity.class);
					intent.putExtra("topicinfo", topic);
					intent.putExtra("refferTopicKey", "历史记录看过的帖子");
					intent.putExtra("fromHistory", true);
					this.startActivity(intent);
				}
			} else if (parent.getId() == clubView.getId()) {
				if (id < clubAdapter.getCount() && clubAdapter.getCount() > 0
						&& id > -1) {
					history = (HistoryEntity) clubAdapter.getItem(Integer
							.parseInt(new StringBuilder(String.valueOf(id))
									.toString()));
					// For a forum, the history id becomes the club id and the saved title becomes
					// its name.
					ClubEntity club = new ClubEntity();
					club.setId(history.getId());
					club.setBbsId(history.getBbsId());
					club.setBbsType(history.getBbsType());
					club.setBbsName(history.getTitle());
					intent.putExtra("clubinfo", club);
					intent.putExtra("refferClubListKey", "历史记录看过的论坛");
					intent.setClass(this, TopicListActivity.class);
					this.startActivity(intent);
				}
			}
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    // Only a first back press (repeat count 0) in fullscreen mode finishes the screen.
	    // super.onKeyDown is never called, and false is returned on every path.
	    if (keyCode == KeyEvent.KEYCODE_BACK  
	            && event.getRepeatCount() == 0 && isfullscreen ) {  
	    	this.finish();
	    	return false;
	    }  
	    return false;  
	} 

}
