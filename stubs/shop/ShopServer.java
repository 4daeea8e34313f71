/*
 * A small working replacement of the shop's server for this app: it answers the calls the app makes.
 * Run with the JDK alone: `java stubs/shop/ShopServer.java [port]` (default 8080, 0 picks a free one).
 * Listens on 127.0.0.1 only. Its data comes from shop-data.json beside this file; all state (sessions,
 * new members, sign-ins, draws, codes) lives in memory and is lost on exit. Verify codes, SMS and email
 * codes are "sent" by printing them on the console. Pictures under /Storage/ are answered with a
 * plain PNG.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import javax.imageio.ImageIO;

/**
 * Runs a local HTTP server that answers the shop app's calls from a JSON data file read once into
 * memory. main parses the file into db and settings, then handle merges each request's query and
 * form body into one case-insensitive parameter map and either draws a code image, serves the
 * home-topics JSON, returns a plain tile for other /Storage/ paths, or dispatches on path plus
 * action through call. The call handlers read and change the shared in-memory maps (members,
 * sessions, codes, visits), and an Err thrown anywhere in them becomes an Error object. The answer
 * is written by json, which prefixes /Storage/ strings with base, so handle sets base before any
 * answer is written.
 */
@SuppressWarnings("unchecked")
public class ShopServer {
	/**
	 * Times in this pattern sort in time order as plain strings, which the fight-group status
	 * check relies on; myGroup also parses EndTime with it.
	 */
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final Random RND = new SecureRandom();
	/**
	 * db is the whole parsed data file and settings is its Settings object; handlers change maps
	 * inside db in place, so changes last until exit but are never written back.
	 */
	static Map<String, Object> db, settings;
	/**
	 * Maps a session token to the member map held in db itself, so changes made through a session
	 * show in db. Tokens are never removed.
	 */
	static final Map<String, Map<String, Object>> sessions = new HashMap<>();
	/**
	 * imageCodes keeps the last four-digit image code per guid; sentCodes keeps the last six-digit
	 * code per phone, email or "reset:" plus UID, and a new code replaces the old one.
	 */
	static final Map<String, String> imageCodes = new HashMap<>(), sentCodes = new HashMap<>();
	/**
	 * Number of HomePageAnalytical calls per VID.
	 */
	static final Map<String, Integer> visits = new HashMap<>();
	/**
	 * Set by handle before the answer is written; read by write for strings starting with
	 * /Storage/.
	 */
	static String base = ""; // http://<Host header> of the request being answered

	/** An error answer: {"Error": {"ErrorCode": code, "Message": message}}. */
	static class Err extends RuntimeException {
		final int code;

