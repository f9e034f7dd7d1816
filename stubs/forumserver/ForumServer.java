/*
 * Stand-in for the forum's servers (API, search, statistics, feedback, topic pages, sign-in page and
 * images): HTTP on port 80 and HTTPS on 443 at the address that api.forum-service.example resolves to
 * (stubs/hosts, given as -Djdk.net.hosts.file). It serves every host name, routes on the path alone and
 * answers from its in-memory ForumData with the field names the app's parsers read.
 */
package forumserver;

import forumserver.ForumData.Club;
import forumserver.ForumData.Feedback;
import forumserver.ForumData.Reply;
import forumserver.ForumData.Topic;
import forumserver.ForumData.User;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.*;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class ForumServer {
	public static final String KEYSTORE_PASSWORD = "forumpass";
	static final Charset GB = Charset.forName("GB18030");
	static final Pattern TOPIC_PAGE = Pattern.compile("/bbs/(mobile|mobileowner|thread)-(\\w+)-(\\d+)-(\\d+)-(\\d+)\\.html");
	static final Pattern ID_PAGE = Pattern.compile("/(news|video|app)/(\\d+)\\.html");
	private static ForumServer instance;
	/** Whether the request this thread serves came over HTTPS. */
	static final ThreadLocal<Boolean> TLS = new ThreadLocal<>();
	public volatile ForumData data = new ForumData();

	/** Starts the servers once for this class loader and returns them. */
	public static synchronized ForumServer start() {
		if (instance == null) {
			try {
				ForumServer s = new ForumServer();
				List<String> hosts = new ArrayList<>();
				for (String line : Files.readAllLines(Path.of(System.getProperty("jdk.net.hosts.file", "stubs/hosts"))))
					if (!line.isBlank() && !line.startsWith("#"))
						hosts.addAll(List.of(line.trim().split("\\s+")).subList(1, line.trim().split("\\s+").length));
				InetAddress address = InetAddress.getByName("api.forum-service.example");
				s.listen(new ServerSocket(80, 50, address));
				s.listen(ssl(hosts).getServerSocketFactory().createServerSocket(443, 50, address));
				instance = s;
			} catch (Exception e) {
				throw new IllegalStateException("forum server did not start (run as root with -Djdk.net.hosts.file=stubs/hosts)", e);
			}
		}
		return instance;
	}

	private void listen(ServerSocket server) {
		daemon(() -> {
			while (true)
				try {
					Socket socket = server.accept();
					daemon(() -> serve(socket));
				} catch (IOException e) {
					e.printStackTrace();
				}
		});
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "forumserver");
		t.setDaemon(true);
		t.start();
	}

	/** Fresh forum data, as at start. */
	public void reset() {
		data = new ForumData();
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("forum server (stand-in) on " + InetAddress.getByName("api.forum-service.example").getHostAddress() + ":80 and :443");
		Thread.currentThread().join();
	}

	/** The keystore named by -Dforumserver.keystore (made with keytool when missing, SANs = the hosts file's names). */
	static SSLContext ssl(List<String> hosts) throws Exception {
		Path file = Path.of(System.getProperty("forumserver.keystore", "target/forum.p12")).toAbsolutePath();
		char[] password = KEYSTORE_PASSWORD.toCharArray();
		if (!Files.exists(file)) {
			Files.createDirectories(file.getParent());
			Path tmp = file.resolveSibling(file.getFileName() + "." + ProcessHandle.current().pid());
			Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias", "forum",
					"-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + hosts.get(0), "-ext",
					"SAN=" + hosts.stream().map(h -> "dns:" + h).collect(Collectors.joining(",")), "-storetype", "PKCS12", "-keystore", tmp.toString(),
					"-storepass", KEYSTORE_PASSWORD, "-keypass", KEYSTORE_PASSWORD).redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes());
			if (p.waitFor() != 0)
				throw new IOException("keytool failed: " + out);
			Files.move(tmp, file, StandardCopyOption.ATOMIC_MOVE);
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(file)) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	record Res(int status, String type, byte[] body) {}

	/** A JSON text ready to embed. */
	record J(String s) {
		public String toString() {
			return s;
		}
	}

	static J o(Object... kv) {
		StringBuilder b = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2)
			b.append(i > 0 ? "," : "").append(v(kv[i])).append(':').append(v(kv[i + 1]));
		return new J(b.append('}').toString());
	}

	static <T> J a(Collection<T> items, Function<? super T, J> f) {
		return new J(items.stream().map(x -> f.apply(x).s).collect(Collectors.joining(",", "[", "]")));
	}

	static String v(Object x) {
		if (x instanceof J || x instanceof Number)
			return x.toString();
		StringBuilder b = new StringBuilder("\"");
		for (char c : String.valueOf(x).toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return b.append('"').toString();
	}

	static <T> List<T> slice(List<T> list, int from, int size) {
		from = Math.max(0, Math.min(from, list.size()));
		return list.subList(from, Math.min(list.size(), from + Math.max(0, size)));
	}

	static String ago(long time) {
		long minutes = Math.max(1, (ForumData.clock() - time) / 60000);
		return minutes < 60 ? minutes + "分钟前" : minutes < 1440 ? minutes / 60 + "小时前" : Pages.time(time).substring(0, 10);
	}

	static void parse(String s, Charset cs, Map<String, String> into) {
		if (s != null)
			for (String kv : s.split("&"))
				if (!kv.isEmpty())
					into.putIfAbsent(kv.split("=", 2)[0], decode(kv.contains("=") ? kv.split("=", 2)[1] : "", cs));
	}

	/** Multipart form parts by name: text as UTF-8, files (parts with a filename) as their bytes in ISO-8859-1. */
	static void parts(byte[] body, String boundary, Map<String, String> into) {
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int end = part.indexOf("\r\n\r\n");
			Matcher m = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(end < 0 ? "" : part.substring(0, end));
			if (m.find()) {
				String value = part.substring(end + 4, Math.max(end + 4, part.length() - 2));
				into.putIfAbsent(m.group(1), part.substring(0, end).contains("filename=") ? value
						: new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	static String decode(String s, Charset cs) {
		try {
			return URLDecoder.decode(s, cs);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** HTTP/1.1 with keep-alive on one connection (com.sun.net.httpserver refuses the app's "//Api/" paths). */
	private void serve(Socket socket) {
		try (socket) {
			socket.setSoTimeout(60000);
			TLS.set(socket instanceof SSLSocket);
			InputStream in = new BufferedInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			for (String request; (request = line(in)) != null && !request.isEmpty();) {
				String[] rl = request.split(" ");
				Map<String, String> headers = new HashMap<>();
				for (String h; (h = line(in)) != null && !h.isEmpty();)
					headers.put(h.substring(0, Math.max(0, h.indexOf(':'))).trim().toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
				if ("100-continue".equalsIgnoreCase(headers.get("expect")))
					out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
				String target = rl[1].replaceFirst("^\\w+://[^/]*", ""), query = target.contains("?") ? target.substring(target.indexOf('?') + 1) : null;
				Map<String, String> p = new HashMap<>();
				parse(query, GB, p);
				String type = headers.getOrDefault("content-type", "");
				if (type.startsWith("multipart/form-data"))
					parts(body, type.replaceFirst(".*boundary=\"?([^\";]+).*", "$1"), p);
				else
					parse(new String(body, StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8, p);
				ForumData d = data;
				Res res;
				try {
					synchronized (d) {
						res = route(d, target.replaceFirst("\\?.*", "").replaceAll("/+", "/"), new Params(p));
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
					res = html(500, Pages.page("500", e.toString()));
				}
				boolean close = "close".equalsIgnoreCase(headers.get("connection")) || !request.endsWith("HTTP/1.1");
				out.write(("HTTP/1.1 " + res.status() + (res.status() == 200 ? " OK" : " Error") + "\r\nContent-Type: " + res.type() + "\r\nContent-Length: "
						+ res.body().length + (close ? "\r\nConnection: close" : "") + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				if (!rl[0].equals("HEAD"))
					out.write(res.body());
				out.flush();
				if (close)
					return;
			}
		} catch (IOException | RuntimeException e) {
			// the client went away or sent no HTTP
		}
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != '\n'; b.write(c))
			if (c < 0)
				return b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
		return b.toString(StandardCharsets.ISO_8859_1).replaceFirst("\r$", "");
	}

	/** Request parameters: exact name first, then any case; values already percent-decoded. */
	record Params(Map<String, String> map) {
		String s(String k) {
			return map.containsKey(k) ? map.get(k)
					: map.entrySet().stream().filter(e -> e.getKey().equalsIgnoreCase(k)).map(Map.Entry::getValue).findFirst().orElse("");
		}

		int n(String k, int def) {
			try {
				return Integer.parseInt(s(k).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	static Res json(J j) {
		return new Res(200, "application/json; charset=utf-8", j.s.getBytes(StandardCharsets.UTF_8));
	}

	static Res html(int status, String page) {
		return new Res(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	static J topicItem(Topic t, String title, Object... more) {
		Object[] kv = {title, t.title, "postUserName", t.author, "replyCounts", t.replies.size(), "lastReplyDate", ago(t.lastReply), "topicType", t.type,
				"isView", t.pics + t.images.size() > 0 ? 1 : 0, "bbsId", t.club.id, "bbsType", t.club.type, "topicId", t.id, "isClosed", t.closed ? 1 : 0};
		List<Object> all = new ArrayList<>(Arrays.asList(kv));
		all.addAll(Arrays.asList(more));
		return o(all.toArray());
	}

	static J club(Club c) {
		return o("bbsId", c.id, "bbsName", c.name, "bbsType", c.type);
	}

	static J userJson(ForumData d, User u, String token) {
		return o("sucess", "1", "message", "", "authorization", token, "userInfo", o("userName", u.name, "userPic", u.pic, "grade", d.grade(u), "weiWang",
				String.valueOf(u.weiWang), "regCar", club(u.regCar), "clubList", a(u.clubs, ForumServer::club)));
	}

	static J profile(ForumData d, User u) {
		String points = String.valueOf(d.topics.stream().filter(t -> t.author.equals(u.name)).count() * 5 + d.repliesBy(u.name).size());
		return o("userId", String.valueOf(u.id), "userName", u.name, "name", u.name, "headUrl", u.pic, "gender", u.gender, "province", u.province, "city", u.city,
				"registPlace", u.province + " " + u.city, "registerTime", Pages.time(u.registered).substring(0, 10), "score", points, "points", points,
				"prestige", String.valueOf(u.weiWang), "authority", d.grade(u), "authStatus",
				d.topics.stream().anyMatch(t -> t.author.equals(u.name) && t.club == u.regCar) ? "1" : "0");
	}

	static J userList(User u, List<?> items, int total, Function<Object, J> f) {
		if (u == null)
			return o("sucess", 0, "message", "登录已失效，请重新登录", "totalCount", "0", "dataList", "");
		return o("sucess", 1, "message", "", "totalCount", String.valueOf(total), "dataList", total == 0 ? "" : a(items, f));
	}

	Res route(ForumData d, String path, Params p) {
		int pageIndex = p.n("pageIndex", 1), pageSize = p.n("pageSize", 20);
		switch (path.toLowerCase()) {
		case "/clubapp/jingxuan/homejinghua.ashx": {
			List<Topic> jing = d.topics(t -> t.type.equals("精"), false);
			return json(o("sucess", 1, "message", "", "body", o("totalCount", jing.size(), "focuslist", a(jing.stream().filter(t -> t.pics > 0).limit(5).toList(),
					t -> o("topicid", t.id, "imgUrl", ForumData.pic(t, 0, false), "Title", t.title, "bbsType", t.club.type, "bbsId", t.club.id, "postUserName",
							t.author, "topicType", t.type, "replyCounts", t.replies.size(), "lastReplyDate", ago(t.lastReply), "isView", 1)),
					"jinghualist", a(slice(jing, (pageIndex - 1) * pageSize, pageSize), t -> topicItem(t, "Title", "clubName", t.club.name)))));
		}
		case "/clubapp/jingxuan/category.ashx":
			return json(o("sucess", 1, "message", "", "dataList", a(Arrays.asList(ForumData.CATEGORIES),
					c -> o("categoryId", c.split(":")[0], "categoryName", c.split(":")[1]))));
		case "/clubapp/topiclist/jingxuan.ashx": {
			int category = p.n("categoryId", 0);
			List<Topic> list = d.topics(t -> t.category > 0 && (category == 0 || t.category == category), false);
			return json(o("sucess", 1, "message", "", "totalCount", String.valueOf(list.size()), "dataList", a(slice(list, (pageIndex - 1) * pageSize, pageSize),
					t -> o("title", t.title, "bigPic", ForumData.pic(t, 0, false), "smallPic", ForumData.pic(t, 0, true), "topicId", t.id, "bbsId", t.club.id,
							"bbsType", t.club.type, "bbsName", t.club.name, "replyCount", t.replies.size(), "postUserName", t.author, "topicType", t.type,
							"lastReplyDate", Pages.time(t.lastReply), "isClosed", t.closed ? 1 : 0))));
		}
		case "/clubapp/topiclist/topiclist.ashx": {
			Club c = d.club(p.s("bbs"), p.n("bbsId", 0));
			if (c == null)
				return json(o("sucess", 0, "message", "论坛不存在", "totalCount", "0", "dataList", a(List.of(), ForumServer::club)));
			boolean refine = p.s("orderBy").equals("refine");
			// the other version's list: only the token's user's topics, of a kind (9 活动, 28 新车体验, 29 优秀: 精), topicid = by posting
			User mine = d.tokens.get(p.s("authorization"));
			if (p.map().containsKey("authorization") && mine == null)
				return json(o("sucess", 0, "message", "登录已失效，请重新登录"));
			int kind = p.n("topicType", 0);
			List<Topic> list = d.topics(t -> t.club == c && (!refine || t.type.equals("精")) && (mine == null || t.author.equals(mine.name))
					&& (kind == 0 || (kind == 29 ? t.type.equals("精") : Pattern.compile(kind == 9 ? "聚会|活动|自驾" : "提车|试驾|用车").matcher(t.title).find())),
					p.s("orderBy").equals("postDate") || p.s("orderBy").equals("topicid"));
			return json(o("sucess", 1, "message", "", "totalCount", String.valueOf(list.size()), "dataList",
					a(slice(list, (pageIndex - 1) * pageSize, pageSize), t -> topicItem(t, "title"))));
		}
		case "/clubapp/bbslist/searieslist.ashx": {
			Map<String, List<Club>> brands = new LinkedHashMap<>();
			d.clubs.stream().filter(c -> c.type.equals("c")).forEach(c -> brands.computeIfAbsent(c.letter + c.brand, k -> new ArrayList<>()).add(c));
			boolean same = p.s("stamp").equals(d.stamp);
			return json(same ? o("sucess", "1", "message", "", "stamp", d.stamp, "isUpdate", "0")
					: o("sucess", "1", "message", "", "stamp", d.stamp, "isUpdate", "1", "dataList", a(brands.values(),
							l -> o("brandName", l.get(0).brand, "letter", l.get(0).letter, "seriesClub", a(l, ForumServer::club)))));
		}
		case "/clubapp/bbslist/arealist.ashx":
			return json(o("sucess", "1", "message", "", "bbsList", a(d.clubs.stream().filter(c -> c.type.equals("a")).sorted(Comparator.comparing((Club c) -> c.letter)).toList(),
					c -> o("bbsName", c.name, "bbsId", c.id, "bbsType", c.type, "firstLetter", c.letter))));
		case "/clubapp/bbslist/themelist.ashx": {
			boolean same = p.s("stamp").equals(d.stamp);
			return json(same ? o("sucess", 1, "message", "", "stamp", d.stamp, "isUpdate", "0")
					: o("sucess", 1, "message", "", "stamp", d.stamp, "isUpdate", "1", "bbsList", a(d.clubs.stream().filter(c -> c.type.equals("o")).toList(), ForumServer::club)));
		}
		case "/clubapp/bbslist/recommendlist.ashx":
			return json(o("sucess", 1, "message", "", "bbsList", a(d.clubs.stream().filter(c -> c.recommended).toList(), ForumServer::club)));
		case "/clubapp/member/login.ashx": {
			if (p.s("isAutho").equals("1")) {
				User u = d.tokens.get(p.s("Authorization"));
				return json(u == null ? o("sucess", "0", "message", "登录已失效，请重新登录") : userJson(d, u, p.s("Authorization")));
			}
			String auth = decode(p.s("Authorization"), GB);
			int bar = auth.lastIndexOf('|');
			String token = bar < 0 ? null : d.login(auth.substring(0, bar), auth.substring(bar + 1));
			return json(token == null ? o("sucess", "0", "message", "用户名或密码错误") : userJson(d, d.tokens.get(token), token));
		}
		case "/clubapp/member/uploadclubs.ashx": {
			User u = d.tokens.get(p.s("authorization"));
			if (u == null)
				return json(o("sucess", 0, "message", "登录已失效，请重新登录"));
			d.syncClubs(u.clubs, p.s("clubs"));
			d.syncClubs(u.visited, p.s("history"));
			return json(o("sucess", 1, "message", ""));
		}
		case "/clubapp/member/downloadclubs.ashx": {
			User u = d.tokens.get(p.s("authorization"));
			return json(u == null ? o("sucess", 0, "message", "登录已失效，请重新登录")
					: o("sucess", 1, "message", "", "clubs", a(u.clubs, ForumServer::club), "history", a(u.visited, ForumServer::club)));
		}
		case "/clubapp/member/usertopiclist.ashx": {
			User u = p.s("userId").isEmpty() ? d.tokens.get(p.s("authorization")) : d.user(p.n("userId", 0));
			List<Topic> list = u == null ? List.of() : d.topics(t -> t.author.equals(u.name), !p.s("orderBy").equals("replyDate"));
			return json(userList(u, slice(list, (pageIndex - 1) * pageSize, pageSize), list.size(), t -> topicItem((Topic) t, "title")));
		}
		case "/clubapp/member/userreplylist.ashx": {
			User u = d.tokens.get(p.s("authorization"));
			List<Reply> list = u == null ? List.of() : d.repliesBy(u.name);
			return json(userList(u, slice(list, (pageIndex - 1) * pageSize, pageSize), list.size(), x -> {
				Reply r = (Reply) x;
				return topicItem(r.topic, "title", "replyid", String.valueOf(r.id), "floor", r.floor);
			}));
		}
		case "/clubapp/member/friendlist.ashx": {
			User u = d.tokens.get(p.s("authorization"));
			if (u == null || u.id != p.n("userId", 0))
				return json(o("sucess", 0, "message", "登录已失效，请重新登录"));
			Map<String, List<User>> groups = new TreeMap<>(u.friends.stream().collect(Collectors.groupingBy(f -> f.letter)));
			return json(o("sucess", 1, "message", "", "dataList", a(groups.entrySet(), g -> o("groupName", g.getKey(), "friendList",
					a(g.getValue().stream().sorted(Comparator.comparing((User f) -> f.name)).toList(), f -> profile(d, f))))));
		}
		case "/clubapp/member/userinfo.ashx": {
			User u = p.s("userId").isEmpty() ? d.tokens.get(p.s("authorization")) : d.user(p.n("userId", 0));
			return json(u == null ? o("sucess", 0, "message", "用户不存在") : o("sucess", 1, "message", "", "userInfo", profile(d, u)));
		}
		case "/clubapp/message/sessionmessages.ashx": {
			User u = d.tokens.get(p.s("authorization")), other = d.user(p.n("otherId", 0));
			if (u == null || u.id != p.n("userId", 0) || other == null)
				return json(o("sucess", 0, "message", u == null ? "登录已失效，请重新登录" : "用户不存在", "totalCount", 0, "dataList", a(List.of(), ForumServer::club)));
			List<ForumData.Message> list = d.conversation(u, other);
			return json(o("sucess", 1, "message", "", "totalCount", list.size(), "dataList", a(slice(list, (pageIndex - 1) * pageSize, pageSize),
					m -> o("messageId", m.id(), "userName", m.from().name, "headUrl", m.from().pic, "content", m.content(),
							"sendTime", Pages.time(m.time())))));
		}
		case "/clubapp/publish/sendmessage.ashx": {
			User u = d.tokens.get(p.s("authorization")), other = d.user(p.n("otherId", 0));
			String error = u == null || u.id != p.n("userId", 0) ? "登录已失效，请重新登录" : other == null ? "用户不存在" : p.s("content").isBlank() ? "消息内容不能为空" : null;
			if (error == null)
				d.messages.add(new ForumData.Message(d.messages.size() + 1, u, other, p.s("content"), ForumData.clock()));
			return json(o("sucess", error == null ? 1 : 0, "message", error == null ? "发送成功" : error));
		}
		case "/clubapp/publish/sessionid.ashx":
			return json(o("sucess", "1", "message", "", "sessionId", d.newSession()));
		case "/clubapp/publish/uploadimage.ashx": {
			String error = !d.tokens.containsKey(p.s("authorization")) ? "登录已失效，请重新登录" : p.s("myfile").isEmpty() ? "请选择图片" : null;
			return json(error != null ? o("sucess", 0, "message", error)
					: o("sucess", 1, "message", "", "url", d.addImage(p.s("index"), p.s("myfile").getBytes(StandardCharsets.ISO_8859_1))));
		}
		case "/clubapp/publish/publishtopic.ashx":
		case "/clubapp/publish/sendreply.ashx": {
			User u = d.tokens.get(p.s("authorization"));
			boolean reply = path.toLowerCase().endsWith("sendreply.ashx");
			Club c = d.club(null, p.n("bbsId", 0));
			Topic t = d.topic(p.n("topicId", 0));
			int to = p.n("targetReplyId", 0);
			Reply target = t == null ? null : t.replies.stream().filter(r -> r.id == to).findFirst().orElse(null);
			String error = u == null ? "登录已失效，请重新登录" : !d.sessions.contains(p.s("sessionId")) ? "发表超时，请重新发表" : c == null ? "论坛不存在"
					: reply && (t == null || t.club != c) ? "帖子不存在" : reply && t.closed ? "帖子已锁定，不能回复" : reply && to != 0 && target == null ? "回复的楼层不存在"
					: !reply && p.s("title").isBlank() ? "标题不能为空" : p.s("content").isBlank() ? "内容不能为空" : null;
			if (error != null)
				return json(o("sucess", "0", "message", error));
			d.sessions.remove(p.s("sessionId"));
			if (!reply)
				return json(o("sucess", "1", "message", "发表成功", "topicID", String.valueOf(d.addTopic(c, u, p.s("title"), p.s("content")).id)));
			Reply r = d.addReply(t, u, target, p.s("content"));
			return json(o("sucess", "1", "message", "", "replyCount", String.valueOf(t.replies.size()), "replyId", String.valueOf(r.id)));
		}
		case "/clubapp/topicdetail/topicphotos.ashx": {
			Topic t = d.topic(p.n("topicId", 0));
			if (t == null)
				return json(o("sucess", "0", "message", "帖子不存在"));
			List<String> photos = new ArrayList<>(t.images);
			for (int k = t.pics - 1; k >= 0; k--)
				photos.add(0, ForumData.pic(t, k, false));
			for (Reply r : t.replies) {
				if (r.pic)
					photos.add(ForumData.pic(r, false));
				photos.addAll(r.images);
			}
			return json(o("sucess", "1", "message", "", "totalCount", photos.size(), "index", photos.indexOf(p.s("imageUrl")), "dataList", a(photos, x -> o("imageUrl", x))));
		}
		case "/clubapp/topicdetail/ownerreplycount.ashx": {
			Topic t = d.topic(p.n("topicId", 0));
			return json(t == null ? o("sucess", "0", "message", "帖子不存在")
					: o("sucess", "1", "message", "", "replyCount", String.valueOf(d.replies(t, p.s("owner").equals("1")).size())));
		}
		case "/home/apprecommand.ashx":
			return json(a(d.apps.stream().filter(x -> x.clientType() == p.n("clientType", 2) && x.id() != p.n("appId", 0)).toList(),
					x -> o("Id", x.id(), "AppName", x.name(), "AppUrl", "http://www.carsite.example/app/" + x.id() + ".html", "AppDesc", x.desc(), "IconUrl",
							"http://img.example/app/icon_" + x.id() + ".png", "DownUrl", "http://www.carsite.example/app/" + x.id() + ".html", "UpdateDate",
							x.date(), "Developer", x.developer())));
		case "/statistics/start.ashx":
			d.launches.merge(p.s("did"), 1, Integer::sum);
			return json(o("success", "1", "message", "", "body", o("replycount", String.valueOf(d.answeredSince(p.s("did"), p.s("ltime"))), "issign",
					d.signOpen ? 1 : 0, "appleversion", d.version, "appupaddress", d.downUrl)));
		case "/statistics/upgradepromptall.ashx":
			return json(o("returncode", 0, "message", "", "result", o("alerttip", a(d.alerts(p.s("appVersionId")), x -> o("sign", x.sign(), "title", x.title(),
					"showmessage", x.message(), "interval", x.interval(), "actionbtn",
					a(Arrays.asList(x.buttons()), b -> o("action", b[0], "btnstr", b[1], "openurl", b[2], "backurl", b[3])))))));
		case "/statistics/alertaction.ashx":
			d.alertActions.merge(p.s("sign") + "/" + p.s("action"), 1, Integer::sum);
			return json(o("returncode", 0, "message", ""));
		case "/statistics/getsuggestion.ashx": {
			List<Feedback> list = d.feedback(p.s("did"));
			int size = Math.max(1, p.n("pagesize", 20));
			return json(o("success", "1", "message", "", "currenttime", ForumData.STAMP.format(java.time.Instant.now()), "body", o("total", list.size(), "page",
					(list.size() + size - 1) / size, "item", a(slice(list, (p.n("pageindex", 1) - 1) * size, size), f -> o("ID", f.id, "Content", f.content,
							"ctime", Pages.time(f.ctime), "IsAnswer", f.answer.isEmpty() ? 0 : 1, "AnswerContent", f.answer, "rtime",
							f.answer.isEmpty() ? "" : Pages.time(f.rtime))))));
		}
		case "/statistics/urladdressredirect.ashx":
			return p.s("rtype").equals("1") ? new Res(200, "text/plain; charset=utf-8", d.registerUrl.getBytes(StandardCharsets.UTF_8)) : html(404, Pages.page("404", "无此地址"));
		case "/statistics/feedback.ashx": {
			Map<String, String> f = new HashMap<>();
			Matcher m = Pattern.compile("\"?(\\w+)\"?\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(decode(p.s("fj"), GB));
			while (m.find())
				f.put(m.group(1), m.group(2).replaceAll("\\\\(.)", "$1"));
			if (f.getOrDefault("C", "").isBlank())
				return json(o("message", "反馈内容不能为空"));
			d.addFeedback(f.getOrDefault("DID", ""), f.get("C"), f.getOrDefault("CT", ""), f.getOrDefault("UN", ""), ForumData.clock()).tls = TLS.get();
			return json(o("message", "提交成功，感谢您的反馈！我们会尽快回复。"));
		}
		case "/api/appsouclubdatahandler.ashx": {
			String q = p.s("q").trim();
			if (q.isEmpty())
				return json(o("Success", 0, "Message", "请输入关键字"));
			Pattern kw = Pattern.compile(Pattern.quote(q), Pattern.CASE_INSENSITIVE);
			List<Topic> list = d.topics(t -> kw.matcher(t.title).find(), true);
			return json(o("Success", 1, "Message", "", "Result", o("totalCount", list.size(), "topicList", a(slice(list, p.n("pagestart", 0), p.n("pagesize", 20)),
					t -> o("topicId", t.id, "title", kw.matcher(t.title).replaceAll(r -> "<font color=\"red\">" + Matcher.quoteReplacement(r.group()) + "</font>"),
							"oldtitle", t.title, "bbsId", t.club.id, "postUserName", t.author, "bbsType", t.club.type, "topicType", t.type, "postDate",
							Pages.time(t.posted).substring(0, 16), "bbsName", t.club.name)))));
		}
		case "/api/appnewclublisthandler.ashx": {
			String kw = p.s("kw").trim().toLowerCase();
			return json(o("success", 1, "body", a(kw.isEmpty() ? List.<Club>of() : d.clubs.stream().filter(c -> c.name.toLowerCase().contains(kw)).limit(20).toList(),
					c -> o("id", c.id, "Name", c.name, "BBSType", c.type))));
		}
		case "/clubapp/topicdetail/topic_qiandao.aspx":
			return html(200, Pages.sign(d, d.tokens.get(p.s("Authorization")), p.s("issign").equals("1")));
		case "/passport/register.html":
			return html(200, Pages.register(d, null));
		case "/passport/register.ashx": {
			String error = d.register(p.s("userName"), p.s("pwd"), d.club("c", p.n("bbsId", 0)));
			return html(200, error == null ? Pages.page("注册", "<h3>注册成功</h3><p>请回到车友会客户端登录。</p>") : Pages.register(d, error));
		}
		case "/clubapp/member/checkusername.ashx":
			return json(d.user(p.s("userName")) == null ? o("returncode", 0, "message", "") : o("returncode", 1, "message", "该用户名已被注册"));
		case "/clubapp/member/sendmobilecode.ashx":
			return json(d.sendCode(p.s("mobile"), p.n("areaCode", 0)) == null ? o("returncode", 1, "message", "手机号码格式不正确") : o("returncode", 0, "message", ""));
		case "/clubapp/member/loginticket.ashx": {
			String lt = UUID.randomUUID().toString().replace("-", "");
			d.tickets.add(lt);
			return json(o("returncode", 0, "message", "", "lt", lt));
		}
		case "/clubapp/member/bindaccount.ashx": {
			String name = p.s("userName"), mobile = p.s("mobile"), code = d.mobileCodes.get(mobile);
			String error = !d.tickets.remove(p.s("lt")) ? "登录超时，请重试" : d.user(name) != null ? "该用户名已被注册"
					: code == null || !ForumData.md5(p.s("lt") + mobile + code).equalsIgnoreCase(p.s("sign")) ? "验证码错误"
					: d.register(name, UUID.randomUUID().toString(), null);
			if (error != null)
				return json(o("returncode", 1, "message", error));
			User u = d.user(name);
			d.mobileCodes.remove(mobile);
			d.bound.put(p.s("uid"), u);
			String token = UUID.randomUUID().toString().replace("-", "");
			d.tokens.put(token, u);
			return json(o("returncode", 0, "message", "", "userId", u.id, "authorization", token));
		}
		case "/clubapp/member/agreement.ashx": {
			User u = d.tokens.get(p.s("authorization"));
			if (u != null && p.s("agree").equals("1"))
				d.agreements.put(u.name, p.s("version"));
			return json(u == null ? o("returncode", 1, "message", "登录已失效，请重新登录") : o("returncode", 0, "message", "", "result", d.agreements.containsKey(u.name) ? 1 : 0));
		}
		case "/clubapp/member/countrylist.ashx":
			return json(o("sucess", 1, "message", "", "dataList", a(d.countries, c -> o("name", c.name(), "code", c.code(), "mobileLength", c.mobileLength()))));
		case "/clubapp/push/pushsetting.ashx":
			if (p.s("deviceId").isEmpty())
				return json(o("returncode", 1, "message", "缺少设备号"));
			d.pushSettings.put(p.s("deviceId"), new TreeMap<>(p.map()));
			return json(o("returncode", 0, "message", ""));
		case "/club2.3/html/protocol.html":
			return html(200, Pages.page("声明", "<h3>车友论坛用户协议</h3><p>使用本客户端即表示您同意遵守论坛的各项规定，对自己发表的内容负责。</p>"));
		case "/club/download.html":
			return html(200, Pages.page("下载车友会", "<h3>车友会 " + d.version + "</h3><p>发帖更快，支持夜间模式。</p>"));
		case "/":
			return html(200, Pages.page("首页", "<h3>首页</h3>"));
		}
		Matcher m = TOPIC_PAGE.matcher(path);
		if (m.matches()) {
			Topic t = d.topic(Integer.parseInt(m.group(4)));
			if (t == null || t.club.id != Integer.parseInt(m.group(3)))
				return html(404, Pages.page("帖子不存在", "<p>帖子不存在或已被删除</p>"));
			return html(200, Pages.topic(d, t, m.group(1).equals("mobileowner"), Math.max(1, Integer.parseInt(m.group(5))),
					Math.min(100, Math.max(1, pageSize)), p.s("gprs").equals("1")));
		}
		m = ID_PAGE.matcher(path);
		if (m.matches()) {
			int id = Integer.parseInt(m.group(2));
			Topic t = d.topic(id);
			ForumData.App app = d.apps.stream().filter(x -> x.id() == id).findFirst().orElse(null);
			if (m.group(1).equals("app") && app != null)
				return html(200, Pages.page(app.name(), "<h3>" + Pages.esc(app.name()) + "</h3><p>" + app.desc() + "</p><p>" + app.developer() + " " + app.date() + "</p>"));
			if (t != null && m.group(1).equals("news"))
				return html(200, Pages.page(t.club.name + "资讯", "<h3>" + Pages.esc(t.club.base) + "相关资讯</h3><p>" + Pages.esc(t.title)
						+ "</p><p><a href=\"browser:http://www.carsite.example/news/" + id + ".html\">在浏览器中打开</a></p>"));
			if (t != null && m.group(1).equals("video"))
				return html(200, Pages.page("视频", "<h3>" + Pages.esc(t.title) + "</h3><p><a href=\"http://m.youku.com/video/" + id + ".mp4\">播放视频</a></p>"));
		}
		if (d.images.containsKey(path))
			return new Res(200, "image/jpeg", d.images.get(path));
		if (path.matches("(?i).*\\.(jpg|jpeg|png|gif)"))
			return new Res(200, "image/png", Pages.png(path));
		return html(404, Pages.page("404", "<p>页面不存在</p>"));
	}
}
