/*
 * Collects feedback text and optional contact details and posts them, together with device and
 * network details, to a remote feedback endpoint. The commit button checks the text, then starts
 * SubmitDataTask, which shows a progress dialog, builds a JSON-like string, URL-encodes it as
 * GB2312 and posts it as one form field. The reply's message field is shown in a dialog, or the
 * raw reply in a toast when it is not JSON.
 */
package com.calbedor.club.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.R;
import com.calbedor.club.Service.SystemFramework;
import com.calbedor.club.Service.SystemHelper;
import com.calbedor.club.api.ApiHelper;
import com.calbedor.club.utility.PhoneHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>开发者反馈界面</b>
 *
 */
public class MoreCommentActivity extends BaseActivity {
	
	/**
	 * Created in onPreExecute and hidden in onPostExecute of SubmitDataTask, so it is shared
	 * between the activity and the task.
	 */
	private ProgressDialog progressDialog =null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.morecomment);
		
		findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TextView commenttext = (TextView) findViewById(R.id.commenttext);
				EditText contact_info = (EditText) findViewById(R.id.contact_info);
				// Line breaks are removed from the sent text, while spaces are stripped only for
				// the emptiness check; text made only of spaces and line breaks puts an error on
				// the field and nothing is sent.
				String content = commenttext.getText().toString().replace("\n", "");
				if (content.replace(" ", "").equals("")) {
					commenttext.setError("请输入反馈内容！");
				}
				else {
					 //提交意见数据
					 new SubmitDataTask().execute(content,contact_info.getText().toString());
					 
				}
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	//提交数据
	 class SubmitDataTask extends AsyncTask<String,Void,String>{
         /**
          * Holds the server reply or an exception message, and is returned to onPostExecute.
          */
         private String result;
         @Override
         public void onPreExecute(){
        	 // Shown before the background work starts; setCancelable(true) lets the user dismiss
        	 // it with the back key.
        	 progressDialog = ProgressDialog.show(MoreCommentActivity.this,null,"正在提交数据...", true);
			 progressDialog.setCancelable(true);
        	 super.onPreExecute();
         }

         @Override
         public String doInBackground(String... params){
             
        	//提交到统计平台
        	TelephonyManager telephonyManager = PhoneHelper.getTelephonyManager();
         	//首先拼接一些URL和基本数据
    	 	WindowManager wm = (WindowManager) SystemFramework.getInstance().getGlobalContext().getSystemService(Context.WINDOW_SERVICE);		
    	 	@SuppressWarnings("unused")
			Display display = wm.getDefaultDisplay();	
    	 	ConnectivityManager cManager = (ConnectivityManager)SystemFramework.getInstance().getGlobalContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    	 	//提交数据的URL地址
    	 	String url = "https://feedback-service.example/statistics/Feedback.ashx";
    	 	String postData="";
    	 	try {	
    	 		String jsFormat="{PID:1,"+
    	 	  			"PV:\"1.1.2\","+
    	 	  			"DT:\"%s\","+
    	 	  			"SID:2,"+
    	 	  			"SV:\"%s\", "+
    	 	  			"NT:\"%s\","+
    	 	  			"CT:\"%s\","+
    	 	  			"C:\"%s\"}";
    	 	  	// The device name joins the manufacturer and the model with a space.
    	 	  	String DT = Build.MANUFACTURER + " " + Build.MODEL;
    	 	  	String SV = Build.VERSION.RELEASE;
    	 	  	String NT = PhoneHelper.getNetWorkName(telephonyManager.getNetworkType()); 
    	 	  	// When the active network's type name is WIFI, the name derived from the telephony
    	 	  	// network type is replaced by wifi.
    	 	  	if(cManager.getActiveNetworkInfo()!=null && cManager.getActiveNetworkInfo().getTypeName().equals("WIFI"))
    	 	  		NT = "wifi";
    	 	  	// 转义用户输入，避免破坏JSON格式
    	 	  	String c =  params[0].replace("\\", "\\\\").replace("\"", "\\\"");
    	 	  	// Backslashes are doubled before quotes are escaped, so the backslash added before
    	 	  	// a quote is not doubled again; an input of a"b becomes a\"b.
    	 	  	String CT = params[1].replace("\\", "\\\\").replace("\"", "\\\"");
    			// The arguments fill the placeholders in order (DT, SV, NT, CT, then C), and the
    			// whole string is URL-encoded in GB2312; if that encoding fails, postData keeps
    			// its initial value.
    			postData = URLEncoder.encode(String.format(jsFormat, DT,SV,NT,CT,c),"GB2312");
    		} catch (UnsupportedEncodingException e1) {
    			e1.printStackTrace();
    		}
    	 	try {
   	        	List<NameValuePair> postParams = new ArrayList<NameValuePair>();
   	        	// The encoded string is sent as the single form field fj.
   	        	postParams.add(new BasicNameValuePair("fj", postData));
   	 			result = ApiHelper.getInstance().post(url.toString(), postParams);
   	 		} catch (Exception e) {
   	 			// A failure turns into its message as the result. A null message becomes an empty
   	 			// result, which is reported as an unknown error.
   	 			result = e.getMessage() != null ? e.getMessage() : "";
   	 		}
    	 	return result;
        	
         }

         @Override
         public void onPostExecute(String result){
            super.onPostExecute(result);
            
            progressDialog.hide();
            
            // A non-empty reply is parsed as JSON and its message field shown in a dialog; text
            // that is not JSON, such as an exception message from doInBackground, is shown as a
            // toast instead.
            if(!result.equals("")){
            	try {
            		JSONObject jdata = new JSONObject(result);
            		String msg = jdata.getString("message"); 
					SystemHelper.DialogShowCardStoregeLow(MoreCommentActivity.this,"意见反馈",msg,true);
				} catch (JSONException e) {
					Toast.makeText(MoreCommentActivity.this, result, 3000).show();
				}	
            }else{
            	SystemHelper.DialogShowCardStoregeLow(MoreCommentActivity.this,"意见反馈","未知错误！",true);
            }

       }

    }
	
	
}
