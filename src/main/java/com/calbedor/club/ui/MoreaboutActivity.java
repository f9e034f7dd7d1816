/*
 * Shows the about screen with the client version string and a back control that finishes the
 * activity.
 */
package com.calbedor.club.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calbedor.club.R;

/**
 * 关于我们
 * @name MoreaboutActivity.java <br/>
 */
public class MoreaboutActivity extends Activity{
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.moreabout);
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView textView = (TextView) findViewById(R.id.info);
		// The same string MoreTabActivity compares with DataCache.newVersion when it checks for
		// updates.
		textView.setText("1.3.3");	//客户端显示的版本号
	}
	
}