		Err(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/**
	 * A port argument that is not an integer throws before the server starts. In the java
	 * launcher's source-file mode jdk.launcher.sourcefile names this file, so the data is found
	 * next to it; otherwise the default path is taken relative to the working directory.
	 */
	public static void main(String[] args) throws Exception {
		// Lets png draw with AWT when no display is present.
		System.setProperty("java.awt.headless", "true");
		Path src = Path.of(System.getProperty("jdk.launcher.sourcefile", "stubs/shop/ShopServer.java"));
		db = M(new Json(Files.readString(src.resolveSibling("shop-data.json"))).value());
		settings = M(db.get("Settings"));
		// A backlog of 0 takes the system default; port 0 lets the system choose.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8080), 0);
		server.createContext("/", ShopServer::handle);
		server.start();
		// The port is read back from the bound address, so with 0 the real port is printed.
		System.out.println("ShopServer listening on http://127.0.0.1:" + server.getAddress().getPort());
		System.out.flush();
	}

	/**
	 * Any exception other than Err (a bad number, a wrong type in the data, a missing record) is
	 * printed and the exchange is closed without sending a response.
	 */
	static void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			base = "http://" + Optional.ofNullable(ex.getRequestHeaders().getFirst("Host")).orElse("127.0.0.1");
			// Case-insensitive keys let "sessionid" and "SessionId" match; the body is parsed
			// after the query, so a body field replaces a query field of the same name.
			Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			form(ex.getRequestURI().getRawQuery(), p);
			form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			if (path.equals("/VerifyCodeImage.aspx")) {
				// Zero-padded so the code always has four digits, e.g. 42 becomes "0042", which
				// png draws digit by digit.
				String code = String.format("%04d", RND.nextInt(10000));
				// A missing guid stores the code under the empty key; each new image replaces the
				// earlier code for its guid.
				imageCodes.put(p.getOrDefault("guid", ""), code);
				System.out.println("Image code for " + p.getOrDefault("guid", "") + ": " + code);
				send(ex, 200, "image/png", png(code));
			} else if (path.equals("/Storage/hometopics.json")) {
				send(ex, 200, "application/json; charset=utf-8", json(db.get("HomeTopics")).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/Storage/")) {
				// Whatever picture is asked for, the answer is the same 60x60 plain tile.
				send(ex, 200, "image/png", png(null));
			} else {
				Object answer;
				try {
					// The key joins path and action, e.g. path /AppShop/AppShopHandler.ashx with
					// action=signIn gives "/AppShop/AppShopHandler.ashx?signIn"; with no action
					// the key ends in "?" and matches no case.
					answer = call(path + "?" + p.getOrDefault("action", ""), p);
				} catch (Err e) {
					// An Err is still answered with status 200, carrying the Error object instead
					// of a Result.
					answer = map("Error", map("ErrorCode", e.code, "Message", e.getMessage()));
				}
				// call gives null only when no case matched.
				if (answer == null)
					send(ex, 404, "text/plain", "no such call".getBytes());
				else
					send(ex, 200, "application/json; charset=utf-8", json(answer).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.close();
		}
	}

	/**
	 * Matches the exact path-and-action key; every case returns, so the final null is reached only
	 * for an unknown key. Most cases wrap their answer in ok, but SendVerifyCode and
	 * SendEmailVerifyCode answer with a top-level Success object.
	 */
	static Object call(String call, Map<String, String> p) {
		switch (call) {
		case "/AppShop/AppShopHandler.ashx?getDefaultData": {
			// Copied so sorting does not reorder the product list in db.
			List<Object> products = new ArrayList<>(L(db, "Products"));
			// Negating SaleCount puts best sellers first; List.sort is stable, so equal counts
			// keep data order.
			products.sort(Comparator.comparingDouble(x -> -d(M(x).get("SaleCount"))));
			return ok(map("AppCategoryTemplateStatus", settings.get("AppCategoryTemplateStatus"),
					"IsSupportMQService", settings.get("IsSupportMQService"), "IsOpenSupplier", settings.get("IsOpenSupplier"),
					"IsOpenAppPromoteCoupons", settings.get("IsOpenAppPromoteCoupons"),
					"AppPromoteCouponsAmount", settings.get("AppPromoteCouponsAmount"), "Products", products.stream().map(x -> productVo(M(x))).toList(),
					"HomeTopicVersion", settings.get("HomeTopicVersion"), "HomeTopicPath", "/Storage/hometopics.json",
					"RegisterOpt", settings.get("RegisterOpt")));
		}
		case "/API/VshopProcess.ashx?LoadLoginAddress":
			return ok(map("IsLoadLoginAddress", M(settings.get("RegisterOpt")).get("IsLoadLoginAddress")));
		case "/AppShop/AppShopHandler.ashx?signIn": {
			Map<String, Object> u = member(p);
			// Dates are compared as ISO text; a second sign-in on the same day answers Status 2
			// and adds no points.
			if (LocalDate.now().toString().equals(u.get("LastSignIn")))
				return ok(map("Status", 2, "Points", 0, "Integral", 0));
			u.put("LastSignIn", LocalDate.now().toString());
			// i gives 0 when SignInPoints is missing, so the sign-in then records a zero-point
			// entry.
			int n = i(settings.get("SignInPoints"));
			addPoints(u, n, "每日签到", "签到奖励");
			return ok(map("Status", 1, "Points", n, "Integral", n));
		}
		case "/AppShop/AppShopHandler.ashx?getAllCategories":
			return ok(L(db, "Categories").stream().map(ShopServer::categoryVo).toList());
		case "/AppShop/AppShopHandler.ashx?getMember": {
			Map<String, Object> u = member(p);
			// Group Status is compared with the string "0"; a number 0 in the data does not match.
			long active = myGroups(u).stream().filter(g -> "0".equals(g.get("Status"))).count();
			// WaitPay, WaitSend and WaitFinish count orders with Status 1, 2 and 3; several counts
			// are sent as strings.
			return ok(map("UID", u.get("UID"), "WaitPayCount", orders(u, 1), "WaitSendCount", orders(u, 2), "WaitFinishCount", orders(u, 3),
					"Points", "" + points(u), "couponsCount", "" + L(u, "Coupons").size(), "ReferralStatus", u.get("ReferralStatus"),
					"GradeId", u.get("GradeId"), "GradeName", u.get("GradeName"), "Balance", balance(u), "RequestBalance", u.get("RequestBalance"),
					"picture", u.get("Picture"), "Email", u.get("Email"), "EmailVerification", u.get("EmailVerification"),
					"CellPhoneVerification", u.get("CellPhoneVerification"), "Cellphone", u.get("Cellphone"), "IsOpenBalance", u.get("IsOpenBalance"),
					"PrizeCount", "" + L(u, "Prizes").size(), "RealName", u.get("RealName"), "FightGroupActiveNumber", active,
					"EnableAppShake", settings.get("EnableAppShake")));
		}
		case "/API/VshopProcess.ashx?LoadPartnership":
			// byUid throws Err 100 for an unknown or missing UserId.
			return ok(map("Status", byUid(p.get("UserId")).get("PartnershipStatus")));
		case "/API/VshopProcess.ashx?LoadReturnWallet":
			return ok(map("Status", byUid(p.get("UserId")).get("ReturnWalletStatus")));
		case "/AppShop/AppShopHandler.ashx?login": {
			String name = p.get("userName"), type = p.get("oauthType"), openid = p.get("oauthOpenId");
			Map<String, Object> u;
			// A user name wins over an openid; when both come, the password is checked and the
			// openid is then moved to this member.
			if (!empty(name)) {
				u = byName(name);
				if (u == null || !u.get("Password").equals(p.get("password")))
					throw new Err(101, "用户名或密码错误");
				if (!empty(openid)) { // binds the third-party account to this member
					// The two-argument remove deletes an entry only when it holds this openid, so
					// afterwards the openid is bound to exactly one member.
					members().forEach(x -> M(x.get("Openids")).remove(type, openid));
					M(u.get("Openids")).put(type, openid);
				}
			} else if (!empty(openid)) {
				u = byOpenid(type, openid);
				if (u == null)
					throw new Err(104, "该账号尚未绑定");
			} else
				throw new Err(100, "请输入用户名和密码");
			// Each login makes a new token; earlier tokens stay valid.
			return ok(session(u));
		}
		case "/AppShop/AppShopHandler.ashx?regiester":
			return ok(session(register(p)));
		case "/AppShop/AppShopHandler.ashx?SendVerifyCode": {
			// The image code is compared but not removed, so it allows several SMS sends until a
			// new image replaces it.
			String code = imageCodes.get(p.getOrDefault("guid", ""));
			if (code == null || !code.equals(p.get("imgCode")))
				return map("Success", map("Status", "false", "Msg", "图形验证码错误"));
			// The SMS code is stored under the phone text as sent; register checks it under
			// userName, so the two must be the same text.
			System.out.println("SMS code for " + p.get("Phone") + ": " + newCode(p.get("Phone")));
			return map("Success", map("Status", "true", "Msg", "验证码已发送"));
		}
		case "/AppShop/AppShopHandler.ashx?SendEmailVerifyCode":
			System.out.println("Email code for " + p.get("value") + ": " + newCode(p.get("value")));
			return map("Success", map("Status", "true", "Msg", "验证码已发送到邮箱"));
		case "/Handler/MemberHandler.ashx?ExistUsername":
			// byName also matches Cellphone and Email, so a phone or email already in use counts
			// as an existing name.
			return ok(map("Exist", byName(p.getOrDefault("username", "")) != null));
		case "/Handler/AreaRegisterHandler.ashx?getregions":
			// Regions maps a parent id, as a string key, to a list of [id, name] pairs; parentId
			// defaults to "0" and an unknown parent gives an empty list.
			return ok(((List<Object>) M(db.get("Regions")).getOrDefault(p.getOrDefault("parentId", "0"), List.of())).stream()
					.map(r -> map("RegionId", L(r).get(0), "RegionName", L(r).get(1))).toList());
		case "/AppShop/AppShopHandler.ashx?GetPointList": {
			// Point records are shown newest first, ten a page; pageNumber counts from 1.
			Map<String, Object> u = member(p), page = page(newestFirst(L(u, "PointRecords")), p.get("pageNumber"), "10");
			// page returns a new map, so adding Points here changes nothing in db.
			page.put("Points", "" + points(u));
			return ok(page);
		}
		case "/AppShop/AppShopHandler.ashx?AdvanceDetails": {
			// Records are stored oldest first. Income is Money for a credit and 0 for a debit,
			// e.g. Money -20 gives Income 0.
			List<Object> list = newestFirst(L(member(p), "PrepaidRecords")).stream().map(x -> {
				Map<String, Object> r = M(x);
				return (Object) map("Money", r.get("Money"), "Type", r.get("Type"), "TypeName", r.get("TypeName"), "HappendAt",
						r.get("HappendAt"), "Name", r.get("Name"), "Income", Math.max(0, d(r.get("Money"))));
			}).toList();
			return ok(page(list, p.get("pageIndex"), p.get("pageSize")));
		}
		case "/AppShop/AppShopHandler.ashx?AdvanceOpen": {
			Map<String, Object> u = member(p);
			// A missing or empty password changes nothing, and the answer reports the current
			// IsOpenBalance.
			if (!empty(p.get("password"))) {
				u.put("TradePassword", p.get("password"));
				u.put("IsOpenBalance", true);
			}
			return ok(map("Success", u.get("IsOpenBalance")));
		}
		case "/API/VshopProcess.ashx?HomePageAnalytical":
			// merge returns the new count: 1 on a VID's first call, 2 on its second.
			return ok(map("Count", visits.merge(p.getOrDefault("VID", ""), 1, Integer::sum)));
		case "/API/ProductsJson.ashx?GetProducts": {
			// An empty keyword matches every product, since every name contains "".
			String keyword = p.getOrDefault("keyword", "").toLowerCase(), cid = p.get("cid");
			Set<Object> cids = new HashSet<>();
			// Fills cids with cid and every category below it; with no cid the set stays empty and
			// the filter below skips the category test.
			descendants(L(db, "Categories"), cid, false, cids);
			List<Object> list = L(db, "Products").stream().filter(x -> M(x).get("Name").toString().toLowerCase().contains(keyword)
					&& (empty(cid) || cids.contains(M(x).get("Cid")))).map(x -> (Object) productVo(M(x))).toList();
			return ok(page(list, p.get("pageIndex"), p.get("pageSize")));
		}
		case "/API/ProductsJson.ashx?GetProductDetail":
			return ok(productDetail(p.getOrDefault("productId", "")));
		case "/AppShop/AppShopHandler.ashx?SendResetCode": {
			Map<String, Object> u = byName(p.getOrDefault("userName", ""));
			if (u == null)
				return ok(map("Success", false, "Message", "用户不存在"));
			// The "reset:" prefix keeps reset codes apart from phone and email codes in the same
			// sentCodes map.
			System.out.println("Reset code for " + u.get("UserName") + ": " + newCode("reset:" + u.get("UID")));
			return ok(map("Success", true, "Message", "验证码已发送"));
		}
		case "/AppShop/AppShopHandler.ashx?ResetPassword": {
			Map<String, Object> u = byName(p.getOrDefault("userName", ""));
			// checkCode removes the code only when it matches, so a wrong try can be followed by
			// the right one.
			if (u == null || !checkCode("reset:" + u.get("UID"), p.get("verifyCode")))
				throw new Err(103, "验证码错误或已过期");
			u.put("Password", p.get("password"));
			return ok(map("Success", true, "Message", "密码已重置"));
		}
		case "/AppShop/AppShopHandler.ashx?ShakeLottery":
			return ok(shake(member(p)));
		case "/AppShop/AppShopHandler.ashx?GetFightGroupList":
			return ok(L(db, "FightGroups").stream().map(x -> {
				Map<String, Object> a = M(x), pr = product(a.get("ProductId"));
				// TIME strings compare in time order: before StartTime gives "0", after EndTime
				// gives "2", otherwise "1".
				String now = LocalDateTime.now().format(TIME), status = now.compareTo(a.get("StartTime").toString()) < 0 ? "0"
						: now.compareTo(a.get("EndTime").toString()) > 0 ? "2" : "1";
				Map<String, Object> r = map("ProductName", pr.get("Name"), "SalePrice", pr.get("Price"), "Status", status,
						"StatusText", status.equals("0") ? "未开始" : status.equals("1") ? "进行中" : "已结束");
				// Added after the computed fields, so an activity field with the same key, such as
				// a Status in the data, replaces the computed one.
				r.putAll(a);
				return r;
			}).toList());
		case "/AppShop/AppShopHandler.ashx?GetMyFightGroups": {
			Map<String, Object> u = member(p);
			List<Object> list = myGroups(u).stream().map(g -> (Object) myGroup(g, u)).toList();
			return ok(map("RecordTotal", "" + list.size(), "detailList", list));
		}
		}
		return null;
	}

	// ---- members and sessions

	static List<Map<String, Object>> members() {
		// A cast view of db's own list, so members added through it go into db.
		return (List<Map<String, Object>>) (List<?>) L(db, "Members");
	}

	static Map<String, Object> member(Map<String, String> p) {
		// A missing or unknown SessionId throws Err 107.
		Map<String, Object> u = sessions.get(p.getOrDefault("SessionId", ""));
		if (u == null)
			throw new Err(107, "请先登录");
		return u;
	}

	static Map<String, Object> byName(String name) {
		// The first member in data order wins, so a name equal to one member's UserName and
		// another's Cellphone finds whichever comes first.
		return members().stream().filter(u -> name.equals(u.get("UserName")) || name.equals(u.get("Cellphone")) || name.equals(u.get("Email")))
				.findFirst().orElse(null);
	}

	static Map<String, Object> byUid(String uid) {
		// UID is matched with String.equals, so a UID stored as a number in the data never
		// matches.
		return members().stream().filter(u -> u.get("UID").equals(uid)).findFirst().orElseThrow(() -> new Err(100, "会员不存在"));
	}

	static Map<String, Object> byOpenid(String type, String openid) {
		// Callers pass only a non-empty openid; type picks the entry in the member's Openids map.
		return members().stream().filter(u -> openid.equals(M(u.get("Openids")).get(type))).findFirst().orElse(null);
	}

	static Map<String, Object> session(Map<String, Object> u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, u);
		return map("UID", u.get("UID"), "realName", u.get("RealName"), "GradeId", u.get("GradeId"), "SessionToken", token,
				"Email", u.get("Email"), "Cellphone", u.get("Cellphone"), "EnableBulkPaymentAdvance", settings.get("EnableBulkPaymentAdvance"));
	}

	/** A new member: by phone with the SMS code, by email (with the email code when IsValidEmail), or from a third-party account. */
	static Map<String, Object> register(Map<String, String> p) {
		String name = p.get("userName"), type = p.get("oauthType"), openid = p.get("oauthOpenId");
		// The new UID is one above the largest numeric UID, e.g. "7" and "12" give "13", or "1"
		// with no members.
		Map<String, Object> u = map("UID", "" + (members().stream().mapToInt(x -> i(x.get("UID"))).max().orElse(0) + 1),
				"GradeId", settings.get("GradeId"), "GradeName", settings.get("GradeName"), "Picture", "", "ReferralStatus", 0,
				"PartnershipStatus", 0, "ReturnWalletStatus", 0, "IsOpenBalance", false, "RequestBalance", "0.00", "Openids", map(),
				"CellPhoneVerification", false, "EmailVerification", false, "Coupons", new ArrayList<>(L(settings, "WelcomeCoupons")));
		if (empty(name)) {
			if (empty(openid))
				throw new Err(100, "缺少注册信息");
			if (byOpenid(type, openid) != null)
				throw new Err(102, "该账号已注册");
			// The user name is the lowercased type, "_" and the openid, e.g. type "QQ" and openid
			// "abc" give "qq_abc".
			u.putAll(map("UserName", type.toLowerCase() + "_" + openid, "Password", "", "RealName", p.getOrDefault("oauthNickName", ""),
					"Picture", p.getOrDefault("oauthAvatar", ""), "Openids", map(type, openid)));
		} else {
			if (byName(name) != null)
				throw new Err(102, "用户名已被使用");
			// A name with "@" is an email; a phone name is always checked against its code, an
			// email only when IsValidEmail is the text "true".
			boolean email = name.contains("@"), checked = !email || "true".equalsIgnoreCase((String) M(settings.get("RegisterOpt")).get("IsValidEmail"));
			if (checked && !checkCode(name, p.get("verifyCode")))
				throw new Err(103, "验证码错误或已过期");
			// Written over the defaults above; the Email or Cellphone field gets the name, and its
			// verification flag records whether a code was checked.
			u.putAll(map("UserName", name, "Password", p.getOrDefault("password", ""), "RealName", p.getOrDefault("RealName", name),
					"Sex", p.get("Sex"), "Birthday", p.get("Birthday"), "RegionId", p.get("address"),
					email ? "Email" : "Cellphone", name, email ? "EmailVerification" : "CellPhoneVerification", checked));
		}
		members().add(u);
		return u;
	}

	static String newCode(String key) {
		// Six digits, zero-padded, e.g. 4521 becomes "004521".
		String code = String.format("%06d", RND.nextInt(1000000));
		sentCodes.put(key, code);
		return code;
	}

	/** A sent code is good once. */
	static boolean checkCode(String key, String code) {
		// The && order removes the code only after it matched, so a wrong try leaves it usable;
		// after a match the remove returns the stored code and the test is true.
		return code != null && code.equals(sentCodes.get(key)) && sentCodes.remove(key) != null;
	}

	static int points(Map<String, Object> u) {
		// The point total is the sum of all records, spends being negative records; no running
		// total is stored.
		return L(u, "PointRecords").stream().mapToInt(r -> i(M(r).get("Point"))).sum();
	}

	static void addPoints(Map<String, Object> u, int n, String name, String mark) {
		L(u, "PointRecords").add(map("HappendAt", LocalDateTime.now().format(TIME), "Name", name, "Mark", mark, "Point", n));
	}

	static String balance(Map<String, Object> u) {
		// The balance is the sum of Money over all prepaid records, e.g. 100 and -25.5 give
		// "74.50".
		return String.format("%.2f", L(u, "PrepaidRecords").stream().mapToDouble(r -> d(M(r).get("Money"))).sum());
	}

	static long orders(Map<String, Object> u, int status) {
		return L(u, "Orders").stream().filter(o -> i(M(o).get("Status")) == status).count();
	}

	/** One draw: costs ShakeCost points, ShakeTimes draws a day, a prize by weight or none. */
	static Map<String, Object> shake(Map<String, Object> u) {
		// The daily draw count starts again at 0 on a new date.
		String today = LocalDate.now().toString();
		if (!today.equals(u.get("DrawDate")))
			u.putAll(map("DrawDate", today, "DrawCount", 0));
		// Draws left today, e.g. ShakeTimes 3 with DrawCount 1 leaves 2.
		int cost = i(settings.get("ShakeCost")), left = i(settings.get("ShakeTimes")) - i(u.get("DrawCount"));
		// Both checks come before any charge, so a refused draw costs nothing.
		if (left <= 0)
			throw new Err(106, "今天的抽奖次数已用完");
		if (points(u) < cost)
			throw new Err(105, "积分不足");
		u.put("DrawCount", i(u.get("DrawCount")) + 1);
		addPoints(u, -cost, "摇一摇抽奖", "抽奖消耗积分");
		List<Object> prizes = L(settings, "ShakePrizes");
		// roll falls in 0 up to the sum of prize weights plus ShakeNoneWeight. With weights 1 and
		// 3 and none-weight 6: roll 0 wins the first prize, 1 to 3 the second, 4 to 9 nothing.
		int roll = RND.nextInt(prizes.stream().mapToInt(x -> i(M(x).get("Weight"))).sum() + i(settings.get("ShakeNoneWeight")));
		for (Object x : prizes) {
			Map<String, Object> prize = M(x);
			// Each prize's weight is taken off roll in turn; the first prize that takes it below
			// zero is won.
			if ((roll -= i(prize.get("Weight"))) < 0) {
				L(u, "Prizes").add(map("Name", prize.get("Name"), "Content", prize.get("Content"), "Time", LocalDateTime.now().format(TIME)));
				// Times is what remains after this draw.
				return map("Type", 1, "Integral", "" + cost, "Name", prize.get("Name"), "Content", prize.get("Content"), "Times", "" + (left - 1));
			}
		}
		return map("Type", 0, "Integral", "" + cost, "Name", "", "Content", "很遗憾，没有中奖", "Times", "" + (left - 1));
	}

	// ---- products, categories, groups

	static Map<String, Object> product(Object id) {
		// Ids are matched with equals, so a String id only matches a String Id in the data.
		return L(db, "Products").stream().map(ShopServer::M).filter(x -> x.get("Id").equals(id)).findFirst().orElse(null);
	}

	static Map<String, Object> productVo(Map<String, Object> x) {
		return map("Id", x.get("Id"), "Name", x.get("Name"), "Url", "/AppShop/ProductDetails.aspx?productId=" + x.get("Id"), "Price", x.get("Price"),
				"Desc", x.get("Desc"), "Picture", x.get("Picture"), "SaleCount", x.get("SaleCount"));
	}

	static Map<String, Object> productDetail(String id) {
		Map<String, Object> x = product(id);
		if (x == null)
			throw new Err(108, "商品不存在");
		// A product without SKUs gets one made-up SKU priced at Price, e.g. product "5" gets SKU
		// id "5_0".
		List<Object> skus = x.containsKey("SKUs") ? L(x, "SKUs")
				: List.of(map("Id", id + "_0", "SalePrice", x.get("Price"), "CostPrice", x.get("Price"), "Stock", x.get("Stock")));
		// Min and max SKU sale prices; with the made-up SKU both equal Price.
		DoubleSummaryStatistics prices = skus.stream().mapToDouble(s -> d(M(s).get("SalePrice"))).summaryStatistics();
		// The first fight-group activity for this product, or 0 when there is none.
		Object group = L(db, "FightGroups").stream().map(ShopServer::M).filter(a -> a.get("ProductId").equals(id)).map(a -> a.get("ActivityId"))
				.findFirst().orElse(0);
		return map("Id", id, "Name", x.get("Name"), "Desc", x.get("Desc"), "SaleCount", x.get("SaleCount"), "ShowSaleCounts", x.get("SaleCount"),
				"Stock", "" + skus.stream().mapToInt(s -> i(M(s).get("Stock"))).sum(), "Price", x.get("Price"), "MarketPrice", x.get("MarketPrice"),
				"MinSalePrice", String.format("%.2f", prices.getMin()), "MaxSalePrice", String.format("%.2f", prices.getMax()),
				"DefaultSKUId", M(skus.get(0)).get("Id"), "Images", x.get("Images"), "Standards", x.getOrDefault("Standards", List.of()),
				"SKUs", skus, "ReviewCount", "0", "ConsultationCount", "0", "IsUnSale", false, "FightGroupActivityId", group, "Freight", 0.0);
	}

	/** A CategoryVo; its children go into subCategories as a JSON array in a string ("" for none). */
	static Object categoryVo(Object o) {
		Map<String, Object> c = M(o);
		List<Object> kids = (List<Object>) c.getOrDefault("children", List.of());
		return map("Cid", c.get("Cid"), "Name", c.get("Name"), "Desc", c.getOrDefault("Desc", ""), "Picture", c.get("Picture"),
				"bigImageUrl", c.getOrDefault("bigImageUrl", ""), "HasChildren", !kids.isEmpty(),
				"subCategories", kids.isEmpty() ? "" : json(kids.stream().map(ShopServer::categoryVo).toList()));
	}

	/**
	 * Depth-first; in is true once an ancestor matched, so the match and every category under it
	 * are added. For A containing B containing C, cid "B" adds B and C.
	 */
	static void descendants(List<Object> cats, String cid, boolean in, Set<Object> out) {
		for (Object o : cats) {
			boolean hit = in || M(o).get("Cid").equals(cid);
			if (hit)
				out.add(M(o).get("Cid"));
			descendants((List<Object>) M(o).getOrDefault("children", List.of()), cid, hit, out);
		}
	}

	static List<Map<String, Object>> myGroups(Map<String, Object> u) {
		// Groups in which any member's UserId equals this member's UID.
		return L(db, "Groups").stream().map(ShopServer::M)
				.filter(g -> L(g, "Members").stream().anyMatch(m -> M(m).get("UserId").equals(u.get("UID")))).toList();
	}

	/** A MyGroupDetailVo: the group, its activity, product and members (the first is the master). */
	static Map<String, Object> myGroup(Map<String, Object> g, Map<String, Object> u) {
		Map<String, Object> a = L(db, "FightGroups").stream().map(ShopServer::M).filter(x -> x.get("ActivityId").equals(g.get("ActivityId")))
				.findFirst().get(), pr = product(a.get("ProductId"));
		List<Object> ms = L(g, "Members");
		Map<String, Object> mine = ms.stream().map(ShopServer::M).filter(m -> m.get("UserId").equals(u.get("UID"))).findFirst().get();
		String status = g.get("Status").toString(), text = status.equals("0") ? "组团中" : status.equals("1") ? "拼团成功" : "拼团失败";
		// For an open group, whole hours until EndTime, floored at 0; e.g. 5h30m left gives 5, and
		// a past EndTime gives 0.
		long remain = status.equals("0") ? Math.max(0, Duration.between(LocalDateTime.now(), LocalDateTime.parse(a.get("EndTime").toString(), TIME)).toHours()) : 0;
		List<Object> members = ms.stream().map(m -> {
			Map<String, Object> who = byUid(M(m).get("UserId").toString());
			return (Object) map("UserId", who.get("UID"), "NickName", who.get("RealName"), "HeadImage", who.get("Picture"),
					"IsMaster", "" + (m == ms.get(0)));
		}).toList();
		return map("GroupId", g.get("GroupId"), "Status", status, "GroupStatus", status, "GroupStatusText", text, "StatusText", text,
				"RemainTime", remain, "IsGroupMaster", "" + (mine == ms.get(0)), "MaxJoinCount", a.get("MaxJoinCount"), "members", members,
				"ActivityId", a.get("ActivityId"), "ProductId", a.get("ProductId"), "ActivityImage", a.get("ActivityImage"),
				"ProductName", pr.get("Name"), "ProductImage", pr.get("Picture"), "SalePrice", pr.get("Price"), "FightPrice", a.get("FightPrice"),
				"CreateTime", g.get("CreateTime"), "StartTime", a.get("StartTime"), "EndTime", a.get("EndTime"), "OrderId", mine.get("OrderId"),
				"LimitedHour", a.get("LimitedHour"));
	}

	// ---- small helpers

	static Map<String, Object> ok(Object result) {
		return map("Result", result);
	}

	static Map<String, Object> page(List<Object> list, String index, String size) {
		// Pages count from 1 with a default size of 10; from is held between 0 and the list size.
		// With 25 items, page 3, size 10: from 20 and 5 items come back.
		int n = empty(size) ? 10 : Integer.parseInt(size), from = Math.min(list.size(), Math.max(0, ((empty(index) ? 1 : Integer.parseInt(index)) - 1) * n));
		// data is a view onto list, written out as is.
		List<Object> data = list.subList(from, Math.min(list.size(), from + n));
		return map("TotalCount", list.size(), "CurrentCount", data.size(), "Data", data);
	}

	static List<Object> newestFirst(List<Object> records) {
		// Copied so the stored order is left unchanged.
		List<Object> list = new ArrayList<>(records);
		Collections.reverse(list);
		return list;
	}

	/**
	 * Takes key, value pairs; keys must be Strings. LinkedHashMap keeps the given order in the
	 * JSON output.
	 */
	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int k = 0; k < kv.length; k += 2)
			m.put((String) kv[k], kv[k + 1]);
		return m;
	}

