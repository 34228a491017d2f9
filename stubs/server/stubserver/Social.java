/*
 * Stand-in backend server (part of the stand-in for the app's backend service): reports and
 * their photos, comments, thanks, translation, follows, mutes, the timeline and notifications.
 *
 * Refusal reasons: 997 unknown akey, 404 unknown report, comment or user, 403 not the owner,
 * 446 already thanked, 447 not thanked, 14 the timeline's user follows nobody, 999 bad input.
 * The report upload also answers 404 when no photo came and 403 when it is no image.
 */
package stubserver;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Accounts.ng;
import static stubserver.Accounts.ok;
import static stubserver.StubState.latlon;

import stubserver.Http.Reply;
import stubserver.Http.Req;
import stubserver.StubState.Comment;
import stubserver.StubState.Notification;
import stubserver.StubState.Report;
import stubserver.StubState.User;

final class Social {

	private Social() {
	}

	// ---- reports ----

	static Object submitReport(StubState s, Req r) {
		User u = s.auth(r.p("akey"), "997");
		Http.Part part = r.files.get("skyphoto");
		if (part == null) {
			return ng("404");
		}
		BufferedImage img = Images.decode(part.data);
		if (img == null) {
			return ng("403");
		}
		long tm = StubState.now();
		try {
			long posted = Long.parseLong(r.p("post_tm").trim());
			if (posted > 0 && posted <= tm + 86400) {
				tm = posted;
			}
		} catch (NumberFormatException e) {
		}
		Map<String, String> fields = new LinkedHashMap<String, String>(r.params);
		fields.remove("akey");
		Report rep = s.addReport(u, tm, fields, Images.jpeg(Images.fit(img, 1280)),
				Images.jpeg(Images.square(img, Images.TILE)));
		Map<String, Object> m = ok();
		m.put("repoid", rep.repoid);
		return m;
	}

	static Object photo(StubState s, Req r, boolean thumb) {
		Report rep = s.item(r.p("id"));
		if (rep == null) {
			return new Reply(404, "text/plain", "no such photo".getBytes());
		}
		return new Reply(200, "image/jpeg", thumb ? rep.thumb : rep.photo);
	}

	/** A report in the layout of the profile grid, report view and timeline (report B). */
	static Map<String, Object> reportB(Report rep) {
		User o = rep.owner;
		int c = Weather.tempC(rep.lat, rep.lon, rep.tm);
		int f = Weather.toF(c);
		return Json.obj("id", rep.repoid, "rid", o.rid, "time", rep.tm, "reporter", o.name, "gender", o.gender,
				"skytag", rep.skytag, "skyfeel", rep.feeling, "place", rep.location(), "thumbnail", rep.thumbUrl(),
				"photo", rep.photoUrl(), "adjective", rep.adjective, "tp", rep.thanks.size(), "comment_num",
				rep.comments.size(), "tz", rep.tz(), "AIRTMP", c, "AIRTMP_F", f, "AIPTMP_F", f, "RHUM",
				Weather.rhum(rep.lat, rep.lon, rep.tm), "lat", latlon(rep.lat), "lon", latlon(rep.lon),
				"prof_photo", o.avatarUrl(), "prof_normal_photo", o.avatarNormalUrl());
	}

	/** One report by repoid, or a user's reports (rid, else the akey's user) from start (1-based). */
	static Object reportsById(StubState s, Req r) {
		if (r.has("repoid")) {
			Report rep = s.live(r.p("repoid"));
			List<Object> list = new ArrayList<Object>();
			list.add(reportB(rep));
			return Json.obj("status", Json.status(true, null), "prof_photo", rep.owner.avatarUrl(), "repo_cnt",
					s.reportsOf(rep.owner).size(), "range", 1, "list", list);
		}
		User u = r.has("rid") ? s.users.get(r.p("rid")) : s.auth(r.p("akey"), "997");
		if (u == null) {
			return ng("404");
		}
		List<Report> all = s.reportsOf(u);
		List<Object> list = new ArrayList<Object>();
		for (Report rep : page(all, r.i("start", 1), r.i("range", 50))) {
			list.add(reportB(rep));
		}
		return Json.obj("status", Json.status(true, null), "prof_photo", u.avatarUrl(), "repo_cnt", all.size(),
				"range", r.i("range", 50), "list", list);
	}

