/*
 * Tests resending saved reply drafts from DraftActivity. A draft is written straight into
 * RoughDraftDb for the first open topic, and a tap on its row sends it. When logged in, the reply
 * reaches the server with its (SIMAGE:...) markers turned into attached images, and the row
 * disappears. When logged out, sending fails, and the draft and the topic stay as they were.
 */
package com.calbedor.club.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;

import com.calbedor.club.AppTest;
import com.calbedor.club.PathProvider;
import com.calbedor.club.R;
import com.calbedor.club.db.RoughDraftDb;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import forumserver.ForumData.Reply;
import forumserver.ForumData.Topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DraftActivityTest extends AppTest {

	private Topic draftReply(String content) {
		// Takes the first server topic that is not closed, so a reply to it can be accepted.
		Topic t = server.data.topics(x -> !x.closed, false).get(0);
		new RoughDraftDb(RuntimeEnvironment.getApplication()).addReply(t.id + "", t.club.type, t.club.id + "", 0, content,
				"2024-05-02 11:00", 1, "0", "");
		return t;
	}

	@Test
	public void tappedReplyDraftIsResentWithItsPhotosAndLeavesTheList() throws Exception {
		LoginTabActivity login = start(LoginTabActivity.class, new Intent());
		((EditText) login.findViewById(R.id.txtUserName)).setText("testuser");
		((EditText) login.findViewById(R.id.txtpassword)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		// Login must finish first so the draft is sent with a logged-in user.
		waitFor(login::isFinishing);
		for (String name : new String[] { "draft.jpg", "draft2.jpg" }) {
			// Writes two 400x300 JPEGs into the app's image directory, under the names the draft's
			// SIMAGE markers point to.
			File photo = new File(PathProvider.StorageDir.getImageDir(), name);
			photo.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(photo)) {
				Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		Topic t = draftReply("同意楼上(SIMAGE:draft.jpg)两张(SIMAGE:draft2.jpg)");
		// The reply count before sending, so the new reply is found at that index.
		int replies = t.replies.size();

		DraftActivity drafts = start(DraftActivity.class, new Intent());
		ListView rows = (ListView) drafts.findViewById(R.id.draft_list);
		assertTrue(texts(drafts).contains("同意楼上(SIMAGE:draft.jpg)两张(SIMAGE:draft2.jpg)"));
		shadowOf(rows).performItemClick(0);
		waitFor(() -> rows.getCount() == 0);

		Reply r = t.replies.get(replies);
		// The markers are stripped from the text, and each becomes one image: two markers give 2
		// images.
		assertEquals("同意楼上两张|testuser|2", r.content + "|" + r.author + "|" + r.images.size());
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new RoughDraftDb(drafts).getCount());
	}

	@Test
	public void withoutLoginTheDraftStays() {
		Topic t = draftReply("同意楼上");
		int replies = t.replies.size();
		DraftActivity drafts = start(DraftActivity.class, new Intent());
		shadowOf((ListView) drafts.findViewById(R.id.draft_list)).performItemClick(0);
		waitFor(() -> "回复发送失败".equals(ShadowToast.getTextOfLatestToast()));
		// The failed send leaves the row in place and adds no reply.
		assertEquals(1, ((ListView) drafts.findViewById(R.id.draft_list)).getCount());
		assertEquals(replies, t.replies.size());
	}
}
