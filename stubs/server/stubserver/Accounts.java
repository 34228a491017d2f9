/*
 * Stand-in backend server (part of the stand-in for the app's backend service): accounts,
 * sessions and profiles, plus the small records (push registration ids, count log, pressure
 * observations, launch message).
 *
 * Refusal reasons (status.reason), as the app's screens map them:
 *   login     998 login id is no e-mail address, 930 password shorter than 6,
 *             900 no such login id (type fb: no account for the token, the app then signs up),
 *             910 wrong password, 999 unknown type or no token
 *   signup    998 login id is no e-mail address, 930 no name, 900 password shorter than 6,
 *             910 login id (or Facebook user) already registered, 999 unknown type or no token
 *   reset     998 login id is no e-mail address, 997 no such login id
 *   loginid   997 unknown akey, 995 current login id is not this account's,
 *             998 new login id is no e-mail address, 996 new login id taken, 999 Facebook account
 *   password  105 unknown akey, 402 current password wrong (or a Facebook account),
 *             403 new password shorter than 6, 940 new password same as the current one,
 *             941 new password has spaces or characters outside printable ASCII
 *   profiles  997 unknown akey (the app shows its log-in popup), 930 no name, 404 unknown rid,
 *             999 a picture that is no image
 */
package stubserver;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.Http.Reply;
import stubserver.Http.Req;
import stubserver.StubState.User;

final class Accounts {

	private static final String[] DEVICE = { "locale", "tz", "network", "device", "gmail", "carrier", "os_ver",
			"app_ver" };
	private static final String[] WX_PROFILE = { "profile_hot", "profile_cold", "profile_wind", "profile_sunlight",
			"profile_humid", "profile_rain" };

	private Accounts() {
	}

	static Map<String, Object> ng(String reason) {
		return Json.obj("status", Json.status(false, reason));
	}

	static Map<String, Object> ok() {
		return Json.obj("status", Json.status(true, null));
	}

	private static boolean isMail(String s) {
		return s.indexOf('@') > 0;
	}

	private static void device(User u, Req r) {
		for (String k : DEVICE) {
			if (r.has(k)) {
				u.device.put(k, r.p(k));
			}
		}
	}

	private static Map<String, Object> session(StubState s, User u, Req r) {
		device(u, r);
		String akey = s.newAkey(u.rid);
		Map<String, Object> st = Json.status(true, null);
		st.put("akey", akey);
		return Json.obj("status", st, "rid", u.rid);
	}

	private static String fbId(String token) {
		return token.startsWith("fb-") ? token.substring(3) : token;
	}

	private static User byFb(StubState s, String fbId) {
		for (User u : s.users.values()) {
			if (fbId.equals(u.fbId)) {
				return u;
			}
		}
		return null;
	}

	static Object login(StubState s, Req r) {
		if (r.p("type").equals("fb")) {
			if (!r.has("token")) {
				return ng("999");
			}
			User u = byFb(s, fbId(r.p("token")));
			return u == null ? ng("900") : session(s, u, r);
		}
		if (!r.p("type").equals("wni")) {
			return ng("999");
		}
		if (!isMail(r.p("login"))) {
			return ng("998");
		}
		if (r.p("password").length() < 6) {
			return ng("930");
		}
		User u = s.userByLogin(r.p("login"));
		if (u == null) {
			return ng("900");
		}
		if (!r.p("password").equals(u.password)) {
			return ng("910");
		}
		return session(s, u, r);
	}

	static Object signup(StubState s, Req r) {
		User u;
		if (r.p("type").equals("fb")) {
			if (!r.has("token")) {
				return ng("999");
			}
			String id = fbId(r.p("token"));
			if (byFb(s, id) != null) {
				return ng("910");
			}
			u = s.addUser("fb", id);
			u.name = "Facebook user " + id.substring(0, Math.min(8, id.length()));
		} else if (r.p("type").equals("wni")) {
			if (!isMail(r.p("login"))) {
				return ng("998");
			}
			if (r.p("name").trim().length() == 0) {
				return ng("930");
			}
			if (r.p("password").length() < 6) {
				return ng("900");
			}
			if (s.userByLogin(r.p("login")) != null) {
				return ng("910");
			}
			u = s.createUser(r.p("login"), r.p("password"), r.p("name").trim());
		} else {
			return ng("999");
		}
		return session(s, u, r);
	}

