// Stands in for the app's HTTP/JSON backend (http://service-host.example:80 and https://api.example:443):
// an in-memory store seeded from stubs/seed.json and one handler per API path. A video upload's thumbnail is one
// fixed small image, whatever the video: no served package decodes video here.
package com.lorsatix.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

	private static final String SEED = "stubs/seed.json";
	private static final String KEY_STORE = "target/stub-server.p12";
	private static final char[] KEY_PASS = "stubpass".toCharArray();

	private static final Map<String, Function<Req, JsonObject>> API = new HashMap<>();

	// The store; all of it is guarded by StubServer.class.
	private static int nextId;
	private static Map<Integer, JsonObject> users, groups, posts, notices;
	private static Map<String, JsonObject> rooms;
	private static Map<String, JsonObject> keys;           // access key -> session
	private static Map<Integer, JsonObject> sessions;      // user id -> session
	private static Map<String, List<JsonObject>> uploads;  // file_key -> uploaded "file" objects
	private static Map<String, byte[]> files;              // served path -> bytes

	private StubServer() {
	}

	/** Re-reads the seed and forgets every session, upload and change. */
	public static synchronized void reset() {
		try {
			JsonObject seed = JsonParser.parseString(Files.readString(Paths.get(SEED))).getAsJsonObject();
			nextId = seed.get("next_id").getAsInt();
			users = index(seed, "users", "user_id");
			groups = index(seed, "groups", "group_id");
			posts = index(seed, "posts", "post_id");
			notices = index(seed, "notices", "push_message_id");
			rooms = new LinkedHashMap<>();
			for (JsonElement e : seed.getAsJsonArray("rooms"))
				rooms.put(e.getAsJsonObject().get("chatt_room_id").getAsString(), e.getAsJsonObject());
			keys = new HashMap<>();
			sessions = new HashMap<>();
			uploads = new HashMap<>();
			files = new HashMap<>();
			StubBroker.dropSessions();
			for (JsonObject g : groups.values()) {
				JsonArray ms = new JsonArray();
				for (JsonElement u : g.getAsJsonArray("members")) {
					JsonObject m = new JsonObject();
					m.addProperty("user_id", u.getAsInt());
					m.addProperty("is_leader", has(g.getAsJsonArray("leaders"), u.getAsInt()) ? 1 : 0);
					m.addProperty("is_open_birthday", 1);
					m.addProperty("is_open_cellphone", 1);
					for (String k : new String[]{"post", "comment", "chat"}) m.addProperty(k, "1");
					ms.add(m);
				}
				g.add("members", ms);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static Map<Integer, JsonObject> index(JsonObject seed, String name, String id) {
		Map<Integer, JsonObject> map = new LinkedHashMap<>();
		for (JsonElement e : seed.getAsJsonArray(name)) map.put(e.getAsJsonObject().get(id).getAsInt(), e.getAsJsonObject());
		return map;
	}

	static void start() throws Exception {
		reset();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(KEY_STORE)) {
			ks.load(in, KEY_PASS);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, KEY_PASS);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		ssl.createSSLEngine(); // sets the JDK's TLS up now, before Robolectric puts Conscrypt first
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : new HttpServer[]{http, https}) {
			s.createContext("/", StubServer::serve);
			s.start();
		}
	}

	// ============================================================================ transport

	static final class Req {
		JsonObject b = new JsonObject();
		int me;
		byte[] data;       // multipart file part
		String fileName;
	}

	private static void serve(HttpExchange ex) throws IOException {
		byte[] out;
		int status = 200;
		String type = "application/json; charset=UTF-8";
		try {
			String path = ex.getRequestURI().getPath();
			byte[] in = ex.getRequestBody().readAllBytes();
			synchronized (StubServer.class) {
				if ("GET".equals(ex.getRequestMethod())) {
					out = files.get(path);
					type = path.endsWith(".jpg") || path.endsWith(".jpeg") ? "image/jpeg"
							: path.endsWith(".png") ? "image/png" : "application/octet-stream";
					if (out == null) {
						status = 404;
						out = new byte[0];
					}
				} else {
					out = call(path.replaceFirst("^/+", ""), ex, in).toString().getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			out = err(1, "서버 오류").toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private static JsonObject call(String path, HttpExchange ex, byte[] in) {
		Function<Req, JsonObject> api = API.get(path);
		if (api == null) return err(2, "없는 주소입니다.");
		Req r = new Req();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.startsWith("multipart/form-data")) {
			multipart(r, in, ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""));
		} else if (in.length > 0) {
			r.b = JsonParser.parseString(new String(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
		if (!path.equals("main/logIn.json")) {
			JsonObject session = keys.get(ex.getRequestHeaders().getFirst("Access-Key"));
			if (session == null) return err(8, "다시 로그인해 주세요.");
			r.me = session.get("user_id").getAsInt();
		}
		return api.apply(r);
	}

	private static void multipart(Req r, byte[] in, String boundary) {
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = find(in, sep, 0);
		while (at >= 0) {
			int head = at + sep.length + 2;
			int next = find(in, sep, head);
			if (next < 0) break;
			int body = find(in, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head) + 4;
			String headers = new String(in, head, body - head, StandardCharsets.UTF_8);
			String name = attr(headers, "name");
			String fileName = attr(headers, "filename");
			byte[] value = java.util.Arrays.copyOfRange(in, body, next - 2);
			if (fileName != null) {
				r.data = value;
				r.fileName = fileName;
			} else {
				r.b.addProperty(name, new String(value, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static String attr(String headers, String name) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int find(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ============================================================================ small helpers

	static JsonObject err(int code, String msg) {
		JsonObject e = new JsonObject();
		e.addProperty("errCode", code);
		e.addProperty("errMsg", msg);
		return obj("responseError", e);
	}

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
		return o;
	}

	private static JsonElement json(Object v) {
		if (v == null) return JsonNull.INSTANCE;
		if (v instanceof JsonElement) return (JsonElement) v;
		if (v instanceof Number) return new JsonPrimitive((Number) v);
		return new JsonPrimitive(v.toString());
	}

	static JsonArray arr(List<? extends JsonElement> list) {
		JsonArray a = new JsonArray();
		list.forEach(a::add);
		return a;
	}

	private static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static int i(JsonObject o, String k) {
		try {
			return Integer.parseInt(s(o, k).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static long l(JsonObject o, String k) {
		try {
			return Long.parseLong(s(o, k).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static boolean has(JsonArray a, int id) {
		return a != null && a.contains(new JsonPrimitive(id));
	}

	/** Ids sent as a JSON array of numbers or strings, or as the text of such an array. */
	private static Set<Integer> ids(JsonElement e) {
		Set<Integer> set = new TreeSet<>();
		if (e == null || e.isJsonNull()) return set;
		if (e.isJsonPrimitive()) e = JsonParser.parseString(e.getAsString());
		for (JsonElement x : e.getAsJsonArray()) set.add(Integer.parseInt(x.getAsString()));
		return set;
	}

	private static List<JsonObject> slice(List<JsonObject> all, JsonObject b, int size) {
		int from = (Math.max(i(b, "page_count"), 1) - 1) * size;
		return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
	}

	// ============================================================================ store views

	private static JsonObject membership(int gid, int uid) {
		JsonObject g = groups.get(gid);
		if (g != null) for (JsonElement m : g.getAsJsonArray("members"))
			if (m.getAsJsonObject().get("user_id").getAsInt() == uid) return m.getAsJsonObject();
		return null;
	}

	private static List<Integer> groupsOf(int uid) {
		return groups.keySet().stream().filter(g -> membership(g, uid) != null).collect(Collectors.toList());
	}

	private static Set<Integer> sharedUsers(int uid) {
		Set<Integer> set = new TreeSet<>();
		for (int g : groupsOf(uid))
			for (JsonElement m : groups.get(g).getAsJsonArray("members")) set.add(m.getAsJsonObject().get("user_id").getAsInt());
		return set;
	}

	private static boolean leader(int gid, int uid) {
		JsonObject m = membership(gid, uid);
		return m != null && i(m, "is_leader") == 1;
	}

	/** The Member object of the app; the open flags of the membership in gid (0: of the profile). */
	private static JsonObject member(int uid, int gid) {
		JsonObject u = users.get(uid);
		JsonObject m = gid == 0 ? null : membership(gid, uid);
		JsonObject o = obj("user_id", String.valueOf(uid), "real_name", s(u, "real_name"), "cell_phone", s(u, "cell_phone"),
				"depature", s(u, "depature"), "member_profile_image_url", s(u, "member_profile_image_url"),
				"thumbnail", s(u, "thumbnail"), "user_no", s(u, "user_no"), "country_code", "82", "birthday", s(u, "birthday"),
				"email", s(u, "email"), "is_lunar", "0",
				"is_open_birthday", m != null ? s(m, "is_open_birthday") : u.has("is_open_birthday") ? s(u, "is_open_birthday") : "1",
				"is_open_cellphone", m != null ? s(m, "is_open_cellphone") : u.has("is_open_cellphone") ? s(u, "is_open_cellphone") : "1",
				"is_chatting_allow", u.has("is_chatting_allow") ? s(u, "is_chatting_allow") : "1", "is_app_install", "1",
				"file_id", u.has("file_id") ? s(u, "file_id") : "0");
		return o;
	}

	private static JsonObject voters(JsonArray ids) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement v : ids) list.add(obj("user_id", v.getAsString(), "real_name", s(users.get(v.getAsInt()), "real_name")));
		return obj("voter_count", list.size(), "voters", arr(list));
	}

	private static JsonObject poll(JsonObject p, int me) {
		JsonObject poll = p.getAsJsonObject("poll").deepCopy();
		Set<Integer> voted = new TreeSet<>();
		JsonArray subjects = new JsonArray();
		for (JsonElement e : poll.getAsJsonArray("subjects")) {
			JsonObject sub = e.getAsJsonObject().deepCopy();
			JsonArray vs = sub.getAsJsonArray("voters");
			for (JsonElement v : vs) voted.add(v.getAsInt());
			JsonObject vo = voters(vs);
			sub.add("voters", vo.get("voters"));
			sub.add("voter_count", vo.get("voter_count"));
			subjects.add(sub);
		}
		JsonArray remain = new JsonArray();
		for (JsonElement m : groups.get(i(p, "group_id")).getAsJsonArray("members")) {
			int uid = m.getAsJsonObject().get("user_id").getAsInt();
			if (!voted.contains(uid)) remain.add(uid);
		}
		JsonObject rm = voters(remain);
		rm.addProperty("title", "미참여");
		poll.add("subjects", subjects);
		poll.add("remain_member", rm);
		poll.addProperty("count", voted.size());
		poll.addProperty("is_voted", voted.contains(me) ? 1 : 0);
		poll.addProperty("deleted", 0);
		return poll;
	}

	private static JsonObject post(JsonObject p, int me) {
		int gid = i(p, "group_id");
		JsonObject reads = p.getAsJsonObject("reads");
		JsonObject o = obj("group_id", gid, "group_name", s(groups.get(gid), "group_name"),
				"board_category", i(p, "posting_type"), "posting_type", s(p, "posting_type"), "body", s(p, "body"),
				"comment_count", p.getAsJsonArray("comments").size(), "like_count", p.getAsJsonArray("likes").size(),
				"post_id", i(p, "post_id"), "pub_date", l(p, "pub_date"), "pub_update", p.has("pub_update") ? l(p, "pub_update") : l(p, "pub_date"), "is_deleted", 0,
				"is_pressed_like", has(p.getAsJsonArray("likes"), me) ? 1 : 0, "read_count", reads.size(),
				"is_read", reads.has(String.valueOf(me)) ? 1 : 0, "author", member(i(p, "author_id"), gid),
				"file_id", i(p, "file_id"), "files", p.has("files") ? p.get("files") : new JsonArray());
		if (p.has("location")) o.add("location", p.get("location"));
		if (p.has("poll")) o.add("poll", poll(p, me));
		return o;
	}

	private static JsonObject comment(JsonObject c, int postId, int total, int gid) {
		JsonObject o = obj("body", s(c, "body"), "web_body", s(c, "body"), "comment_id", i(c, "comment_id"),
				"file_url", s(c, "file_url"), "is_deleted", 0, "pub_date_at", l(c, "pub_date_at"), "post_id", postId,
				"total_count", total, "file_id", s(c, "file_id"), "author", member(i(c, "author_id"), gid));
		if (!s(c, "file_url").isEmpty()) o.add("files", arr(List.of(obj("file_url", s(c, "file_url")))));
		return o;
	}

	private static List<JsonObject> comments(JsonObject p, int postId, int gid) {
		JsonArray cs = p.getAsJsonArray("comments");
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement c : cs) list.add(comment(c.getAsJsonObject(), postId, cs.size(), gid));
		return list;
	}

	private static JsonObject detail(JsonObject p, int me) {
		int gid = i(p, "group_id");
		p.getAsJsonObject("reads").addProperty(String.valueOf(me), System.currentTimeMillis());
		int may = i(p, "author_id") == me || leader(gid, me) ? 1 : 0;
		return obj("post", post(p, me), "post_Permission", obj("is_deletable", may, "is_updatable", i(p, "author_id") == me ? 1 : 0),
				"comment", arr(comments(p, i(p, "post_id"), gid)));
	}

	private static JsonObject notice(JsonObject n, int me) {
		JsonObject reads = n.getAsJsonObject("reads");
		return obj("push_message_id", i(n, "push_message_id"), "push_title", s(n, "push_title"), "send_at", l(n, "send_at"),
				"message_content", s(n, "message_content"), "is_comment", "1", "is_read", reads.has(String.valueOf(me)) ? 1 : 0,
				"is_deleted", "0", "read_count", reads.size(), "comment_count", n.getAsJsonArray("comments").size(),
				"author", member(i(n, "author_id"), 0), "file_id", i(n, "file_id"), "files", n.has("files") ? n.get("files") : new JsonArray());
	}

	/** Posts of the user's groups by others, and comments by others on them, newest first. */
	private static List<JsonObject> news(int me) {
		List<JsonObject> list = new ArrayList<>();
		List<Integer> mine = groupsOf(me);
		for (JsonObject p : posts.values()) {
			int gid = i(p, "group_id");
			if (!mine.contains(gid)) continue;
			JsonElement read = p.getAsJsonObject("reads").get(String.valueOf(me));
			long readAt = read == null ? 0 : read.getAsLong();
			if (i(p, "author_id") != me)
				list.add(newsItem(p, 0, l(p, "pub_date"), s(p, "body"), i(p, "author_id"), readAt > 0));
			for (JsonElement e : p.getAsJsonArray("comments")) {
				JsonObject c = e.getAsJsonObject();
				if (i(c, "author_id") != me)
					list.add(newsItem(p, i(c, "comment_id"), l(c, "pub_date_at"), s(c, "body"), i(c, "author_id"), readAt >= l(c, "pub_date_at")));
			}
		}
		list.sort(Comparator.comparingLong((JsonObject o) -> l(o, "news_at")).reversed());
		return list;
	}

	private static JsonObject newsItem(JsonObject p, int seq, long at, String text, int author, boolean read) {
		int gid = i(p, "group_id");
		return obj("news_at", at, "news_description", text, "is_read", read ? 1 : 0, "news_type", i(p, "posting_type"),
				"news_id", i(p, "post_id"), "news_id_seq", seq, "group_name", s(groups.get(gid), "group_name"), "group_id", gid,
				"new_cmt_count", p.getAsJsonArray("comments").size(), "author", member(author, gid));
	}

	private static List<JsonObject> postsOf(int gid, String type, String text) {
		return posts.values().stream()
				.filter(p -> i(p, "group_id") == gid && (type.isEmpty() || s(p, "posting_type").equals(type)) && s(p, "body").contains(text))
				.sorted(Comparator.comparingLong((JsonObject p) -> l(p, "pub_date")).thenComparingInt(p -> i(p, "post_id")).reversed()).collect(Collectors.toList());
	}

	/** The uploads of a file_key as a post's AttachFiles, numbered on from the ones it has. */
	private static JsonArray attach(JsonArray have, String fileKey) {
		JsonArray out = have == null ? new JsonArray() : have;
		int seq = 0;
		for (JsonElement f : out) seq = Math.max(seq, i(f.getAsJsonObject(), "file_seq"));
		for (JsonObject f : uploads.getOrDefault(fileKey, List.of()))
			out.add(obj("file_seq", ++seq, "content_type", i(f, "contentType"), "file_url", s(f, "webUrl"), "file_name", s(f, "fileName"),
					"file_size", i(f, "fileSize"), "original_file_name", s(f, "originalFileName"), "thumbnail_url", s(f, "thumbnailUrl"),
					"deleted", 0, "file_ext", s(f, "fileExt")));
		return out;
	}

	private static void fileGroup(JsonObject p, JsonArray files) {
		if (i(p, "file_id") == 0 && files.size() > 0) p.addProperty("file_id", nextId++);
		for (JsonElement f : files) f.getAsJsonObject().addProperty("file_id", i(p, "file_id"));
		p.add("files", files);
	}

	private static JsonObject chatMember(int uid, int leave) {
		JsonObject m = member(uid, 0);
		m.addProperty("is_open_birthday", "1".equals(s(m, "is_open_birthday")));
		m.addProperty("is_open_cellphone", "1".equals(s(m, "is_open_cellphone")));
		m.addProperty("is_leave_user", leave);
		return m;
	}

	/** Topics the broker subscribes the user's client to: every group topic and every room the user is in. */
	static synchronized Set<String> topicsOfClient(String clientId) {
		Set<String> set = new LinkedHashSet<>();
		for (JsonObject session : sessions.values()) {
			if (!clientId.equals(s(session, "mqtt_client_id"))) continue;
			int uid = i(session, "user_id");
			for (int g : groupsOf(uid)) set.add("/chat/" + g);
			for (JsonObject r : rooms.values()) if (has(r.getAsJsonArray("members"), uid)) set.add(s(r, "chatt_room_id"));
		}
		return set;
	}

	private static void subscribe(int uid, String topic, boolean on) {
		JsonObject session = sessions.get(uid);
		if (session != null) StubBroker.subscribe(s(session, "mqtt_client_id"), topic, on);
	}

	/** Type-6 frame on the group topic (03 §2.4.6). */
	private static void push(int gid, int author, String serviceType, String pushMessage, int postId, int childId, String text) {
		String subject = "title=" + esc(s(groups.get(gid), "group_name")) + "&push_message=" + esc(pushMessage)
				+ "&service_type=" + serviceType + "&parent_id=" + postId + (childId > 0 ? "&child_id=" + childId : "");
		byte[] sub = subject.getBytes(StandardCharsets.UTF_8), msg = esc(text).getBytes(StandardCharsets.UTF_8);
		ByteBuffer b = ByteBuffer.allocate(15 + sub.length + msg.length);
		b.put((byte) 0x02).put((byte) 0x61).putLong(System.currentTimeMillis()).putInt(author).put(sub).put((byte) 0x03).put(msg);
		StubBroker.publish("/chat/" + gid, b.array());
	}

	private static String esc(String t) {
		return t.replace("&", "amp;").replace("=", " ").replace('\u0003', ' ');
	}

	// ============================================================================ uploads

	private static JsonObject upload(Req r) {
		if (r.data == null) return err(3, "파일이 없습니다.");
		String name = r.fileName.isEmpty() ? "file" : r.fileName;
		int dot = name.lastIndexOf('.');
		String ext = dot < 0 ? "" : name.substring(dot).toLowerCase();
		int id = nextId++;
		String path = "/files/" + id + ext, thumb = path;
		files.put(path, r.data);
		int type = i(r.b, "content_type");
		if (type == 30) {
			thumb = "/files/" + id + ".jpg";
			files.put(thumb, placeholderJpeg());
		}
		String key = s(r.b, "file_key");
		List<JsonObject> batch = uploads.computeIfAbsent(key, k -> new ArrayList<>());
		JsonObject f = obj("userId", s(r.b, "user_id"), "contentType", type, "fileKey", key, "fileSeq", batch.size() + 1,
				"originalFileName", dot < 0 ? name : name.substring(0, dot), "fileName", path.substring(7), "fileExt", ext, "fileSize", r.data.length,
				"thumbnailUrl", thumb, "savePath", path, "webUrl", path);
		if (!key.isEmpty()) batch.add(f);
		return obj("file", f);
	}

	private static byte[] placeholderJpeg() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	// ============================================================================ the API

	private static void api(String path, Function<Req, JsonObject> f) {
		API.put(path, f);
	}

	static {
		// ---- login, device, session, sync
		api("main/logIn.json", r -> {
			JsonObject u = users.values().stream().filter(x -> s(x, "login_id").equals(s(r.b, "login_id"))).findFirst().orElse(null);
			if (u == null) return err(5, "없는 아이디입니다.");
			if (!s(u, "password").equals(s(r.b, "password"))) return err(6, "비밀번호가 맞지 않습니다.");
			int uid = i(u, "user_id");
			String device = s(r.b, "device_id");
			JsonObject old = sessions.get(uid);
			if (old != null && !s(old, "device_id").equals(device) && !"1".equals(s(r.b, "is_logout")))
				return err(7, "다른 기기에서 로그인되어 있습니다.");
			if (old != null) keys.remove(s(old, "access_key"));
			JsonObject session = obj("user_id", uid, "device_id", device, "access_key", UUID.randomUUID().toString(),
					"mqtt_client_id", "u" + uid + "_" + Integer.toHexString(device.hashCode()), "access_time", System.currentTimeMillis(),
					"is_daily_block_on", old == null ? "0" : s(old, "is_daily_block_on"),
					"block_start_at", old == null ? 0 : l(old, "block_start_at"), "block_end_at", old == null ? 0 : l(old, "block_end_at"));
			sessions.put(uid, session);
			keys.put(s(session, "access_key"), session);
			return obj("logIn", obj("access_key", s(session, "access_key"), "mqtt_client_id", s(session, "mqtt_client_id"),
					"user_id", String.valueOf(uid), "userName", s(u, "real_name")));
		});
		api("main/device/updateDeviceToken.json", r -> {
			sessions.get(r.me).addProperty("device_token", s(r.b, "device_token"));
			return new JsonObject();
		});
		api("main/device/modifyLastDeviceAccessTime.json", r -> {
			sessions.get(r.me).addProperty("access_time", System.currentTimeMillis());
			return new JsonObject();
		});
		api("setting/device/getSettingAccessTimeDevice.json", r ->
				obj("getSettingAccessTimeDevice", obj("access_time", l(sessions.get(r.me), "access_time"))));
		api("main/getCachingGroupMemberList.json", r -> {
			String state = l(r.b, "updated_at") == 0 ? "I" : "U";
			List<Integer> mine = groupsOf(r.me);
			if (mine.isEmpty()) return new JsonObject(); // no group: no user data to cache
			List<JsonObject> ms = new ArrayList<>(), gs = new ArrayList<>();
			for (int uid : sharedUsers(r.me)) {
				JsonObject m = member(uid, 0), u = users.get(uid);
				List<JsonObject> opts = new ArrayList<>();
				for (int g : mine) {
					JsonObject ship = membership(g, uid);
					if (ship != null) opts.add(obj("state", state, "group_id", String.valueOf(g), "is_leader", i(ship, "is_leader"),
							"is_open_cellphone", i(ship, "is_open_cellphone"), "is_open_birthday", i(ship, "is_open_birthday"),
							"birthday", s(u, "birthday")));
				}
				ms.add(obj("state", state, "user_id", uid, "user_no", s(m, "user_no"), "real_name", s(m, "real_name"),
						"depature", s(m, "depature"), "email", s(m, "email"), "cell_phone", s(m, "cell_phone"), "birthday", s(m, "birthday"),
						"is_chatting_allow", i(m, "is_chatting_allow"), "is_app_install", 1,
						"member_profile_image_url", s(m, "member_profile_image_url"), "groups", arr(opts)));
			}
			for (int g : mine) {
				JsonObject grp = groups.get(g);
				int owner = grp.getAsJsonArray("leaders").get(0).getAsInt();
				gs.add(obj("state", state, "group_id", g, "group_name", s(grp, "group_name"), "group_categroy", s(grp, "group_categroy"),
						"group_owner_id", String.valueOf(owner), "group_since", l(grp, "group_since"),
						"member_count", grp.getAsJsonArray("members").size(),
						"leader_open_birthday", grp.has("leader_open_birthday") ? s(grp, "leader_open_birthday") : "1",
						"leader_open_cellphone", grp.has("leader_open_cellphone") ? s(grp, "leader_open_cellphone") : "1",
						"group_icon_id", i(grp, "group_icon_id"), "group_upper_color", i(grp, "group_upper_color"),
						"group_lower_color", i(grp, "group_lower_color"), "group_image_url", s(grp, "group_image_url")));
			}
			return obj("getCachingMemberList", arr(ms), "getCachingGroupList", arr(gs));
		});

		// ---- groups and members
		api("main/noticeInfo/getNoticeInfo.json", r -> {
			List<JsonObject> news = news(r.me);
			List<JsonObject> per = new ArrayList<>();
			for (int g : groupsOf(r.me))
				per.add(obj("group_id", String.valueOf(g), "news_count", news.stream().filter(n -> i(n, "group_id") == g && i(n, "is_read") == 0).count()));
			return obj("getNoticeInfo", obj("notice_count", notices.values().stream().filter(n -> !n.getAsJsonObject("reads").has(String.valueOf(r.me))).count(),
					"news_count", news.stream().filter(n -> i(n, "is_read") == 0).count(), "group_count", arr(per)));
		});
		api("group/groupProfile/getGroupProfile.json", r -> {
			JsonObject g = groups.get(i(r.b, "group_id"));
			if (g == null) return err(3, "없는 그룹입니다.");
			return obj("getGroupProfile", obj("group_id", i(g, "group_id"), "group_upper_color", i(g, "group_upper_color"),
					"group_lower_color", i(g, "group_lower_color"), "group_icon_id", i(g, "group_icon_id"),
					"group_image_url", s(g, "group_image_url"), "group_name", s(g, "group_name"),
					"group_type", g.has("group_type") ? s(g, "group_type") : "10", "file_id", g.has("file_id") ? s(g, "file_id") : "0"));
		});
		api("group/groupProfile/modifyGroupProfile.json", r -> {
			JsonObject g = groups.get(i(r.b, "group_id"));
			if (g == null) return err(3, "없는 그룹입니다.");
			for (String k : new String[]{"group_upper_color", "group_lower_color", "group_icon_id"})
				if (r.b.has(k)) g.addProperty(k, i(r.b, k));
			for (String k : new String[]{"group_name", "group_type"})
				if (!s(r.b, k).isEmpty()) g.addProperty(k, s(r.b, k));
			List<JsonObject> up = uploads.getOrDefault(s(r.b, "file_key"), List.of());
			if (!up.isEmpty()) {
				g.addProperty("group_image_url", s(up.get(up.size() - 1), "webUrl"));
				g.addProperty("file_id", String.valueOf(nextId++));
			}
			return obj("modifyGroupProfile", obj("group_id", i(g, "group_id"), "file_id", g.has("file_id") ? s(g, "file_id") : "0"));
		});
		api("group/news/getPostNewsCount.json", r -> {
			int gid = i(r.b, "group_id");
			int[] count = new int[3];
			for (JsonObject p : posts.values())
				if (i(p, "group_id") == gid && i(p, "author_id") != r.me && !p.getAsJsonObject("reads").has(String.valueOf(r.me)))
					count[i(p, "posting_type") == 20 ? 1 : i(p, "posting_type") == 10 ? 0 : 2]++;
			return obj("getPostNewsCount", obj("board_count", count[0], "notification_count", count[1]));
		});
		api("group/memberList/getGroupMemberList.json", r -> {
			int gid = i(r.b, "group_id");
			JsonObject g = groups.get(gid);
			List<JsonObject> leaders = new ArrayList<>(), others = new ArrayList<>();
			if (!r.b.has("group_id")) { // the main screen's page: the members of all the user's groups
				for (int uid : sharedUsers(r.me)) if (uid != r.me) others.add(member(uid, 0));
			} else if (g == null || membership(gid, r.me) == null) return err(3, "그룹 회원이 아닙니다.");
			else for (JsonElement e : g.getAsJsonArray("members")) {
				int uid = e.getAsJsonObject().get("user_id").getAsInt();
				if (leader(gid, uid)) leaders.add(member(uid, gid));
				else if (uid != r.me) others.add(member(uid, gid));
			}
			return obj("getGroupMemberList", obj("me", member(r.me, gid), "leader", arr(leaders), "member", arr(others),
					"unsubscribe_members", new JsonArray(), "next_page", ""));
		});
		api("main/memberProfile/getMemberProfile.json", r -> {
			int uid = i(r.b, "user_id");
			if (!users.containsKey(uid)) return err(5, "없는 사용자입니다.");
			return obj("getMemberProfile", member(uid, i(r.b, "group_id")));
		});
		api("main/memberProfile/modifyMemberProfile.json", r -> {
			int uid = r.b.has("user_id") ? i(r.b, "user_id") : r.me;
			int gid = i(r.b, "group_id");
			JsonObject u = users.get(uid);
			if (u == null) return err(5, "없는 사용자입니다.");
			for (String k : new String[]{"real_name", "cell_phone", "birthday"})
				if (r.b.has(k)) u.addProperty(k, s(r.b, k));
			if (r.b.has("is_chatting_allow")) u.addProperty("is_chatting_allow", s(r.b, "is_chatting_allow"));
			for (String k : new String[]{"is_open_birthday", "is_open_cellphone"}) {
				if (!r.b.has(k)) continue;
				if (gid == 0) u.addProperty(k, s(r.b, k));
				for (int g : gid == 0 ? groupsOf(uid) : List.of(gid))
					if (membership(g, uid) != null) membership(g, uid).addProperty(k, i(r.b, k));
			}
			List<JsonObject> up = uploads.getOrDefault(s(r.b, "file_key"), List.of());
			if (!up.isEmpty()) {
				JsonObject f = up.get(up.size() - 1);
				u.addProperty("member_profile_image_url", s(f, "webUrl"));
				u.addProperty("thumbnail", s(f, "thumbnailUrl"));
				u.addProperty("file_id", String.valueOf(nextId++));
			}
			String fileId = u.has("file_id") ? s(u, "file_id") : "0";
			return obj("modifyMemberProfile", obj("user_id", String.valueOf(uid), "file_id", fileId),
					"user_id", String.valueOf(uid), "group_id", String.valueOf(gid), "file_id", fileId);
		});

		// ---- posts, comments, likes, votes
		api("group/postList/getGroupPostList.json", r -> {
			List<JsonObject> list = postsOf(i(r.b, "group_id"), s(r.b, "posting_type"), "").stream().map(p -> post(p, r.me)).collect(Collectors.toList());
			List<JsonObject> part = slice(list, r.b, 20);
			return part.isEmpty() && i(r.b, "page_count") > 1 ? err(4, "") : obj("getGroupPostList", obj("posts", arr(part)));
		});
		api("group/postList/getGroupPostSearchList.json", r -> {
			String type = s(r.b, "posting_type").isEmpty() ? "10" : s(r.b, "posting_type");
			List<JsonObject> list = postsOf(i(r.b, "group_id"), type, s(r.b, "search_content")).stream().map(p -> post(p, r.me)).collect(Collectors.toList());
			List<JsonObject> part = slice(list, r.b, 20);
			return part.isEmpty() ? err(4, "") : obj("getGroupPostSearchList", obj("posts", arr(part)));
		});
		Function<Req, JsonObject> getDetail = r -> {
			JsonObject p = posts.get(r.b.has("news_id") ? i(r.b, "news_id") : i(r.b, "post_id"));
			return p == null ? err(3, "없는 글입니다.") : obj("getPostDetail", detail(p, r.me));
		};
		api("group/postDetail/getPostDetail.json", getDetail);
		api("main/news/getNewsDetail.json", getDetail);
		api("group/postDetail/addPostDetail.json", r -> {
			int gid = i(r.b, "group_id");
			if (membership(gid, r.me) == null) return err(3, "그룹 회원이 아닙니다.");
			int type = r.b.has("posting_type") ? i(r.b, "posting_type") : 10;
			long now = System.currentTimeMillis();
			JsonObject p = obj("post_id", nextId++, "group_id", gid, "author_id", r.me, "posting_type", type, "body", s(r.b, "body"),
					"pub_date", now, "pub_update", now, "reads", obj(String.valueOf(r.me), now), "likes", new JsonArray(), "comments", new JsonArray());
			if (r.b.has("poll") && r.b.get("poll").isJsonObject()) {
				JsonObject poll = r.b.getAsJsonObject("poll").deepCopy();
				poll.addProperty("poll_id", nextId++);
				int n = 0;
				for (JsonElement sub : poll.getAsJsonArray("subjects") == null ? new JsonArray() : poll.getAsJsonArray("subjects")) {
					sub.getAsJsonObject().add("voters", new JsonArray());
					if (i(sub.getAsJsonObject(), "vote_number") == 0) sub.getAsJsonObject().addProperty("vote_number", ++n);
				}
				if (!poll.has("subjects")) poll.add("subjects", new JsonArray());
				p.add("poll", poll);
			}
			if (r.b.has("location") && r.b.get("location").isJsonObject()) p.add("location", r.b.get("location"));
			fileGroup(p, attach(null, s(r.b, "file_key")));
			posts.put(i(p, "post_id"), p);
			if (type != 30) push(gid, r.me, type == 20 ? "20" : "10", "새 글이 등록되었습니다.", i(p, "post_id"), 0, s(p, "body"));
			JsonObject out = post(p, r.me);
			out.addProperty("group_id", String.valueOf(gid));
			out.addProperty("user_id", r.me);
			out.addProperty("resolution_type", 0);
			return obj("addPostDetail", out);
		});
		api("group/postDetail/modifyPostDetail.json", r -> {
			JsonObject p = posts.get(i(r.b, "post_id"));
			if (p == null || i(p, "author_id") != r.me) return err(3, "고칠 수 없는 글입니다.");
			if (r.b.has("body")) p.addProperty("body", s(r.b, "body"));
			p.addProperty("pub_update", System.currentTimeMillis());
			JsonArray files = p.has("files") ? p.getAsJsonArray("files") : new JsonArray();
			if (r.b.has("files") && r.b.get("files").isJsonArray())
				for (JsonElement gone : r.b.getAsJsonArray("files")) {
					if (i(gone.getAsJsonObject(), "deleted") != 1) continue;
					for (int k = files.size() - 1; k >= 0; k--)
						if (i(files.get(k).getAsJsonObject(), "file_seq") == i(gone.getAsJsonObject(), "file_seq")) files.remove(k);
				}
			fileGroup(p, attach(files, s(r.b, "file_key")));
			for (String k : new String[]{"poll", "location"}) {
				if (!r.b.has(k) || !r.b.get(k).isJsonObject()) continue;
				JsonObject v = r.b.getAsJsonObject(k);
				if (i(v, "deleted") == 1) p.remove(k);
				else if (k.equals("location") || !p.has("poll")) {
					JsonObject nv = v.deepCopy();
					if (k.equals("poll")) {
						nv.addProperty("poll_id", nextId++);
						if (!nv.has("subjects")) nv.add("subjects", new JsonArray());
						for (JsonElement sub : nv.getAsJsonArray("subjects")) sub.getAsJsonObject().add("voters", new JsonArray());
					}
					p.add(k, nv);
				}
			}
			JsonObject out = post(p, r.me);
			out.addProperty("group_id", s(p, "group_id"));
			out.addProperty("user_id", r.me);
			return obj("modifyPostDetail", out);
		});
		api("group/postDetail/removePostDetail.json", r -> {
			JsonObject p = posts.get(i(r.b, "post_id"));
			if (p == null) return err(3, "없는 글입니다.");
			if (i(p, "author_id") != r.me && !leader(i(p, "group_id"), r.me)) return err(3, "지울 수 없는 글입니다.");
			posts.remove(i(p, "post_id"));
			return obj("removePostDetail", obj("post_id", i(p, "post_id")));
		});
		api("group/commentList/getCommentList.json", r -> {
			JsonObject p = posts.get(i(r.b, "post_id"));
			if (p == null) return err(3, "없는 글입니다.");
			return obj("getCommentList", obj("comment", arr(i(r.b, "page_count") > 1 ? List.of() : comments(p, i(p, "post_id"), i(p, "group_id")))));
		});
		api("group/commentList/getComment.json", r -> {
			JsonObject p = posts.get(i(r.b, "post_id"));
			if (p == null) return err(3, "없는 글입니다.");
			for (JsonObject c : comments(p, i(p, "post_id"), i(p, "group_id")))
				if (i(c, "comment_id") == i(r.b, "seq")) return obj("getComment", obj("comment", c));
			return err(4, "");
		});
		api("group/commentDetail/addCommentDetail.json", r -> {
			JsonObject p = posts.get(i(r.b, "post_id"));
			if (p == null) return err(3, "없는 글입니다.");
			int gid = i(p, "group_id");
			JsonObject c = obj("comment_id", nextId++, "author_id", r.me, "body", s(r.b, "body"), "pub_date_at", System.currentTimeMillis());
			List<JsonObject> up = uploads.getOrDefault(s(r.b, "file_key"), List.of());
			JsonObject file = new JsonObject();
			if (!up.isEmpty()) {
				file = attach(null, s(r.b, "file_key")).get(0).getAsJsonObject();
				c.addProperty("file_url", s(file, "file_url"));
				c.addProperty("file_id", String.valueOf(nextId++));
				file.addProperty("file_id", i(c, "file_id"));
			}
			p.getAsJsonArray("comments").add(c);
			push(gid, r.me, i(p, "posting_type") == 20 ? "20" : "10", "새 댓글이 등록되었습니다.", i(p, "post_id"), i(c, "comment_id"), s(c, "body"));
			return obj("addCommentDetail", obj("post_id", i(p, "post_id"), "comment_id", i(c, "comment_id"), "user_id", r.me,
					"group_id", String.valueOf(gid), "body", s(c, "body"), "comment_type", up.isEmpty() ? "10" : "20",
					"resolution_type", 0, "file_id", i(c, "file_id"), "file", file));
		});
		api("group/commentDetail/modifyCommentDetail.json", r -> {
			JsonObject c = findComment(posts, r.b);
			if (c == null || i(c, "author_id") != r.me) return err(3, "고칠 수 없는 댓글입니다.");
			c.addProperty("body", s(r.b, "body"));
			return obj("modifyCommentDetail", obj("comment_id", i(c, "comment_id")));
		});
		api("group/commentDetail/removeCommentDetail.json", r -> removeComment(posts, r, "removeCommentDetail"));
		api("group/likeDetail/addLikeDetail.json", r -> {
			JsonObject p = posts.get(i(r.b, "post_id"));
			if (p == null) return err(3, "없는 글입니다.");
			if (!has(p.getAsJsonArray("likes"), r.me)) p.getAsJsonArray("likes").add(r.me);
			return obj("addLikeDetail", obj("post_id", i(p, "post_id"), "like_count", p.getAsJsonArray("likes").size()));
		});
		api("group/likeDetail/getLikeDetail.json", r -> {
			JsonObject p = posts.get(i(r.b, "post_id"));
			if (p == null) return err(3, "없는 글입니다.");
			List<JsonObject> list = new ArrayList<>();
			for (JsonElement u : p.getAsJsonArray("likes")) list.add(member(u.getAsInt(), i(p, "group_id")));
			return obj("getLikeDetail", obj("like_count", list.size(), "List", arr(list)));
		});
		api("group/voting/addVoting.json", r -> vote(r, "addVoting"));
		api("group/voting/modifyVoting.json", r -> vote(r, "modifyVoting"));

		// ---- push notices
		api("main/notice/getNoticeList.json", r -> {
			List<JsonObject> list = notices.values().stream().sorted(Comparator.comparingLong((JsonObject n) -> l(n, "send_at")).reversed())
					.map(n -> notice(n, r.me)).collect(Collectors.toList());
			List<JsonObject> part = slice(list, r.b, 20);
			return part.isEmpty() ? err(4, "") : obj("getNoticeList", arr(part));
		});
		api("main/notice/getNoticeDetail.json", r -> {
			JsonObject n = notices.get(i(r.b, "push_message_id"));
			if (n == null) return err(3, "없는 공지입니다.");
			n.getAsJsonObject("reads").addProperty(String.valueOf(r.me), System.currentTimeMillis());
			return obj("getNoticeDetail", obj("notice", notice(n, r.me), "comment", arr(comments(n, i(n, "push_message_id"), 0))));
		});
		api("main/notice/getNoticeCommentList.json", r -> {
			JsonObject n = notices.get(i(r.b, "push_message_id"));
			if (n == null) return err(3, "없는 공지입니다.");
			List<JsonObject> all = comments(n, i(n, "push_message_id"), 0);
			int page = Math.max(i(r.b, "page_count"), 1);
			int to = Math.max(all.size() - (page - 1) * 20, 0);
			return obj("getNoticeCommentList", obj("comment", arr(all.subList(Math.max(to - 20, 0), to))));
		});
		api("main/notice/addNoticeCommentDetail.json", r -> {
			JsonObject n = notices.get(i(r.b, "push_message_id"));
			if (n == null) return err(3, "없는 공지입니다.");
			JsonObject c = obj("comment_id", nextId++, "author_id", r.me, "body", s(r.b, "body"), "pub_date_at", System.currentTimeMillis());
			n.getAsJsonArray("comments").add(c);
			return obj("addNoticeCommentDetail", obj("push_message_id", i(n, "push_message_id"), "comment_id", i(c, "comment_id")));
		});
		api("main/notice/modifyNoticeCommentDetail.json", r -> {
			JsonObject c = findComment(notices, r.b);
			if (c == null || i(c, "author_id") != r.me) return err(3, "고칠 수 없는 댓글입니다.");
			c.addProperty("body", s(r.b, "body"));
			return obj("modifyNoticeCommentDetail", obj("comment_id", i(c, "comment_id")));
		});
		api("main/notice/removeNoticeCommentDetail.json", r -> removeComment(notices, r, "removeNoticeCommentDetail"));
		api("main/notice/getNoticeReadList.json", r -> {
			JsonObject n = notices.get(i(r.b, "push_message_id"));
			if (n == null) return err(3, "없는 공지입니다.");
			boolean read = !"0".equals(s(r.b, "is_read"));
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject u : users.values())
				if (n.getAsJsonObject("reads").has(s(u, "user_id")) == read)
					list.add(obj("user_id", s(u, "user_id"), "real_name", s(u, "real_name"), "dept_name", s(u, "depature")));
			return obj("getNoticeReadList", arr(list));
		});
		api("main/news/getNewsList.json", r -> obj("getNewsList", obj("newsList", arr(news(r.me)))));

		// ---- chat rooms
		api("chatt/getChattingList.json", r -> {
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject room : rooms.values()) {
				JsonArray ms = room.getAsJsonArray("members");
				if (!has(ms, r.me)) continue;
				int type = i(room, "chatt_room_type"), gid = i(room, "group_id");
				JsonObject g = groups.get(gid);
				List<String> names = new ArrayList<>();
				String image = g == null ? "" : s(g, "group_image_url");
				Set<Integer> others = ids(ms);
				if (type == 20 && !s(room, "leave_user_id").isEmpty()) others.add(i(room, "leave_user_id"));
				others.remove(r.me);
				for (int u : others) names.add(s(users.get(u), "real_name"));
				if (type == 20 && !others.isEmpty()) image = s(users.get(others.iterator().next()), "member_profile_image_url");
				list.add(obj("chatt_room_name", g != null ? s(g, "group_name") : String.join(", ", names), "join_cnt", ms.size(),
						"PAGE", 1, "page_count", 1, "group_image_url", image, "chatt_room_type", type, "group_id", gid,
						"chatt_room_id", s(room, "chatt_room_id"), "group_upper_color", g == null ? "" : s(g, "group_upper_color"),
						"leave_user_id", s(room, "leave_user_id")));
			}
			return obj("getChattingList", arr(list));
		});
		api("chatt/getChattingMember.json", r -> {
			JsonObject room = rooms.get(s(r.b, "chatt_room_id"));
			List<JsonObject> list = new ArrayList<>();
			if (room != null) for (JsonElement u : room.getAsJsonArray("members")) list.add(chatMember(u.getAsInt(), 0));
			return obj("getChattingMember", arr(list));
		});
		api("chatt/addChattingMember.json", r -> {
			String topic = s(r.b, "chatt_room_id");
			if (topic.isEmpty()) return err(3, "채팅방이 없습니다.");
			JsonObject room = rooms.get(topic);
			if (room == null) {
				String[] seg = topic.split("/");
				int gid = seg.length == 3 && seg[1].equals("chat") ? Integer.parseInt(seg[2]) : 0;
				room = obj("chatt_room_id", topic, "chatt_room_type", i(r.b, "chatt_room_type"), "group_id", gid, "members", new JsonArray());
				rooms.put(topic, room);
			}
			List<JsonObject> added = new ArrayList<>();
			for (int uid : ids(r.b.get("invite_user_ids"))) {
				if (!users.containsKey(uid) || has(room.getAsJsonArray("members"), uid)) continue;
				room.getAsJsonArray("members").add(uid);
				if (s(room, "leave_user_id").equals(String.valueOf(uid))) room.remove("leave_user_id");
				subscribe(uid, topic, true);
				added.add(obj("user_id", String.valueOf(uid), "real_name", s(users.get(uid), "real_name")));
			}
			if (added.isEmpty()) return err(11, "이미 대화에 참여하고 있습니다.");
			return obj("addChattingMember", obj("inviteAuthor", arr(added)), "message", new JsonObject());
		});
		api("chatt/removeChattingMember.json", r -> {
			JsonObject room = rooms.get(s(r.b, "chatt_room_id"));
			if (room == null) return err(3, "채팅방이 없습니다.");
			room.getAsJsonArray("members").remove(new JsonPrimitive(r.me));
			if (i(room, "chatt_room_type") == 20) room.addProperty("leave_user_id", String.valueOf(r.me));
			if (i(room, "group_id") == 0) subscribe(r.me, s(room, "chatt_room_id"), false);
			return obj("message", new JsonObject());
		});
		api("chatt/getChattingMemberNotJoined.json", r -> {
			JsonObject room = rooms.get(s(r.b, "chatt_room_id"));
			List<JsonObject> list = new ArrayList<>();
			JsonObject g = room == null ? null : groups.get(i(room, "group_id"));
			if (g != null) for (JsonElement m : g.getAsJsonArray("members")) {
				int uid = m.getAsJsonObject().get("user_id").getAsInt();
				if (!has(room.getAsJsonArray("members"), uid)) list.add(obj("thumbnail", s(users.get(uid), "thumbnail"),
						"user_name", s(users.get(uid), "real_name"), "user_id", String.valueOf(uid), "depature", s(users.get(uid), "depature")));
			}
			return obj("getChattingMember", arr(list));
		});
		api("chatt/getChattingGroup.json", r -> {
			String topic = s(r.b, "chatt_room_id").isEmpty() ? "/chat/" + i(r.b, "group_id") : s(r.b, "chatt_room_id");
			JsonObject room = rooms.get(topic);
			return obj("getChattingGroup", obj("chatt_room_id", topic, "join_cnt", room == null ? 0 : room.getAsJsonArray("members").size()));
		});
		api("chatt/getChattingTopic.json", r -> {
			Set<Integer> want = ids(r.b.get("invite_user_ids"));
			for (JsonObject room : rooms.values()) {
				Set<Integer> have = ids(room.get("members"));
				if (!s(room, "leave_user_id").isEmpty()) have.add(i(room, "leave_user_id"));
				if (i(room, "chatt_room_type") == i(r.b, "chatt_room_type") && have.equals(want))
					return obj("getChattingTopic", obj("chatt_room_id", s(room, "chatt_room_id"),
							"leave_user_id", s(room, "leave_user_id").isEmpty() ? null : s(room, "leave_user_id")));
			}
			return obj("getChattingTopic", obj("chatt_room_id", null, "leave_user_id", null));
		});

		// ---- settings and alarms
		api("setting/alarm/getSettingAlarmBlockDevice.json", r -> {
			JsonObject ss = sessions.get(r.me);
			return obj("getSettingAlarmBlockDevice", obj("is_daily_block_on", s(ss, "is_daily_block_on"),
					"block_start_at", l(ss, "block_start_at"), "block_end_at", l(ss, "block_end_at")));
		});
		api("setting/alarm/modifySettingAlarmBlockDevice.json", r -> {
			JsonObject ss = sessions.get(r.me);
			ss.addProperty("is_daily_block_on", s(r.b, "is_daily_block_on"));
			ss.addProperty("block_start_at", l(r.b, "block_start_at"));
			ss.addProperty("block_end_at", l(r.b, "block_end_at"));
			return new JsonObject();
		});
		api("setting/alarm/getSettingAlarmGroup.json", r -> {
			JsonObject m = membership(i(r.b, "group_id"), r.me);
			if (m == null) return err(3, "그룹 회원이 아닙니다.");
			return obj("getSettingAlarmGroup", alarm(i(r.b, "group_id"), m));
		});
		api("setting/alarm/modifySettingAlarmGroup.json", r -> {
			JsonObject m = membership(i(r.b, "group_id"), r.me);
			if (m == null) return err(3, "그룹 회원이 아닙니다.");
			for (String k : new String[]{"post", "comment", "chat"}) if (!s(r.b, k).isEmpty()) m.addProperty(k, s(r.b, k));
			return new JsonObject();
		});
		api("setting/alarm/getGroupSettingAlarmListDevice.json", r ->
				obj("getGroupSettingAlarmListDevice", arr(groupsOf(r.me).stream().map(g -> alarm(g, membership(g, r.me))).collect(Collectors.toList()))));
		api("setting/groupLeader/getSettingGroupLeader.json", r -> {
			JsonObject g = groups.get(i(r.b, "group_id"));
			if (g == null) return err(3, "없는 그룹입니다.");
			return obj("getSettingGroupLeader", obj("openBirthday", g.has("leader_open_birthday") ? s(g, "leader_open_birthday") : "1",
					"openCellPhone", g.has("leader_open_cellphone") ? s(g, "leader_open_cellphone") : "1"));
		});
		api("setting/groupLeader/modifySettingGroupLeader.json", r -> {
			JsonObject g = groups.get(i(r.b, "group_id"));
			if (g == null || !leader(i(r.b, "group_id"), r.me)) return err(3, "그룹 리더만 바꿀 수 있습니다.");
			if (r.b.has("open_birthday")) g.addProperty("leader_open_birthday", s(r.b, "open_birthday"));
			if (r.b.has("open_cell_phone")) g.addProperty("leader_open_cellphone", s(r.b, "open_cell_phone"));
			return obj("modifySettingGroupLeader", new JsonObject());
		});

		// ---- photos and files
		api("group/groupPhoto/getGroupPhoto.json", r -> {
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject p : postsOf(i(r.b, "group_id"), "", ""))
				for (JsonElement e : p.has("files") ? p.getAsJsonArray("files") : new JsonArray()) {
					JsonObject f = e.getAsJsonObject();
					if (i(f, "content_type") != 20) continue;
					list.add(obj("photo_url", s(f, "file_url"), "photo_thumbnail_url", s(f, "thumbnail_url"),
							"author", member(i(p, "author_id"), i(p, "group_id")), "post_id", i(p, "post_id"), "file_id", s(p, "file_id"),
							"file_seq", s(f, "file_seq"), "posting_type", s(p, "posting_type"), "comment_count", p.getAsJsonArray("comments").size(),
							"like_count", p.getAsJsonArray("likes").size(), "is_deleted", 0, "registered_at", l(p, "pub_date")));
				}
			return obj("getGroupPhoto", obj("total_count", list.size(), "photos", arr(slice(list, r.b, Math.max(i(r.b, "count"), 1)))));
		});
		api("group/groupPhoto/addGroupPhoto.json", r -> {
			int gid = i(r.b, "group_id");
			if (membership(gid, r.me) == null) return err(3, "그룹 회원이 아닙니다.");
			long now = System.currentTimeMillis();
			JsonObject p = obj("post_id", nextId++, "group_id", gid, "author_id", r.me, "posting_type", 30, "body", "",
					"pub_date", now, "pub_update", now, "reads", obj(String.valueOf(r.me), now), "likes", new JsonArray(), "comments", new JsonArray());
			fileGroup(p, attach(null, s(r.b, "file_key")));
			posts.put(i(p, "post_id"), p);
			return obj("addGroupPhoto", obj("post_id", i(p, "post_id"), "file_id", i(p, "file_id")));
		});
		api("group/groupPhoto/removeGroupPhoto.json", r -> {
			JsonObject p = posts.get(i(r.b, "post_id"));
			if (p == null || !p.has("files")) return err(3, "없는 사진입니다.");
			JsonArray fs = p.getAsJsonArray("files");
			for (int k = fs.size() - 1; k >= 0; k--)
				if (i(fs.get(k).getAsJsonObject(), "file_seq") == i(r.b, "file_seq")) fs.remove(k);
			return obj("removeGroupPhoto", obj("message", "삭제했습니다."));
		});
		api("file/upload", StubServer::upload);
		api("file/chattUpload", StubServer::upload);
	}

	private static JsonObject alarm(int gid, JsonObject m) {
		return obj("group_id", gid, "post", s(m, "post"), "comment", s(m, "comment"), "chat", s(m, "chat"));
	}

	/** The comment comment_id of post post_id or notice push_message_id. */
	private static JsonObject findComment(Map<Integer, JsonObject> parents, JsonObject b) {
		JsonObject p = parents.get(b.has("push_message_id") ? i(b, "push_message_id") : i(b, "post_id"));
		for (JsonObject q : p != null ? List.of(p) : parents.values())
			for (JsonElement c : q.getAsJsonArray("comments"))
				if (i(c.getAsJsonObject(), "comment_id") == i(b, "comment_id")) return c.getAsJsonObject();
		return null;
	}

	private static JsonObject removeComment(Map<Integer, JsonObject> parents, Req r, String key) {
		JsonObject c = findComment(parents, r.b);
		if (c == null || i(c, "author_id") != r.me) return err(3, "지울 수 없는 댓글입니다.");
		for (JsonObject p : parents.values()) p.getAsJsonArray("comments").remove(c);
		return obj(key, obj("comment_id", i(c, "comment_id")));
	}

	/** Records the user's choices (poll_list[].poll_item_no = a subject's vote_number), replacing earlier ones. */
	private static JsonObject vote(Req r, String key) {
		JsonObject p = posts.get(i(r.b, "post_id"));
		if (p == null || !p.has("poll")) return err(3, "투표가 없습니다.");
		Set<Integer> chosen = new TreeSet<>();
		if (r.b.has("poll_list") && r.b.get("poll_list").isJsonArray())
			for (JsonElement e : r.b.getAsJsonArray("poll_list")) chosen.add(i(e.getAsJsonObject(), "poll_item_no"));
		for (JsonElement e : p.getAsJsonObject("poll").getAsJsonArray("subjects")) {
			JsonArray vs = e.getAsJsonObject().getAsJsonArray("voters");
			vs.remove(new JsonPrimitive(r.me));
			if (chosen.contains(i(e.getAsJsonObject(), "vote_number"))) vs.add(r.me);
		}
		return obj(key, poll(p, r.me));
	}
}
