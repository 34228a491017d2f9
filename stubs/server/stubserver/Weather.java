/*
 * Stand-in backend server (part of the stand-in for the app's backend service): the main screen,
 * local weather with sky matching, place search, feelings and the mood forecast.
 *
 * Nothing here forecasts: the weather is a plain, deterministic function of place and time
 * (temperature from latitude, season and hour; sunrise and sunset from the sun's declination;
 * sky, wind and rain from a hash of the place's 0.1-degree cell, its local day and the 6-hour
 * block). Everything about people (reports, adjectives, skymatch photos, moods) comes from the
 * stored reports, the Instagram sky photos a test puts in, and the feelings.
 */
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Http.Reply;
import stubserver.Http.Req;
import stubserver.StubState.Feeling;
import stubserver.StubState.Report;
import stubserver.StubState.User;

final class Weather {

	/** Reports and feelings within this distance count as "near" a place. */
	static final double NEAR_KM = 200;
	static final int MAX_HEX = 25;
	private static final String[] LOCALES = { "en_US", "ja_JP", "ko_KR", "zh_CN", "zh_TW" };
	private static final String[] FEEL_TEXT = { "", "gloomy", "low", "so-so", "good", "great" };

	/** The place list search answers from: key, name, country, state abbreviation, lat, lon. */
	static final String[][] PLACES = {
		{ "tokyo", "Tokyo", "Japan", "", "35.6895", "139.6917" },
		{ "osaka", "Osaka", "Japan", "", "34.6937", "135.5023" },
		{ "sapporo", "Sapporo", "Japan", "", "43.0621", "141.3544" },
		{ "seoul", "Seoul", "South Korea", "", "37.5665", "126.9780" },
		{ "beijing", "Beijing", "China", "", "39.9042", "116.4074" },
		{ "shanghai", "Shanghai", "China", "", "31.2304", "121.4737" },
		{ "taipei", "Taipei", "Taiwan", "", "25.0330", "121.5654" },
		{ "singapore", "Singapore", "Singapore", "", "1.3521", "103.8198" },
		{ "mumbai", "Mumbai", "India", "", "19.0760", "72.8777" },
		{ "sydney", "Sydney", "Australia", "", "-33.8688", "151.2093" },
		{ "moscow", "Moscow", "Russia", "", "55.7558", "37.6173" },
		{ "cairo", "Cairo", "Egypt", "", "30.0444", "31.2357" },
		{ "london", "London", "United Kingdom", "", "51.5074", "-0.1278" },
		{ "paris", "Paris", "France", "", "48.8566", "2.3522" },
		{ "berlin", "Berlin", "Germany", "", "52.5200", "13.4050" },
		{ "madrid", "Madrid", "Spain", "", "40.4168", "-3.7038" },
		{ "rome", "Rome", "Italy", "", "41.9028", "12.4964" },
		{ "newyork", "New York", "United States", "NY", "40.7128", "-74.0060" },
		{ "chicago", "Chicago", "United States", "IL", "41.8781", "-87.6298" },
		{ "losangeles", "Los Angeles", "United States", "CA", "34.0522", "-118.2437" },
		{ "sanfrancisco", "San Francisco", "United States", "CA", "37.7749", "-122.4194" },
		{ "seattle", "Seattle", "United States", "WA", "47.6062", "-122.3321" },
		{ "toronto", "Toronto", "Canada", "", "43.6532", "-79.3832" },
		{ "saopaulo", "Sao Paulo", "Brazil", "", "-23.5505", "-46.6333" },
	};

	private Weather() {
	}

	// ---- the plain weather model ----

	private static double nz(double v) {
		return Double.isNaN(v) ? 0 : v;
	}

	static int tzoff(double lon) {
		return (int) Math.max(-12, Math.min(14, Math.round(nz(lon) / 15.0)));
	}

	static long localDay(double lon, long t) {
		return Math.floorDiv(t + tzoff(lon) * 3600L, 86400L);
	}

	static double localHour(double lon, long t) {
		return Math.floorMod(t + tzoff(lon) * 3600L, 86400L) / 3600.0;
	}

	/** The epoch second of local noon on a local day. */
	static long localNoon(double lon, long day) {
		return day * 86400L + 43200L - tzoff(lon) * 3600L;
	}

