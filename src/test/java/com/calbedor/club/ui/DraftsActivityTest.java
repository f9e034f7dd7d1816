/*
 * Tests the drafts list. A topic draft and a reply draft stored in RoughDraftDb both appear with
 * their labels, and a long press with confirm deletes one. A tap opens the remaining reply draft.
 * Without login the tap goes to LoginTabActivity; with DataCache.isLogin set it starts the publish
 * screen with the floor and topic id, and that screen shows the draft text.
 */
package com.calbedor.club.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.calbedor.club.AppTest;
import com.calbedor.club.R;
import com.calbedor.club.data.DataCache;
import com.calbedor.club.db.RoughDraftDb;
import com.calbedor.club.model.TopicEntity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DraftsActivityTest extends AppTest {

	@Test
	public void listsDeletesAndReopensDrafts() {
		RoughDraftDb db = new RoughDraftDb(RuntimeEnvironment.getApplication());
		db.add("科鲁兹论坛", "c", "657", "周末聚会", "周六上午集合", "2024-05-01 10:00", 0);
		db.addReply("17000001", "c", "657", 3, "同意楼上", "2024-05-02 11:00", 1, "88", "车友小王");
		DraftsActivity drafts = start(DraftsActivity.class, new Intent());
		ListView rows = (ListView) drafts.findViewById(R.id.lv_drafts);
		waitFor(() -> rows.getCount() == 2);
		assertTrue(texts(drafts).containsAll(java.util.Arrays.asList("帖子:", "周末聚会", "周六上午集合", "回复:", "车友小王", "同意楼上")));

		// Deletes row 0, the topic draft, leaving the reply draft, as the later floor 3 shows.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows.getCount() == 1);
		assertEquals(1, db.getCount());

		shadowOf(rows).performItemClick(0);
		assertEquals(LoginTabActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Sets the static login flag so the next tap skips the login screen.
		DataCache.isLogin = true;
		shadowOf(rows).performItemClick(0);
		Intent open = nextStarted();
		assertEquals(3, open.getIntExtra("floor", 0));
		assertEquals(17000001, ((TopicEntity) open.getSerializableExtra("topic")).getTopicId());
		// Starting the publish screen with that intent fills its editor with the stored draft
		// content.
		NewPublishTabActivity publish = start(NewPublishTabActivity.class, open);
		assertEquals("同意楼上", ((EditText) publish.findViewById(R.id.etContent)).getText().toString());
	}
}
