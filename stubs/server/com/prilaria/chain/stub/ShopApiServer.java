/*
 * Stands in for the shop's API server, which can't be had here.
 * Tests run the app against it as its HTTP proxy; state lives in memory,
 * seeded from stubs/server/seed.json.
 */
package com.prilaria.chain.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopApiServer {
	static final String SEED = "stubs/server/seed.json";
	static final String COMPLETE_URL = "http://shop-app.example/sp/stamp/complete";
	static final String MSG_BAD_CODE = "スタンプコードが正しくありません";
	static final String MSG_CARD_FULL = "スタンプカードは既に満了しています";
	static final String MSG_NOT_ENOUGH = "スタンプが足りません";
	static final String MSG_TICKET_UNUSABLE = "この特典は使用できません";
	static final String MSG_TICKET_UNKNOWN = "特典が見つかりません";
	static final String MSG_COUPON_USED = "このクーポンは使用済みです";
	static final String ALERT_TITLE = "スタンプカードが満了しました";

	private final HttpServer server;
	private final JSONObject data;
	private final Random random = new Random();
	private int nextTicket = 1;

	private ShopApiServer(JSONObject data) throws IOException, JSONException {
		this.data = data;
		// runtime state, kept in the same object so tests can see and edit it
		for (String k : new String[] {"users", "settings", "cards", "alerts", "used_coupons", "user_favorites"}) {
			if (!data.has(k)) data.put(k, new JSONObject());
		}
		if (!data.has("tickets")) data.put("tickets", new JSONArray());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
	}

	public static ShopApiServer start() throws IOException {
		ShopApiServer s;
		try {
			s = new ShopApiServer(new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8)));
		} catch (JSONException e) {
			throw new IOException("bad " + SEED, e);
		}
		s.server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.getPort()));
		return s;
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	public JSONObject data() { return data; }

	public int getPort() { return server.getAddress().getPort(); }

	// --- HTTP plumbing ---

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		JSONObject out;
		try {
			Map<String, String> p = new HashMap<>();
			parse(ex.getRequestURI().getRawQuery(), p);
			if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
				parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			}
			out = route(ex.getRequestURI().getPath(), p);
		} catch (Throwable t) {
			status = 500;
			out = new JSONObject();
			try {
				out.put("statusCode", "500").put("message", String.valueOf(t));
			} catch (JSONException ignored) {
			}
		}
		byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
		try {
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			ex.sendResponseHeaders(status, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		} finally {
			ex.close();
		}
	}

	private static void parse(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	// --- routes ---

	private synchronized JSONObject route(String path, Map<String, String> p) throws JSONException {
		String uid = p.getOrDefault("uid", "");
		String msid = p.getOrDefault("msid", "");
		switch (path) {
		case "/api/shop/info": return shopInfo(msid);
		case "/api/shop/detail": return shopDetail(p.getOrDefault("sid", ""));
		case "/api/shop/list": return shopList(p.getOrDefault("state", ""));
		case "/api/favorite/list": return favoriteList(uid);
		case "/api/ticker": return ticker();
		case "/api/user/regist": return userRegist(uid);
		case "/api/user/change": return userChange(uid, p.getOrDefault("user_no", ""), p.getOrDefault("model_change_pin", ""));
		case "/api/user/check": return userCheck(msid, uid);
		case "/api/user/setting": return userSetting(uid, p.get("pf"), p.get("sf"));
		case "/api/stamp/codestamp": return codeStamp(msid, uid, p.getOrDefault("code", ""), p.get("stamp_count"));
		case "/api/stamp/stampreset": return stampReset(msid, uid);
		case "/api/stamp/ticket": return ticket(msid, uid);
		case "/api/stamp/usestamp": return useStamp(msid, uid, p.getOrDefault("complete_id", ""));
		case "/api/stamp/privilegedel": return privilegeDel(msid, uid, p.getOrDefault("complete_id", ""));
		case "/api/coupon/use": return couponUse(uid, p.getOrDefault("coupon_id", ""));
		case "/api/push/detail": return pushDetail(p.getOrDefault("pk", ""));
		default: return status("201");
		}
	}

	private JSONObject shopInfo(String msid) throws JSONException {
		JSONObject s = shop(msid);
		if (s == null) return status("201");
		JSONObject r = ok();
		for (String k : new String[] {"shop_id", "shop_name", "address", "tel", "password", "tracking_id"}) r.put(k, s.optString(k));
		r.put("lat", s.optDouble("lat", 0));
		r.put("lng", s.optDouble("lng", 0));
		return r;
	}

	private JSONObject shopDetail(String sid) throws JSONException {
		int count = 0;
		String first = "";
		JSONArray shops = shops();
		for (int i = 0; i < shops.length(); i++) {
			JSONObject s = shops.getJSONObject(i);
			String id = s.optString("shop_id");
			if (!sid.equals(s.optString("chain")) || sid.equals(id)) continue;
			if (count++ == 0) first = id;
		}
		return ok().put("count", String.valueOf(count)).put("branch_shop_id", first);
	}

	private JSONObject shopList(String state) throws JSONException {
		JSONArray items = new JSONArray();
		JSONArray shops = shops();
		for (int i = 0; i < shops.length(); i++) {
			JSONObject s = shops.getJSONObject(i);
			if (state.equals(s.optString("state"))) items.put(item(s));
		}
		return ok().put("items", items);
	}

	private JSONObject favoriteList(String uid) throws JSONException {
		JSONArray ids = data.getJSONObject("user_favorites").optJSONArray(uid);
		JSONArray items = new JSONArray();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject s = shop(ids.optString(i));
			if (s != null) items.put(item(s));
		}
		return ok().put("items", items);
	}

	private JSONObject ticker() throws JSONException {
		JSONArray items = new JSONArray();
		JSONArray t = data.optJSONArray("ticker");
		for (int i = 0; t != null && i < t.length(); i++) items.put(new JSONObject().put("text", t.optString(i)));
		return ok().put("items", items);
	}

	private JSONObject userRegist(String uid) throws JSONException {
		JSONObject users = data.getJSONObject("users");
		JSONObject u = users.optJSONObject(uid);
		if (u == null) {
			u = new JSONObject().put("user_no", newUserNo()).put("model_change_pin", newPin());
			users.put(uid, u);
		}
		return ok().put("user_no", u.getString("user_no")).put("model_change_pin", u.getString("model_change_pin"));
	}

	private JSONObject userChange(String uid, String userNo, String pin) throws JSONException {
		JSONObject users = data.getJSONObject("users");
		JSONArray uids = users.names();
		for (int i = 0; uids != null && i < uids.length(); i++) {
			String old = uids.getString(i);
			JSONObject u = users.getJSONObject(old);
			if (!userNo.equals(u.optString("user_no"))) continue;
			if (!pin.equals(u.optString("model_change_pin"))) return status("201");
			String next;
			while ((next = newPin()).equals(pin)) { }
			users.remove(old);
			u.put("model_change_pin", next);
			users.put(uid, u);
			return ok().put("user_no", userNo).put("model_change_pin", u.getString("model_change_pin"));
		}
		return status("201");
	}

	private JSONObject userCheck(String msid, String uid) throws JSONException {
		JSONObject r = ok();
		// the alert is shown once per completed card
		if (data.getJSONObject("alerts").remove(key(msid, uid)) != null) r.put("alert_title", ALERT_TITLE);
		return r;
	}

	private JSONObject userSetting(String uid, String pf, String sf) throws JSONException {
		JSONObject s = data.getJSONObject("settings").optJSONObject(uid);
		if (s == null) data.getJSONObject("settings").put(uid, s = new JSONObject());
		if (pf != null) s.put("pf", pf);
		if (sf != null) s.put("sf", sf);
		return ok();
	}

	private JSONObject codeStamp(String msid, String uid, String code, String countParam) throws JSONException {
		JSONObject s = shop(msid);
		if (s == null) return status("201");
		if (!code.equals(s.optString("stamp_code"))) return error(MSG_BAD_CODE);
		int size = s.optInt("card_size", 10);
		JSONObject cards = data.getJSONObject("cards");
		int count = cards.optInt(key(msid, uid), 0);
		if (count >= size) return error(MSG_CARD_FULL);
		int add = 1;
		try {
			if (countParam != null && !countParam.isEmpty()) add = Math.max(1, Integer.parseInt(countParam.trim()));
		} catch (NumberFormatException ignored) {
		}
		count = Math.min(size, count + add);
		cards.put(key(msid, uid), count);
		JSONObject r = ok().put("stamp", String.valueOf(count));
		if (count >= size) {
			data.getJSONObject("alerts").put(key(msid, uid), true);
			r.put("stamp_url", COMPLETE_URL + "?sid=" + msid + "&uid=" + uid);
		}
		return r;
	}

	private JSONObject stampReset(String msid, String uid) throws JSONException {
		data.getJSONObject("cards").put(key(msid, uid), 0);
		return ok();
	}

	private JSONObject ticket(String msid, String uid) throws JSONException {
		JSONObject s = shop(msid);
		if (s == null) return status("201");
		JSONObject cards = data.getJSONObject("cards");
		if (cards.optInt(key(msid, uid), 0) < s.optInt("card_size", 10)) return error(MSG_NOT_ENOUGH);
		String id = String.valueOf(nextTicket++);
		data.getJSONArray("tickets").put(new JSONObject().put("complete_id", id).put("shop_id", msid).put("uid", uid).put("used", false));
		cards.put(key(msid, uid), 0);
		return ok().put("complete_id", id);
	}

	private JSONObject useStamp(String msid, String uid, String completeId) throws JSONException {
		int i = findTicket(msid, uid, completeId);
		JSONObject t = i < 0 ? null : data.getJSONArray("tickets").getJSONObject(i);
		if (t == null || t.optBoolean("used")) return error(MSG_TICKET_UNUSABLE);
		t.put("used", true);
		return ok();
	}

	private JSONObject privilegeDel(String msid, String uid, String completeId) throws JSONException {
		int i = findTicket(msid, uid, completeId);
		if (i < 0) return error(MSG_TICKET_UNKNOWN);
		data.getJSONArray("tickets").remove(i);
		return ok();
	}

	private JSONObject couponUse(String uid, String couponId) throws JSONException {
		if (!contains(data.optJSONArray("coupons"), couponId)) return status("201");
		JSONObject used = data.getJSONObject("used_coupons");
		JSONArray mine = used.optJSONArray(uid);
		if (mine == null) used.put(uid, mine = new JSONArray());
		if (contains(mine, couponId)) return error(MSG_COUPON_USED);
		mine.put(couponId);
		return ok();
	}

	private JSONObject pushDetail(String pk) throws JSONException {
		JSONArray pushes = data.optJSONArray("pushes");
		for (int i = 0; pushes != null && i < pushes.length(); i++) {
			JSONObject p = pushes.getJSONObject(i);
			if (pk.equals(p.optString("push_key"))) return ok().put("push_id", p.optString("push_id")).put("shop_id", p.optString("shop_id"));
		}
		return status("201");
	}

	// --- helpers ---

	private JSONArray shops() {
		JSONArray a = data.optJSONArray("shops");
		return a == null ? new JSONArray() : a;
	}

	private JSONObject shop(String id) {
		JSONArray shops = shops();
		for (int i = 0; i < shops.length(); i++) {
			JSONObject s = shops.optJSONObject(i);
			if (s != null && id.equals(s.optString("shop_id"))) return s;
		}
		return null;
	}

	private static JSONObject item(JSONObject s) throws JSONException {
		return new JSONObject().put("shop_id", s.optString("shop_id")).put("shop_name", s.optString("shop_name")).put("state", s.optString("state"));
	}

	private int findTicket(String msid, String uid, String completeId) throws JSONException {
		JSONArray t = data.getJSONArray("tickets");
		for (int i = 0; i < t.length(); i++) {
			JSONObject o = t.getJSONObject(i);
			if (completeId.equals(o.optString("complete_id")) && msid.equals(o.optString("shop_id")) && uid.equals(o.optString("uid"))) return i;
		}
		return -1;
	}

	// 8 digits, not yet given to any user
	private String newUserNo() throws JSONException {
		JSONObject users = data.getJSONObject("users");
		JSONArray uids = users.names();
		while (true) {
			String no = String.valueOf(10000000 + random.nextInt(90000000));
			boolean taken = false;
			for (int i = 0; uids != null && i < uids.length(); i++) {
				taken |= no.equals(users.getJSONObject(uids.getString(i)).optString("user_no"));
			}
			if (!taken) return no;
		}
	}

	private String newPin() { return String.format("%04d", random.nextInt(10000)); }

	private static boolean contains(JSONArray a, String v) {
		for (int i = 0; a != null && i < a.length(); i++) if (v.equals(a.optString(i))) return true;
		return false;
	}

	private static String key(String msid, String uid) { return msid + "/" + uid; }

	private static JSONObject status(String code) throws JSONException { return new JSONObject().put("statusCode", code); }

	private static JSONObject ok() throws JSONException { return status("000"); }

	private static JSONObject error(String message) throws JSONException { return status("801").put("message", message); }
}
