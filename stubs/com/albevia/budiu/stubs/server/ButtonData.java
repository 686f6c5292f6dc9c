// Stands in for the app's backend (http://bluetooth.example/button/): the in-memory accounts, tags, messages and health data behind ButtonServer.
package com.albevia.budiu.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

/**
 * The state of the backend and one method per API key. Every call runs under the object's lock.
 * MACs are kept in the 12-character wire form the app sends ("FFEEDDCCBBAA").
 */
public class ButtonData {

	/** A refused call: the server answers error_code = code and error_msg = message. */
	public static class ApiError extends Exception {
		public final int code;

		public ApiError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	public static final String MSG_HAS_BINDED = "该设备已被绑定，请联系管理员";

	static class Account {
		String uid;
		String phone;
		String pwdMd5;
		String gender = "1";
		String jifen = "0";
		long createTime;
		long updateTime;
		boolean online;
		String registrationId;
	}

	static class Bind {
		String uid;
		String role = "";
		String roleIcon = "";
		String gender = "1";
		long bindTime;
		boolean admin;
		boolean safe;
	}

	static class Tag {
		String mac;
		String nickname = "";
		String icon = "";
		String babyGender = "1";
		String birthday = "";
		String height = "";
		String weight = "";
		String bluetooth = "button";
		String sosId = "0";
		long firstBindTime;
		// bound users in bind order
		List<Bind> binds = new ArrayList<Bind>();
		// invitation codes verified and not yet used by a bind
		int invitesVerified;
	}

	static class Msg {
		long id;
		String mac;
		String type;
		String title;
		String content;
		long ctime;
		String icon;
		String point;
		Set<String> deletedBy = new HashSet<String>();
	}

	static class Track {
		String uid;
		String lng;
		String lat;
		String r;
		long ctime;
		String address = "";
	}

	private final SecureRandom random = new SecureRandom();
	private long nextUid = 10001;
	private long nextMsgId = 1;
	private long nextSosId = 1;

	private final Map<String, Account> accountsByPhone = new HashMap<String, Account>();
	private final Map<String, Account> accountsByUid = new HashMap<String, Account>();
	private final Map<String, String> vercodes = new HashMap<String, String>();
	private final Map<String, Tag> tags = new HashMap<String, Tag>();
	private final Map<String, String> inviteCodes = new HashMap<String, String>(); // code -> mac
	private final List<Msg> msgs = new ArrayList<Msg>();
	private final Map<String, Long> lastRead = new HashMap<String, Long>(); // uid|mac|type -> msg id
	private final Map<String, List<Track>> tracks = new HashMap<String, List<Track>>();
	private final Map<String, TreeMap<String, Integer>> steps = new HashMap<String, TreeMap<String, Integer>>();
	private final Map<String, String> safeTimes = new HashMap<String, String>();
	private final List<String[]> feedback = new ArrayList<String[]>();
	private final List<String[]> reports = new ArrayList<String[]>();

	String publishedVersion = "1.1.1";
	String publishedUrl = "";
	boolean publishedCoerce = false;
	String defaultSafeTime = "08:00-20:00";

	// ---------------------------------------------------------------- helpers

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String req(Map<String, String> p, String key) throws ApiError {
		String v = p.get(key);
		if (v == null || v.length() == 0) {
			throw new ApiError(1001, "缺少参数" + key);
		}
		return v;
	}

	private static String opt(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}

	private static String mac(Map<String, String> p) throws ApiError {
		String m = req(p, "mac").toUpperCase(Locale.US);
		if (!m.matches("[0-9A-F]{12}")) {
			throw new ApiError(1002, "设备编号错误");
		}
		return m;
	}

	private String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	private Account user(Map<String, String> p) throws ApiError {
		Account a = accountsByUid.get(req(p, "uid"));
		if (a == null) {
			throw new ApiError(1003, "用户不存在");
		}
		return a;
	}

	private Account accountByPhone(String phone) throws ApiError {
		Account a = accountsByPhone.get(phone);
		if (a == null) {
			throw new ApiError(1004, "手机号未注册");
		}
		return a;
	}

	private static Bind bindOf(Tag t, String uid) {
		if (t != null) {
			for (Bind b : t.binds) {
				if (b.uid.equals(uid)) {
					return b;
				}
			}
		}
		return null;
	}

	/** The tag the user is bound to, or an error. */
	private Tag boundTag(Account a, String mac) throws ApiError {
		Tag t = tags.get(mac);
		if (bindOf(t, a.uid) == null) {
			throw new ApiError(1005, "未绑定该设备");
		}
		return t;
	}

