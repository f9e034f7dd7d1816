/*
 * Opens the app-recommendation list and waits for the server's three apps, one expected name being
 * absent. It then taps the second app to open its detail dialog and checks that the download
 * button opens that app's page URL.
 */
package com.calbedor.club.ui;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.club.AppTest;
import com.calbedor.club.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AppRecommandActivityTest extends AppTest {

	@Test
	public void listsServerAppsAndTapShowsDetails() {
		AppRecommandActivity a = start(AppRecommandActivity.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.appListView);
		waitFor(() -> list.getCount() == 3);
		assertTrue(texts(a).containsAll(Arrays.asList("汽车报价", "违章查询", "二手车")));
		assertFalse(texts(a).contains("车友会"));
		// Position 1 is the second app, 违章查询, whose name the dialog title then shows after the
		// "名称：" prefix.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("名称：违章查询", ((TextView) d.findViewById(R.id.main_title)).getText().toString());
		d.findViewById(R.id.btnDown).performClick();
		assertEquals("http://www.carsite.example/app/9.html", nextStarted().getDataString());
	}
}
