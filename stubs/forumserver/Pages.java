/*
 * Stand-in for the forum's servers: the HTML pages (topic pages as the app's WebView reads them, the
 * sign-in page, registration, download, news and video pages) and the plain placeholder PNG images.
 */
package forumserver;

import forumserver.ForumData.Reply;
import forumserver.ForumData.Topic;
import forumserver.ForumData.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class Pages {
	static final String SIGN_URL = "http://sp.club.example/clubapp/topicdetail/topic_QianDao.aspx";

	static String page(String title, CharSequence body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
				+ "</title><style>body{font-size:15px;margin:0 8px}.floor{border-bottom:1px solid #ddd;padding:6px 0}.info{color:#888;font-size:12px}"
				+ "img{max-width:100%}</style></head><body>" + body + "</body></html>";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String time(long t) {
		return ForumData.TIME.format(Instant.ofEpochMilli(t));
	}

	static String image(String big, String small) {
		return "<a href=\"" + big + "\"><img src=\"" + small + "\"></a>";
	}

	/** One page of a topic: the first post on page 1, then `size` replies, each with its pid anchor and reply link. */
	static String topic(ForumData d, Topic t, boolean owner, int page, int size, boolean small) {
		List<Reply> replies = d.replies(t, owner);
		int pages = Math.max(1, (replies.size() + size - 1) / size);
		StringBuilder b = new StringBuilder("<h3>").append(esc(t.title)).append("</h3><div class=\"info\">").append(esc(t.club.name)).append(" · 回复 ")
				.append(replies.size()).append(" · 第").append(page).append('/').append(pages).append("页").append(owner ? " · 只看楼主" : "").append("</div>");
		if (page == 1) {
			b.append("<div class=\"floor\"><div class=\"info\">楼主 ").append(esc(t.author)).append(' ').append(time(t.posted)).append("</div><p>")
					.append(esc(t.body)).append("</p>");
			for (int k = 0; k < t.pics; k++)
				b.append(image(ForumData.pic(t, k, false), ForumData.pic(t, k, small))).append("<br>");
			for (String u : t.images)
				b.append(image(u, u)).append("<br>");
			if (t.type.equals("视"))
				b.append("<p><a href=\"actionfrom:browser㊣http://m.youku.com/video/").append(t.id).append(".html\">观看视频</a></p>");
			b.append("<p><a href=\"actionfrom:browser㊣http://www.carsite.example/news/").append(t.id).append(".html\">相关资讯</a></p></div>");
		}
		for (Reply r : replies.subList(Math.min(replies.size(), (page - 1) * size), Math.min(replies.size(), page * size))) {
			b.append("<div class=\"floor\"><a name=\"pid").append(r.id).append("\"></a><div class=\"info\">").append(r.floor).append("楼 ")
					.append(esc(r.author)).append(' ').append(time(r.time)).append(" <a href=\"actionfrom:appreply㊣").append(r.id).append('㊣')
					.append(esc(r.author)).append('㊣').append(r.floor).append("\">回复</a></div><p>").append(esc(r.content)).append("</p>");
			if (r.pic)
				b.append(image(ForumData.pic(r, false), ForumData.pic(r, small)));
			for (String u : r.images)
				b.append(image(u, u));
			b.append("</div>");
		}
		if (page > pages)
			b.append("<p>没有更多回复了</p>");
		return page(t.title, b);
	}

	/** The sign-in page: the user's streak and a sign link, the result of signing, or a call to log in. */
	static String sign(ForumData d, User u, boolean signNow) {
		StringBuilder b = new StringBuilder("<h3>每日签到</h3>");
		if (u == null)
			b.append("<p>登录后才能签到。</p><p><a href=\"").append(SIGN_URL).append("?issign=1\">登录并签到</a></p>");
		else {
			if (signNow)
				b.append(d.sign(u) ? "<p>签到成功！威望+1</p>" : "<p>今天已经签到过了。</p>");
			b.append("<p>").append(esc(u.name)).append("，您已连续签到").append(d.streak(u)).append("天，共签到").append(u.signDays.size()).append("天，威望")
					.append(u.weiWang).append("。</p>");
			b.append(u.signDays.contains(java.time.LocalDate.now().toString()) ? "<p>今日已签到</p>"
					: "<p><a href=\"" + SIGN_URL + "?issign=1\">立即签到</a></p>");
		}
		long today = d.users.stream().filter(x -> x.signDays.contains(java.time.LocalDate.now().toString())).count();
		return page("每日签到", b.append("<p class=\"info\">今天已有").append(today).append("位车友签到</p>"));
	}

	static String register(ForumData d, String message) {
		StringBuilder b = new StringBuilder("<h3>注册车友会</h3>").append(message == null ? "" : "<p>" + esc(message) + "</p>")
				.append("<form method=\"post\" action=\"/passport/register.ashx\">用户名 <input name=\"userName\"><br>密码 <input type=\"password\" name=\"pwd\"><br>")
				.append("爱车 <select name=\"bbsId\">");
		d.clubs.stream().filter(c -> c.type.equals("c")).forEach(c -> b.append("<option value=\"").append(c.id).append("\">").append(esc(c.name)).append("</option>"));
		return page("注册", b.append("</select><br><input type=\"submit\" value=\"注册\"></form>"));
	}

	/** A placeholder PNG: a plain colour from the name with a dark frame; "s_" names are small, faces and icons square. */
	static byte[] png(String name) {
		int w = name.contains("face") ? 100 : name.contains("icon") ? 72 : name.contains("/s_") ? 240 : 480, h = w < 240 ? w : w * 3 / 4;
		int c = 0x808080 | name.hashCode() & 0x7f7f7f;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				int v = x < 3 || y < 3 || x >= w - 3 || y >= h - 3 ? 0x404040 : c;
				raw.write(v >> 16);
				raw.write(v >> 8 & 255);
				raw.write(v & 255);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(), z = new ByteArrayOutputStream();
		try (DeflaterOutputStream deflate = new DeflaterOutputStream(z)) {
			raw.writeTo(deflate);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		CRC32 crc = new CRC32();
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		crc.update(t);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(t);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
