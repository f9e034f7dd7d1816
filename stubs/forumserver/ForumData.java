/*
 * Stand-in for the forum's servers: the in-memory forum that forumserver.ForumServer serves. Clubs of
 * series (by brand and letter), areas and themes, their topics with replies and pictures, users with
 * passwords, tokens and sign-ins, feedback per device with answers, recommended apps and alerts.
 */
package forumserver;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;

public class ForumData {
	public static class Club {
		public int id;
		public String type, name, base, brand, letter;
		public boolean recommended;
	}

	public static class Topic {
		public int id, pics, category;
		public Club club;
		public String title, type, author, body;
		public long posted, lastReply;
		public boolean closed;
		public final List<Reply> replies = new ArrayList<>();
		public final List<String> images = new ArrayList<>();
	}

	public static class Reply {
		public int id, floor;
		public Topic topic;
		public String author, content;
		public long time;
		public boolean pic;
		public final List<String> images = new ArrayList<>();
	}

	public static class User {
		public int id;
		public String name, pwd, pic, letter, gender, province, city;
		public int weiWang;
		public long registered;
		public final List<User> friends = new ArrayList<>();
		public Club regCar;
		public final List<Club> clubs = new ArrayList<>(), visited = new ArrayList<>();
		public final Set<String> signDays = new TreeSet<>();
	}

	public static class Feedback {
		public int id;
		public String did, content, phone, userName, answer = "";
		public long ctime, rtime;
		/** Sent over HTTPS. */
		public boolean tls;
	}

	/** A recommended app; clientType 1 is iPhone, 2 Android. */
	public record App(int id, int clientType, String name, String desc, String date, String developer) {}

	/** A private message between two users. */
	public record Message(int id, User from, User to, String content, long time) {}

	/** A country for phone login: its dialling code and the digits of a mobile number there. */
	public record Country(String name, int code, int mobileLength) {}