	static Object resetPassword(StubState s, Req r) {
		if (!isMail(r.p("login"))) {
			return ng("998");
		}
		if (s.userByLogin(r.p("login")) == null) {
			return ng("997");
		}
		s.passwordResets.add(r.p("login"));
		return ok();
	}

	static Object changeLogin(StubState s, Req r) {
		User u = s.auth(r.p("akey"), "997");
		if (!"wni".equals(u.type)) {
			return ng("999");
		}
		if (!u.login.equalsIgnoreCase(r.p("login"))) {
			return ng("995");
		}
		if (!isMail(r.p("newlogin"))) {
			return ng("998");
		}
		User other = s.userByLogin(r.p("newlogin"));
		if (other != null && other != u) {
			return ng("996");
		}
		u.login = r.p("newlogin");
		return ok();
	}

	static Object changePassword(StubState s, Req r) {
		User u = s.auth(r.p("akey"), "105");
		String pnew = r.p("pnew");
		if (!"wni".equals(u.type) || !r.p("password").equals(u.password)) {
			return ng("402");
		}
		if (pnew.length() < 6) {
			return ng("403");
		}
		if (pnew.equals(u.password)) {
			return ng("940");
		}
		for (int i = 0; i < pnew.length(); i++) {
			if (pnew.charAt(i) <= ' ' || pnew.charAt(i) > '~') {
				return ng("941");
			}
		}
		u.password = pnew;
		return ok();
	}

	/** The fields both profile answers share (P). */
	static Map<String, Object> profileFields(StubState s, User u, User viewer) {
		String bio;
		try {
			bio = URLEncoder.encode(u.bio, "UTF-8");
		} catch (Exception e) {
			bio = "";
		}
		Map<String, Object> p = Json.obj("rid", u.rid, "name", u.name, "units", u.units, "units_wind", u.unitsWind,
				"units_prec", u.unitsPrec, "gender", u.gender, "gender_visible", u.genderVisible, "birthday",
				u.birthday, "birthday_visible", u.birthdayVisible, "prof_photo_url", u.avatarUrl(),
				"prof_normal_photo_url", u.avatarNormalUrl(), "favorite_count", u.follows.size(),
				"followed_count", followers(s, u));
		for (int i = 0; i < WX_PROFILE.length; i++) {
			p.put(WX_PROFILE[i], u.wxProfile[i]);
		}
		p.put("bio", bio);
		p.put("badge_cnt", viewer == u ? s.unreadCount(u) : 0);
		p.put("mute", viewer != null && viewer != u && u.mutes.contains(viewer.rid));
		p.put("mymute", viewer != null && viewer != u && viewer.mutes.contains(u.rid));
		return p;
	}

	static int followers(StubState s, User u) {
		int n = 0;
		for (User x : s.users.values()) {
			if (x.follows.contains(u.rid)) {
				n++;
			}
		}
		return n;
	}

	/** How viewer and u stand: soratomo (both follow), favorite (viewer follows), followed, none. */
	static String relation(User viewer, User u) {
		if (viewer == null || viewer == u) {
			return "none";
		}
		boolean a = viewer.follows.contains(u.rid);
		boolean b = u.follows.contains(viewer.rid);
		return a && b ? "soratomo" : a ? "favorite" : b ? "followed" : "none";
	}

	static Object myProfile(StubState s, Req r) {
		User u = s.auth(r.p("akey"), "997");
		Map<String, Object> p = profileFields(s, u, u);
		p.put("account", "wni".equals(u.type) ? u.login : "facebook");
		p.put("notification", u.notification);
		p.put("personal_forecast", u.personalForecast);
		p.put("personal_forecast_time", u.personalForecastTime);
		p.put("since", u.since);
		p.put("till", u.till);
		p.put("action_available", true);
		Map<String, Object> st = Json.status(true, null);
		st.put("akey", r.p("akey"));
		return Json.obj("status", st, "profile", p);
	}

	static Object otherProfile(StubState s, Req r) {
		User u = s.users.get(r.p("rid"));
		if (u == null) {
			return ng("404");
		}
		User viewer = s.userByAkey(r.p("akey"));
		Map<String, Object> p = Json.obj("status", Json.status(true, null));
		p.putAll(profileFields(s, u, viewer));
		p.put("soratomo", relation(viewer, u));
		return p;
	}