	private static long mix(double lat, double lon, long a, long b) {
		long h = (long) Math.floor(nz(lat) * 10) * 73856093L ^ (long) Math.floor(nz(lon) * 10) * 19349663L
				^ a * 83492791L ^ b * 2654435761L;
		h ^= h >>> 33;
		h *= 0xff51afd7ed558ccdL;
		h ^= h >>> 33;
		return h & Long.MAX_VALUE;
	}

	static int tempC(double lat, double lon, long t) {
		lat = nz(lat);
		int doy = LocalDate.ofEpochDay(localDay(lon, t)).getDayOfYear();
		double season = Math.cos(2 * Math.PI * (doy - 200) / 365.25) * (lat >= 0 ? 1 : -1);
		double diurnal = 4 * Math.cos(2 * Math.PI * (localHour(lon, t) - 14) / 24);
		return (int) Math.round(28 - 0.45 * Math.abs(lat) + 0.25 * Math.abs(lat) * season + diurnal);
	}

	static int toF(int c) {
		return (int) Math.round(c * 9 / 5.0 + 32);
	}

	/** 100 sunny, 200 cloudy, 300 rain. */
	static int wx(double lat, double lon, long t) {
		long r = mix(lat, lon, localDay(lon, t), (long) (localHour(lon, t) / 6)) % 10;
		return r < 5 ? 100 : r < 8 ? 200 : 300;
	}

	static int rhum(double lat, double lon, long t) {
		int w = wx(lat, lon, t);
		double v = 62 + 15 * Math.cos(2 * Math.PI * (localHour(lon, t) - 5) / 24) + (w == 300 ? 20 : w == 200 ? 8 : 0);
		return (int) Math.max(10, Math.min(100, Math.round(v)));
	}

	private static String wxText(int wx) {
		return wx == 100 ? "Sunny" : wx == 200 ? "Cloudy" : "Rain";
	}

	/** Sunrise and sunset in local minutes of the day. */
	static int[] sun(double lat, double lon, long day) {
		int doy = LocalDate.ofEpochDay(day).getDayOfYear();
		double decl = Math.toRadians(23.44 * Math.sin(2 * Math.PI * (284 + doy) / 365.0));
		double cosw = -Math.tan(Math.toRadians(nz(lat))) * Math.tan(decl);
		double noon = 720 - 4 * (nz(lon) - 15 * tzoff(lon));
		if (cosw >= 1) {
			return new int[] { (int) noon, (int) noon };
		}
		if (cosw <= -1) {
			return new int[] { 0, 1439 };
		}
		double w = Math.toDegrees(Math.acos(cosw));
		return new int[] { (int) Math.max(0, Math.round(noon - 4 * w)), (int) Math.min(1439, Math.round(noon + 4 * w)) };
	}

	private static String hm(int minutes) {
		return String.format("%d:%02d", minutes / 60, minutes % 60);
	}

	static Map<String, Object> astro(double lat, double lon, long t) {
		int[] s = sun(lat, lon, localDay(lon, t));
		return Json.obj("sunrise", hm(s[0]), "sunset", hm(s[1]), "tzoff", tzoff(lon));
	}

	/** One observation or forecast entry (OBS). */
	static Map<String, Object> obs(double lat, double lon, long t) {
		int[] s = sun(lat, lon, localDay(lon, t));
		int w = wx(lat, lon, t);
		long m = mix(lat, lon, localDay(lon, t), (long) localHour(lon, t) / 3);
		int spd = 1 + (int) (m % 8);
		int c = tempC(lat, lon, t);
		Map<String, Object> o = Json.obj("tm", t, "sunrise", hm(s[0]), "sunset", hm(s[1]), "RHUM", rhum(lat, lon, t),
				"WNDDIR", 1 + (int) ((m >>> 8) % 16), "WNDSPD", spd, "WNDSPD_KMH", round1(spd * 3.6), "WNDSPD_MPH",
				round1(spd * 2.237), "WNDSPD_KTS", round1(spd * 1.944), "WX", w);
		for (String loc : LOCALES) {
			o.put("WX." + loc, loc.equals("en_US") ? wxText(w) : "[" + loc + "] " + wxText(w));
		}
		o.put("AIRTMP", c);
		o.put("AIRTMP_F", toF(c));
		o.put("PREC", w == 300 ? 2.0 : 0.0);
		o.put("PREC_IN", w == 300 ? 0.08 : 0.0);
		return o;
	}

	private static double round1(double v) {
		return Math.round(v * 10) / 10.0;
	}

