/*
 * Shows the locally stored post drafts in a list and lets the user reopen or delete them. Drafts
 * are read from RoughDraftDb into dratfsData and handed to a DraftsAdapter. onResume and the
 * delete dialog both reload the whole table into the adapter's mList and toggle the empty view, so
 * after the first load the adapter holds the live copy. A tap sends a logged-in user to
 * NewPublishTabActivity with the draft's target, while a long press asks for confirmation before
 * deleting.
 */
package com.calbedor.club.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.ListAdapter.DraftsAdapter;
import com.calbedor.club.R;
import com.calbedor.club.data.DataCache;
import com.calbedor.club.data.MgrException;
import com.calbedor.club.db.RoughDraftDb;
import com.calbedor.club.model.ClubEntity;
import com.calbedor.club.model.DraftsEntity;
import com.calbedor.club.model.TopicEntity;

import java.util.ArrayList;

//草稿箱布局
public class DraftsActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	
	private Button appback;
	private ListView draftsListView;
	private RelativeLayout mEnptyView;
	private DraftsAdapter mDraftsAdapter;
	private RoughDraftDb db;
	/**
	 * Holds only the first load; later reloads write straight into the adapter's mList instead.
	 */
	ArrayList<DraftsEntity> dratfsData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drafts);
	}

	@Override
	public void FillStaticUIData() {
		appback = (Button) findViewById(R.id.appback);
		mEnptyView = (RelativeLayout) findViewById (R.id.emptyView);
		appback.setOnClickListener(this);
		draftsListView = (ListView) findViewById(R.id.lv_drafts);
		draftsListView.setOnItemClickListener(this);
		draftsListView.setOnItemLongClickListener(this);
		mDraftsAdapter = new DraftsAdapter(this);
		draftsListView.setAdapter(mDraftsAdapter);
	}

	//加载数据
	@Override
	public void LoadData() throws MgrException {
		// db stays null until this runs, which is what onResume checks before reloading.
		db = new RoughDraftDb(this);
		dratfsData = (ArrayList)db.getAllTopic();
	}

	//填充UI控件
	@Override
	public void FillUI() {
		// With no drafts the empty view is shown; with drafts it is left as the layout declares
		// it, and only onResume or a later reload hides it explicitly.
		if(dratfsData != null && dratfsData.size() > 0){
			mDraftsAdapter.setList(dratfsData);
		}else{
			mEnptyView.setVisibility(View.VISIBLE);
		}
	}
	
	//重写OnClickListener事件
	@Override
	public void onClick(View v) {
		if(v.getId() == appback.getId()){
			finish();
		}
	}
	
	//草稿箱个人信息列表控制和跳转
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		DraftsEntity mDraftsEntity = (DraftsEntity) mDraftsAdapter.getItem(position);
		Intent intent = null;
		// Type 0 is a draft of a new topic on a board, type 1 a draft reply to a topic; any other
		// type does nothing on tap. Without a login the user is sent to the login screen and the
		// draft is left untouched.
		if(mDraftsEntity.getType() == 0){
			intent = new Intent();
			if (!DataCache.isLogin){
				
				intent.setClass(DraftsActivity.this, LoginTabActivity.class);
				startActivity(intent);
			}
			else{
				ClubEntity clubinfo = new ClubEntity();
				// The ids are stored as strings, so parseInt throws NumberFormatException if a
				// stored id is not a plain integer.
				clubinfo.setBbsId(Integer.parseInt(mDraftsEntity.getBbsID()));
				clubinfo.setBbsName(mDraftsEntity.getBbsTitle());
				clubinfo.setBbsType(mDraftsEntity.getBbsType());
				intent.putExtra("club", clubinfo);
				intent.setClass(DraftsActivity.this, NewPublishTabActivity.class);
				startActivity(intent);
			}
		}
		if(mDraftsEntity.getType() == 1){
			intent = new Intent();
			if (!DataCache.isLogin){
				
				intent.setClass(DraftsActivity.this, LoginTabActivity.class);
				startActivity(intent);
			}
			else{
				TopicEntity topic = new TopicEntity();
				topic.setBbsId(Integer.parseInt(mDraftsEntity.getBbsID()));
				topic.setBbsType(mDraftsEntity.getBbsType());
				topic.setTopicId(Integer.parseInt(mDraftsEntity.getTopicId()));
				// Floor, reply name and target reply id travel as separate extras beside the
				// topic, so the editor can restore which reply the draft answered.
				intent.putExtra("floor", mDraftsEntity.getFloor());
				intent.putExtra("replyName", mDraftsEntity.getReplyName());
				intent.putExtra("targetReplyId", mDraftsEntity.getTargetReplyId());
				intent.putExtra("topic", topic);
				intent.setClass(DraftsActivity.this, NewPublishTabActivity.class);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onResume() {
		// Reloads on every return to this screen, since the editor may have changed the table;
		// skipped before LoadData has created db.
		if (db != null) {
			mDraftsAdapter.mList = (ArrayList)db.getAllTopic();
			mDraftsAdapter.notifyDataSetChanged();
			if (mDraftsAdapter.mList == null || mDraftsAdapter.mList.size() == 0) {
				mEnptyView.setVisibility(View.VISIBLE);
			}else {
				mEnptyView.setVisibility(View.GONE);
			}
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id) {
		final DraftsEntity mDrafts = (DraftsEntity) mDraftsAdapter.getItem(position);
		new AlertDialog.Builder(this)
		.setMessage("删除草稿箱信息吗？")
		.setNegativeButton("取消", null)
		.setPositiveButton("确定", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				RoughDraftDb db = new RoughDraftDb(DraftsActivity.this);
				if (mDrafts.getType() == 0) {
					// Topic drafts are deleted by board id, reply drafts by topic id plus floor,
					// matching the fields each kind of draft is looked up by.
					db.delete(mDrafts.getBbsID());
				}else if (mDrafts.getType() == 1) {
					db.deleteReply(mDrafts.getTopicId(),mDrafts.getFloor());
				}
				mDraftsAdapter.mList = (ArrayList)db.getAllTopic();
				mDraftsAdapter.notifyDataSetChanged();
				if (mDraftsAdapter.mList.size() == 0) {
					mEnptyView.setVisibility(View.VISIBLE);
				}
				Toast.makeText(DraftsActivity.this, "草稿箱系信息已经删除!", Toast.LENGTH_SHORT).show();
			}
		}).show();
		// Returning true consumes the long press so the item click does not also fire and open the
		// draft.
		return true;
	}
}