	/** An alert for app versions below `below`; each button is {action, btnstr, openurl, backurl}. */
	public record Alert(String sign, String title, String message, int interval, String below, String[][] buttons) {}

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault()),
			STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(ZoneId.systemDefault());
	static final String[] CATEGORIES = ("0:全部,1:媳妇当车模,2:顶配风采,3:现身说法,4:原创大片,5:蜜月之旅,6:经典老车,7:美人“记”,8:小鬼当家,9:即时直播,"
			+ "11:海外购车,12:藏地之旅,13:彩云之南,14:海南风情,15:走遍全球,16:高端阵地,17:首发阵营,18:探访海外4S,19:精挑细选,20:改装有理,21:摄影课堂,22:80后婚礼").split(",");
	static final String[] CAR_TITLES = {"{b}提车作业，附高清大图", "{b}两万公里保养清单", "{b}用车半年真实感受", "{b}改装轮毂和避震", "求助：{b}冷车启动有异响",
			"{b}油耗实测：市区百公里多少", "开着{b}自驾川藏线", "{b}与同级车型对比试驾", "{b}车友会周末聚会报名", "{b}原厂导航升级教程", "{b}内饰清洁保养心得",
			"{b}最新优惠行情汇总"};
	static final String[] CLUB_TITLES = {"{b}车友周末去哪儿自驾", "{b}最近油价讨论", "{b}哪家店保养实惠", "{b}限行政策汇总", "{b}摄影作品分享",
			"{b}周边自驾路线推荐", "{b}新人报到贴", "{b}活动照片合集"};
	static final String[] REPLIES = {"支持楼主，写得很详细！", "图片很清楚，请问在哪家店提的车？", "我也是这个配置，油耗差不多。", "路过看看，顶一下。", "学习了，感谢分享。",
			"楼主的车颜色真漂亮。", "请问保养一次多少钱？", "同感，开了一年没什么大毛病。", "mark一下，回头细看。", "这个价格还算合理。", "我们这边优惠更多一些。", "坐等楼主更新！"};

	public final long now = clock();
	public final String stamp = "68802012", version = "1.3.4";
	public final String downUrl = "http://www.carsite.example/club/download.html";
	public final String registerUrl = "http://www.carsite.example/passport/register.html";
	public boolean signOpen = true;
	public final List<Club> clubs = new ArrayList<>();
	public final List<Topic> topics = new ArrayList<>();
	public final List<User> users = new ArrayList<>();
	public final List<Feedback> feedback = new ArrayList<>();
	public final List<App> apps = new ArrayList<>();
	public final List<Alert> alerts = new ArrayList<>();
	public final List<Message> messages = new ArrayList<>();
	public final Map<String, User> tokens = new HashMap<>();
	public final Map<String, Integer> launches = new HashMap<>(), alertActions = new HashMap<>();
	/** Open publish sessions, and uploaded images by their path on the image host. */
	public final Set<String> sessions = new HashSet<>();
	public final Map<String, byte[]> images = new HashMap<>();
	/** Countries for phone login; codes sent to mobile numbers (no SMS goes out), one-time bind tickets, users by bound third-party uid. */
	public final List<Country> countries = new ArrayList<>();
	public final Map<String, String> mobileCodes = new HashMap<>();
	public final Set<String> tickets = new HashSet<>();
	public final Map<String, User> bound = new HashMap<>();
	/** Push settings by device id, and the agreement version each user accepted. */
	public final Map<String, Map<String, String>> pushSettings = new HashMap<>();
	public final Map<String, String> agreements = new HashMap<>();
	private final Random rnd = new Random(2012);
	private int nextReply = 300000001, nextSession = 5000;

	public ForumData() {
		for (String u : ("testuser:123456:T:1:北京:北京,车友小王:wang123:C:1:上海:上海,老张开车:zhang888:L:1:广东:广州,科鲁兹车主:cruze2012:K:1:江苏:南京,阿杰:jie666:A:1:浙江:杭州,"
				+ "自驾达人:road999:Z:1:四川:成都,小美爱摄影:photo520:X:0:福建:厦门,DIY老李:diy2013:D:1:山东:青岛,奥迪控:audi4ever:A:1:北京:北京,版主小刘:admin321:B:0:湖北:武汉,"
				+ "路人甲:pass1234:L:1:河南:郑州,新手司机:newbie01:X:0:天津:天津").split(",")) {
			User user = new User();
			user.name = u.split(":")[0];
			user.pwd = u.split(":")[1];
			user.id = 10001 + users.size();
			user.letter = u.split(":")[2];
			user.gender = u.split(":")[3];
			user.province = u.split(":")[4];
			user.city = u.split(":")[5];
			user.registered = now - (400 - 30L * users.size()) * 86400000L;
			user.pic = "http://img.example/user/face_" + (users.size() + 1) + ".jpg";
			user.weiWang = 10 + rnd.nextInt(500);
			users.add(user);
		}
		for (String b : ("A奥迪:奥迪A4L=692,奥迪A6L=18,奥迪Q5=812,奥迪TT=148;B宝马:宝马3系=66,宝马5系=65,宝马X1=2561;B奔驰:奔驰C级=588,奔驰E级=197;"
				+ "B本田:思域=135,雅阁=78;D大众:高尔夫=871,POLO=145,迈腾=496,速腾=442;F丰田:卡罗拉=526,汉兰达=771,皇冠=882;F福特:福克斯=364;"
				+ "L雷克萨斯:雷克萨斯CT=2063;R日产:天籁=634,轩逸=448,逍客=564;R荣威:荣威550=537;W五菱汽车:五菱之光=2456;X现代:朗动=2764;"
				+ "X雪佛兰:科鲁兹=657,迈锐宝=2313").split(";"))
			for (String c : b.split(":")[1].split(","))
				club("c", c, "论坛", b.substring(1, b.indexOf(':')), b.substring(0, 1));
		for (String b : ("A:安徽=100001,澳门=100034;B:北京=100002;C:重庆=100003;F:福建=100004;G:甘肃=100005,广东=100006,广西=100007,贵州=100008;"
				+ "H:海南=100009,河北=100010,黑龙江=100011,河南=100012,湖北=100013,湖南=100014,海外=100099;J:江苏=100016,江西=100017,吉林=100018;"
				+ "L:辽宁=100019;N:宁夏=100020,内蒙古=100015;Q:青海=100021;S:山西=100022,山东=100023,上海=100024,四川=100025,陕西=100031;"
				+ "T:台湾=100032,天津=100026;X:西藏=100027,新疆=100028,香港=100033;Y:云南=100029;Z:浙江=100030").split(";"))
			for (String c : b.substring(2).split(","))
				club("a", c, "", null, b.substring(0, 1));
		for (String c : "摄影=200050,自驾游=200042,装饰改装=200029,维修保养=200028,车展快报=200051,精彩连载=200068,活动报道=200069,社区公告=200054".split(","))
			club("o", c, "论坛", null, null);
		for (Club c : clubs) {
			c.recommended = Set.of(657, 692, 66, 871, 100002, 100024, 200050, 200042).contains(c.id);
			int n = c.id == 657 ? 28 : c.type.equals("a") ? 2 + rnd.nextInt(5) : 4 + rnd.nextInt(11);
			for (int k = 0; k < n; k++)
				topic(c, k);
		}
		for (User u : users) {
			u.regCar = clubs.get(rnd.nextInt(30));
			u.clubs.add(u.regCar);
			while (u.clubs.size() < 3) {
				Club c = clubs.get(rnd.nextInt(clubs.size()));
				if (!u.clubs.contains(c))
					u.clubs.add(c);
			}
			for (int d = 1 + rnd.nextInt(2); d <= 3; d++)
				u.signDays.add(LocalDate.now().minusDays(d).toString());
		}
		List<Topic> pictures = topics.stream().filter(t -> t.pics > 0 && (t.type.equals("精") || t.type.equals("图"))).toList();
		for (int i = 1, k = 0; i < CATEGORIES.length; i++)
			for (int q = i % 3 == 0 ? 10 : 5; q > 0 && k < pictures.size(); q--)
				pictures.get(k++).category = Integer.parseInt(CATEGORIES[i].split(":")[0]);
		Feedback f1 = addFeedback("860000000000001", "帖子里的图片加载很慢，能优化一下吗？", "13800000001", "testuser", now - 9 * 86400000L);
		f1.answer = "您好，我们已经更换了图片服务器，现在应该快多了，感谢反馈！";
		f1.rtime = now - 8 * 86400000L;
		Feedback f2 = addFeedback("860000000000001", "希望能增加夜间模式。", "", "testuser", now - 5 * 86400000L);
		f2.answer = "夜间模式已在开发中，下个版本就会上线。";
		f2.rtime = now - 2 * 86400000L;
		addFeedback("860000000000001", "登录时偶尔提示网络错误。", "", "", now - 86400000L);
		Feedback f3 = addFeedback("000000000000000", "签到页面打不开。", "", "", now - 3 * 86400000L);
		f3.answer = "已修复，请再试一下。";
		f3.rtime = now - 3600000L;
		for (String c : "中国:86:11,中国香港:852:8,中国澳门:853:8,中国台湾:886:9,美国:1:10,加拿大:1:10,日本:81:11,韩国:82:11,新加坡:65:8,英国:44:10,德国:49:11,澳大利亚:61:9".split(","))
			countries.add(new Country(c.split(":")[0], Integer.parseInt(c.split(":")[1]), Integer.parseInt(c.split(":")[2])));
		apps.add(new App(5, 2, "车友会", "车友交流社区<BR>论坛随身看", "2012-09-20", "车友网"));
		apps.add(new App(7, 2, "汽车报价", "最新最全的汽车报价<BR>经销商优惠一手掌握", "2012-09-12", "车友网"));
		apps.add(new App(9, 2, "违章查询", "全国违章随时查<BR>支持多车辆", "2012-08-30", "车友网"));
		apps.add(new App(11, 2, "二手车", "海量二手车源<BR>评估报价", "2012-08-02", "车友网"));
		apps.add(new App(12, 1, "汽车报价HD", "iPad版汽车报价", "2012-07-15", "车友网"));
		String back = "http://test2.api.forum-service.example/statistics/AlertAction.ashx?sign=";
		alerts.add(new Alert("upgrade_" + version, "发现新版本", "车友会" + version + "已发布：发帖更快，支持夜间模式。", 1, version, new String[][] {
				{"update", "立即更新", downUrl, back + "upgrade_" + version + "&action=update"},
				{"noremind", "不再提醒", "", back + "upgrade_" + version + "&action=noremind"}}));
		for (String f : "testuser:车友小王,老张开车,科鲁兹车主,阿杰,自驾达人,小美爱摄影,DIY老李,奥迪控,版主小刘;车友小王:老张开车,阿杰".split(";"))
			for (String n : f.split(":")[1].split(","))
				befriend(user(f.split(":")[0]), user(n));
		for (int i = 0; i < 25; i++)
			messages.add(new Message(messages.size() + 1, user(i % 2 == 0 ? "车友小王" : "testuser"), user(i % 2 == 0 ? "testuser" : "车友小王"),
					(i + 1) + "楼：" + REPLIES[i % REPLIES.length], now - (25 - i) * 3600000L));
		alerts.add(new Alert("sign_2012", "每日签到", "每天签到送威望，连续签到奖励更多！", 2, "9.9.9", new String[][] {
				{"close", "知道了", "", ""}, {"noremind", "不再提醒", "", back + "sign_2012&action=noremind"}}));
	}

	private void club(String type, String def, String suffix, String brand, String letter) {
		Club c = new Club();
		c.type = type;
		c.base = def.split("=")[0];
		c.name = c.base + suffix;
		c.id = Integer.parseInt(def.split("=")[1]);
		c.brand = brand;
		c.letter = letter;
		clubs.add(c);
	}

	private void topic(Club c, int k) {
		Topic t = new Topic();
		String[] titles = c.type.equals("c") ? CAR_TITLES : CLUB_TITLES;
		t.id = 17000001 + topics.size();
		t.club = c;
		t.title = titles[(k + c.id) % titles.length].replace("{b}", c.base) + (k < titles.length ? "" : "（" + (k / titles.length + 1) + "）");
		int type = rnd.nextInt(22);
		t.type = type < 14 ? "精精精图图图图荐视问问官票商".substring(type, type + 1) : "";
		t.author = users.get(rnd.nextInt(users.size())).name;
		t.posted = now - (1 + rnd.nextInt(60 * 24 * 60)) * 60000L;
		t.closed = rnd.nextInt(25) == 0;
		int replies = rnd.nextInt(31);
		if (c.id == 657 && k == 0) {
			t.type = "精";
			replies = 45;
		}
		t.pics = t.type.equals("精") || t.type.equals("图") ? 3 + rnd.nextInt(4) : rnd.nextInt(10) == 0 ? 1 : 0;
		t.body = "大家好，今天和大家聊聊" + c.base + "。" + t.title + "，下面是详细内容，欢迎各位车友交流指正。";
		for (int i = 1; i <= replies; i++) {
			Reply r = new Reply();
			r.id = nextReply++;
			r.floor = i;
			r.topic = t;
			r.author = rnd.nextInt(5) == 0 ? t.author : users.get(rnd.nextInt(users.size())).name;
			r.content = REPLIES[rnd.nextInt(REPLIES.length)];
			r.time = t.posted + (now - t.posted) * i / (replies + 1);
			r.pic = t.pics > 0 && rnd.nextInt(8) == 0;
			t.replies.add(r);
		}
		t.lastReply = replies == 0 ? t.posted : t.replies.get(replies - 1).time;
		topics.add(t);
	}

	public Club club(String type, int id) {
		return clubs.stream().filter(c -> c.id == id && (type == null || c.type.equalsIgnoreCase(type))).findFirst().orElse(null);
	}

	/** Applies a club sync list ("id" keeps the club, "-id" drops it) to one of a user's lists. */
	public void syncClubs(List<Club> list, String changes) {
		for (String id : changes.split(","))
			if (id.startsWith("-"))
				list.removeIf(c -> c.id == Integer.parseInt(id.substring(1)));
			else if (!id.isEmpty() && club(null, Integer.parseInt(id)) != null && !list.contains(club(null, Integer.parseInt(id))))
				list.add(club(null, Integer.parseInt(id)));
	}

	public Topic topic(int id) {
		return id > 17000000 && id <= 17000000 + topics.size() ? topics.get(id - 17000001) : null;
	}

	/** Topics that pass the filter, newest reply first (or newest post first when byPost). */
	public List<Topic> topics(Predicate<Topic> filter, boolean byPost) {
		return topics.stream().filter(filter).sorted(Comparator.comparingLong((Topic t) -> byPost ? t.posted : t.lastReply).reversed()).toList();
	}

	public String newSession() {
		String id = String.valueOf(nextSession += 1000);
		sessions.add(id);
		return id;
	}

	/** Stores an uploaded image under its own name and gives its address. */
	public String addImage(String index, byte[] bytes) {
		String path = "/upload/" + (images.size() + 1) + "_" + index + ".jpg";
		images.put(path, bytes);
		return "http://img.forum.example" + path;
	}

	/** A posted text: its <img> sources go to images, the rest is kept without tags. */
	static String text(String html, List<String> images) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("<img[^>]*src=\"([^\"]*)\"").matcher(html);
		while (m.find())
			images.add(m.group(1));
		return html.replaceAll("<[^>]*>", "").trim();
	}

	public Topic addTopic(Club c, User u, String title, String content) {
		Topic t = new Topic();
		t.id = 17000001 + topics.size();
		t.club = c;
		t.title = title;
		t.type = "";
		t.author = u.name;
		t.posted = t.lastReply = clock();
		t.body = text(content, t.images);
		topics.add(t);
		return t;
	}

	/** A reply to the topic, or to one of its floors (quoted first). */
	public Reply addReply(Topic t, User u, Reply to, String content) {
		Reply r = new Reply();
		r.id = nextReply++;
		r.floor = t.replies.size() + 1;
		r.topic = t;
		r.author = u.name;
		r.content = (to == null ? "" : "回复" + to.floor + "楼 " + to.author + "：") + text(content, r.images);
		r.time = t.lastReply = clock();
		t.replies.add(r);
		return r;
	}

	public List<Reply> replies(Topic t, boolean ownerOnly) {
		return ownerOnly ? t.replies.stream().filter(r -> r.author.equals(t.author)).toList() : t.replies;
	}

	public List<Reply> repliesBy(String user) {
		return topics.stream().flatMap(t -> t.replies.stream()).filter(r -> r.author.equals(user))
				.sorted(Comparator.comparingLong((Reply r) -> r.time).reversed()).toList();
	}

	/** Big or small picture k of a topic; each has its own file name. */
	public static String pic(Topic t, int k, boolean small) {
		return "http://img.forum.example/club/" + t.id + "/" + (small ? "s_" : "") + t.id + "_" + k + ".jpg";
	}

	public static String pic(Reply r, boolean small) {
		return "http://img.forum.example/reply/" + (small ? "s_" : "") + r.id + ".jpg";
	}

	public String grade(User u) {
		long posts = topics.stream().filter(t -> t.author.equals(u.name)).count() + repliesBy(u.name).size();
		return posts < 100 ? "新手上路" : posts < 600 ? "中级车友" : "高级车友";
	}

	/** The md5 that api/UserRequest sends: each char taken as one byte, lower-case hex. */
	public static String md5(String s) {
		try {
			byte[] b = new byte[s.length()];
			for (int i = 0; i < b.length; i++)
				b[i] = (byte) s.charAt(i);
			return String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(b)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Checks the name and password md5; a new URL-safe token on success, null otherwise. */
	public String login(String name, String pwdMd5) {
		User u = user(name);
		if (u == null || !md5(u.pwd).equalsIgnoreCase(pwdMd5))
			return null;
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u);
		return token;
	}

	public User user(String name) {
		return users.stream().filter(u -> u.name.equals(name)).findFirst().orElse(null);
	}

	public User user(int id) {
		return users.stream().filter(u -> u.id == id).findFirst().orElse(null);
	}

	public void befriend(User a, User b) {
		a.friends.add(b);
		b.friends.add(a);
	}

	/** The messages between two users, newest first. */
	public List<Message> conversation(User a, User b) {
		return messages.stream().filter(m -> m.from() == a && m.to() == b || m.from() == b && m.to() == a)
				.sorted(Comparator.comparingLong(Message::time).reversed()).toList();
	}

	/** A new code for the mobile number of a country, kept for the bind; null when the number does not fit the country. */
	public String sendCode(String mobile, int areaCode) {
		if (!mobile.matches("\\d+") || countries.stream().noneMatch(c -> c.code() == areaCode && c.mobileLength() == mobile.length()))
			return null;
		String code = String.format("%06d", rnd.nextInt(1000000));
		mobileCodes.put(mobile, code);
		return code;
	}

	public String register(String name, String pwd, Club car) {
		if (name.isBlank() || pwd.length() < 6)
			return "用户名不能为空，密码至少6位";
		if (user(name) != null)
			return "用户名已被注册";
		User u = new User();
		u.name = name.trim();
		u.pwd = pwd;
		u.pic = "http://img.example/user/face_" + (users.size() + 1) + ".jpg";
		u.id = 10001 + users.size();
		u.letter = u.name.substring(0, 1).toUpperCase();
		u.gender = "1";
		u.province = u.city = "";
		u.registered = clock();
		u.regCar = car != null ? car : clubs.get(0);
		u.clubs.add(u.regCar);
		users.add(u);
		return null;
	}

	/** Signs the user in for today: true and one more 威望 the first time today. */
	public boolean sign(User u) {
		boolean first = u.signDays.add(LocalDate.now().toString());
		if (first)
			u.weiWang++;
		return first;
	}

	public int streak(User u) {
		LocalDate d = LocalDate.now();
		if (!u.signDays.contains(d.toString()))
			d = d.minusDays(1);
		int n = 0;
		for (; u.signDays.contains(d.toString()); d = d.minusDays(1))
			n++;
		return n;
	}

	public Feedback addFeedback(String did, String content, String phone, String userName, long time) {
		Feedback f = new Feedback();
		f.id = 1001 + feedback.size();
		f.did = did;
		f.content = content;
		f.phone = phone;
		f.userName = userName;
		f.ctime = time;
		feedback.add(f);
		return f;
	}

	/** Staff answer a feedback now. */
	public void answer(Feedback f, String text) {
		f.answer = text;
		f.rtime = clock();
	}

	/** The real time: System.currentTimeMillis() is faked by Robolectric in the classes it loads, java.time is not. */
	public static long clock() {
		return Instant.now().toEpochMilli();
	}

	public List<Feedback> feedback(String did) {
		return feedback.stream().filter(f -> f.did.equals(did)).sorted(Comparator.comparingLong((Feedback f) -> f.ctime).reversed()).toList();
	}

	/** Answers for the device given after ltime (a GetSuggestion currenttime, or "0"). */
	public int answeredSince(String did, String ltime) {
		return (int) feedback(did).stream().filter(f -> !f.answer.isEmpty() && STAMP.format(Instant.ofEpochMilli(f.rtime)).compareTo(ltime) > 0).count();
	}

	public List<Alert> alerts(String appVersion) {
		return alerts.stream().filter(a -> compareVersions(appVersion, a.below()) < 0).toList();
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0, q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
			if (p != q)
				return Integer.compare(p, q);
		}
		return 0;
	}
}