	/** Both profile forms (EditProfile, SettingUnits and the weather profile) land here. */
	static Object submitProfile(StubState s, Req r) {
		User u = s.auth(r.p("akey"), "997");
		if (r.p("name").trim().length() == 0) {
			return ng("930");
		}
		Http.Part photo = r.files.get("prof_photo");
		java.awt.image.BufferedImage img = null;
		if (photo != null) {
			img = Images.decode(photo.data);
			if (img == null) {
				return ng("999");
			}
		}
		device(u, r);
		u.name = r.p("name").trim();
		u.bio = r.p("bio");
		u.birthday = r.p("birthday");
		u.gender = r.p("gender");
		u.genderVisible = isTrue(keep(r, "gender_visible", u.genderVisible ? "1" : "0"));
		u.birthdayVisible = isTrue(keep(r, "birthday_visible", u.birthdayVisible ? "1" : "0"));
		u.notification = isTrue(keep(r, "notification", u.notification ? "1" : "0"));
		u.since = r.p("since").length() == 4 ? r.p("since") : u.since;
		u.till = r.p("till").length() == 4 ? r.p("till") : u.till;
		u.units = keep(r, "units", u.units);
		u.unitsWind = keep(r, "units_wind", u.unitsWind);
		u.unitsPrec = keep(r, "units_prec", u.unitsPrec);
		for (int i = 0; i < WX_PROFILE.length; i++) {
			if (r.has(WX_PROFILE[i])) {
				u.wxProfile[i] = Math.max(0, Math.min(5, r.i(WX_PROFILE[i], 0)));
			}
		}
		if (img != null) {
			setAvatar(u, Images.jpeg(Images.square(img, 200)), Images.jpeg(Images.fit(img, 640)));
		}
		Map<String, Object> st = Json.status(true, null);
		st.put("akey", r.p("akey"));
		return Json.obj("status", st, "prof_photo_url", u.avatarUrl());
	}

	/** The field when sent, else the value kept so far. */
	private static String keep(Req r, String key, String old) {
		return r.has(key) ? r.p(key) : old;
	}

	private static boolean isTrue(String v) {
		return v.equals("1") || v.equalsIgnoreCase("true");
	}

	private static void setAvatar(User u, byte[] small, byte[] normal) {
		u.avatar = small;
		u.avatarNormal = normal;
		u.avatarVersion++;
	}

	/** A Facebook user's picture becomes their avatar; answers its URLs. */
	static Object facebookImage(StubState s, Req r) {
		User u = s.auth(r.p("akey"), "997");
		if (!"fb".equals(u.type)) {
			return ng("999");
		}
		setAvatar(u, Images.avatar(u.fbId, 200, true), Images.avatar(u.fbId, 480, true));
		Map<String, Object> m = ok();
		m.put("prof_photo_url", StubState.IMG + "fb?id=" + u.fbId);
		m.put("prof_normal_photo_url", StubState.IMG + "fb?id=" + u.fbId + "&size=normal");
		return m;
	}

	static Object avatarImage(StubState s, Req r) {
		User u = s.users.get(r.p("rid"));
		boolean normal = r.p("size").equals("normal");
		byte[] img = u == null ? null : normal ? u.avatarNormal : u.avatar;
		if (img == null) {
			img = Images.avatar(r.p("rid"), normal ? 480 : 200, false);
		}
		return new Reply(200, "image/jpeg", img);
	}

	static Object facebookPicture(StubState s, Req r) {
		return new Reply(200, "image/jpeg", Images.avatar(r.p("id"), r.p("size").equals("normal") ? 480 : 200, true));
	}

	private static Map<String, String> record(Req r) {
		Map<String, String> m = new LinkedHashMap<String, String>(r.params);
		m.put("host", r.host);
		m.put("path", r.path);
		m.put("tm", String.valueOf(StubState.now()));
		return m;
	}

	static Object regid(StubState s, Req r) {
		Map<String, String> m = record(r);
		User u = s.userByAkey(r.p("akey"));
		if (u != null) {
			m.put("rid", u.rid);
		}
		s.regids.add(m);
		return ok();
	}

	static Object countLog(StubState s, Req r) {
		s.countLogs.add(record(r));
		return ok();
	}

	static Object observation(StubState s, Req r) {
		s.observations.add(record(r));
		Map<String, Object> st = Json.status(true, null);
		st.put("interval", s.obsInterval);
		return Json.obj("status", st);
	}

	/** The message a test set, or an expired empty one (valid-until 0) that the app skips. */
	static Object launchMessage(StubState s, Req r) {
		if (s.launchMessage == null) {
			return Json.obj("valid-until", 0, "message-id", 0);
		}
		return s.launchMessage;
	}
}