	// ---- reports as the main screen and sky matching show them ----

	static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static boolean near(double lat, double lon, double plat, double plon) {
		return !Double.isNaN(lat) && !Double.isNaN(lon) && km(lat, lon, plat, plon) <= NEAR_KM;
	}

	/**
	 * The live reports, newest first, with the Instagram sky photos put in among them by time; only
	 * those near the place, or all when lat or lon is NaN.
	 */
	private static List<Report> items(StubState s, double lat, double lon) {
		boolean all = Double.isNaN(lat) || Double.isNaN(lon);
		List<Report> out = new ArrayList<Report>();
		for (Report r : s.liveReports()) {
			if (all || near(r.lat, r.lon, lat, lon)) {
				out.add(r);
			}
		}
		for (Report p : s.instagram.values()) {
			if (all || near(p.lat, p.lon, lat, lon)) {
				int i = 0;
				while (i < out.size() && out.get(i).tm >= p.tm) {
					i++;
				}
				out.add(i, p);
			}
		}
		return out;
	}

	/** A report as the main screen lists it (report A). */
	static Map<String, Object> reportA(Report r, int order) {
		int c = tempC(r.lat, r.lon, r.tm);
		boolean ig = r.link != null;
		return Json.obj("order", order, "smgr", ig ? "i" : "g", "repoid", r.repoid, "tm", r.tm, "loc", r.location(), "city",
				r.location(), "rid", ig ? "" : r.owner.rid, "name", ig ? r.reporter : r.owner.name, "caption", r.skytag, "adjective", r.adjective,
				"skyfeel", r.feeling, "lat", StubState.latlon(r.lat), "lon", StubState.latlon(r.lon), "tp",
				r.thanks.size(), "temp_c", c, "temp_f", toF(c), "rhum", rhum(r.lat, r.lon, r.tm), "photo", r.photoUrl(), "thumb", r.thumbUrl(),
				"prof_photo", ig ? "" : r.owner.avatarUrl(), "tz", r.tz(), "link", ig ? r.link : "");
	}

	/** A report as sky matching shows it (SM). */
	static Map<String, Object> sm(Report r, int order) {
		Map<String, Object> m = reportA(r, order);
		m.put("smid", r.repoid);
		int w = wx(r.lat, r.lon, r.tm);
		m.put("wx", w);
		for (String loc : LOCALES) {
			m.put("WX." + loc, loc.equals("en_US") ? wxText(w) : "[" + loc + "] " + wxText(w));
		}
		return m;
	}

	/** The stored report whose local hour is nearest the wanted one (within 2 h), same sky first. */
	private static Report match(List<Report> all, double wantHour, int wantWx) {
		Report best = null;
		double bestScore = 99;
		for (Report r : all) {
			double d = Math.abs(localHour(r.lon, r.tm) - wantHour);
			d = Math.min(d, 24 - d);
			if (d > 2) {
				continue;
			}
			double score = d + (wx(r.lat, r.lon, r.tm) == wantWx ? 0 : 3);
			if (score < bestScore) {
				best = r;
				bestScore = score;
			}
		}
		return best;
	}

	// ---- handlers ----

