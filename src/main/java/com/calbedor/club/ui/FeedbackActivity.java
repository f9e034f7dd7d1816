/*
 * Sends user feedback to a server and lists earlier feedback entries below the input form. The
 * form, with the feedback text and a phone number, is a header view inside the paging AFListView3,
 * so it scrolls with the list. Submitting runs SubmitDataTask, which builds a JSON device report,
 * posts it, shows the server's message and reloads the list. Paging goes through the
 * IRefeshListData3 callbacks: a data callback fills lv.temp from GetFeedList and a matching UI
 * callback moves lv.temp into the adapter, with page, totalPage and totalNum on the list view
 * shared between them.
 */
package com.calbedor.club.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.club.CommCtrls.AFListView3;
import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.CommCtrls.PullView;
import com.calbedor.club.Interface.IRefeshListData3;
import com.calbedor.club.ListAdapter.ArrayListAdapter;
import com.calbedor.club.ListAdapter.FeedbackAdapter;
import com.calbedor.club.R;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.Service.SystemHelper;
import com.calbedor.club.api.ApiHelper;
import com.calbedor.club.api.entity.ListDataResult;
import com.calbedor.club.data.DataCache;
import com.calbedor.club.data.MgrException;
import com.calbedor.club.model.FeedbackEntity;
import com.calbedor.club.utility.PhoneHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements IRefeshListData3 {

	private View header;

	private AFListView3 feedListView;

	private FeedbackAdapter feedbackAdapter;

	/**
	 * Starts as an empty result rather than null, and LoadData replaces it with the first page.
	 */
	private ListDataResult<FeedbackEntity> feedDataList = new ListDataResult<FeedbackEntity>();

	private EditText editText;
	private EditText teledit;
	private Button btsubmit;
	private TextView returnbt;
	private PullView pullView;

	// 进度对话框
	private ProgressDialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.feedback);
	}

	// 填充UI控件
	public void FillStaticUIData() {
		pullView = (PullView) findViewById(R.id.pullview);
		feedListView = (AFListView3) findViewById(R.id.list);
		btsubmit = (Button) findViewById(R.id.btpub);

		feedListView.setRefeshListListener(this, 0, pullView);

		returnbt = (TextView) findViewById(R.id.back);
		
		header = LayoutInflater.from(this).inflate(R.layout.feedback_header, null);

		editText = (EditText) header.findViewById(R.id.etfeedback);
		teledit = (EditText) header.findViewById(R.id.ettel);
		
		feedListView.addHeaderView(header);

		feedbackAdapter = new FeedbackAdapter(this);

		feedListView.setAdapter(feedbackAdapter);

		btsubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Newlines are dropped and backslashes and double quotes swapped for full-width
				// lookalikes because the text is later pasted into a JSON template by
				// String.format without escaping; a raw quote would end the C string early.
				String content = editText.getText().toString().trim().replace("\n", "").replace("\\", "＼").replace("\"", "“");
				String tel = teledit.getText().toString().trim();
				//提交到服务器
				if (content.equals("")) {
					editText.setError("请输入要反馈的内容.");
				} else {
					InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive() ) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}  
					
					// Argument order matters: doInBackground reads params[0] as the content and
					// params[1] as the phone number.
					new SubmitDataTask().execute(content, tel);
				}
			}
		});
		
		returnbt.setOnClickListener (new View.OnClickListener() {
            public void onClick(View v) {
				FeedbackActivity.this.finish();
            }
        });
	}

	// 加载数据
	public void LoadData() throws MgrException {
		// Only the first page of up to 20 entries is loaded here; later pages come through
		// refeshListData.
		feedDataList = SystemFramework.getInstance().getClubDataMgr().GetFeedList(
				PhoneHelper.getIMEI(), 1, 2, 1, 20, false, false);
	}

	public void FillUI() {
		feedbackAdapter.setList(feedDataList.resourceList);

		// Ceiling division: with Total 45 and a page size of 20, 45 % 20 is 5, so totalPage is 45
		// / 20 + 1 = 3; with Total 40 it is exactly 2.
		feedListView.totalPage = feedDataList.Total % feedListView.PAGE_SIZE == 0 ? feedDataList.Total
				/ feedListView.PAGE_SIZE
				: feedDataList.Total / feedListView.PAGE_SIZE + 1;

		feedListView.totalNum = feedDataList.Total;

		// A single page means there is nothing more to fetch, so the load-more state is switched
		// off.
		if (feedListView.totalPage > 1) {
			feedListView.setIsEnd(false);
		}
		else {
			feedListView.setIsEnd(true);
		}
		feedListView.doReload();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	class SubmitDataTask extends AsyncTask<String, Void, String> {

		private String result;

		@Override
		public void onPreExecute() {
			// Kept in an activity field so onPostExecute hides the same dialog; making it
			// cancelable only lets the user dismiss it, the task keeps running.
			progressDialog =
					ProgressDialog.show(FeedbackActivity.this, null, "正在提交数据...",
							true);
			progressDialog.setCancelable(true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			//设置返回的手机信息 
			String DT = "";
			String SV = "";
			String NT = "";
			String DID = "0";
			String UN = "";

			TelephonyManager tm = PhoneHelper.getTelephonyManager();

			((android.view.WindowManager) SystemFramework.getInstance().getGlobalContext().getSystemService("window")).getDefaultDisplay();

			//检查网络是否可用
			ConnectivityManager cManager;
			cManager = (ConnectivityManager) SystemFramework.getInstance().getGlobalContext().getSystemService(CONNECTIVITY_SERVICE);

			String bl = "";
			try {
				String blValue = "{\"PID\":\"1\",\"PV\":\"%s\",\"DT\":\"%s\",\"SID\":\"2\",\"SV\":\"%s\", \"NT\":\"%s\",\"CT\":\"%s\",\"C\":\"%s\",\"UN\":\"%s\",\"DID\":\"%s\"}";
				DT = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
				SV = android.os.Build.VERSION.RELEASE;
				NT = PhoneHelper.getNetWorkName(tm.getNetworkType());
				DID = tm.getDeviceId();

				// getDeviceId can return null, for example on devices without telephony, so a
				// fixed placeholder id is sent instead.
				if (DID == null) {
					DID = "0000001";

				}
				//获取用户名
				if (DataCache.user != null) {
					UN = DataCache.user.getUserName();
				}

				// The name derived from the telephony network type is replaced by wifi whenever
				// the active connection reports itself as Wi-Fi.
				if (cManager.getActiveNetworkInfo() != null) {
					if (cManager.getActiveNetworkInfo().getTypeName().equals("WIFI")) {
						NT = "wifi";
					}
				}

				String C = params[0];
				String CT = params[1];

				String blValue2 = String.format(blValue, "1.3.3", DT, SV, NT,
						CT, C, UN, DID);
				// The JSON is URL-encoded as GB2312 before being posted as the single field fj. If
				// the encoding fails, nothing is posted and the empty result is reported.
				bl = URLEncoder.encode(
						String.format(blValue, "1.3.3", DT, SV, NT,
								CT, C, UN, DID), "GB2312");
			} catch (Exception e) {
				e.printStackTrace();
				// An empty result makes onPostExecute show the generic error dialog.
				return "";
			}
			
			try{
				
				List<NameValuePair> postParams = new ArrayList<NameValuePair>();
	            postParams.add(new BasicNameValuePair("fj", bl));
	            
				result = ApiHelper.getInstance().post("https://feedback.example/statistics/Feedback.ashx", postParams);
			}catch(Exception ee){
				
					// A failed post returns the exception text; onPostExecute cannot parse that as
					// JSON and so shows it in a toast.
					return ee.getMessage() == null ? "" : ee.getMessage();
			}
			
			return result;
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.hide();
			// A JSON reply has its message field shown in a dialog, then the form text is cleared
			// and the list reloaded to pick up the new entry; any other non-empty text lands in
			// the catch and is toasted as is.
			if (!result.equals("")) {
				
				try{
					JSONObject obj = new JSONObject(result);
					
					result = obj.getString("message");
					
					SystemHelper.DialogShowCardStoregeLow(FeedbackActivity.this, "意见反馈", result, false);
					editText.setText("");
					feedListView.doReload();
				}catch(JSONException jsonex){
					Toast.makeText(FeedbackActivity.this, result, 3000).show();
				}
				
				
			} else {
				SystemHelper.DialogShowCardStoregeLow(FeedbackActivity.this, "意见反馈", "未知错误！", true);
			}
		}
	}

	//-------- AFListView接口响应 ---------
	@Override
	public void refeshListUI(AFListView3 lv) {
		try {
			// Appends the page that refeshListData left in lv.temp and clears temp so the same
			// rows are never added twice; when that fetch failed and left temp null, nothing
			// changes.
			if (lv.temp != null && lv.temp.size() > 0) {
				ArrayListAdapter adp = (ArrayListAdapter) lv.adapter;
				adp.mList.addAll(lv.temp);
				lv.adapter.notifyDataSetChanged();
				lv.temp.clear();

				// 最后一页
				if (lv.page >= lv.totalPage) {
					lv.setIsEnd(true);
				}
			}
		} catch (Exception e) {
			showException(e);
			e.printStackTrace();
			return;
		}

	}

	@Override
	public void refeshListData(AFListView3 lv) {

		if (lv == null || lv.adapter == null)
			return;

		// 请求ListData
		try {
			// Requests the page after lv.page, sized by the list's PAGE_SIZE.
			ListDataResult<FeedbackEntity> ret =
					SystemFramework.getInstance().getClubDataMgr().GetFeedList(
							PhoneHelper.getIMEI(), 1, 2, lv.page
									+ 1, lv.PAGE_SIZE, true, false);

			lv.temp = ret.resourceList;
		} catch (MgrException e) {
			// A null temp makes refeshListUI skip the append.
			lv.temp = null;
			showException(e);
		}
	}

	@Override
	public void beginListData(AFListView3 lv) {

	}

	@Override
	public void reloadListData(AFListView3 lv) {

		if (lv == null || lv.adapter == null)
			return;

		// 重第一页开始。
		lv.page = 1;

		// 请求ListData
		try {
			// Totals are recomputed with the same ceiling division as FillUI, because newly
			// submitted feedback may have changed the count.
			ListDataResult<FeedbackEntity> ret =
					SystemFramework.getInstance().getClubDataMgr().GetFeedList(
							PhoneHelper.getIMEI(), 1, 2, 1, lv.PAGE_SIZE,
							true, true);
			lv.temp = ret.resourceList;
			lv.totalPage =
					ret.Total % lv.PAGE_SIZE == 0 ? ret.Total / lv.PAGE_SIZE
							: ret.Total / lv.PAGE_SIZE + 1;
			lv.totalNum = ret.Total;
		} catch (MgrException e) {
			showException(e);
		}
	}

	// 主要目的为刷帖除之前的数据
	@Override
	public void reloadComplete(AFListView3 lv) {

		// Replaces, rather than appends, the adapter rows with the reloaded first page; setList is
		// used only when the adapter has no list yet, and a null temp just stops paging.
		if (lv.temp != null) {
			ArrayListAdapter adp = (ArrayListAdapter) lv.adapter;
			if (adp.mList == null) {
				adp.setList((ArrayList) lv.temp);
			} else {
				// The shared reply counter in DataCache is reset only on this branch, when an
				// existing list is refreshed.
				DataCache.replyCount = "0";
				adp.mList.clear();
				adp.mList.addAll(lv.temp);
				lv.adapter.notifyDataSetChanged();
			}
			lv.setIsEnd(false);
			// 最后一页
			if (lv.page >= lv.totalPage) {
				lv.setIsEnd(true);
			}
		} else {
			lv.setIsEnd(true);
		}

		// TAG为1时不显示加载更多。
		if (lv.TAG == 1) {
			lv.setIsEnd(true);
		}

	}

}
