/*
 * Lists locally stored drafts, resends a reply draft when it is tapped, and deletes a draft after
 * a long press and a confirmation. onStart reloads every draft from RoughDraftDb into the adapter,
 * so the list is rebuilt each time the screen becomes visible; it also clears the stored draft
 * count for the current user. A resend runs DraftReplyTask in the background, which uploads the
 * draft's images through the publish screen's helper and sends the reply. On status 0 the task
 * removes the draft from both the database and the list. The three listener classes hold the
 * activity and share its adapter, its database and its selectedPosition field.
 */
package com.calbedor.club.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.R;
import com.calbedor.club.adapter.ItemListAdapter;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.config.ApiClient;
import com.calbedor.club.api.ApiException;
import com.calbedor.club.config.PrefsUtil;
import com.calbedor.club.db.RoughDraftDb;
import com.calbedor.club.db.UserDb;
import com.calbedor.club.model.DraftsEntity;
import com.calbedor.club.model.PublishResult;
import com.calbedor.club.listitem.DraftListItemView;

import java.security.NoSuchAlgorithmException;
import java.util.List;

public class DraftActivity extends BaseActivity {
	ItemListAdapter<DraftsEntity> draftAdapter;
	RoughDraftDb draftDao;
	private List<DraftsEntity> drafts;
	private ListView draftList;
	/**
	 * Written by the DraftReplyTask constructor with the position of the tapped row.
	 */
	int replyPosition = -1;
	