	private void checkCode(String phone, String code) throws ApiError {
		String issued = vercodes.get(phone);
		if (issued == null || !issued.equals(code)) {
			throw new ApiError(1006, "验证码错误");
		}
	}

	private JsonObject babyInfo(Tag t, Bind b, Account a) {
		JsonObject o = new JsonObject();
		o.addProperty("uid", a.uid);
		o.addProperty("mac", t.mac);
		o.addProperty("baby_nickname", t.nickname);
		o.addProperty("baby_icon", t.icon);
		o.addProperty("baby_gender", t.babyGender);
		o.addProperty("baby_birthday", t.birthday);
		o.addProperty("baby_height", t.height);
		o.addProperty("baby_weight", t.weight);
		o.addProperty("bind_time", String.valueOf(b.bindTime));
		o.addProperty("role", b.role);
		o.addProperty("role_icon", b.roleIcon);
		o.addProperty("phone", a.phone);
		o.addProperty("bluetooth", t.bluetooth);
		o.addProperty("gsm", "");
		o.addProperty("num", String.valueOf(t.binds.size()));
		o.addProperty("admin", b.admin ? "1" : "0");
		o.addProperty("sos_id", t.sosId);
		o.addProperty("safe", b.safe ? "1" : "0");
		return o;
	}

	private JsonArray babyList(Account a) {
		JsonArray arr = new JsonArray();
		for (Tag t : tags.values()) {
			Bind b = bindOf(t, a.uid);
			if (b != null) {
				arr.add(babyInfo(t, b, a));
			}
		}
		return arr;
	}

	private JsonObject userInfo(Account a) {
		JsonObject o = new JsonObject();
		o.addProperty("uid", a.uid);
		o.addProperty("jifen", a.jifen);
		o.addProperty("gender", a.gender);
		o.add("babylist", babyList(a));
		return o;
	}

	private Msg addMsg(String mac, String type, String title, String content, long ctime, String icon, String point) {
		Msg m = new Msg();
		m.id = nextMsgId++;
		m.mac = mac;
		m.type = type;
		m.title = title;
		m.content = content;
		m.ctime = ctime;
		m.icon = icon;
		m.point = point;
		msgs.add(m);
		return m;
	}

	private void addTrack(String mac, String uid, String lng, String lat, String r, long ctime, String address) {
		if (lng.length() == 0 || lat.length() == 0) {
			return;
		}
		Track tr = new Track();
		tr.uid = uid;
		tr.lng = lng;
		tr.lat = lat;
		tr.r = r;
		tr.ctime = ctime;
		tr.address = address;
		List<Track> list = tracks.get(mac);
		if (list == null) {
			list = new ArrayList<Track>();
			tracks.put(mac, list);
		}
		list.add(tr);
	}

	private static String unzipBase64(String data) throws ApiError {
		try {
			byte[] raw = Base64.getMimeDecoder().decode(data);
			InputStream in = new GZIPInputStream(new ByteArrayInputStream(raw));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new ApiError(1007, "数据格式错误");
		}
	}

