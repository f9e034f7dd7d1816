/*
 * Lists recommended apps and, on a tap, opens a full-screen dialog with the app's details and a
 * download button. onCreate takes ClubDataMgr from SystemFramework. FillStaticUIData wires the
 * back button, list and adapter and shows the spinner. LoadData fetches the list into appList, and
 * FillUI hides the spinner and hands the list to the adapter. FillUI reads appList, which only
 * LoadData sets, so it needs LoadData to have run first.
 */
package com.calbedor.club.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.CommCtrls.RemoteImageView;
import com.calbedor.club.ListAdapter.AppRecommandAdapter;
import com.calbedor.club.R;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.api.entity.ListDataResult;
import com.calbedor.club.data.ClubDataMgr;
import com.calbedor.club.data.MgrException;
import com.calbedor.club.model.MAppRecommand;

public class AppRecommandActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private Button appback;
	private ListView appListView;
	private AppRecommandAdapter adapter;
	private ClubDataMgr dataHelper;
	private ProgressBar appPoploading;
	private ListDataResult<MAppRecommand> appList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataHelper = SystemFramework.getInstance().getClubDataMgr();
		setContentView(R.layout.apprecommand);
	}

	@Override
	public void FillStaticUIData() {
		appback = (Button) findViewById(R.id.appback);
		appListView = (ListView) findViewById(R.id.appListView);
		appPoploading = (ProgressBar) findViewById(R.id.appPoploading);
		appback.setOnClickListener(this);
		appListView.setOnItemClickListener(this);
		adapter = new AppRecommandAdapter(this);
		appListView.setAdapter(adapter);
		appPoploading.setVisibility(View.VISIBLE);
	}

	@Override
	public void LoadData() throws MgrException {
		// getApps may throw MgrException, which LoadData passes on to its caller.
		appList = dataHelper.getApps(true);
	}

	@Override
	public void FillUI() {
		appPoploading.setVisibility(View.GONE);
		adapter.setList(appList.resourceList);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == appback.getId()) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (arg0.getId() == appListView.getId()) {
			// Uses the row id arg3 as the item index and requires it to lie in 0 to count-1; with
			// 5 items, ids 0 to 4 open a dialog and anything else is ignored.
			if (arg3 < adapter.getCount() && adapter.getCount() > 0
					&& arg3 > -1) {
				// arg3+"" turns the long into text and parseInt turns it back into an int, e.g. 3L
				// to "3" to 3.
				final MAppRecommand app=(MAppRecommand)adapter.getItem(Integer.parseInt(arg3+""));
				final Dialog dialog=new Dialog(this, R.style.Theme_CustomDialogNoTitleFullScreen);
				dialog.setContentView(R.layout.appview);
				TextView main_title=(TextView)dialog.findViewById(R.id.main_title);
				TextView txtDeveloper=(TextView)dialog.findViewById(R.id.txtDeveloper);
				TextView txtDesc=(TextView)dialog.findViewById(R.id.txtDesc);
				RemoteImageView iconImg=(RemoteImageView)dialog.findViewById(R.id.iconimg);
				Button btnDown=(Button)dialog.findViewById(R.id.btnDown);
				Button btnCancel=(Button)dialog.findViewById(R.id.btnCancel);
				
				main_title.setText("名称："+app.getAppName());
				txtDeveloper.setText("开发："+app.getDeveloper());
				// The description is rendered as HTML, so tags in it show as formatting.
				txtDesc.setText(Html.fromHtml(app.getAppDesc()));
				iconImg.setImageUrl(app.getIconUrl());
				
				btnDown.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
							// Opens the app's download address with ACTION_VIEW, leaving it to
							// whatever app handles that address, then closes the dialog.
							Uri apkUri = Uri.parse(app.getDdownUrl()); 
							Intent returnIt = new Intent(Intent.ACTION_VIEW, apkUri);
							startActivity(returnIt);
							dialog.dismiss();
					}
				});
				btnCancel.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						dialog.dismiss();
					}
				});
				
				WindowManager.LayoutParams lps = dialog.getWindow().getAttributes();
				dialog.getWindow().setAttributes(lps);
				dialog.show();
			}
		}
	}
}