	private static <T> List<T> page(List<T> all, int start, int range) {
		int from = Math.max(0, start - 1);
		int to = Math.min(all.size(), from + Math.max(1, range));
		return from >= to ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, to));
	}

	/** The caller's own live report, else a refusal. */
	private static Report ownReport(StubState s, Req r) {
		User u = s.auth(r.p("akey"), "997");
		Report rep = s.live(r.p("repoid"));
		if (rep.owner != u) {
			throw new Http.Refused("403");
		}
		return rep;
	}

	static Object editReport(StubState s, Req r) {
		Report rep = ownReport(s, r);
		rep.adjective = r.p("adjective");
		rep.skytag = r.p("skytag");
		return ok();
	}

	static Object deleteReport(StubState s, Req r) {
		ownReport(s, r).deleted = true;
		return ok();
	}

	// ---- comments ----

	static Object comments(StubState s, Req r) {
		Report rep = s.live(r.p("repoid"));
		User viewer = s.userByAkey(r.p("akey"));
		List<Object> list = new ArrayList<Object>();
		for (Comment c : rep.comments) {
			list.add(Json.obj("id", c.comid, "rid", c.user.rid, "time", c.tm, "name", c.user.name, "comment", c.text,
					"thumbnail", c.user.avatarUrl()));
		}
		boolean mute = viewer != null && rep.owner.mutes.contains(viewer.rid);
		return Json.obj("status", Json.status(true, null), "mute", mute, "list", list);
	}

	static Object submitComment(StubState s, Req r) {
		User u = s.auth(r.p("akey"), "997");
		Report rep = s.live(r.p("repoid"));
		if (r.p("comment").trim().length() == 0) {
			return ng("999");
		}
		Comment c = s.addComment(rep, u, r.p("comment"));
		s.notify(rep.owner, u, "comment", rep, u.name + " commented on your report: " + c.text);
		Map<String, Object> st = Json.status(true, null);
		st.put("comid", c.comid);
		return Json.obj("status", st, "comment", Json.obj("comid", c.comid, "comment", c.text, "name", u.name,
				"rid", u.rid, "time", c.tm));
	}

	static Object editComment(StubState s, Req r) {
		User u = s.auth(r.p("akey"), "997");
		Comment c = s.comment(r.p("comid"));
		if (c.user != u) {
			return ng("403");
		}
		if (r.p("comment").trim().length() == 0) {
			return ng("999");
		}
		c.text = r.p("comment");
		return ok();
	}

	static Object deleteComment(StubState s, Req r) {
		User u = s.auth(r.p("akey"), "997");
		Comment c = s.comment(r.p("comid"));
		if (c.user != u && c.report.owner != u) {
			return ng("403");
		}
		c.report.comments.remove(c);
		return ok();
	}

	/** No package here translates: the text comes back marked with the target locale. */
	static Object translate(StubState s, Req r, boolean report) {
		String locale = r.has("locale") ? r.p("locale") : "en";
		String text;
		if (report) {
			text = s.live(r.p("repoid")).skytag;
		} else {
			text = s.comment(r.p("comid")).text;
		}
		Map<String, Object> m = ok();
		m.put(report ? "skytag" : "comment", "[" + locale + "] " + text);
		return m;
	}

	// ---- thanks ----

	/** kind: chk, submit or delete. */
	static Object thanks(StubState s, Req r, String kind) {
		User u = s.auth(r.p("akey"), "997");
		Report rep = s.live(r.p("repoid"));
		boolean thanked = rep.thanks.contains(u.rid);
		if (kind.equals("delete")) {
			if (!thanked) {
				return ng("447");
			}
			rep.thanks.remove(u.rid);
		} else if (thanked) {
			return ng("446");
		} else if (kind.equals("submit")) {
			rep.thanks.add(u.rid);
			s.notify(rep.owner, u, "thanks", rep, u.name + " thanked you for your report.");
		}
		Map<String, Object> m = ok();
		m.put("tp", rep.thanks.size());
		return m;
	}

	// ---- follows, mutes, timeline ----

	static Object follow(StubState s, Req r, boolean add) {
		User u = s.auth(r.p("akey"), "997");
		User other = s.other(r.p("rid"), u);
		if (add) {
			if (u.follows.add(other.rid)) {
				s.notify(other, u, "follow", null, u.name + " started following you.");
			}
		} else {
			u.follows.remove(other.rid);
		}
		Map<String, Object> m = ok();
		m.put("soratomo", Accounts.relation(u, other));
		return m;
	}

	static Object mute(StubState s, Req r) {
		User u = s.auth(r.p("akey"), "997");
		User other = s.other(r.p("rid"), u);
		if (r.p("type").equals("add")) {
			u.mutes.add(other.rid);
		} else if (r.p("type").equals("del")) {
			u.mutes.remove(other.rid);
		} else {
			return ng("999");
		}
		return ok();
	}

	/** favorite: whom the user follows; followed: who follows them; following: both ways. */
	static Object followList(StubState s, Req r) {
		User viewer = s.userByAkey(r.p("akey"));
		User target = r.has("rid") ? s.users.get(r.p("rid")) : s.auth(r.p("akey"), "997");
		List<Object> list = new ArrayList<Object>();
		if (target == null) {
			return ng("404");
		}
		String type = r.has("type") ? r.p("type") : "following";
		for (User x : s.users.values()) {
			boolean out = target.follows.contains(x.rid);
			boolean in = x.follows.contains(target.rid);
			boolean take = type.equals("favorite") ? out : type.equals("followed") ? in : out && in;
			if (take && x != target) {
				list.add(Json.obj("rid", x.rid, "reporter", x.name, "gender", x.gender, "prof_photo_url",
						x.avatarUrl(), "soratomo", Accounts.relation(viewer, x)));
			}
		}
		return Json.obj("status", Json.status(true, null), "list", list);
	}

	static Object timeline(StubState s, Req r) {
		User u = s.auth(r.p("akey"), "997");
		if (u.follows.isEmpty()) {
			return ng("14");
		}
		List<Report> all = new ArrayList<Report>();
		for (Report rep : s.liveReports()) {
			if (u.follows.contains(rep.owner.rid) && !u.mutes.contains(rep.owner.rid)) {
				all.add(rep);
			}
		}
		List<Object> list = new ArrayList<Object>();
		for (Report rep : page(all, r.i("start", 1), r.i("range", 50))) {
			list.add(reportB(rep));
		}
		return Json.obj("status", Json.status(true, null), "list", list);
	}

	// ---- notifications ----

	static Object notifications(StubState s, Req r) {
		User u = s.auth(r.p("akey"), "997");
		List<Object> list = new ArrayList<Object>();
		for (int i = s.notifications.size() - 1; i >= 0; i--) {
			Notification n = s.notifications.get(i);
			if (n.to == u) {
				list.add(Json.obj("nid", n.nid, "tm", n.tm, "rid", n.from.rid, "prof_photo_url", n.from.avatarUrl(),
						"comment", n.text, "unread", n.unread, "menu", n.report == null ? "PRF" : "REP", "repoid",
						n.report == null ? "" : n.report.repoid, "url", "", "wni", false));
			}
		}
		return Json.obj("status", Json.status(true, null), "list", list);
	}

	static Object readNotification(StubState s, Req r) {
		User u = s.auth(r.p("akey"), "997");
		for (Notification n : s.notifications) {
			if (n.to == u && n.nid.equals(r.p("nid"))) {
				n.unread = false;
				return ok();
			}
		}
		return ng("404");
	}
}
