// Stand-in for the app's backend service (the JSON-over-HTTP server that the app reaches at
// api.referral-service.example, api.backend.example and i.referralapp.example),
// which cannot be had. A small working replacement: state in memory, seeded from stubs/backend/seed.json,
// listening on 127.0.0.1 only. Compiled with the tests, not into the app; also startable on its own (main).
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubBackend {

	public static final String DEFAULT_SEED = "stubs/backend/seed.json";

	/** Calls that need no bearer token; every other known /api path does. */
	private static final Set<String> NO_AUTH = Set.of("/api/signup/code", "/api/signup/validate/user",
			"/api/signup/create/lite", "/api/auth/login", "/api/settings/forgot/password",
			"/api/settings/password/reset", "/api/lookup/countries", "/api/lookup/specialities",
			"/api/lookup/superspecialities");
	private static final Set<String> AUTH = Set.of("/api/auth/validate", "/api/settings/password/update",
			"/api/settings/register/notification", "/api/filter/get", "/api/physician/detail",
			"/api/physician/search", "/api/profile/update", "/api/profile/update/delta", "/api/profile/image",
			"/api/referral/create", "/api/referral/recent", "/api/referral/incoming", "/api/referral/outgoing");

	/** Text fields of the physician object that profile updates may set. */
	private static final List<String> TEXT_FIELDS = Arrays.asList("firstName", "lastName", "fullName", "gender",
			"statusMessage", "description", "hospitalAffiliation", "title", "department", "registrationNumber",
			"insuranceAccepted", "degree", "medicalSchoolAttended", "graduationYear", "residencyTraining",
			"licensureNumber", "licensureState", "cellPhoneNumber", "emailAddress", "forwardEmailAddress",
			"workPhoneNumber", "faxNumber", "patientAppointmentHotline", "streetAddress1", "streetAddress2", "city",
			"state", "postalCode");

	private static class Account {
		String username;
		String password;
		JSONObject profile = new JSONObject();
		final List<String> pushIds = new ArrayList<>();

		long id() {
			return profile.optLong("enrollmentId");
		}
	}

	private static class Referral {
		long id, from, to, createdOn;
		String toName;
		JSONObject data = new JSONObject();
	}

	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final SecureRandom random = new SecureRandom();
	private JSONArray countries, specialities, superSpecialities;
	private final Map<String, JSONObject> codes = new HashMap<>();
	private final Map<Long, Account> accounts = new TreeMap<>();
	private final Map<String, Long> tokens = new HashMap<>();
	private final Map<String, String[]> resets = new HashMap<>(); // verification id -> {username, code}
	private final List<Referral> referrals = new ArrayList<>();
	private final Map<String, byte[]> images = new HashMap<>();
	private long nextEnrollmentId = 1, nextReferralId = 1, lastTime, imageCount;

	private StubBackend(int port, String seedPath) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		try {
			seed(new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)));
		} catch (JSONException e) {
			throw new IOException("Bad seed file " + seedPath + ": " + e.getMessage(), e);
		}
		server.createContext("/", this::handle);
		server.setExecutor(pool);
		server.start();
	}

	public static StubBackend start(int port) throws IOException {
		return start(port, DEFAULT_SEED);
	}

	public static StubBackend start(int port, String seedPath) throws IOException {
		return new StubBackend(port, seedPath);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** Usage: StubBackend [port (default 8080, 0 = any free port)] [seed file (default stubs/backend/seed.json)] */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 8080;
		StubBackend backend = start(port, args.length > 1 ? args[1] : DEFAULT_SEED);
		System.out.println("Stub backend listening on " + backend.url() + " (port " + backend.getPort() + ")");
		System.out.flush();
		Thread.currentThread().join();
	}

	// ---- accessors for tests ----

	/** The reset code made for a verification id by /api/settings/forgot/password, or null. */
	public synchronized String resetCode(String verificationId) {
		String[] r = resets.get(verificationId);
		return r == null ? null : r[1];
	}

	/** A copy of the stored physician, as /api/physician/detail answers, or null. */
	public synchronized JSONObject physician(long enrollmentId) {
		Account a = accounts.get(enrollmentId);
		return a == null ? null : copy(a.profile);
	}

	/** Push registration ids stored for a physician by /api/settings/register/notification. */
	public synchronized List<String> pushIds(long enrollmentId) {
		Account a = accounts.get(enrollmentId);
		return a == null ? new ArrayList<>() : new ArrayList<>(a.pushIds);
	}

	/** Every stored referral as the referral lists show it, oldest first. */
	public synchronized JSONArray referrals() {
		JSONArray out = new JSONArray();
		for (Referral r : referrals) {
			out.put(referralJson(r));
		}
		return out;
	}

	// ---- seed ----

	private void seed(JSONObject s) throws JSONException {
		countries = s.getJSONArray("countries");
		specialities = s.getJSONArray("specialities");
		superSpecialities = s.getJSONArray("superSpecialities");
		JSONArray invitationCodes = s.optJSONArray("invitationCodes");
		for (int i = 0; invitationCodes != null && i < invitationCodes.length(); i++) {
			JSONObject o = invitationCodes.getJSONObject(i);
			codes.put(o.getString("code").toUpperCase(), o);
		}
		JSONArray physicians = s.getJSONArray("physicians");
		for (int i = 0; i < physicians.length(); i++) {
			JSONObject o = physicians.getJSONObject(i);
			Account a = new Account();
			a.username = o.getString("username");
			a.password = o.getString("password");
			for (Iterator<String> k = o.keys(); k.hasNext();) {
				String key = k.next();
				if (!key.equals("username") && !key.equals("password")) {
					a.profile.put(key, o.get(key));
				}
			}
			a.profile.put("fullName", (a.profile.optString("firstName") + " " + a.profile.optString("lastName")).trim());
			derive(a.profile);
			accounts.put(a.id(), a);
			nextEnrollmentId = Math.max(nextEnrollmentId, a.id() + 1);
		}
		JSONArray seededReferrals = s.optJSONArray("referrals");
		long now = System.currentTimeMillis();
		for (int i = 0; seededReferrals != null && i < seededReferrals.length(); i++) {
			JSONObject o = seededReferrals.getJSONObject(i);
			Referral r = new Referral();
			r.id = nextReferralId++;
			r.from = o.getLong("from");
			r.to = o.getLong("to");
			r.createdOn = now - o.optLong("hoursAgo") * 3600000L;
			copyReferralFields(o, r.data);
			referrals.add(r);
		}
		referrals.sort(Comparator.comparingLong(r -> r.createdOn));
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/images/") && "GET".equals(ex.getRequestMethod())) {
				byte[] img;
				synchronized (this) {
					img = images.get(path.substring(path.lastIndexOf('/') + 1));
				}
				if (img == null) {
					send(ex, HttpURLConnection.HTTP_NOT_FOUND, error("No such image"));
				} else {
					String type = URLConnection.guessContentTypeFromName(path);
					send(ex, HttpURLConnection.HTTP_OK, img, type == null ? "application/octet-stream" : type);
				}
				return;
			}
			if (!NO_AUTH.contains(path) && !AUTH.contains(path)) {
				send(ex, HttpURLConnection.HTTP_NOT_FOUND, error("Unknown call " + path));
				return;
			}
			if (!"POST".equals(ex.getRequestMethod())) {
				send(ex, HttpURLConnection.HTTP_BAD_METHOD, error("POST only"));
				return;
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			String token = null;
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
				token = auth.substring(7).trim();
			}
			JSONObject res;
			synchronized (this) {
				Account user = token == null || !tokens.containsKey(token) ? null : accounts.get(tokens.get(token));
				if (user == null && AUTH.contains(path)) {
					res = null;
				} else if (path.equals("/api/profile/image")) {
					res = uploadImage(user, ex.getRequestHeaders().getFirst("Content-Type"), body);
				} else {
					String text = new String(body, StandardCharsets.UTF_8).trim();
					res = call(path, user, token, new JSONObject(text.isEmpty() ? "{}" : text));
				}
			}
			if (res == null) {
				send(ex, HttpURLConnection.HTTP_UNAUTHORIZED, error("Not signed in"));
			} else {
				send(ex, HttpURLConnection.HTTP_OK, res);
			}
		} catch (JSONException e) {
			send(ex, HttpURLConnection.HTTP_BAD_REQUEST, error("Bad request: " + e.getMessage()));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, HttpURLConnection.HTTP_INTERNAL_ERROR, error(String.valueOf(e)));
		}
	}

	private static void send(HttpExchange ex, int code, JSONObject json) throws IOException {
		send(ex, code, json.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
	}

	private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
		ex.close();
	}

	// ---- calls ----

	private JSONObject call(String path, Account user, String token, JSONObject req) throws JSONException {
		switch (path) {
		case "/api/signup/code": {
			JSONObject res = new JSONObject();
			JSONObject c = codes.get(req.optString("code").trim().toUpperCase());
			if (c != null) {
				for (String k : new String[] { "type", "emailAddress", "phoneNumber" }) {
					res.putOpt(k, c.opt(k));
				}
			}
			return res;
		}
		case "/api/signup/validate/user":
			return find(req.optString("username")) != null ? error("This username is already registered")
					: status("SUCCESS", "The username is available");
		case "/api/signup/create/lite":
			return createAccount(req);
		case "/api/auth/login": {
			Account a = find(req.optString("username"));
			if (a == null || !a.password.equals(req.optString("password"))) {
				return error("Invalid username or password");
			}
			String newToken = UUID.randomUUID().toString().replace("-", "");
			tokens.put(newToken, a.id());
			return userJson(a, newToken);
		}
		case "/api/auth/validate":
			return userJson(user, token);
		case "/api/settings/forgot/password": {
			Account a = find(req.optString("username"));
			if (a == null) {
				return error("No account is registered with this username").put("verificationId", "");
			}
			String id = UUID.randomUUID().toString();
			String code = String.format("%06d", random.nextInt(1000000));
			resets.put(id, new String[] { a.username, code });
			System.out.println("Password reset code for " + a.username + " (verification id " + id + "): " + code);
			System.out.flush();
			return status("SUCCESS", "A verification code has been sent").put("verificationId", id);
		}
		case "/api/settings/password/reset": {
			String[] r = resets.get(req.optString("verificationId"));
			Account a = find(req.optString("username"));
			if (r == null || a == null || !a.username.equals(r[0]) || !r[1].equals(req.optString("code").trim())) {
				return error("The verification code is not valid");
			}
			if (req.optString("password").isEmpty()) {
				return error("The new password is empty");
			}
			a.password = req.optString("password");
			resets.remove(req.optString("verificationId"));
			return status("SUCCESS", "Your password has been reset");
		}
		case "/api/settings/password/update": {
			if (!user.password.equals(req.optString("oldPassword"))) {
				return error("The old password is not correct");
			}
			String password = req.optString("password");
			if (password.isEmpty() || !password.equals(req.optString("confirmPassword"))) {
				return error("The new passwords do not match");
			}
			user.password = password;
			return status("SUCCESS", "Your password has been changed");
		}
		case "/api/settings/register/notification": {
			String id = req.optString("registrationId").trim();
			if (id.isEmpty()) {
				return error("No registration id");
			}
			if (!user.pushIds.contains(id)) {
				user.pushIds.add(id);
			}
			return status("SUCCESS", "Registered for " + req.optString("registrationType"));
		}
		case "/api/lookup/countries":
			return new JSONObject().put("countries", new JSONArray(countries.toString()));
		case "/api/lookup/specialities":
			return new JSONObject().put("specialities", new JSONArray(specialities.toString()));
		case "/api/lookup/superspecialities":
			return new JSONObject().put("superSpecialities", new JSONArray(superSpecialities.toString()));
		case "/api/filter/get":
			return filters(req.optString("filterName"));
		case "/api/physician/detail": {
			Account a = accounts.get(num(req.opt("enrollmentId"), -1));
			return a == null ? error("No such physician") : copy(a.profile).put("status", "SUCCESS");
		}
		case "/api/physician/search":
			return search(req);
		case "/api/profile/update":
		case "/api/profile/update/delta":
			return updateProfile(user.profile, req);
		case "/api/referral/create":
			return createReferral(user, req);
		case "/api/referral/recent": {
			JSONArray out = new JSONArray();
			List<Long> seen = new ArrayList<>();
			int limit = (int) num(req.opt("limit"), Integer.MAX_VALUE);
			for (int i = referrals.size() - 1; i >= 0 && out.length() < limit; i--) {
				Referral r = referrals.get(i);
				if (r.from == user.id() && r.to > 0 && !seen.contains(r.to)) {
					seen.add(r.to);
					out.put(summary(r.to, null));
				}
			}
			return status("SUCCESS", "").put("physicians", out);
		}
		case "/api/referral/incoming":
		case "/api/referral/outgoing":
			return referralList(user, path.endsWith("incoming"), req);
		default:
			return error("Unknown call " + path);
		}
	}

	private JSONObject createAccount(JSONObject req) throws JSONException {
		String username = req.optString("username").trim();
		if (username.isEmpty() || req.optString("password").isEmpty()) {
			return error("A username and a password are required");
		}
		if (find(username) != null) {
			return error("This username is already registered");
		}
		if (byId(specialities, num(req.opt("speciality"), -1)) == null) {
			return error("Unknown speciality");
		}
		Account a = new Account();
		a.username = username;
		a.password = req.optString("password");
		a.profile.put("enrollmentId", nextEnrollmentId++);
		for (String k : new String[] { "firstName", "lastName", "registrationNumber" }) {
			putText(a.profile, k, req.opt(k));
		}
		a.profile.put("fullName", (a.profile.optString("firstName") + " " + a.profile.optString("lastName")).trim());
		a.profile.put("speciality", num(req.opt("speciality"), -1));
		a.profile.put("PHONE".equalsIgnoreCase(req.optString("usernameType")) ? "cellPhoneNumber" : "emailAddress",
				username);
		String isd = req.optString("countryCode").replace("+", "").trim();
		for (int i = 0; !isd.isEmpty() && i < countries.length(); i++) {
			if (isd.equals(countries.getJSONObject(i).optString("isd"))) {
				a.profile.put("country", countries.getJSONObject(i).getLong("id"));
				break;
			}
		}
		derive(a.profile);
		accounts.put(a.id(), a);
		return status("SUCCESS", "Your account has been created");
	}

	private JSONObject filters(String name) throws JSONException {
		JSONArray src = "SPECIALITY".equals(name) ? specialities
				: "SUPER_SPECIALITY".equals(name) ? superSpecialities : "COUNTRY".equals(name) ? countries : null;
		String field = "SPECIALITY".equals(name) ? "specialityName"
				: "SUPER_SPECIALITY".equals(name) ? "superSpecialityName" : "name";
		JSONArray out = new JSONArray();
		for (int i = 0; src != null && i < src.length(); i++) {
			JSONObject o = src.getJSONObject(i);
			out.put(new JSONObject().put("id", o.getLong("id")).put("value", o.getString(field)));
		}
		JSONObject res = src == null ? error("Unknown filter " + name) : status("SUCCESS", "");
		return res.put("filterName", name).put("filters", out);
	}

	private JSONObject search(JSONObject req) throws JSONException {
		String term = req.optString("searchTerm").trim();
		boolean anyName = term.isEmpty() || term.equals("**");
		JSONObject filters = req.optJSONObject("filters");
		List<Account> hits = new ArrayList<>();
		for (Account a : accounts.values()) {
			boolean nameOk = anyName || a.profile.optString("fullName").toLowerCase().contains(term.toLowerCase())
					|| a.username.equalsIgnoreCase(term);
			if (nameOk && matches(a.profile, filters)) {
				hits.add(a);
			}
		}
		hits.sort(Comparator.comparing((Account a) -> a.profile.optString("fullName").toLowerCase()));
		int offset = (int) Math.max(0, num(req.opt("offset"), 0));
		long limit = num(req.opt("limit"), 0);
		int end = (int) Math.min(hits.size(), limit > 0 ? offset + limit : hits.size());
		JSONArray out = new JSONArray();
		for (int i = offset; i < end; i++) {
			JSONObject p = hits.get(i).profile;
			JSONObject o = new JSONObject().put("id", p.getLong("enrollmentId")).put("fullName", p.optString("fullName"));
			o.putOpt("speciality", p.opt("specialityName")).putOpt("location", p.opt("location"));
			o.putOpt("imageUrl", imageUrl(p)).put("imageBaseUrl", p.get("imageBaseUrl"));
			o.putOpt("imageFileName", p.opt("imageFileName"));
			out.put(o);
		}
		return status("SUCCESS", "").put("totalCount", hits.size()).put("physicians", out);
	}

	private static boolean matches(JSONObject p, JSONObject filters) {
		for (Iterator<String> k = filters == null ? null : filters.keys(); k != null && k.hasNext();) {
			String name = k.next();
			String value = filters.optString(name).trim();
			if (value.isEmpty() || value.equals("0")) {
				continue;
			}
			String field = name.equals("SPECIALITY") ? "speciality"
					: name.equals("SUPER_SPECIALITY") ? "superSpeciality" : name.equals("COUNTRY") ? "country" : null;
			if (field != null && num(value, -2) != p.optLong(field, -1)) {
				return false;
			}
			if (name.equals("STATE") && !value.equalsIgnoreCase(p.optString("state"))) {
				return false;
			}
		}
		return true;
	}

	/** Full and delta update alike: sets the fields the request holds; ids may come as numbers or text. */
	private JSONObject updateProfile(JSONObject p, JSONObject req) throws JSONException {
		Object[][] ids = { { "speciality", specialities }, { "superSpeciality", superSpecialities },
				{ "country", countries } };
		for (Object[] id : ids) {
			Object v = req.opt((String) id[0]);
			if (v != null && !String.valueOf(v).trim().isEmpty() && byId((JSONArray) id[1], num(v, -1)) == null) {
				return error("Unknown " + id[0] + " " + v);
			}
		}
		for (Object[] id : ids) {
			Object v = req.opt((String) id[0]);
			if (v != null) {
				p.remove((String) id[0]);
				if (!String.valueOf(v).trim().isEmpty()) {
					p.put((String) id[0], num(v, -1));
				}
			}
		}
		for (String k : TEXT_FIELDS) {
			if (req.has(k)) {
				putText(p, k, req.opt(k));
			}
		}
		if (!req.has("fullName") && (req.has("firstName") || req.has("lastName"))) {
			p.put("fullName", (p.optString("firstName") + " " + p.optString("lastName")).trim());
		}
		derive(p);
		return status("SUCCESS", "Your profile has been saved");
	}

	private JSONObject uploadImage(Account user, String contentType, byte[] body) throws JSONException {
		int boundaryAt = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (boundaryAt < 0) {
			return error("Expected multipart/form-data");
		}
		String boundary = contentType.substring(boundaryAt + 9).split(";")[0].trim().replace("\"", "");
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] data = null;
		String fileName = null;
		// Parts start after "--boundary" (the first may lack the leading CRLF) and end before "\r\n--boundary".
		int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
		while (pos >= 0) {
			int start = pos + delim.length - 2;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
			if (next < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
			if (head.toLowerCase().matches("(?s).*content-disposition:[^\r\n]*[;\\s]name=\"?image\"?(;|\\s|$).*")) {
				data = Arrays.copyOfRange(body, headEnd + 4, next);
				int fileNameAt = head.indexOf("filename=\"");
				fileName = fileNameAt < 0 ? "" : head.substring(fileNameAt + 10, head.indexOf('"', fileNameAt + 10));
			}
			pos = next + 2;
		}
		if (data == null || data.length == 0) {
			return error("No image part in the upload");
		}
		String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase() : "";
		String name = "p" + user.id() + "-" + (++imageCount) + (ext.matches("\\.[a-z0-9]{1,5}") ? ext : ".jpg");
		images.put(name, data);
		user.profile.put("imageFileName", name);
		return status("SUCCESS", "Your photo has been saved").put("imageFileName", name);
	}

	private JSONObject createReferral(Account user, JSONObject req) throws JSONException {
		long to = num(req.opt("referringTo"), 0);
		String toName = req.optString("referringToName").trim();
		if (to != 0 && !accounts.containsKey(to)) {
			return error("No physician with id " + to);
		}
		if (to == 0 && toName.isEmpty()) {
			return error("Name the physician to refer to");
		}
		if (req.optString("patientName").trim().isEmpty()) {
			return error("The patient's name is required");
		}
		Referral r = new Referral();
		r.id = nextReferralId++;
		r.from = user.id();
		r.to = to;
		r.toName = toName;
		r.createdOn = clock();
		copyReferralFields(req, r.data);
		referrals.add(r);
		return new JSONObject().put("status", "CREATED").put("id", r.id).put("message", "The referral has been sent");
	}

	private JSONObject referralList(Account user, boolean incoming, JSONObject req) throws JSONException {
		long since = num(req.opt("fetchTime"), Long.MIN_VALUE);
		int offset = (int) Math.max(0, num(req.opt("offset"), 0));
		long limit = num(req.opt("limit"), 0);
		List<Referral> hits = new ArrayList<>();
		for (int i = referrals.size() - 1; i >= 0; i--) {
			Referral r = referrals.get(i);
			if ((incoming ? r.to : r.from) == user.id() && r.createdOn > since) {
				hits.add(r);
			}
		}
		int end = (int) Math.min(hits.size(), limit > 0 ? offset + limit : hits.size());
		JSONArray out = new JSONArray();
		for (int i = offset; i < end; i++) {
			out.put(referralJson(hits.get(i)));
		}
		return status("SUCCESS", "").put("fetchTime", clock()).put("offset", offset)
				.put("limit", limit > 0 ? limit : hits.size()).put("totalCount", hits.size()).put("referrals", out);
	}

	// ---- helpers ----

	private JSONObject referralJson(Referral r) {
		try {
			JSONObject o = copy(r.data).put("id", r.id).put("createdOn", r.createdOn);
			return o.put("referringFrom", summary(r.from, null)).put("referringTo", summary(r.to, r.toName));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private JSONObject summary(long id, String name) throws JSONException {
		Account a = accounts.get(id);
		if (a == null) {
			return new JSONObject().put("id", 0).put("fullName", name == null ? "" : name);
		}
		return new JSONObject().put("id", id).put("fullName", a.profile.optString("fullName"))
				.putOpt("profileImageUrl", imageUrl(a.profile)).putOpt("speciality", a.profile.opt("specialityName"))
				.putOpt("location", a.profile.opt("location"));
	}

	private static void copyReferralFields(JSONObject from, JSONObject to) throws JSONException {
		for (String k : new String[] { "patientName", "patientAge", "urgency", "reason", "patientContactPhone",
				"patientContactEmail", "patientContactAddress" }) {
			putText(to, k, from.opt(k));
		}
	}

	private JSONObject userJson(Account a, String token) throws JSONException {
		return status("SUCCESS", "").put("token", token).put("username", a.username)
				.put("fullName", a.profile.optString("fullName")).put("enrollmentId", a.id())
				.put("profileImage", a.profile.optString("imageFileName")).put("imageUrlPrefix", imageBase());
	}

	/** Fills the names and fields that follow from the stored ids and address. */
	private void derive(JSONObject p) throws JSONException {
		Object[][] names = { { "speciality", specialities, "specialityName", "specialityName" },
				{ "superSpeciality", superSpecialities, "superSpecialityName", "superSpecialityName" },
				{ "country", countries, "name", "countryName" } };
		for (Object[] n : names) {
			JSONObject o = byId((JSONArray) n[1], p.optLong((String) n[0], -1));
			p.remove((String) n[3]);
			if (o != null) {
				p.put((String) n[3], o.getString((String) n[2]));
			}
		}
		String location = (p.optString("city") + ", " + p.optString("state")).replaceAll("^, |, $", "").trim();
		p.remove("location");
		if (!location.isEmpty()) {
			p.put("location", location);
		}
		p.put("imageBaseUrl", imageBase());
	}

	private String imageBase() {
		return url() + "/images/";
	}

	private static String imageUrl(JSONObject p) {
		return p.has("imageFileName") ? p.optString("imageBaseUrl") + p.optString("imageFileName") : null;
	}

	private Account find(String username) {
		String u = username == null ? "" : username.trim();
		for (Account a : accounts.values()) {
			if (a.username.equalsIgnoreCase(u)) {
				return a;
			}
		}
		return null;
	}

	private static JSONObject byId(JSONArray list, long id) {
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			if (o != null && o.optLong("id", Long.MIN_VALUE) == id) {
				return o;
			}
		}
		return null;
	}

	/** Sets a text field, leaving it out when the value is absent or blank. */
	private static void putText(JSONObject o, String key, Object value) throws JSONException {
		o.remove(key);
		if (value != null && value != JSONObject.NULL && !String.valueOf(value).trim().isEmpty()) {
			o.put(key, String.valueOf(value).trim());
		}
	}

	/** A number sent as a number or as text; def when absent, blank or not a number. */
	private static long num(Object v, long def) {
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		try {
			return v == null || v == JSONObject.NULL ? def : (long) Double.parseDouble(String.valueOf(v).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Milliseconds since the epoch, never the same value twice, so "created after fetchTime" is exact. */
	private long clock() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return lastTime;
	}

	private static JSONObject copy(JSONObject o) {
		try {
			return new JSONObject(o.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject status(String status, String message) {
		try {
			return new JSONObject().put("status", status).put("message", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject error(String message) {
		return status("ERROR", message);
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
