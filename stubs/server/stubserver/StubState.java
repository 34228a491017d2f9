/*
 * Stand-in backend server (part of the stand-in for the app's backend service): everything the
 * server knows, in memory. The handlers change it under its lock; tests read it through the
 * accessors below (copies) and set what only a test sets (the launch message, the observation
 * interval, a user made directly, an Instagram sky photo).
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class StubState {

	/** Where every image URL handed out points; each already holds a "?". */
	public static final String IMG = "http://g.app.example/img/";

	public static final class User {
		public final String rid;
		public final String type; // "wni" or "fb"
		public String login; // wni only
		public String password; // wni only
		public final String fbId; // fb only
		public String name = "";
		public String bio = "";
		public String birthday = ""; // yyyy/MM/dd
		public String gender = ""; // M, F or other
		public boolean genderVisible;
		public boolean birthdayVisible;
		public String units = "F";
		public String unitsWind = "MPH";
		public String unitsPrec = "in";
		/** hot, cold, wind, sunlight, humid, rain: 0..5 each. */
		public final int[] wxProfile = new int[6];
		public boolean notification = true;
		public boolean personalForecast;
		public String personalForecastTime = "0700";
		public String since = "0000";
		public String till = "0000";
		public byte[] avatar; // square JPEG, null for the default avatar
		public byte[] avatarNormal;
		public int avatarVersion;
		public final Set<String> follows = new LinkedHashSet<String>();
		public final Set<String> mutes = new LinkedHashSet<String>();
		public final Map<String, String> device = new LinkedHashMap<String, String>();
		public final long created = System.currentTimeMillis() / 1000;

		User(String rid, String type, String fbId) {
			this.rid = rid;
			this.type = type;
			this.fbId = fbId;
		}

		public String avatarUrl() {
			return IMG + "avatar?rid=" + rid + "&v=" + avatarVersion;
		}

		public String avatarNormalUrl() {
			return avatarUrl() + "&size=normal";
		}
	}

	public static final class Report {
		public String repoid;
		public User owner;
		public long tm; // epoch seconds
		public Map<String, String> fields; // everything the upload carried
		public String skytag;
		public String adjective;
		public String feeling;
		public double lat; // NaN when not sent
		public double lon;
		public byte[] photo; // JPEG
		public byte[] thumb; // JPEG, 214 x 214
		public final Set<String> thanks = new LinkedHashSet<String>(); // rids
		public final List<Comment> comments = new ArrayList<Comment>();
		public boolean deleted;
		public String link; // an Instagram sky photo's link; null for a report of the app
		public String reporter; // an Instagram sky photo's reporter name (it has no owner)

		public String location() {
			return str(fields.get("location"));
		}

		public String tz() {
			return str(fields.get("tz"));
		}

		public String photoUrl() {
			return IMG + "photo?id=" + repoid;
		}

		public String thumbUrl() {
			return IMG + "thumb?id=" + repoid;
		}
	}

	public static final class Comment {
		public String comid;
		public Report report;
		public User user;
		public String text;
		public long tm;
	}

	public static final class Notification {
		public String nid;
		public User to;
		public User from;
		public String kind; // follow, thanks or comment
		public Report report; // null for follow
		public String text;
		public long tm;
		public boolean unread = true;
	}

	public static final class Feeling {
		public final User user; // null when sent without a known akey
		public final Map<String, String> fields;
		public final long tm = now();

		Feeling(User user, Map<String, String> fields) {
			this.user = user;
			this.fields = fields;
		}

		public int level() {
			try {
				return Integer.parseInt(str(fields.get("feeling")).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		public String adjective() {
			return str(fields.get("adjective"));
		}
	}

	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, String> sessions = new LinkedHashMap<String, String>(); // akey -> rid
	final Map<String, Report> reports = new LinkedHashMap<String, Report>();
	final Map<String, Report> instagram = new LinkedHashMap<String, Report>(); // id "i1", "i2", ...
	final List<Notification> notifications = new ArrayList<Notification>();
	final List<Feeling> feelings = new ArrayList<Feeling>();
	final List<Map<String, String>> countLogs = new ArrayList<Map<String, String>>();
	final List<Map<String, String>> regids = new ArrayList<Map<String, String>>();
	final List<Map<String, String>> observations = new ArrayList<Map<String, String>>();
	final List<String> passwordResets = new ArrayList<String>();
	final List<String> requests = new ArrayList<String>();
	Map<String, Object> launchMessage;
	int launchMessageId;
	int obsInterval = 300;
	private int nextUser = 10001;
	private int nextReport = 1;
	private int nextComment = 1;
	private int nextNotification = 1;

	StubState() {
	}

	// ---- what a test sets ----

	/** Clears every user, session, report and record, and the launch message. */
	public synchronized void reset() {
		users.clear();
		sessions.clear();
		reports.clear();
		instagram.clear();
		notifications.clear();
		feelings.clear();
		countLogs.clear();
		regids.clear();
		observations.clear();
		passwordResets.clear();
		requests.clear();
		launchMessage = null;
		obsInterval = 300;
		nextUser = 10001;
		nextReport = 1;
		nextComment = 1;
		nextNotification = 1;
	}

	/** The launch message, valid for a day; menu is HEX, MDF, PRF, REP, WEB, SND or TML. */
	public synchronized void setLaunchMessage(String title, String message, String menu, String args) {
		setLaunchMessage(title, message, menu, args, System.currentTimeMillis() / 1000 + 86400);
	}

	public synchronized void setLaunchMessage(String title, String message, String menu, String args,
			long validUntilEpochSeconds) {
		launchMessageId++;
		launchMessage = Json.obj("valid-until", validUntilEpochSeconds, "message-id", launchMessageId,
				"title", title, "message", message, "menu", menu, "args", args == null ? "" : args);
	}

	public synchronized void clearLaunchMessage() {
		launchMessage = null;
	}

	/** The interval (seconds) the pressure observation answer carries. */
	public synchronized void setObsInterval(int seconds) {
		obsInterval = seconds;
	}

	/** A wni account made directly, as the sign-up call makes it; returns it (see newAkey). */
	public synchronized User createUser(String login, String password, String name) {
		User u = addUser("wni", null);
		u.login = login;
		u.password = password;
		u.name = name == null ? "" : name;
		return u;
	}

	/**
	 * An Instagram sky photo (no call of the app uploads one): the main screen and sky matching
	 * list it near its place like a report, with smgr "i" and its link. tm in epoch seconds.
	 */
	public synchronized Report addInstagramPhoto(String reporter, String link, String location, String caption,
			double lat, double lon, long tm, byte[] jpeg) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("location", location);
		fields.put("skytag", caption);
		fields.put("lat", String.valueOf(lat));
		fields.put("lon", String.valueOf(lon));
		Report r = report(null, tm, fields, jpeg, Images.jpeg(Images.square(Images.decode(jpeg), Images.TILE)));
		r.repoid = "i" + (instagram.size() + 1);
		r.link = link;
		r.reporter = reporter;
		instagram.put(r.repoid, r);
		return r;
	}

	/** A new session key for a user, as a login gives one. */
	public synchronized String newAkey(String rid) {
		String akey = UUID.randomUUID().toString().replace("-", "");
		sessions.put(akey, rid);
		return akey;
	}

	// ---- what a test reads (copies) ----

	public synchronized List<User> users() {
		return new ArrayList<User>(users.values());
	}

	public synchronized User user(String rid) {
		return users.get(rid);
	}

	public synchronized User userByLogin(String login) {
		for (User u : users.values()) {
			if (u.login != null && u.login.equalsIgnoreCase(login)) {
				return u;
			}
		}
		return null;
	}

	public synchronized User userByAkey(String akey) {
		String rid = akey == null ? null : sessions.get(akey);
		return rid == null ? null : users.get(rid);
	}

	/** Every report, deleted ones included (see Report.deleted), oldest first. */
	public synchronized List<Report> reports() {
		return new ArrayList<Report>(reports.values());
	}

	public synchronized Report report(String repoid) {
		return reports.get(repoid);
	}

	public synchronized List<Notification> notifications() {
		return new ArrayList<Notification>(notifications);
	}

	public synchronized List<Feeling> feelings() {
		return new ArrayList<Feeling>(feelings);
	}

	public synchronized List<Map<String, String>> countLogs() {
		return new ArrayList<Map<String, String>>(countLogs);
	}

	public synchronized List<Map<String, String>> regids() {
		return new ArrayList<Map<String, String>>(regids);
	}

	public synchronized List<Map<String, String>> observations() {
		return new ArrayList<Map<String, String>>(observations);
	}

	/** Every request since the last reset, as "METHOD host/path". */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	/** Login ids a password reset was asked for. */
	public synchronized List<String> passwordResets() {
		return new ArrayList<String>(passwordResets);
	}

	// ---- used by the handlers, under the lock ----

	/** The akey's user, else a refusal with the reason. */
	User auth(String akey, String reason) {
		User u = userByAkey(akey);
		if (u == null) {
			throw new Http.Refused(reason);
		}
		return u;
	}

	/** A report or an Instagram sky photo by its id, null when there is none. */
	Report item(String id) {
		return reports.containsKey(id) ? reports.get(id) : instagram.get(id);
	}

	/** The user with that rid other than u, else a refusal: 404 when there is none, 999 when it is u. */
	User other(String rid, User u) {
		User other = users.get(rid);
		if (other == null) {
			throw new Http.Refused("404");
		}
		if (other == u) {
			throw new Http.Refused("999");
		}
		return other;
	}

	/** The report if it is there and not deleted, else a 404 refusal. */
	Report live(String repoid) {
		Report r = reports.get(repoid);
		if (r == null || r.deleted) {
			throw new Http.Refused("404");
		}
		return r;
	}

	User addUser(String type, String fbId) {
		User u = new User("g" + (nextUser++), type, fbId);
		users.put(u.rid, u);
		return u;
	}

	Report addReport(User owner, long tm, Map<String, String> fields, byte[] photo, byte[] thumb) {
		Report r = report(owner, tm, fields, photo, thumb);
		r.repoid = String.valueOf(nextReport++);
		reports.put(r.repoid, r);
		return r;
	}

	/** A report read from its upload's fields, with no id yet. */
	private static Report report(User owner, long tm, Map<String, String> fields, byte[] photo, byte[] thumb) {
		Report r = new Report();
		r.owner = owner;
		r.tm = tm;
		r.fields = fields;
		r.skytag = str(fields.get("skytag"));
		r.adjective = str(fields.get("adjective"));
		r.feeling = str(fields.get("feeling"));
		r.lat = num(fields.get("lat"));
		r.lon = num(fields.get("lon"));
		r.photo = photo;
		r.thumb = thumb;
		return r;
	}

	Comment addComment(Report r, User u, String text) {
		Comment c = new Comment();
		c.comid = String.valueOf(nextComment++);
		c.report = r;
		c.user = u;
		c.text = text;
		c.tm = now();
		r.comments.add(c);
		return c;
	}

	/** The comment, else a 404 refusal. */
	Comment comment(String comid) {
		for (Report r : reports.values()) {
			for (Comment c : r.comments) {
				if (c.comid.equals(comid)) {
					return c;
				}
			}
		}
		throw new Http.Refused("404");
	}

	/** Tells a user of another user's action, unless it is their own or they muted the actor. */
	void notify(User to, User from, String kind, Report report, String text) {
		if (to == null || from == null || to == from || to.mutes.contains(from.rid)) {
			return;
		}
		Notification n = new Notification();
		n.nid = String.valueOf(nextNotification++);
		n.to = to;
		n.from = from;
		n.kind = kind;
		n.report = report;
		n.text = text;
		n.tm = now();
		notifications.add(n);
	}

	int unreadCount(User u) {
		int n = 0;
		for (Notification x : notifications) {
			if (x.to == u && x.unread) {
				n++;
			}
		}
		return n;
	}

	/** The user's reports that are not deleted, newest first. */
	List<Report> reportsOf(User u) {
		List<Report> out = new ArrayList<Report>();
		for (Report r : reports.values()) {
			if (r.owner == u && !r.deleted) {
				out.add(0, r);
			}
		}
		return out;
	}

	/** All reports that are not deleted, newest first. */
	List<Report> liveReports() {
		List<Report> out = new ArrayList<Report>();
		for (Report r : reports.values()) {
			if (!r.deleted) {
				out.add(0, r);
			}
		}
		return out;
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String str(String s) {
		return s == null ? "" : s;
	}

	/** The number in a field, NaN when missing or no number. */
	static double num(String v) {
		try {
			return v == null ? Double.NaN : Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	static String latlon(double v) {
		return Double.isNaN(v) ? "" : String.valueOf(v);
	}
}