	private static long parseLong(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	// ---------------------------------------------------------------- read by the start and tests

	public synchronized String lastCode(String phone) {
		return vercodes.get(phone);
	}

	public synchronized String lastInviteCode(String mac) {
		String found = null;
		for (Map.Entry<String, String> e : inviteCodes.entrySet()) {
			if (e.getValue().equalsIgnoreCase(mac)) {
				found = e.getKey();
			}
		}
		return found;
	}

	/** Feedback received, each {uid, type, class, text}. */
	public synchronized List<String[]> feedback() {
		return new ArrayList<String[]>(feedback);
	}

	/** Reports received, each {uid, msg}. */
	public synchronized List<String[]> reports() {
		return new ArrayList<String[]>(reports);
	}

	/** The push registration id bind_jpush stored for an account, or null. */
	public synchronized String registrationId(String phone) {
		Account a = accountsByPhone.get(phone);
		return a == null ? null : a.registrationId;
	}

	/** Whether an account is logged in (user_login since its last user_logout). */
	public synchronized boolean online(String phone) {
		Account a = accountsByPhone.get(phone);
		return a != null && a.online;
	}

	// ---------------------------------------------------------------- the API

	/** Runs one API key; returns the "data" of a success or throws the error. */
	public synchronized JsonElement call(String api, Map<String, String> p) throws ApiError {
		switch (api) {
		case "user_exists": {
			return new JsonPrimitive(accountsByPhone.containsKey(req(p, "pid")) ? 1 : 0);
		}
		case "get_vercode": {
			String pid = req(p, "pid");
			if (!pid.matches("1\\d{10}")) {
				throw new ApiError(1008, "手机号格式错误");
			}
			vercodes.put(pid, digits(6));
			return new JsonPrimitive("");
		}
		case "code_exit": {
			checkCode(req(p, "pid"), req(p, "code"));
			return new JsonPrimitive("1");
		}
		case "user_register": {
			String pid = req(p, "pid");
			if (accountsByPhone.containsKey(pid)) {
				throw new ApiError(1009, "手机号已注册");
			}
			checkCode(pid, req(p, "vercode"));
			vercodes.remove(pid);
			Account a = new Account();
			a.uid = String.valueOf(nextUid++);
			a.phone = pid;
			a.pwdMd5 = md5(req(p, "pwd"));
			a.createTime = a.updateTime = now();
			a.online = true;
			accountsByPhone.put(pid, a);
			accountsByUid.put(a.uid, a);
			return userInfo(a);
		}
		case "user_login": {
			Account a = accountByPhone(req(p, "pid"));
			if (!a.pwdMd5.equalsIgnoreCase(req(p, "pwd"))) {
				throw new ApiError(1010, "密码错误");
			}
			a.online = true;
			return userInfo(a);
		}
		case "user_edit": {
			String pid = req(p, "pid");
			Account a = accountByPhone(pid);
			checkCode(pid, req(p, "vercode"));
			vercodes.remove(pid);
			a.pwdMd5 = md5(req(p, "pwd"));
			a.updateTime = now();
			return new JsonPrimitive("1");
		}
		case "user_logout": {
			user(p).online = false;
			return new JsonPrimitive("1");
		}
		case "version": {
			JsonObject o = new JsonObject();
			o.addProperty("version", publishedVersion);
			o.addProperty("url", publishedUrl);
			o.addProperty("coerce", publishedCoerce ? "1" : "0");
			return o;
		}
		case "button_exists": {
			user(p);
			String m = opt(p, "mac").toUpperCase(Locale.US);
			return new JsonPrimitive(m.matches("[0-9A-F]{12}") ? "1" : "0");
		}
		case "bind_button": {
			Account a = user(p);
			String m = mac(p);
			Tag t = tags.get(m);
			if (t != null && !t.binds.isEmpty()) {
				// a second user needs an invitation code verified for this tag
				if (bindOf(t, a.uid) != null || t.invitesVerified <= 0) {
					throw new ApiError(1011, MSG_HAS_BINDED);
				}
				t.invitesVerified--;
			}
			long time = now();
			if (t == null || t.binds.isEmpty()) {
				t = new Tag();
				t.mac = m;
				t.firstBindTime = time;
				t.icon = opt(p, "icon");
				t.nickname = opt(p, "nickname");
				t.bluetooth = p.containsKey("bluetooth") ? opt(p, "bluetooth") : "button";
				tags.put(m, t);
			}
			Bind b = new Bind();
			b.uid = a.uid;
			b.role = opt(p, "role");
			b.roleIcon = opt(p, "role_icon");
			b.gender = opt(p, "gender");
			b.bindTime = time;
			b.admin = t.binds.isEmpty();
			t.binds.add(b);
			if (!b.admin) {
				addMsg(m, "1", "家人绑定", b.role + a.phone + "绑定了" + t.nickname, time, "sys", "");
			}
			addTrack(m, a.uid, opt(p, "lng"), opt(p, "lat"), "0", time, "");
			JsonObject o = new JsonObject();
			o.addProperty("ret", "1");
			return o;
		}
		case "unbind_button": {
			Account a = user(p);
			Tag t = boundTag(a, mac(p));
			Bind b = bindOf(t, a.uid);
			t.binds.remove(b);
			if (t.binds.isEmpty()) {
				tags.remove(t.mac);
				tracks.remove(t.mac);
				steps.remove(t.mac);
				msgs.removeIf(x -> x.mac.equals(t.mac));
				inviteCodes.values().removeIf(x -> x.equals(t.mac));
			} else if (b.admin) {
				// the user bound most recently takes over
				Bind next = t.binds.get(0);
				for (Bind x : t.binds) {
					if (x.bindTime >= next.bindTime) {
						next = x;
					}
				}
				next.admin = true;
			}
			return new JsonPrimitive("1");
		}
		case "get_bind_list": {
			JsonObject o = new JsonObject();
			o.add("babylist", babyList(user(p)));
			return o;
		}
		case "set_button_info": {
			Account a = user(p);
			Tag t = boundTag(a, mac(p));
			Bind b = bindOf(t, a.uid);
			t.nickname = opt(p, "name");
			t.icon = opt(p, "baby_icon");
			t.birthday = opt(p, "birthday");
			t.height = opt(p, "height");
			t.weight = opt(p, "weight");
			b.role = opt(p, "role");
			b.roleIcon = opt(p, "role_icon");
			b.gender = opt(p, "gender");
			return new JsonPrimitive("1");
		}
		case "get_kin": {
			Account a = user(p);
			Tag t = boundTag(a, mac(p));
			JsonArray arr = new JsonArray();
			for (Bind b : t.binds) {
				Account u = accountsByUid.get(b.uid);
				JsonObject o = new JsonObject();
				o.addProperty("id", b.uid);
				o.addProperty("uid", b.uid);
				o.addProperty("mac", t.mac);
				o.addProperty("baby_nickname", t.nickname);
				o.addProperty("baby_icon", t.icon);
				o.addProperty("gender", b.gender);
				o.addProperty("bind_time", String.valueOf(b.bindTime));
				o.addProperty("role", b.role);
				o.addProperty("phone", u.phone);
				o.addProperty("status", b.admin ? "1" : "0");
				o.addProperty("create_time", String.valueOf(u.createTime));
				o.addProperty("update_time", String.valueOf(u.updateTime));
				o.addProperty("hicon", b.roleIcon);
				arr.add(o);
			}
			JsonObject o = new JsonObject();
			o.add("user", arr);
			return o;
		}
		case "rm_bind": {
			Account a = user(p);
			Tag t = boundTag(a, mac(p));
			if (!bindOf(t, a.uid).admin) {
				throw new ApiError(1012, "只有管理员可以解除其他家人的绑定");
			}
			Bind other = bindOf(t, req(p, "ruid"));
			if (other == null || other.uid.equals(a.uid)) {
				throw new ApiError(1013, "该家人未绑定此设备");
			}
			t.binds.remove(other);
			return new JsonPrimitive("1");
		}
		case "report_user": {
			reports.add(new String[] { user(p).uid, opt(p, "msg") });
			return new JsonPrimitive("1");
		}
		case "insert_track": {
			String m = mac(p);
			addTrack(m, "", opt(p, "lng"), opt(p, "lat"), "0", now(), "");
			return new JsonPrimitive("1");
		}
		case "get_track": {
			Account a = user(p);
			Tag t = boundTag(a, mac(p));
			List<Track> list = tracks.get(t.mac);
			if (list == null || list.isEmpty()) {
				throw new ApiError(1014, "暂无位置信息");
			}
			Track last = list.get(0);
			for (Track x : list) {
				if (x.ctime >= last.ctime) {
					last = x;
				}
			}
			Bind who = bindOf(t, last.uid);
			JsonObject o = new JsonObject();
			o.addProperty("uid", last.uid);
			o.addProperty("lnglat", last.lng + "," + last.lat);
			o.addProperty("r", last.r);
			o.addProperty("role", who != null ? who.role : "");
			o.addProperty("baby_nickname", t.nickname);
			o.addProperty("ctime", String.valueOf(last.ctime));
			o.addProperty("address", last.address);
			return o;
		}
		case "get_unread_num": {
			Account a = user(p);
			Tag t = boundTag(a, mac(p));
			int num = 0;
			for (Msg x : msgs) {
				Long read = lastRead.get(a.uid + "|" + t.mac + "|" + x.type);
				if (x.mac.equals(t.mac) && !x.deletedBy.contains(a.uid) && x.id > (read == null ? 0 : read)) {
					num++;
				}
			}
			JsonObject o = new JsonObject();
			o.addProperty("num", String.valueOf(num));
			return o;
		}
		case "get_msg": {
			Account a = user(p);
			Tag t = boundTag(a, mac(p));
			String type = req(p, "type");
			long start = parseLong(opt(p, "start"), 0);
			long size = parseLong(opt(p, "end"), 20);
			JsonArray arr = new JsonArray();
			long newest = 0;
			// newest first; a page goes on below the last msg_id of the page before
			for (int i = msgs.size() - 1; i >= 0 && arr.size() < size; i--) {
				Msg x = msgs.get(i);
				if (!x.mac.equals(t.mac) || !x.type.equals(type) || x.deletedBy.contains(a.uid)
						|| (start > 0 && x.id >= start)) {
					continue;
				}
				newest = Math.max(newest, x.id);
				JsonObject o = new JsonObject();
				o.addProperty("msg_id", String.valueOf(x.id));
				o.addProperty("phone", a.phone);
				o.addProperty("mac", x.mac);
				o.addProperty("title", x.title);
				o.addProperty("content", x.content);
				o.addProperty("create_time", String.valueOf(x.ctime));
				o.addProperty("states", "1");
				o.addProperty("icon", x.icon);
				o.addProperty("point", x.point);
				arr.add(o);
			}
			String key = a.uid + "|" + t.mac + "|" + type;
			if (start == 0 && newest > 0) {
				lastRead.put(key, newest);
			}
			return arr;
		}
		case "del_msg": {
			Account a = accountByPhone(req(p, "pid"));
			Tag t = boundTag(a, mac(p));
			long id = parseLong(req(p, "msgid"), -1);
			for (Msg x : msgs) {
				if (x.id == id && x.mac.equals(t.mac)) {
					x.deletedBy.add(a.uid);
					return new JsonPrimitive("1");
				}
			}
			throw new ApiError(1015, "消息不存在");
		}
		case "insert_msg": {
			Account a = user(p);
			Tag t = boundTag(a, mac(p));
			String title = opt(p, "title");
			long ctime = parseLong(opt(p, "ctime"), now());
			String lng = opt(p, "lng"), lat = opt(p, "lat");
			String icon = title.contains("断开") ? "cut" : "conn";
			String role = bindOf(t, a.uid).role;
			String point = lng.length() > 0 && lat.length() > 0 ? lng + "," + lat : "";
			addMsg(t.mac, "2", title, role + "在" + opt(p, "content"), ctime, icon, point);
			addTrack(t.mac, a.uid, lng, lat, opt(p, "r"), ctime, opt(p, "content"));
			return new JsonPrimitive("1");
		}
		case "activate_sos": {
			Account a = user(p);
			Tag t = boundTag(a, mac(p));
			t.sosId = String.valueOf(nextSosId++);
			addMsg(t.mac, "1", "SOS", t.nickname + "发出了SOS求救", now(), "sys", "");
			JsonObject o = new JsonObject();
			o.addProperty("sos_id", t.sosId);
			return o;
		}
		case "close_sos": {
			Account a = user(p);
			Tag t = boundTag(a, mac(p));
			if (!t.sosId.equals(req(p, "sos_id"))) {
				throw new ApiError(1016, "SOS已关闭");
			}
			t.sosId = "0";
			return new JsonPrimitive("1");
		}
		case "activate_safe":
		case "close_safe": {
			Account a = user(p);
			Tag t = boundTag(a, mac(p));
			bindOf(t, a.uid).safe = "activate_safe".equals(api);
			return new JsonPrimitive("1");
		}
		case "bind_jpush": {
			user(p).registrationId = opt(p, "registration_id");
			return new JsonPrimitive("1");
		}
		case "bind_invite": {
			Account a = user(p);
			Tag t = boundTag(a, mac(p));
			String code;
			do {
				code = digits(4);
			} while (inviteCodes.containsKey(code));
			inviteCodes.put(code, t.mac);
			return new JsonPrimitive(code);
		}
		case "verify_invite": {
			String m = inviteCodes.remove(req(p, "vcode"));
			Tag t = m == null ? null : tags.get(m);
			if (t == null) {
				throw new ApiError(1017, "邀请码错误");
			}
			t.invitesVerified++;
			return new JsonPrimitive(t.mac);
		}
		case "set_feedback": {
			feedback.add(new String[] { user(p).uid, opt(p, "type"), opt(p, "class"), opt(p, "text") });
			return new JsonPrimitive("1");
		}
		case "insert_health_data": {
			Account a = user(p);
			Tag t = boundTag(a, mac(p));
			JsonObject hours = JsonParser.parseString(unzipBase64(req(p, "data"))).getAsJsonObject();
			TreeMap<String, Integer> s = steps.get(t.mac);
			if (s == null) {
				s = new TreeMap<String, Integer>();
				steps.put(t.mac, s);
			}
			for (Map.Entry<String, JsonElement> e : hours.entrySet()) {
				if (e.getKey().matches("\\d{10}")) {
					s.put(e.getKey(), e.getValue().getAsInt());
				}
			}
			return new JsonPrimitive("1");
		}
		case "get_health_data_by_date": {
			Account a = user(p);
			Tag t = boundTag(a, mac(p));
			String date = req(p, "date");
			return healthInfo(a, t, date);
		}
		case "bat_insert_track": {
			JsonObject root = JsonParser.parseString(unzipBase64(req(p, "data"))).getAsJsonObject();
			String uid = root.has("uid") ? root.get("uid").getAsString() : "";
			for (JsonElement el : root.getAsJsonArray("track")) {
				JsonObject tr = el.getAsJsonObject();
				String m = tr.get("mac").getAsString().toUpperCase(Locale.US);
				for (JsonElement pe : tr.getAsJsonArray("lnglat")) {
					JsonObject pt = pe.getAsJsonObject();
					addTrack(m, uid, pt.get("lng").getAsString(), pt.get("lat").getAsString(),
							pt.has("radius") ? pt.get("radius").getAsString() : "0",
							pt.has("ctime") ? pt.get("ctime").getAsLong() : now(), "");
				}
			}
			return new JsonPrimitive("1");
		}
		case "get_server_time": {
			JsonObject o = new JsonObject();
			o.addProperty("sync_time", now());
			return o;
		}
		case "safe_time": {
			String t = safeTimes.get(req(p, "imei"));
			return new JsonPrimitive(t != null ? t : defaultSafeTime);
		}
		default:
			throw new ApiError(404, "接口不存在");
		}
	}

	private JsonObject healthInfo(Account a, Tag t, String date) {
		TreeMap<String, Integer> s = steps.get(t.mac);
		if (s == null) {
			s = new TreeMap<String, Integer>();
		}
		// the first record: the tag's first bind, or an earlier hour the chip reported
		String first = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(t.firstBindTime * 1000));
		for (Map.Entry<String, Integer> e : s.entrySet()) {
			if (e.getValue() > 0) {
				int hour = Integer.parseInt(e.getKey().substring(8, 10)) - 1;
				String key = e.getKey().substring(0, 8) + String.format(Locale.US, "%02d", Math.max(hour, 0)) + "0000";
				if (key.compareTo(first) < 0) {
					first = key;
				}
				break;
			}
		}
		Map<String, Integer> day = new LinkedHashMap<String, Integer>();
		int all = 0, active = 0, peak = 0;
		String peakHour = "";
		for (int h = 1; h <= 24; h++) {
			String hh = String.format(Locale.US, "%02d", h);
			Integer v = s.get(date + hh);
			if (v != null) {
				day.put(hh, v);
				all += v;
				if (v > 0) {
					active++;
				}
				if (v > peak) {
					peak = v;
					peakHour = String.format(Locale.US, "%02d:00", h - 1);
				}
			}
		}
		int yesterday = 0;
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
			String prev = f.format(new Date(f.parse(date).getTime() - 86400000L));
			for (int h = 1; h <= 24; h++) {
				Integer v = s.get(prev + String.format(Locale.US, "%02d", h));
				yesterday += v == null ? 0 : v;
			}
		} catch (Exception e) {
		}
		JsonObject o = new JsonObject();
		o.addProperty("uid", a.uid);
		o.addProperty("mac", t.mac);
		o.addProperty("all_steps", String.valueOf(all));
		o.addProperty("firstdate", first);
		o.addProperty("date", date);
		o.addProperty("title1", peakHour.length() > 0 ? "最活跃时段 " + peakHour : "今天还没有运动");
		o.addProperty("title2", all >= yesterday ? "比前一天多走" + (all - yesterday) + "步" : "比前一天少走" + (yesterday - all) + "步");
		// a child's step of about 0.4 m, 0.03 kcal, 2 steps a second while moving
		o.addProperty("exaust", String.format(Locale.US, "%.1f", all * 0.03));
		o.addProperty("exe_duration", String.valueOf(all / 120));
		o.addProperty("distance", String.format(Locale.US, "%.2f", all * 0.4 / 1000));
		o.addProperty("rest_duration", String.valueOf(day.size() - active));
		JsonArray arr = new JsonArray();
		for (Map.Entry<String, Integer> e : day.entrySet()) {
			JsonObject st = new JsonObject();
			st.addProperty("title", e.getKey());
			st.addProperty("content", String.valueOf(e.getValue()));
			arr.add(st);
		}
		o.add("step_data", arr);
		return o;
	}
}