	static Object primaryScreen(StubState s, Req r) {
		double lat = r.d("lat", Double.NaN);
		double lon = r.d("lon", Double.NaN);
		boolean local = r.p("local").equals("1") && !r.p("global").equals("1") && !Double.isNaN(lat)
				&& !Double.isNaN(lon);
		List<Report> reps = items(s, local ? lat : Double.NaN, lon);
		if (reps.size() > MAX_HEX) {
			reps = reps.subList(0, MAX_HEX);
		}
		long now = StubState.now();
		long hour = now - Math.floorMod(now, 3600L);
		List<Object> meta = new ArrayList<Object>();
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < reps.size(); i++) {
			meta.add(reportA(reps.get(i), i + 1));
			ids.append(i == 0 ? "" : ",").append(reps.get(i).repoid);
		}
		List<Object> trend = new ArrayList<Object>();
		for (int k = 2; k >= 0; k--) {
			trend.add(obs(lat, lon, hour - k * 3600L));
		}
		Map<String, Object> m = Json.obj("status", Json.status(true, null), "top_sprite",
				StubState.IMG + "sprite?ids=" + ids, "astro", astro(lat, lon, now), "obs_trend", trend, "top_meta", meta);
		if (!reps.isEmpty()) {
			m.put("clear_and_present_report", sm(reps.get(0), 1));
		}
		return m;
	}

	static Object sprite(StubState s, Req r) {
		List<byte[]> thumbs = new ArrayList<byte[]>();
		if (r.has("ids")) {
			for (String id : r.p("ids").split(",")) {
				Report rep = s.item(id.trim());
				thumbs.add(rep == null || rep.deleted ? null : rep.thumb);
			}
		}
		return new Reply(200, "image/jpeg", Images.sprite(thumbs));
	}

	static Object skymatch(StubState s, Req r) {
		double lat = r.d("lat", Double.NaN);
		double lon = r.d("lon", Double.NaN);
		long now = StubState.now();
		long hour = now - Math.floorMod(now, 3600L);
		List<Report> all = items(s, Double.NaN, Double.NaN);
		List<Object> trend = new ArrayList<Object>();
		for (int k = 11; k >= 0; k--) {
			trend.add(obs(lat, lon, hour - k * 3600L));
		}
		List<Object> srf = new ArrayList<Object>();
		for (int j = 0; j < 12; j++) {
			long t = hour + j * 3 * 3600L;
			Map<String, Object> o = obs(lat, lon, t);
			Report m = match(all, localHour(lon, t), (Integer) o.get("WX"));
			if (m != null) {
				o.put("skymatch", Collections.singletonList(sm(m, 1)));
			}
			srf.add(o);
		}
		List<Object> mrf = new ArrayList<Object>();
		long today = localDay(lon, now);
		String[] slots = { "skymatch_sunrise", "skymatch_daytime", "skymatch_sunset" };
		for (int d = 0; d < 7; d++) {
			long noon = localNoon(lon, today + d);
			Map<String, Object> o = obs(lat, lon, noon);
			int max = -999;
			int min = 999;
			for (int h = 0; h < 24; h++) {
				int c = tempC(lat, lon, noon - 43200L + h * 3600L);
				max = Math.max(max, c);
				min = Math.min(min, c);
			}
			int w = (Integer) o.get("WX");
			o.put("MAXT", max);
			o.put("MAXT_F", toF(max));
			o.put("MINT", min);
			o.put("MINT_F", toF(min));
			o.put("POP", w == 100 ? 10 : w == 200 ? 30 : 80);
			int[] sun = sun(lat, lon, today + d);
			double[] want = { sun[0] / 60.0 + 0.5, 12, sun[1] / 60.0 - 0.5 };
			for (int k = 0; k < 3; k++) {
				Report m = match(all, want[k], w);
				if (m != null) {
					o.put(slots[k], sm(m, k + 1));
				}
			}
			mrf.add(o);
		}
		List<Object> obsAdj = new ArrayList<Object>();
		Map<Object, String> newest = new LinkedHashMap<Object, String>(); // a user's newest word only
		for (Feeling f : s.feelings) {
			double flat = StubState.num(f.fields.get("lat"));
			double flon = StubState.num(f.fields.get("lon"));
			if (now - f.tm <= 86400 && near(flat, flon, nz(lat), nz(lon))) {
				newest.put(f.user == null ? f : f.user, f.adjective());
			}
		}
		List<String> words = new ArrayList<String>(newest.values());
		adjectives(words, obsAdj);
		List<Object> repoAdj = new ArrayList<Object>();
		words.clear();
		List<Report> near = items(s, nz(lat), nz(lon));
		for (Report rep : near) {
			words.add(rep.adjective);
		}
		adjectives(words, repoAdj);
		Map<String, Object> m = Json.obj("status", Json.status(true, null), "astro", astro(lat, lon, now), "srf", srf,
				"obs_trend", trend, "mrf", mrf, "obs_adj", obsAdj, "repo_adj", repoAdj);
		Report latest = near.isEmpty() ? (all.isEmpty() ? null : all.get(0)) : near.get(0);
		if (latest != null) {
			m.put("clear_and_present_report", sm(latest, 1));
		}
		return m;
	}

	/** Counts the words (ADJ entries), most used first: adjective, num, total, ratio (%). */
	private static void adjectives(List<String> words, List<Object> into) {
		final Map<String, Integer> count = new LinkedHashMap<String, Integer>();
		int total = 0;
		for (String w : words) {
			if (w != null && w.trim().length() > 0) {
				count.put(w.trim(), count.containsKey(w.trim()) ? count.get(w.trim()) + 1 : 1);
				total++;
			}
		}
		List<String> keys = new ArrayList<String>(count.keySet());
		Collections.sort(keys, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				int d = count.get(b) - count.get(a);
				return d != 0 ? d : a.compareTo(b);
			}
		});
		for (String k : keys) {
			into.add(Json.obj("adjective", k, "ratio", 100 * count.get(k) / total, "total", total, "num", count.get(k)));
		}
	}

	static Object searchPlaces(StubState s, Req r) {
		String q = r.p("q").trim().toLowerCase();
		List<Object> out = new ArrayList<Object>();
		for (String[] p : PLACES) {
			if (q.length() > 0 && (p[1].toLowerCase().contains(q) || p[2].toLowerCase().contains(q)
					|| p[0].startsWith(q.replace(" ", "")))) {
				Map<String, Object> m = Json.obj("Key", p[0], "LocalizedName", p[1], "Country",
						Json.obj("LocalizedName", p[2]));
				if (p[3].length() > 0) {
					m.put("AdministrativeArea", Json.obj("abbreviation", p[3]));
				}
				m.put("lat", p[4]);
				m.put("lon", p[5]);
				out.add(m);
			}
		}
		return out;
	}

	static Object submitFeeling(StubState s, Req r) {
		User u = r.has("akey") ? s.auth(r.p("akey"), "997") : null;
		int level = r.i("feeling", 0);
		if (level < 1 || level > 5) {
			return Accounts.ng("999");
		}
		Map<String, String> fields = new LinkedHashMap<String, String>(r.params);
		fields.remove("akey");
		s.feelings.add(new Feeling(u, fields));
		return Accounts.ok();
	}

	/**
	 * submitcount is the user's feeling count. From 7 on, a week of days from today: each day's
	 * face is the rounded mean of the user's feelings sent on days whose sky was the sky forecast
	 * for that day here (999 when there were none), its mood text their most used adjective.
	 */
	static Object moodForecast(StubState s, Req r) {
		User u = s.auth(r.p("akey"), "997");
		double lat = r.d("lat", Double.NaN);
		double lon = r.d("lon", Double.NaN);
		List<Feeling> mine = new ArrayList<Feeling>();
		for (Feeling f : s.feelings) {
			if (f.user == u) {
				mine.add(f);
			}
		}
		Map<String, Object> m = Json.obj("status", Json.status(true, null), "submitcount", mine.size());
		if (mine.size() < 7) {
			return m;
		}
		long today = localDay(lon, StubState.now());
		List<Object> feel = new ArrayList<Object>();
		for (int d = 0; d < 7; d++) {
			long noon = localNoon(lon, today + d);
			int sky = wx(lat, lon, noon);
			int sum = 0;
			List<String> words = new ArrayList<String>();
			List<Feeling> matched = new ArrayList<Feeling>();
			for (Feeling f : mine) {
				double flat = StubState.num(f.fields.get("lat"));
				double flon = StubState.num(f.fields.get("lon"));
				if (Double.isNaN(flat) || Double.isNaN(flon)) {
					flat = lat;
					flon = lon;
				}
				if (wx(flat, flon, localNoon(flon, localDay(flon, f.tm))) == sky) {
					matched.add(f);
					sum += f.level();
					words.add(f.adjective());
				}
			}
			Map<String, Object> e;
			if (matched.isEmpty()) {
				e = Json.obj("tm", noon, "feelface", 999, "feeltext", "unknown", "moodtext", "no data yet", "moodicon",
						"3");
			} else {
				int face = (int) Math.max(1, Math.min(5, Math.round((double) sum / matched.size())));
				List<Object> adj = new ArrayList<Object>();
				adjectives(words, adj);
				String mood = adj.isEmpty() ? FEEL_TEXT[face] : (String) ((Map<?, ?>) adj.get(0)).get("adjective");
				e = Json.obj("tm", noon, "feelface", face, "feeltext", FEEL_TEXT[face], "moodtext", mood, "moodicon",
						String.valueOf(face));
			}
			Map<String, Object> trans = new LinkedHashMap<String, Object>();
			for (String loc : new String[] { "en_US", "ja_JP", "ko_KR", "zh_CN" }) {
				trans.put(loc, loc.equals("en_US") ? e.get("moodtext") : "[" + loc + "] " + e.get("moodtext"));
			}
			e.put("moodtrans", trans);
			feel.add(e);
		}
		m.put("feel", feel);
		return m;
	}
}
