/*
 * Stand-in for the shop server (Api.API_URL) that cannot be had here: answers the
 * requests JHApiService sends, from seed data.
 * Run: java stubs/server/ShopServer.java <port>; the app reaches it through the JVM
 * proxy settings http.proxyHost/http.proxyPort.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public final class ShopServer {
	/** Seed member with unread messages (msg answers "1" once). */
	public static final String MEMBER_ACCOUNT = "13800138000", MEMBER_PASSWORD = "123456", MEMBER_ID = "1",
			MEMBER_BALANCE = "100.00";
	/** Seed member without unread messages. */
	public static final String OTHER_ACCOUNT = "13900139000", OTHER_PASSWORD = "654321", OTHER_ID = "2",
			OTHER_BALANCE = "5.00";
	/** Unpaid orders: of MEMBER, affordable / dearer than its balance; of OTHER. */
	public static final String ORDER_ID = "1001", ORDER_AMOUNT = "35.50", DEAR_ORDER_ID = "1002",
			DEAR_ORDER_AMOUNT = "150.00", OTHER_ORDER_ID = "1003", OTHER_ORDER_AMOUNT = "3.00";
	/** A recharge order of MEMBER, paid through /Appv2/payment/recharge. */
	public static final String RECHARGE_ID = "2001", RECHARGE_AMOUNT = "50.00";
	public static final String CITY_BEIJING = "1", CITY_SHANGHAI = "2", CITY_GUANGZHOU = "3";
	public static final int CITY1_FUNCTIONS = 11;
	/** Key mixed into every payment sign: sign(fields). */
	public static final String SIGN_KEY = "shop-stub-key";
	public static final String ALIPAY_PARTNER = "2088000000000000", ALIPAY_SELLER = "seller@shop.example",
			WECHAT_APPID = "wx0000000000000000", WECHAT_PARTNER = "1230000000";

	static final String[][] CITIES = { { "1", "北京", "39.90", "116.40" }, { "2", "上海", "31.23", "121.47" },
			{ "3", "广州", "23.13", "113.26" } };
	static final String[] FUNCS = { "美食:food", "酒店:hotel", "团购:tuan", "外卖:ele", "优惠券:coupon", "云购:cloud",
			"商家:shop", "社区:community", "活动:huodong", "抢购:mall", "家政:life" };

	static final class Member {
		String id, account, nickname, pwd, integral;
		BigDecimal money;
		boolean unread;
	}

	static final class Order {
		String id, userId;
		BigDecimal amount;
		boolean paid;
	}

	static final class Session {
		final Map<String, String> codes = new HashMap<>();
		String token;
	}

	private final HttpServer http;
	private final SecureRandom rnd = new SecureRandom();
	private final Map<String, Member> members = new LinkedHashMap<>();
	private final Map<String, Order> orders = new LinkedHashMap<>();
	private final Map<String, Session> sessions = new HashMap<>();
	private final Map<String, Member> tokens = new HashMap<>();
	private final Map<String, String> lastCodes = new ConcurrentHashMap<>();
	private int nextUser = 3;

	public ShopServer(int port) {
		try {
			http = HttpServer.create(new InetSocketAddress(port), 0);
		} catch (IOException e) {
			throw new IllegalStateException("cannot listen on " + port, e);
		}
		member(MEMBER_ID, MEMBER_ACCOUNT, MEMBER_PASSWORD, MEMBER_BALANCE, "120").unread = true;
		member(OTHER_ID, OTHER_ACCOUNT, OTHER_PASSWORD, OTHER_BALANCE, "0");
		order(ORDER_ID, MEMBER_ID, ORDER_AMOUNT);
		order(DEAR_ORDER_ID, MEMBER_ID, DEAR_ORDER_AMOUNT);
		order(OTHER_ORDER_ID, OTHER_ID, OTHER_ORDER_AMOUNT);
		order(RECHARGE_ID, MEMBER_ID, RECHARGE_AMOUNT);
		http.createContext("/", this::handle);
	}

	public ShopServer start() {
		http.start();
		return this;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public String codeOf(String account) {
		return lastCodes.get(account);
	}

	public static void main(String[] args) {
		ShopServer s = new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
		System.out.println("ShopServer listening on " + s.port());
	}

	private Member member(String id, String account, String password, String money, String integral) {
		Member m = new Member();
		m.id = id;
		m.account = account;
		m.nickname = account;
		m.pwd = md5(password);
		m.money = new BigDecimal(money).setScale(2, RoundingMode.HALF_UP);
		m.integral = integral;
		members.put(account, m);
		return m;
	}

	private Order order(String id, String userId, String amount) {
		Order o = new Order();
		o.id = id;
		o.userId = userId;
		o.amount = new BigDecimal(amount).setScale(2, RoundingMode.HALF_UP);
		orders.put(id, o);
		return o;
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		Object body;
		try {
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String sid = null;
			for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
				for (String c : h.split(";")) {
					String[] kv = c.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals("PHPSESSID") && !kv[1].isEmpty())
						sid = kv[1];
				}
			if (sid == null) {
				sid = hex(16);
				ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + sid + "; path=/");
			}
			String path = ex.getRequestURI().getPath();
			path = path == null ? "" : path.toLowerCase().replaceAll("/+$", "");
			synchronized (this) {
				Session s = sessions.computeIfAbsent(sid, k -> new Session());
				body = switch (path) {
				case "/index.php" -> "appv2".equalsIgnoreCase(q.get("g")) && "index".equalsIgnoreCase(q.get("m"))
						? index(ex, s, q.getOrDefault("a", "").toLowerCase(), q) : ret(1, "unknown request");
				case "/appv2/payment/app_pay" -> appPay(q);
				case "/appv2/payment/recharge" -> recharge(q);
				case "/appv2/payment/app_payment" -> payByBalance(q);
				default -> null;
				};
			}
			if (body == null) {
				status = 404;
				body = ret(1, "not found");
			}
		} catch (RuntimeException e) {
			body = ret(1, "bad request");
		}
		byte[] out = json(new StringBuilder(), body).toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private Object index(HttpExchange ex, Session s, String a, Map<String, String> q) {
		String account = q.getOrDefault("account", "");
		Member me = tokens.get(q.getOrDefault("BAOCMS_TOKEN", ""));
		switch (a) {
		case "sendsms": {
			if (account.isEmpty())
				return ret(1, "手机号为空");
			String code = String.format("%06d", rnd.nextInt(1_000_000));
			s.codes.put(account, code);
			lastCodes.put(account, code);
			System.out.println("SMS to " + account + ": " + code);
			return ret(0, "验证码已发送");
		}
		case "register":
		case "updatepwd": {
			String code = s.codes.get(account), pwd = q.getOrDefault("password", "").toLowerCase();
			if (account.isEmpty())
				return ret(1, "手机号为空");
			if (code == null || !code.equals(q.get("scode")))
				return ret(1, "验证码错误");
			if (pwd.isEmpty())
				return ret(1, "密码为空");
			Member m = members.get(account);
			if (a.equals("register")) {
				if (m != null)
					return ret(1, "该手机号已注册");
				s.codes.remove(account);
				member(String.valueOf(nextUser++), account, "", "0", "0").pwd = pwd;
				return ret(0, "注册成功");
			}
			if (m == null)
				return ret(1, "账号不存在");
			s.codes.remove(account);
			m.pwd = pwd;
			return ret(0, "密码修改成功");
		}
		case "login": {
			Member m = members.get(account);
			if (m == null || !m.pwd.equalsIgnoreCase(q.getOrDefault("password", "")))
				return ret(1, "账号或密码错误");
			if (s.token != null)
				tokens.remove(s.token);
			s.token = hex(16);
			tokens.put(s.token, m);
			return ret(0, s.token);
		}
		case "info":
			if (me == null)
				return ret(1, null);
			return ret(0, map("member", map("user_id", me.id, "account", me.account, "nickname", me.nickname,
					"mobile", me.account, "money", me.money.toPlainString(), "integral", me.integral, "gold", "0",
					"face", "", "closed", "0", "rank_id", "1", "token", q.get("BAOCMS_TOKEN")),
					"token", q.get("BAOCMS_TOKEN")));
		case "logout":
			if (s.token != null)
				tokens.remove(s.token);
			s.token = null;
			return ret(0, "退出成功");
		case "msg": {
			if (me == null)
				return ret(1, "请先登录");
			boolean unread = me.unread;
			me.unread = false;
			return ret(0, unread ? "1" : "0");
		}
		case "dingwei": {
			double lat, lng;
			try {
				lat = Double.parseDouble(q.getOrDefault("lat", ""));
				lng = Double.parseDouble(q.getOrDefault("lng", ""));
			} catch (NumberFormatException e) {
				return ret(1, null);
			}
			if (!(Math.abs(lat) <= 90 && Math.abs(lng) <= 180))
				return ret(1, null);
			String[] best = null;
			double bestD = Double.MAX_VALUE;
			for (String[] c : CITIES) {
				double dy = lat - Double.parseDouble(c[2]);
				double dx = (lng - Double.parseDouble(c[3])) * Math.cos(Math.toRadians(lat));
				if (dx * dx + dy * dy < bestD) {
					bestD = dx * dx + dy * dy;
					best = c;
				}
			}
			ex.getResponseHeaders().add("Set-Cookie", "city_id=" + best[0] + "; path=/");
			return ret(0, map("city_id", best[0], "name", best[1], "lat", best[2], "lng", best[3]));
		}
		case "index":
			return ret(0, cityPage(q.getOrDefault("city_id", "")));
		default:
			return ret(1, "unknown request");
		}
	}

	private static Map<String, Object> cityPage(String cityId) {
		int c = 0;
		for (int i = 0; i < CITIES.length; i++)
			if (CITIES[i][0].equals(cityId))
				c = i;
		String id = CITIES[c][0], n = CITIES[c][1];
		List<Object> ad = new ArrayList<>(), fn = new ArrayList<>(), shop = new ArrayList<>(), tuan = new ArrayList<>(),
				ele = new ArrayList<>(), cloud = new ArrayList<>();
		ad.add(map("photo", "ad/" + id + "_1.jpg", "link_url", "http://shop.example/mobile/huodong/index.html",
				"title", n + "开业大酬宾"));
		ad.add(map("photo", "ad/" + id + "_2.jpg", "link_url", "", "title", n + "新春特惠"));
		int fns = c == 0 ? CITY1_FUNCTIONS : 6 - c;
		for (int i = 0; i < fns; i++) {
			String[] f = FUNCS[i].split(":");
			fn.add(map("photo", "function/" + f[1] + ".png", "title", f[0], "url", "/mobile/" + f[1] + "/index.html"));
		}
		String[][] shops = { { "老街小馆", "美食,川菜", "4.5", "128" }, { "悦来酒店", "住宿,商务", "4.8", "56" },
				{ "鲜花坊", "鲜花,礼品", "4.2", "9" } };
		for (int i = 0; i < (c == 0 ? 3 : 2); i++)
			shop.add(map("shop_id", id + "0" + (i + 1), "shop_name", n + shops[i][0], "score", shops[i][2], "tags",
					shops[i][1], "score_num", shops[i][3], "logo", "shop/logo" + i + ".png", "addr",
					n + "市中心路" + (i + 8) + "号", "photo", "shop/" + id + "_" + i + ".jpg"));
		tuan.add(map("photo", "tuan/" + id + "_1.jpg", "tuan_id", id + "01", "title", n + "双人火锅套餐", "price", "19800",
				"tuan_price", "12800", "sold_num", "326", "end_date", "2030-12-31", "num", "500"));
		tuan.add(map("photo", "tuan/" + id + "_2.jpg", "tuan_id", id + "02", "title", n + "电影票两张", "price", "10000",
				"tuan_price", "5990", "sold_num", "88", "end_date", "2030-06-30", "num", "200"));
		ele.add(map("shop_id", id + "11", "photo", "ele/" + id + "_1.jpg", "shop_name", n + "快餐外卖", "full_money",
				"3000", "new_money", "500", "since_money", "2000", "logo", "ele/logo1.png", "is_fan", "1",
				"month_num", "1024", "logistics", "0", "is_open", "1", "is_new", "1", "is_pay", "1"));
		ele.add(map("shop_id", id + "12", "photo", "ele/" + id + "_2.jpg", "shop_name", n + "甜品站", "full_money",
				"5000", "new_money", "0", "since_money", "1500", "logo", "ele/logo2.png", "is_fan", "0",
				"month_num", "233", "logistics", "500", "is_open", "1", "is_new", "0", "is_pay", "1"));
		cloud.add(map("photo", "cloud/" + id + "_1.jpg", "goods_id", id + "21", "title", "智能手机一元云购", "join", "352"));
		cloud.add(map("photo", "cloud/" + id + "_2.jpg", "goods_id", id + "22", "title", "电饭煲一元云购", "join", "47"));
		return map("city_id", id, "name", n, "lat", CITIES[c][2], "lng", CITIES[c][3], "ad", ad, "function", fn,
				"shop", shop, "tuan", tuan, "ele", ele, "cloud", cloud);
	}

	private Object appPay(Map<String, String> q) {
		Order o = orders.get(q.getOrDefault("order_id", ""));
		Map<String, Object> p = o == null || o.paid ? null : payment(o, q.get("code"));
		return map("ret", p == null ? "1" : "0", "msg", p == null ? null : map("payment", p));
	}

	private Object recharge(Map<String, String> q) {
		Member me = tokens.get(q.getOrDefault("BAOCMS_TOKEN", ""));
		Order o = orders.get(q.getOrDefault("order_id", ""));
		Map<String, Object> p = me == null || o == null || o.paid || !o.userId.equals(me.id) ? null
				: payment(o, q.get("code"));
		return ret(p == null ? 1 : 0, p == null ? null : map("payment", p));
	}

	private Object payByBalance(Map<String, String> q) {
		Member me = tokens.get(q.getOrDefault("BAOCMS_TOKEN", ""));
		if (me == null)
			return ret(1, "请先登录");
		Order o = orders.get(q.getOrDefault("order_id", ""));
		if (o == null || o.paid || !o.userId.equals(me.id))
			return ret(1, "订单不存在");
		if (!me.pwd.equalsIgnoreCase(q.getOrDefault("password", "")))
			return ret(1, "密码错误");
		if (me.money.compareTo(o.amount) < 0)
			return ret(1, "余额不足");
		me.money = me.money.subtract(o.amount).setScale(2, RoundingMode.HALF_UP);
		o.paid = true;
		return ret(0, "支付成功");
	}

	private Map<String, Object> payment(Order o, String code) {
		Map<String, Object> p;
		if ("alipay".equals(code))
			p = map("partner", ALIPAY_PARTNER, "seller_id", ALIPAY_SELLER, "out_trade_no", o.id, "subject",
					"订单" + o.id, "body", "订单" + o.id + "付款", "total_fee", o.amount.toPlainString(), "notify_url",
					"http://shop.example/appv2/payment/notify", "service", "mobile.securitypay.pay", "payment_type",
					"1", "_input_charset", "utf-8");
		else if ("weixin".equals(code))
			p = map("appid", WECHAT_APPID, "partnerid", WECHAT_PARTNER, "prepayid", "wx" + hex(14), "wxpackage",
					"Sign=WXPay", "noncestr", hex(16), "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		else
			return null;
		p.put("sign", sign(p));
		return "weixin".equals(code) ? map("data", p) : p;
	}

	/** Lower-case hex MD5 of the fields sorted by name, "k=v" joined by "&", then "&key=" + SIGN_KEY. */
	public static String sign(Map<String, ?> fields) {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, ?> e : new TreeMap<>(fields).entrySet())
			if (!e.getKey().equals("sign"))
				b.append(e.getKey()).append('=').append(e.getValue()).append('&');
		return md5(b.append("key=").append(SIGN_KEY).toString());
	}

	public static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				b.append(String.format("%02x", x));
			return b.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private String hex(int bytes) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < bytes; i++)
			b.append(String.format("%02x", rnd.nextInt(256)));
		return b.toString();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String p : raw.split("&")) {
				String[] kv = p.split("=", 2);
				if (!kv[0].isEmpty())
					q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
							kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		return q;
	}

	private static Map<String, Object> ret(int ret, Object msg) {
		return map("ret", ret, "msg", msg);
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static StringBuilder json(StringBuilder b, Object o) {
		if (o == null || o instanceof Double d && !Double.isFinite(d))
			return b.append("null");
		if (o instanceof Number || o instanceof Boolean)
			return b.append(o);
		if (o instanceof Map<?, ?> m) {
			String sep = "{";
			for (Map.Entry<?, ?> e : m.entrySet()) {
				json(b.append(sep), String.valueOf(e.getKey())).append(':');
				json(b, e.getValue());
				sep = ",";
			}
			return b.append(m.isEmpty() ? "{}" : "}");
		}
		if (o instanceof Iterable<?> l) {
			String sep = "[";
			for (Object x : l) {
				json(b.append(sep), x);
				sep = ",";
			}
			return b.append(sep.equals("[") ? "[]" : "]");
		}
		b.append('"');
		for (char ch : o.toString().toCharArray()) {
			switch (ch) {
			case '"' -> b.append("\\\"");
			case '\\' -> b.append("\\\\");
			case '\n' -> b.append("\\n");
			case '\r' -> b.append("\\r");
			case '\t' -> b.append("\\t");
			default -> {
				if (ch < 0x20 || ch == '\u2028' || ch == '\u2029')
					b.append(String.format("\\u%04x", (int) ch));
				else
					b.append(ch);
			}
			}
		}
		return b.append('"');
	}
}