	private ImageButton backButton;
	private RelativeLayout rootLayout;
	private ApiClient dataService;
	private TextView emptyTipText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.draft_activity);

		dataService = SystemFramework.getInstance().getApiClient();
		rootLayout = (RelativeLayout) findViewById(R.id.draft_root);
		emptyTipText = (TextView) findViewById(R.id.none_draft_tip);
		draftList = (ListView) findViewById(R.id.draft_list);

		backButton = (ImageButton) findViewById(R.id.appback);
		backButton.setOnClickListener(new BackClickListener(this));

		// 初始化草稿数据源
		draftDao = new RoughDraftDb(this);

		draftAdapter = new ItemListAdapter<DraftsEntity>(new DraftListItemView(this));
		draftList.setAdapter(draftAdapter);
		draftList.setOnItemClickListener(new DraftItemClickListener(this));
		draftList.setOnItemLongClickListener(new DraftItemLongClickListener(this));
	}

	@Override
	protected void onStart() {
		super.onStart();
		draftAdapter.clear();
		// Read fresh from the database on every start, so drafts added or removed on other screens
		// appear when this screen comes back.
		drafts = draftDao.getAllTopic();
		draftAdapter.setItems(drafts);
		draftAdapter.notifyDataSetChanged();
		applyTheme();
		updateEmptyState();
		// The key is built from the stored user id, with "0" when none is stored. For example,
		// user id 42 resets draft_count_key_42 to 0.
		PrefsUtil.putInt("draft_count_key_" + PrefsUtil.getString("user_id_key", "0"), 0);
	}
	
	private void applyTheme() {
		// Unlike the other screens, this one draws every mode other than 0 as night.
		boolean isDayMode = BaseActivity.themeMode == 0;
		rootLayout.setBackgroundResource(isDayMode ? R.color.color_FFF0F3F5:R.drawable.drawable_1A1A1A);
		emptyTipText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(isDayMode ? R.drawable.none_draft : R.drawable.none_draft_night), null, null);
		emptyTipText.setTextColor(getResources().getColor(isDayMode ? R.color.color_BBBBBB:R.color.color_666666));
		draftList.setDivider(getResources().getDrawable(isDayMode ? R.drawable.drawable_bcbcbc : R.drawable.drawable_4D4D4D));
		draftList.setDividerHeight(1);
	}
	
	final void updateEmptyState() {
		// True when the adapter holds at least one draft. With zero drafts the empty tip is shown
		// and the list is hidden.
		final boolean originalHasHeaderAndFooters = 0 != draftAdapter.getCount();
		emptyTipText.setVisibility( originalHasHeaderAndFooters  ? View.GONE:View.VISIBLE);
		draftList.setVisibility( originalHasHeaderAndFooters  ? View.VISIBLE:View.GONE);
	}

	/**
	 * Row chosen by the last tap or long press. The delete confirmation reads it when its positive
	 * button is pressed.
	 */
	int selectedPosition = -1;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DraftActivity.this.finish();
			overridePendingTransition(R.anim.activity_nomove, R.anim.activity_exit_left_right);
		}
		// Returns false for every key code, including back once finish has been called.
		return false;
	}

	class DraftReplyTask extends AsyncTask<DraftsEntity, Integer, PublishResult> {
		private DraftsEntity draft;

		/**
		 * Stores the position on the activity; on success the row removed is the one holding the
		 * sent draft.
		 */
		public DraftReplyTask(int position) {
			replyPosition = position;
		}

		@Override
		protected PublishResult doInBackground(DraftsEntity... params) {
			return sendReply(params);
		}

		protected PublishResult sendReply(DraftsEntity... params) {
			if (params == null)
				return null;
			// The logged-in user's key (empty when nobody is logged in); it is still passed to the
			// upload and send calls.
			String id = new UserDb(DraftActivity.this).getUserInfo().getAuthKey();
			try {

				// An empty session id ends the task with null, which onResult reports as a failed
				// send.
				String token = dataService.getSessionId();

				if (TextUtils.isEmpty(token)) {
					return null;
				}
				// Only the first draft passed to execute is sent.
				draft = params[0];

				// Every (SIMAGE:name) tag is uploaded and replaced as the publish screen does.
				String content = NewPublishTabActivity.replaceImageTags(dataService, id, draft.getImagePaths(),
						draft.getContent());

				// Integer.valueOf throws NumberFormatException when the forum or topic id is not
				// numeric. Only ApiException and NoSuchAlgorithmException are caught in this
				// method.
				return dataService.sendReply(id, token, Integer.valueOf(draft.getBbsID()), Integer.valueOf(draft.getTopicId()), content, draft.getTargetReplyId());

			} catch (ApiException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(PublishResult result) {
			onResult(result);
		}

		protected void onResult(PublishResult result) {
			super.onPostExecute(result);
			String toastMsg = "回复发送失败";
			// Status 0 is the only success case. A null result or any other status keeps the draft
			// and shows the failure toast.
			if (result != null && result.getStatus() == 0) {
				draftDao.deleteReply(draft.getTopicId(), draft.getFloor());
				for (int i = 0; i < draftAdapter.getCount(); i++) {
					// The row is matched by reference, not by the stored position, so it is still
					// found if rows were removed while the task ran. The draft object came from
					// this adapter, so identity locates its row.
					if (draftAdapter.getItem(i) == draft) {
						draftAdapter.removeItem(i);
						break;
					}
				}
				draftAdapter.notifyDataSetChanged();
				toastMsg = "回复成功";
				Log.d("DraftActivity", "mDraftsEntity toString = " + draft.toString());
			}
			Toast.makeText(DraftActivity.this, toastMsg, Toast.LENGTH_SHORT).show();
		}
	}

	/** 返回 */
	static class BackClickListener implements View.OnClickListener {
		private final DraftActivity activity;

		BackClickListener(DraftActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Reuses the back-key path so the button and the hardware key close with the same
			// animation; that path never reads the null event.
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}

	/** 点击回复草稿: 重新发送 */
	static class DraftItemClickListener implements AdapterView.OnItemClickListener {
		private final DraftActivity activity;

		DraftItemClickListener(DraftActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			DraftsEntity draft = (DraftsEntity) activity.draftAdapter.getItem(position);
			// Only type 1 drafts, which are replies, are resent on tap. A tap on any other type
			// does nothing.
			if (draft.getType() == 1) {
				activity.selectedPosition = position;
				activity.new DraftReplyTask(position).execute(draft);
			}
		}
	}

	/** 长按草稿: 确认后删除 */
	static class DraftItemLongClickListener implements AdapterView.OnItemLongClickListener, DialogInterface.OnClickListener {
		private final DraftActivity activity;

		DraftItemLongClickListener(DraftActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			activity.selectedPosition = position;
			new AlertDialog.Builder(activity).setMessage("删除草稿吗？").setNegativeButton("取消", null).setPositiveButton("确定", this).show();
			// Returning true consumes the long press, so the normal item click does not also fire.
			return true;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			DraftsEntity draft = (DraftsEntity) activity.draftAdapter.getItem(activity.selectedPosition);
			// Reply drafts are deleted by topic id and floor; every other type is deleted by
			// getBbsID.
			if (draft.getType() == 1) {
				activity.draftDao.deleteReply(draft.getTopicId(), draft.getFloor());
			} else {
				activity.draftDao.delete(draft.getBbsID());
			}
			// The row is removed at the stored position after the database delete. The empty state
			// is then rechecked, so deleting the last draft shows the tip.
			activity.draftAdapter.removeItem(activity.selectedPosition);
			activity.draftAdapter.notifyDataSetChanged();
			activity.updateEmptyState();
		}
	}
}