	static Map<String, Object> M(Object o) {
		return (Map<String, Object>) o;
	}

	static List<Object> L(Object o) {
		return (List<Object>) o;
	}

	static List<Object> L(Map<String, Object> m, String key) {
		// A missing key gets a new empty list stored in the map, so reading a list also adds the
		// key to that record.
		return (List<Object>) m.computeIfAbsent(key, k -> new ArrayList<>());
	}

	static double d(Object o) {
		// Accepts numbers or numeric text; null becomes "null" and fails to parse.
		return o instanceof Number n ? n.doubleValue() : Double.parseDouble(String.valueOf(o));
	}

	static int i(Object o) {
		// Null gives 0; others are cut toward zero, e.g. 2.9 gives 2 and "-1.5" gives -1.
		return o == null ? 0 : (int) d(o);
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	/**
	 * Splits on "&"; a pair without "=" or with an empty name is skipped. URLDecoder turns "+"
	 * into a space.
	 */
	static void form(String s, Map<String, String> p) {
		if (!empty(s))
			for (String kv : s.split("&")) {
				int e = kv.indexOf('=');
				if (e > 0)
					p.put(URLDecoder.decode(kv.substring(0, e), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
			}
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws java.io.IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** A PNG: the code's digits drawn as seven-segment blocks, or a plain tile when code is null. */
	static byte[] png(String code) throws java.io.IOException {
		// Bit s of each entry says whether segments[s] is filled for that digit.
		int[] digits = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
		// Each segment is an x, y, width, height rectangle within a digit's cell.
		int[][] segments = {{0, 0, 14, 3}, {11, 0, 3, 13}, {11, 11, 3, 13}, {0, 21, 14, 3}, {0, 11, 3, 13}, {0, 0, 3, 13}, {0, 10, 14, 3}};
		BufferedImage image = new BufferedImage(code == null ? 60 : 96, code == null ? 60 : 36, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xEEEEEE));
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(new Color(0x333366));
		// Digit k is drawn at x 10 + 22k, y 6, so four digits end at x 90 inside the 96-pixel
		// width.
		for (int k = 0; code != null && k < code.length(); k++)
			for (int s = 0; s < 7; s++)
				if ((digits[code.charAt(k) - '0'] >> s & 1) == 1)
					g.fillRect(10 + k * 22 + segments[s][0], 6 + segments[s][1], segments[s][2], segments[s][3]);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** Writes Map/List/String/Number/Boolean/null; addresses under /Storage/ become absolute on this server. */
	static String json(Object o) {
		StringBuilder b = new StringBuilder();
		write(b, o);
		return b.toString();
	}

	static void write(StringBuilder b, Object o) {
		if (o instanceof Map<?, ?> m) {
			b.append('{');
			for (Map.Entry<?, ?> e : m.entrySet()) {
				// A comma is added before each entry except the first, found by whether the last
				// character is the opening brace; keys go through write as strings.
				write(b.charAt(b.length() - 1) != '{' ? b.append(',') : b, e.getKey());
				write(b.append(':'), e.getValue());
			}
			b.append('}');
		} else if (o instanceof List<?> l) {
			b.append('[');
			for (Object x : l)
				write(b.charAt(b.length() - 1) != '[' ? b.append(',') : b, x);
			b.append(']');
		} else if (o instanceof String s) {
			b.append('"');
			for (char c : (s.startsWith("/Storage/") ? base + s : s).toCharArray())
				b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : "" + c);
			b.append('"');
		} else
			b.append(o);
	}

	/** A tiny JSON reader: objects become LinkedHashMaps, arrays ArrayLists, numbers Long or Double. */
	static class Json {
		final String s;
		/**
		 * Read position, shared by all nested value calls.
		 */
		int i;

		Json(String s) {
			this.s = s;
		}

		/**
		 * Reads one value starting at i after any whitespace and leaves i just past it.
		 */
		Object value() {
			space();
			char c = s.charAt(i);
			if (c == '{' || c == '[') {
				// Both are made so one loop serves objects and arrays; only the one matching c is
				// returned.
				Map<String, Object> m = new LinkedHashMap<>();
				List<Object> l = new ArrayList<>();
				i++;
				space();
				if (s.charAt(i) == (c == '{' ? '}' : ']'))
					i++;
				else
					do {
						if (c == '[')
							l.add(value());
						else {
							// The key is read as a value; the character after it is stepped over
							// without being checked.
							String k = (String) value();
							space();
							i++;
							m.put(k, value());
						}
						space();
					} while (s.charAt(i++) == ',');
				return c == '{' ? m : l;
			}
			if (c == '"') {
				StringBuilder b = new StringBuilder();
				for (i++; (c = s.charAt(i++)) != '"'; b.append(c))
					if (c == '\\') {
						c = s.charAt(i++);
						if (c == 'u') {
							// Four hex digits give the character.
							c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
							i += 4;
						} else
							c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
					}
				return b.toString();
			}
			for (String w : new String[] {"true", "false", "null"})
				if (s.startsWith(w, i)) {
					i += w.length();
					return w.equals("null") ? null : Boolean.valueOf(w);
				}
			int j = i;
			// Collects characters that may form a number; only the parse below checks them.
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
				i++;
			String n = s.substring(j, i);
			// Whole numbers become Long, others Double, e.g. "12" gives 12L while "1.5" and "1e3"
			// give Double.
			return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : Double.valueOf(n);
		}

		void space() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i)))
				i++;
		}
	}
}
