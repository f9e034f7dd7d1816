/*
 * Opens TopicActivity on the server's one topic with 45 replies and checks its reading features.
 * These are paging at 20 replies per page, switching to author-only pages, sharing, and storing
 * the topic as a favourite and in history. It also checks the WebView links that open the image
 * viewer or a browser page. A reply link goes through login, then the publish screen, after which
 * the page jumps to the new reply.
 */
package com.calbedor.club.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.club.AppTest;
import com.calbedor.club.CommCtrls.ViewScroll;
import com.calbedor.club.Constants;
import com.calbedor.club.R;
import com.calbedor.club.db.HistoryDb;
import com.calbedor.club.model.TopicEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import forumserver.ForumData.Topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TopicActivityTest extends AppTest {

	private Topic t;
	private TopicActivity topic;

	/** Opens the server's 45-reply topic as TopicListActivity does and waits for page 1. */
	private WebView open() {
		// ForumData gives 45 replies only to club 657's first topic, and random topics get at most
		// 30, so get(0) is always that topic.
		t = server.data.topics(x -> x.replies.size() == 45, false).get(0);
		TopicEntity e = new TopicEntity();
		e.setTopicId(t.id);
		e.setBbsId(t.club.id);
		e.setBbsType(t.club.type);
		e.setTitle(t.title);
		e.setPostUserName(t.author);
		e.setReplyCounts(t.replies.size());
		topic = start(TopicActivity.class, new Intent().putExtra("topicinfo", e).putExtra("refferTopicKey", "帖子列表"));
		WebView web = (WebView) topic.findViewById(R.id.webview);
		// A /bbs/mobile- address is the first page of the normal view; until it appears the
		// activity has not loaded anything to assert on.
		waitFor(() -> url(web).contains("/bbs/mobile-"));
		return web;
	}

	private static String url(WebView web) {
		return shadowOf(web).getLastLoadedUrl();
	}

	/**
	 * For kind mobile, club type c, club 657, topic id T and page 2 this gives
	 * /bbs/mobile-c-657-T-2.html?pageSize=20&gprs=0. The tests compare with startsWith, so a
	 * suffix such as an anchor is allowed.
	 */
	private String pageUrl(String kind, int page) {
		return "http://club.calbedor.com.cn/bbs/" + kind + "-" + t.club.type + "-" + t.club.id + "-" + t.id + "-" + page + ".html?pageSize=20&gprs=0";
	}

	private String pages() {
		return ((TextView) topic.findViewById(R.id.txtNum)).getText().toString();
	}

	@Test
	public void readsPagesAuthorOnlyAndKeepsFavouriteAndHistory() {
		WebView web = open();
		assertTrue(url(web).startsWith(pageUrl("mobile", 1)));
		// 45 replies at pageSize 20 give three pages, (45+19)/20 = 3, hence 1/3.
		assertEquals("1/3", pages());
		topic.findViewById(R.id.nextPage).performClick();
		assertTrue(url(web).startsWith(pageUrl("mobile", 2)));
		assertEquals("2/3", pages());

		topic.findViewById(R.id.topicViewType).performClick();
		topic.findViewById(R.id.btnSeeAuthor).performClick();
		waitFor(() -> url(web).contains("/bbs/mobileowner-"));
		assertTrue(url(web).startsWith(pageUrl("mobileowner", 1)));
		int owner = server.data.replies(t, true).size();
		// The expected count is the author's replies rounded up to pages of 20 and never below 1:
		// 0 replies still give 1/1, and 21 give 1/2.
		assertEquals("1/" + Math.max(1, (owner + 19) / 20), pages());

		topic.findViewById(R.id.share_topic).performClick();
		// The share click starts a chooser, and the actual share intent travels inside it as
		// EXTRA_INTENT.
		Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared link uses the thread-c form with page 1, not the mobile page being read.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(t.title + " http://club.calbedor.com.cn/bbs/thread-c-" + t.club.id + "-" + t.id + "-1.html"));

		topic.findViewById(R.id.btstore).performClick();
		HistoryDb db = new HistoryDb(topic);
		// One store click must write the topic under both type keys 2 and 4 of HistoryDb.
		assertTrue(db.isExist("2", t.id));
		assertTrue(db.isExist("4", t.id));
	}

	@Test
	public void linksOpenImageViewerBrowserAndLogin() {
		WebView web = open();
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The address ForumData.pic builds for picture 0 of the topic when small is false.
		String img = "http://img.forum.example/club/" + t.id + "/" + t.id + "_0.jpg";
		// The hit test marks the tap as an image anchor, so shouldOverrideUrlLoading must consume
		// it and start the viewer.
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, img));
		assertTrue(client.shouldOverrideUrlLoading(web, img));
		Intent viewer = nextStarted();
		assertEquals(TopicViewImageActivity.class.getName(), viewer.getComponent().getClassName());
		// This test never runs SplashActivity, so the folder is made here before the viewer saves
		// into it.
		Constants.SaveDir.getSDCARDVcloudImg().mkdirs(); // as SplashActivity does at start
		TopicViewImageActivity view = start(TopicViewImageActivity.class, viewer);
		ViewGroup root = (ViewGroup) view.findViewById(R.id.rootLayout);
		// Waits until the last child of rootLayout is a ViewScroll; the loaded ImageView is that
		// view's first child.
		waitFor(() -> root.getChildAt(root.getChildCount() - 1) instanceof ViewScroll);
		ImageView shown = (ImageView) ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(0);
		Bitmap bmp = ((BitmapDrawable) shown.getDrawable()).getBitmap();
		// Joining width and height into one string shows both dimensions when the check fails.
		assertEquals("480x360", bmp.getWidth() + "x" + bmp.getHeight());

		// Reset to UNKNOWN_TYPE so that the following links are not taken down the image branch
		// above.
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
		String news = "http://www.carsite.example/news/" + t.id + ".html";
		// Actions use the actionfrom: scheme with ㊣ between fields; for browser the single field
		// is the target URL.
		client.shouldOverrideUrlLoading(web, "actionfrom:browser㊣" + news);
		Intent browser = nextStarted();
		assertEquals(CommonBrowserActivity.class.getName(), browser.getComponent().getClassName());
		WebView page = (WebView) start(CommonBrowserActivity.class, browser).findViewById(R.id.articlepagewebview_common);
		waitFor(() -> news.equals(shadowOf(page).getLastLoadedUrl()));

		// The appreply action carries reply id, author and floor 5, which is reply index 4. Here
		// it first starts LoginTabActivity, passing floor 5 along as an extra.
		client.shouldOverrideUrlLoading(web, "actionfrom:appreply㊣" + t.replies.get(4).id + "㊣" + t.replies.get(4).author + "㊣5");
		Intent login = nextStarted();
		assertEquals(LoginTabActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(5, login.getIntExtra("floor", 0));
		// Answering the login with RESULT_OK must make TopicActivity go on to the publish screen.
		shadowOf(topic).receiveResult(login, Activity.RESULT_OK, new Intent());
		Intent publish = nextStarted();
		assertEquals(NewPublishTabActivity.class.getName(), publish.getComponent().getClassName());
		// replyCount 46 puts the new reply on page 3, since (46+19)/20 = 3, and outReplyId becomes
		// the #pid anchor of the page that is loaded.
		shadowOf(topic).receiveResult(publish, Activity.RESULT_OK, new Intent().putExtra("replyCount", "46").putExtra("outReplyId", "300009999"));
		assertTrue(url(web).startsWith(pageUrl("mobile", 3)) && url(web).endsWith("#pid300009999"));
	}
}
