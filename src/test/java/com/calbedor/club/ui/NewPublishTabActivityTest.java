/*
 * Drives posting through the UI against the test forum server. login fills and submits the login
 * screen and waits for it to finish, club builds a club 657 entity, and write opens the publish
 * screen with a title and body typed in. The tests post a topic with a photo, post a reply and
 * check where the topic page jumps, refuse blank content without any request, and keep a draft on
 * leaving that the drafts screen reopens. Results are checked in server.data and in the intents
 * the activities start.
 */
package com.calbedor.club.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.club.AppTest;
import com.calbedor.club.PathProvider;
import com.calbedor.club.R;
import com.calbedor.club.model.ClubEntity;
import com.calbedor.club.model.TopicEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import forumserver.ForumData.Reply;
import forumserver.ForumData.Topic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewPublishTabActivityTest extends AppTest {

	private static LoginTabActivity login(Intent in) {
		LoginTabActivity a = start(LoginTabActivity.class, in);
		((EditText) a.findViewById(R.id.txtUserName)).setText("testuser");
		((EditText) a.findViewById(R.id.txtpassword)).setText("123456");
		a.findViewById(R.id.btnLogin).performClick();
		// The helper returns only once the login activity is finishing, so its result intent is
		// already set when a caller passes it back.
		waitFor(a::isFinishing);
		return a;
	}

	private static Intent club() {
		ClubEntity c = new ClubEntity();
		c.setBbsId(657);
		c.setBbsName("科鲁兹论坛");
		c.setBbsType("c");
		// The entity goes under "clubinfo" for the topic list; other tests move the same entity to
		// a "club" extra for the publish screen.
		return new Intent().putExtra("clubinfo", c);
	}

	private static NewPublishTabActivity write(Intent in, String title, String content) {
		NewPublishTabActivity p = start(NewPublishTabActivity.class, in);
		((EditText) p.findViewById(R.id.etTitle)).setText(title);
		((EditText) p.findViewById(R.id.etContent)).setText(content);
		return p;
	}

	@Test
	public void topicWithPhotoIsStoredAndHeadsTheClubList() throws Exception {
		TopicListActivity list = start(TopicListActivity.class, club());
		list.findViewById(R.id.btn_go_Publish).performClick();
		// Tapping publish while logged out starts the login screen first; feeding its RESULT_OK
		// back to the topic list makes the list go on to start the publish screen, which the next
		// nextStarted returns.
		Intent toLogin = nextStarted();
		shadowOf(list).receiveResult(toLogin, Activity.RESULT_OK, shadowOf(login(toLogin)).getResultIntent());
		NewPublishTabActivity p = write(nextStarted(), "科鲁兹提车", "提车一周");

		// A 400 by 300 JPEG is written to the app's image directory, and its file URI is handed
		// back as the take_picture result.
		File photo = new File(PathProvider.StorageDir.getImageDir(), "photo.jpg");
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		p.findViewById(R.id.take_picture).performClick();
		shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// Confirming the picture dialog with btnBmpSet adds a (SIMAGE:...) tag to the content
		// field.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnBmpSet).performClick();
		// The regex keeps one (SIMAGE:...) tag from the multiline content, the last one since the
		// leading .* is greedy. For "(SIMAGE:a.jpg)" the later substring(8, length - 1) gives
		// "a.jpg", the file name under the image directory.
		String tag = ((EditText) p.findViewById(R.id.etContent)).getText().toString().replaceFirst("(?s).*(\\(SIMAGE:[^)]*\\)).*", "$1");
		p.findViewById(R.id.btnPublish).performClick();
		waitFor(p::isFinishing);

		// A new topic is appended, so the last entry of server.data.topics is the one just posted.
		Topic t = server.data.topics.get(server.data.topics.size() - 1);
		assertEquals("科鲁兹提车|提车一周|testuser|657", t.title + "|" + t.body + "|" + t.author + "|" + t.club.id);
		assertEquals(1, t.images.size());
		byte[] sent = Files.readAllBytes(new File(PathProvider.StorageDir.getImageDir(), tag.substring(8, tag.length() - 1)).toPath());
		// The server stores image bytes keyed by path, so the host is cut from the topic's image
		// URL before comparing with the local file's bytes.
		assertArrayEquals(sent, server.data.images.get(t.images.get(0).replace("http://img.forum.example", "")));
		Intent shown = nextStarted();
		assertEquals(TopicActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals(t.id, ((TopicEntity) shown.getSerializableExtra("topicinfo")).getTopicId());

		// Sorting by publish time reloads the list. The wait needs more than one row and skips
		// header views, so the first topic row must be the new title.
		list.findViewById(R.id.orderby_publish).performClick();
		ListView rows = (ListView) list.findViewById(R.id.topicView);
		waitFor(() -> rows.getCount() > 1 && t.title.equals(((TopicEntity) rows.getItemAtPosition(rows.getHeaderViewsCount())).getTitle()));
	}

	@Test
	public void replyFromTopicIsStoredAndPageJumpsToIt() {
		login(new Intent());
		// The first topic with exactly 45 replies is used, so the new reply must be stored at
		// index 45 as floor 46.
		Topic t = server.data.topics(x -> x.replies.size() == 45, false).get(0);
		TopicEntity e = new TopicEntity();
		e.setTopicId(t.id);
		e.setBbsId(t.club.id);
		e.setBbsType(t.club.type);
		e.setTitle(t.title);
		e.setReplyCounts(45);
		TopicActivity topic = start(TopicActivity.class, new Intent().putExtra("topicinfo", e));
		WebView web = (WebView) topic.findViewById(R.id.webview);
		// The reply button is tapped only after the WebView has loaded a /bbs/ page, meaning the
		// topic is shown.
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null && shadowOf(web).getLastLoadedUrl().contains("/bbs/"));
		topic.findViewById(R.id.reply_host).performClick();
		Intent toPublish = nextStarted();
		// The body has a leading space and a trailing newline. The stored reply is expected
		// without them, while the inner newline and space are kept.
		NewPublishTabActivity p = write(toPublish, "", " 说得对\n同意 楼上\n");
		p.findViewById(R.id.btnPublish).performClick();
		waitFor(p::isFinishing);

		Reply r = t.replies.get(45);
		assertEquals("说得对\n同意 楼上|testuser|46", r.content + "|" + r.author + "|" + r.floor);
		// Handing the publish screen's result code and intent back to the topic screen makes it
		// load page 3 anchored at the new reply's pid, and the page indicator then reads 3/3.
		shadowOf(topic).receiveResult(toPublish, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://club.calbedor.com.cn/bbs/mobile-c-" + t.club.id + "-" + t.id + "-3.html"));
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("#pid" + r.id));
		assertEquals("3/3", ((TextView) topic.findViewById(R.id.txtNum)).getText().toString());
	}

	@Test
	public void blankContentIsRefusedAndNothingIsSent() {
		login(new Intent());
		int topics = server.data.topics.size();
		// The title is filled in but the content is only spaces and a newline, which the publish
		// button must refuse with a toast.
		NewPublishTabActivity p = write(new Intent().putExtra("club", (ClubEntity) club().getSerializableExtra("clubinfo")), "标题", "  \n ");
		p.findViewById(R.id.btnPublish).performClick();
		assertEquals("请输入正确的内容", ShadowToast.getTextOfLatestToast());
		// Idling the main looper runs any queued work before checking that server.data.sessions is
		// still empty and the topic count is unchanged.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(server.data.sessions.isEmpty());
		assertEquals(topics, server.data.topics.size());
	}

	@Test
	public void leavingWithTextKeepsADraftThatDraftsReopens() {
		login(new Intent());
		Intent in = new Intent().putExtra("club", (ClubEntity) club().getSerializableExtra("clubinfo"));
		NewPublishTabActivity p = write(in, "周末聚会", "周六上午集合");
		// With text in the fields, Back raises an alert; its negative button is the choice taken
		// here, after which the screen finishes and the draft is listed.
		p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(p::isFinishing);

		DraftsActivity drafts = start(DraftsActivity.class, new Intent());
		ListView rows = (ListView) drafts.findViewById(R.id.lv_drafts);
		waitFor(() -> rows.getCount() == 1);
		// Clicking the only draft starts an intent that is then used to open a new publish screen,
		// which must show the saved title and body.
		shadowOf(rows).performItemClick(0);
		NewPublishTabActivity again = start(NewPublishTabActivity.class, nextStarted());
		assertEquals("周末聚会", ((EditText) again.findViewById(R.id.etTitle)).getText().toString());
		assertEquals("周六上午集合", ((EditText) again.findViewById(R.id.etContent)).getText().toString());
	}
}
